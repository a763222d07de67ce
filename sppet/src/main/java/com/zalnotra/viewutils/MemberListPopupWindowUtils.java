/*
 * Shows the room's members in a popup under a button and keeps the list current. showPopupWindow
 * builds the list, its adapter and the blacklist popup, then shows and fills the popup. refresh
 * rereads RoomSession's members only while the popup is showing. Closing releases the blacklist
 * view and resets the button.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.adapter.MemberListAdapter;
import com.zalnotra.room.RoomSession;

import java.util.ArrayList;

/** The member list under its title-bar button: everyone in the room but this user, hands up first. */
public class MemberListPopupWindowUtils {
    private final Activity activity;
    private PopupWindow popupWindow;
    private MemberListAdapter adapter;
    private TextView title;

    public MemberListPopupWindowUtils(Activity activity) {
        this.activity = activity;
    }

    public void showPopupWindow(View anchor) {
        View content = LayoutInflater.from(activity).inflate(R.layout.tk_layout_member_list, null);
        title = content.findViewById(R.id.tv_member_title);
        ListView list = content.findViewById(R.id.lv_member_list);
        // The blacklist popup is tied to this list first, because a row's more button shows it;
        // that handler reads the row view's tag as an Integer.
        JoinBlackListViewUtils.getInstance().initPop(activity, list);
        // a row's "more": the blacklist toggle over the row
        adapter = new MemberListAdapter(activity, new ArrayList<RoomUser>(RoomSession.getInstance().getMemberList()), (view, user) ->
                JoinBlackListViewUtils.getInstance().showPopViewWithAnchorView(view, (ViewGroup) list.getParent(), (Integer) view.getTag(), user), false);
        list.setAdapter(adapter);
        // Half the root view's width and two thirds of its height. It is focusable and
        // outside-touchable, so a tap outside closes it.
        popupWindow = new PopupWindow(content, anchor.getRootView().getWidth() / 2, anchor.getRootView().getHeight() * 2 / 3, true);
        popupWindow.setOutsideTouchable(true);
        // Runs on every close, whether from an outside tap or dismissPopupWindow; a checkable
        // anchor is unchecked and enabled again for the next open.
        popupWindow.setOnDismissListener(() -> {
            JoinBlackListViewUtils.getInstance().releaseView();
            if (anchor instanceof android.widget.CompoundButton) {
                ((android.widget.CompoundButton) anchor).setChecked(false);
                anchor.setEnabled(true);
            }
        });
        popupWindow.showAsDropDown(anchor);
        // Must follow showAsDropDown, because refresh skips a popup that is not yet showing.
        refresh();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** The list again from the room's members. */
    public void refresh() {
        if (adapter == null || !isShowing()) {
            return;
        }
        // A copy, so the adapter never shares RoomSession's list. Example: 8 members put 8 into
        // the count string.
        ArrayList<RoomUser> users = new ArrayList<>(RoomSession.getInstance().getMemberList());
        adapter.setUserList(users);
        adapter.notifyDataSetChanged();
        title.setText(activity.getString(R.string.tk_member_count, users.size()));
    }

    public void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // After this, isShowing is false and refresh does nothing.
            popupWindow = null;
        }
    }
}
