/*
 * Shows one floating toggle above a row of a user ListView, which adds that row's user to a
 * blacklist or removes them from it. initPop must run first: it inflates the toggle, wires its
 * click handler and installs a scroll listener on the list. showPopViewWithAnchorView attaches the
 * toggle to a parent layout, labels it from the user's "inblacklist" property, and stores the user
 * and row position. The scroll listener re-runs it with that stored state so the toggle follows
 * its row. A click detaches the toggle, flips the property locally and sends the new value through
 * TKRoomManager.
 */
package com.zalnotra.viewutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.TkStatisticsManager;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.Tools;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

//  用户列表黑名单
public class JoinBlackListViewUtils {
    String TAG = JoinBlackListViewUtils.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile JoinBlackListViewUtils mInstance;
    private View contentView = null;//pop主View
    private ListView mListView = null;
    private boolean isFirstShow = true;//第一次显示
    private boolean isShow = false;//是否显示
    /**
     * Adapter index of the row the toggle belongs to, read by getViewByPosition whenever the list
     * scrolls.
     */
    private int currentPosition;//当前显示position
    private RoomUser mRoomUser;

    TextView mTvJoinBlackList;

    /**
     * Filled by getLocationOnScreen in showPopViewWithAnchorView; only index 1, the screen y, is
     * used, and only for phone placement.
     */
    int[] anchor = new int[2]; // anchor在屏幕中的位置

    /**
     * 私有化构造方法
     */
    private JoinBlackListViewUtils() {
        // Rejects any construction after the singleton has been created.
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static JoinBlackListViewUtils getInstance() {
        if (mInstance == null) {
            synchronized (JoinBlackListViewUtils.class) {
                if (mInstance == null) {
                    mInstance = new JoinBlackListViewUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置当前位置
     *
     * @param currentPosition
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * 得到当前位置
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 返回是否显示中
     */
    public boolean isShowing() {
        return isShow;
    }

    /**
     * 确认是否是第一次显示
     */
    public boolean isFirstShow() {
        return isFirstShow;
    }

    /**
     * 获取当前位置对应的条目View
     */
    private View getViewByPosition(ListView listView) {
        int firstPosition = listView.getFirstVisiblePosition();
        // Adapter index of the last attached child; for example, a first visible position of 5
        // with 4 children gives 8.
        int lastPosition = listView.getChildCount() - 1 + firstPosition;

        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return null;
        }

        // A visible row returns its live child view, while an off-screen row gets a fresh detached
        // view from the adapter, which the scroll listener then rejects because its parent is not
        // the list.
        if (currentPosition >= firstPosition && currentPosition <= lastPosition) {
            return listView.getChildAt(currentPosition - firstPosition);
        } else {
            // 得到控件
            return adapter.getView(currentPosition, null, listView);
        }
    }

    /**
     * 初始化
     */
    public void initPop(Context context, ListView listView) {
        // Resets both flags so the reused singleton starts hidden and counts the next show as the
        // first.
        isShow = false;
        isFirstShow = true;
        // ListView keeps a single scroll listener, so this replaces any listener already set on
        // the list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Repositions only while the toggle is showing, reusing the stored position and
                // user so the toggle tracks its row.
                if (isShow) {
                    View anchorView = getViewByPosition(listView);
                    if (anchorView != null && anchorView.getParent() == listView) {
                        // The toggle is added to the list's parent so that it overlays the list,
                        // not its rows.
                        showPopViewWithAnchorView(anchorView, (ViewGroup) listView.getParent(),
                                currentPosition, mRoomUser);
                    } else if (contentView != null) {
                        // The row is off screen, so the toggle is hidden until it scrolls back.
                        contentView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_join_black_view, null);

        mTvJoinBlackList = contentView.findViewById(R.id.tv_join_black_list);

        mTvJoinBlackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is detached before the property changes, so one click both closes it
                // and performs the action.
                if (contentView.getParent() != null) {
                    isShow = false;
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                if (mRoomUser != null) {
                    boolean isInBlackList = false;
                    // A missing key counts as not blacklisted; a value that is present must be a
                    // Boolean, or the cast throws.
                    if (mRoomUser.getProperties().containsKey("inblacklist")) {
                        isInBlackList = (boolean) mRoomUser.getProperties().get("inblacklist");
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("nickname", mRoomUser.getNickName());
                    // The local property is flipped at once so the next show picks the right
                    // label. The map sent for the peer carries the nickname and the new flag, and
                    // a statistics event records which action was taken.
                    if (isInBlackList) {
                        map.put("inblacklist", false);
                        mRoomUser.getProperties().put("inblacklist", false);
                        TKRoomManager.getInstance().changeUserProperty(mRoomUser.getPeerId(), "__allSuperUsers", map);
                        TkStatisticsManager.getInstance().onEventUserListClick("click_sendmsg_authorizatio", "移除黑名单");
                    } else {
                        map.put("inblacklist", true);
                        mRoomUser.getProperties().put("inblacklist", true);
                        TKRoomManager.getInstance().changeUserProperty(mRoomUser.getPeerId(), "__allSuperUsers", map);
                        TkStatisticsManager.getInstance().onEventUserListClick("click_sendmsg_authorizatio", "加入黑名单");
                    }
                }
            }
        });
    }


    /**
     * 显示在点击控件的上方
     *
     * @param anchorView 点击的控件
     * @param parent     添加弹出框的父布局
     */
    public void showPopViewWithAnchorView(View anchorView, ViewGroup parent, int currentPosition, RoomUser mRoomUser) {
        // Does nothing for null inputs, or before initPop has inflated the content view.
        if (anchorView == null || parent == null || mRoomUser == null) {
            return;
        }
        if (contentView == null) {
            return;
        }
        // Detaches from any previous parent first, because ViewGroup.addView throws if the child
        // already has a parent.
        if (contentView.getParent() != null) {
            isShow = false;
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        boolean isInBlackList = false;
        if (mRoomUser.getProperties().containsKey("inblacklist")) {
            isInBlackList = (boolean) mRoomUser.getProperties().get("inblacklist");
        }
        if (isInBlackList) {

            mTvJoinBlackList.setText("移出黑名单");
            Drawable drawable = contentView.getContext().getResources().getDrawable(R.drawable.tk_remove_black_list);
            mTvJoinBlackList.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {

            mTvJoinBlackList.setText("加入黑名单");
            Drawable drawable = contentView.getContext().getResources().getDrawable(R.drawable.tk_join_black_list);
            mTvJoinBlackList.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // Stored so that the scroll listener and the click handler act on this user and row.
        this.mRoomUser = mRoomUser;
        this.currentPosition = currentPosition;

        anchorView.getLocationOnScreen(anchor);
        parent.addView(contentView);
        contentView.bringToFront();
        // Copies the anchor's x, which is relative to the anchor's own parent, not to the screen.
        contentView.setX(anchorView.getX());
        // On a pad the toggle sits one toggle-height above the anchor in parent coordinates,
        // overlapping it by 10dp.
        if (Tools.isPad(parent.getContext())) {
            contentView.setY(anchorView.getY() - contentView.getHeight() + KeyBoardUtil.dp2px(parent.getContext(), 10.0F));
        } else {
            // `*` binds tighter than `>>`, so this subtracts 1.5 times the height; for example, a
            // screen y of 600 and a height of 40 give 600 − 60, plus 8dp.
            contentView.setY(anchor[1] - (contentView.getHeight() * 3 >> 1) + KeyBoardUtil.dp2px(parent.getContext(), 8.0F));
        }

        // When the computed top lies below the anchor's y, the toggle stays attached but
        // invisible, and isShow is still set true.
        if (contentView.getY() > anchorView.getY()) {
            contentView.setVisibility(View.INVISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
        isShow = true;
        isFirstShow = false;
    }

    /**
     * 移除View
     */
    public void releaseView() {
        // Hidden with GONE, then detached; isShow is cleared even when the toggle was not
        // attached.
        if (contentView != null) {
            if (contentView.getParent() != null) {
                contentView.setVisibility(View.GONE);
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        isShow = false;
    }
}
