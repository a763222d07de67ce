/*
 * Keeps one shared popup that shows the course_choose_popup layout on a white background.
 * showPopupWindow records the Activity and returns if the popup is already up. Otherwise
 * initPopupWindow inflates fresh content into a reused PopupWindow, which is then placed relative
 * to the anchor's position on screen. resetInstance drops the shared object so the next
 * getInstance builds a new one.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalnotra.R;

public class CourseChoosePopupWindow {

    private static volatile CourseChoosePopupWindow instance;

    private CourseChoosePopupWindow() {
        // Blocks a second construction, e.g. through reflection, once the shared instance exists.
        if(instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static CourseChoosePopupWindow getInstance() {
        // Double-checked locking; volatile makes the fully built object visible to other threads
        // after the unlocked first check.
        if (instance == null) {
            synchronized (CourseChoosePopupWindow.class) {
                if (instance == null) {
                    instance = new CourseChoosePopupWindow();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    private PopupWindow popupWindow;

    private Activity mActivity;

    private View contentView;

    public void initPopupWindow() {

        // Inflation uses mActivity, so showPopupWindow must set it first; each call replaces the
        // content view, while the PopupWindow itself is created only once.
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.course_choose_popup, null);

        if(popupWindow == null)
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(contentView);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
    }

    public void showPopupWindow(Activity mActivity, View rootView) {

        contentView = null;

        this.mActivity = mActivity;

        if(popupWindow != null && popupWindow.isShowing())
            return;

        initPopupWindow();

        int[] location = new int[2];

        rootView.getLocationOnScreen(location);

        int rootViewLeft = location[0];

        int rootViewTop = location[1];

        int rootViewWidth = rootView.getMeasuredWidth();

        int rootViewHeight = rootView.getMeasuredHeight();

        int popupWindowWidth = popupWindow.getWidth();

        int popupWindowHeight = popupWindow.getHeight();

        // getHeight returns the size given to the constructor, WRAP_CONTENT (-2), not a measured
        // height. For a root 800 tall with its top at 100, deltaY is 802 and y = 100 + 802/4 =
        // 300. Gravity 0 measures both coordinates from the top-left, and x is a fixed 300 pixels.
        int deltaY = rootViewHeight - popupWindowHeight;
        if(mActivity == null || mActivity.isFinishing())
            return;
        popupWindow.showAtLocation(rootView, 0, 300 , rootViewTop + deltaY / 4);
    }

}
