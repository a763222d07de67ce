/*
 * Shows the room's member list as a non-modal panel docked bottom-right, with search widgets and a
 * pull-to-load-more layout. One shared instance comes from getInstance through double-checked
 * locking on a volatile field. onDestroy clears that field only when the destroyed fragment is the
 * stored one, so the next call builds a new dialog. onCreateView scales and binds the layout and
 * feeds the adapter straight from RoomSession.memberList. Tapping a row's more icon opens a
 * LiveUserMoreLayoutView overlay over the dialog window, and onActivityCreated then sizes and
 * places the window.
 */
package com.zalnotra.ui.dialogFragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.Constant;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.adapter.LiveUserListAdapter;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.view.LiveUserMoreLayoutView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class LiveUserListDialog extends DialogFragment implements OnLoadMoreListener {

    /**
     * Volatile so a thread that sees a non-null value also sees a fully built instance under
     * double-checked locking.
     */
    private static volatile LiveUserListDialog mInstance;
    private TextView tvTitle;
    private EditText etSearchUser;
    private ImageView ivClearSearch;
    private TextView tvSearch;
    private SmartRefreshLayout srlUserList;
    private RecyclerView rvUserList;
    private LiveUserListAdapter userListAdapter;
    private LiveUserMoreLayoutView moreLayoutView;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the dialog.
     */
    public LiveUserListDialog() {
    }

    public static LiveUserListDialog getInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both passed it from creating two dialogs.
        if (mInstance == null) {
            synchronized (LiveUserListDialog.class) {
                if (mInstance == null) {
                    mInstance = new LiveUserListDialog();
                }
            }
        }
        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Each new view hierarchy starts without an overlay, so the first more tap adds one to the
        // current window.
        moreLayoutView = null;
        View view = inflater.inflate(R.layout.tk_fragment_live_user_list_dialog, container, false);
        // ScreenScale scales the inflated views, with this class's name passed as the key.
        ScreenScale.scaleView(view, LiveUserListDialog.class.getName());
        tvTitle = view.findViewById(R.id.tv_userlists);
        etSearchUser = view.findViewById(R.id.tk_et_userlist);
        ivClearSearch = view.findViewById(R.id.tk_iv_userlist_clear_search);
        tvSearch = view.findViewById(R.id.tv_userlist_search_commit);
        srlUserList = view.findViewById(R.id.tk_srl_user_list);
        rvUserList = view.findViewById(R.id.tk_rv_user_list);
        rvUserList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter shares RoomSession.memberList, so it shows whatever that list holds when it
        // is rebound.
        userListAdapter = new LiveUserListAdapter(getActivity(), RoomSession.memberList, R.layout.tk_layout_live_user_item);
        userListAdapter.setmLayoutIds(R.layout.tk_layout_live_user_type_item);
        userListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                // Only taps on the more icon react; other item clicks are ignored.
                if (view.getId() == R.id.iv_student_more) {
                        // The first tap adds a full-window overlay through addContentView; later
                        // taps only make it visible again, so each view hierarchy holds at most
                        // one overlay.
                        if (null == moreLayoutView) {
                            Window window = getDialog().getWindow();
                            moreLayoutView = new LiveUserMoreLayoutView(getActivity());
                            window.addContentView(moreLayoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        } else {
                            moreLayoutView.setVisibility(View.VISIBLE);
                        }
                        // The overlay shows the member at the tapped position.
                        moreLayoutView.setUser(RoomSession.memberList.get(position));
                }
            }
        });
        srlUserList.setOnLoadMoreListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // A touch outside the panel cancels the dialog.
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0f;//灰色透明度
        // Multiplying before dividing keeps integer precision: a 1024-pixel screen gives 442, a
        // 2048-pixel screen gives 884. The height leaves out Constant.toolBarHeight.
        lp.width = ScreenScale.getScreenWidth() * 442 / 1024;
        lp.height = ScreenScale.getScreenHeight() - Constant.toolBarHeight;
        // Plain assignment replaces every earlier window flag with FLAG_NOT_TOUCH_MODAL alone, so
        // touches outside the panel reach the activity behind it.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//不是模态
        // Docked to the right edge and the bottom, so the toolbar-height strip at the top stays
        // uncovered.
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (LiveUserListDialog.class) {
            // Clears the field only if it still points to this fragment, so a newer instance is
            // kept.
            if (mInstance == this) {
                mInstance = null;
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }
}
