/*
 * One shared popup that tells the user which participants cannot join grouping. It shows either
 * nickname lists from GroupingNumsUtil or a message from the caller. setPopVisibility is the entry
 * point: showing rebuilds the content, places the window over the root view, reapplies the last
 * drag offset and makes the window touchable. Hiding goes through dismiss, which discards the
 * PopupWindow and its drag listener. The drag offset comes in through onMove from
 * MovePopupwindowTouchListener and outlives dismiss, so a reopened popup returns to where it was
 * dragged.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.Tools;
import com.velmeren.room.entity.RoomUser;

public class CanNotParticipateGroupPopupWindow implements MovePopupwindowTouchListener.onMoveListener {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile CanNotParticipateGroupPopupWindow instance;
    private Activity mActivity;
    private View mRootView;
    private PopupWindow popupWindow;
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    private View contentView;
    private TextView tv_lower_version_tip_title, tv_lower_version_tip;
    private TextView tv_power_version_tip_title, tv_power_version_tip, tv_i_know;
    private String mContent;

    private boolean isShow = false;
    /**
     * Stored position for movePopupWindow. Each show replays it when it is non-zero.
     */
    private double moveX;
    private double movieY;
    private boolean isHaiping;
    /**
     * Last drag offset reported by onMove. It is kept across dismiss and applied again on the next
     * show.
     */
    private int offsetX;
    private int offsetY;

    private CanNotParticipateGroupPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static CanNotParticipateGroupPopupWindow getInstance() {
        if (instance == null) {
            synchronized (CanNotParticipateGroupPopupWindow.class) {
                if (instance == null) {
                    instance = new CanNotParticipateGroupPopupWindow();

                }
            }
        }
        return instance;
    }

    /**
     * 清除实例
     */
    public void resetInstance() {
        // The next getInstance call builds a new object. The current popup is not dismissed here.
        instance = null;
    }

    /**
     * 弹窗是否正在显示
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * 设置无法参与分组提示弹窗的显示和隐藏
     *
     * @param visible  是否显示
     * @param mContent 提示内容，为空时显示低版本和低性能用户列表
     */
    public void setPopVisibility(Activity activity, View mRootView, boolean visible, String mContent) {
        this.mRootView = mRootView;
        this.mActivity = activity;
        this.mContent = mContent;
        if (!visible) {
            dismiss();
            if (popupWindow != null) {
                popupWindow.setTouchable(false);
            }
        } else {
            // Each show inflates new content, so the text matches the lists or the message at that
            // moment.
            initPopupWindow();
            showPopupWindow(mRootView.getRootView());
            if (moveX != 0 || movieY != 0) {
                movePopupWindow(mRootView.getRootView(), moveX, movieY, isHaiping);
            }
            // Applies the drag offset again so a popup reopened after dismiss appears where the
            // user last left it.
            if (offsetX != 0 || offsetY != 0) {
                PopupWindowTools.movePopupWindow(popupWindow, offsetX, offsetY);
            }
            popupWindow.setTouchable(true);
        }

        // update pushes the touchable change to a window that is already showing.
        if (popupWindow != null) {
            popupWindow.update();
        }
    }


    private void initPopupWindow() {
        // Tablets and phones use different layouts, and the popup's size comes from measuring
        // whichever one is inflated.
        if (Tools.isPad(mActivity))
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.cannot_participate_group_popupwindow, null);
        else
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.cannot_participate_group_popupwindow_phone, null);

        // UNSPECIFIED lets the content report its natural size. That size becomes the window size
        // only when a PopupWindow is created, and it stays as long as the same window is reused.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);


        // The drag listener is bound to the current popupWindow; dismiss clears it so a new
        // window gets its own.
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);


        tv_lower_version_tip = contentView.findViewById(R.id.tv_lower_version_tip);
        tv_power_version_tip = contentView.findViewById(R.id.tv_power_version_tip);
        tv_power_version_tip_title = contentView.findViewById(R.id.tv_power_version_tip_title);
        tv_lower_version_tip_title = contentView.findViewById(R.id.tv_lower_version_tip_title);
        tv_i_know = contentView.findViewById(R.id.tv_i_know);

        // A null or empty message selects the nickname-list mode; any other message is shown on
        // its own.
        if (TextUtils.isEmpty(mContent)) {
            initData();
        } else {
            initDataStr();
        }
    }

    private void initDataStr() {
        // The message goes into the lower-version title view, and the other three text views are
        // hidden.
        tv_lower_version_tip_title.setText(mContent);
        tv_i_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_lower_version_tip.setVisibility(View.GONE);
        tv_power_version_tip_title.setVisibility(View.GONE);
        tv_power_version_tip.setVisibility(View.GONE);
    }

    private void initData() {
        String content_lower_power = "";
        if (GroupingNumsUtil.getLowVersionList() != null && GroupingNumsUtil.getLowVersionList().size() > 0) {
            tv_lower_version_tip.setVisibility(View.VISIBLE);
            for (int i = 0; i < GroupingNumsUtil.getLowVersionList().size(); i++) {
                // Nicknames are joined with "、" and the trailing separator is cut off: users A and
                // B give "A、B、" and then "A、B". The list is non-empty here, so the string always
                // has a separator to remove.
                content_lower_power = content_lower_power + ((RoomUser) GroupingNumsUtil.getLowVersionList().get(i)).getNickName() + "、";
            }
            content_lower_power = content_lower_power.substring(0, content_lower_power.length() - 1);
            tv_lower_version_tip.setText(content_lower_power);
            tv_lower_version_tip.setVisibility(View.VISIBLE);
            tv_lower_version_tip_title.setVisibility(View.VISIBLE);
        } else {
            tv_lower_version_tip.setVisibility(View.GONE);
            tv_lower_version_tip_title.setVisibility(View.GONE);
        }


        // The low-performance list is joined the same way and shown in its own title and text
        // views. Each section is hidden when its list is null or empty.
        if (GroupingNumsUtil.getLowPowerList() != null && GroupingNumsUtil.getLowPowerList().size() > 0) {
            tv_lower_version_tip.setVisibility(View.VISIBLE);

            String content_power = "";
            for (int i = 0; i < GroupingNumsUtil.getLowPowerList().size(); i++) {
                content_power = content_power + ((RoomUser) GroupingNumsUtil.getLowPowerList().get(i)).getNickName() + "、";
            }
            tv_power_version_tip.setText(content_power.substring(0, content_power.length() - 1));
            tv_power_version_tip.setVisibility(View.VISIBLE);
            tv_power_version_tip_title.setVisibility(View.VISIBLE);
        } else {
            tv_power_version_tip.setVisibility(View.GONE);
            tv_power_version_tip_title.setVisibility(View.GONE);
        }


        tv_i_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void showPopupWindow(View view) {
        isShow = true;
        if (contentView == null) {
            initPopupWindow();
        }
        // A window that is already showing is left where it is. Otherwise the drag listener is
        // pointed at the root view before showing.
        if (popupWindow.isShowing()) {
            return;
        } else {
            movePopupwindowTouchListener.setView(view);
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();
        // Centers the popup horizontally and places it a quarter of the spare height down. For a
        // 1000 by 800 root at (0, 0) and a 400 by 200 popup, x = 300 and y = 150.
        int xOffset = viewWidth - popupWindow.getWidth();
        int yOffset = viewHeight - popupWindow.getHeight();

        // Showing is skipped while the activity is finishing, because its window can no longer
        // host the popup.
        if (mActivity != null && !mActivity.isFinishing())
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x + xOffset / 2, y + yOffset / 4);
    }


    /**
     * 隐藏
     */
    public void dismiss() {
        isShow = false;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Because both are null, the next show creates a new PopupWindow sized from the new
            // content.
            popupWindow = null;
            movePopupwindowTouchListener = null;
        }
    }


    private void movePopupWindow(View mRootView, double x, double y, boolean isHaiping) {
        this.mRootView = mRootView;
        this.moveX = x;
        this.movieY = y;
        this.isHaiping = isHaiping;
        PopupWindowTools.movePopupWindow(popupWindow, mRootView, x, y, isHaiping);
    }

    @Override
    public void onMove(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }
}
