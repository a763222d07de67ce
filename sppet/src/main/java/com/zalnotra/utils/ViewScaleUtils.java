/*
 * A singleton that holds a course layout and scales it uniformly through onPageScale. It also
 * stores a whiteboard size. initView must run first, because onScale uses the stored layout.
 */
package com.zalnotra.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ViewScaleUtils implements View.OnTouchListener {

    private static volatile ViewScaleUtils mInstance;
    private RelativeLayout rlCourse;
    private int whiteBoardheight = 0;
    private int whiteBoardwidth = 0;

    private ViewScaleUtils() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Double-checked locking on the volatile field; the private constructor refuses a second
     * instance.
     */
    public static ViewScaleUtils getInstance() {
        if (mInstance == null) {
            synchronized (VideoProfileUtil.class) {
                if (mInstance == null) {
                    mInstance = new ViewScaleUtils();
                }
            }
        }
        return mInstance;
    }

    public void initView(RelativeLayout rlCourse) {

        this.rlCourse = rlCourse;
        // onTouch returns false, so touches still reach the layout's own handling.
        rlCourse.setOnTouchListener(this);
    }

    public void onPageScale(float scale) {
        onScale(scale);
    }

    private void onScale(float scale) {
        rlCourse.setScaleX(scale);
        rlCourse.setScaleY(scale);
    }

    /**
     * Walks every descendant depth-first and gives each one the same width and height.
     */
    private void onScaleItem(ViewGroup group, int whiteBoardScaleWidth, int whiteBoardScaleHeight) {

        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup.LayoutParams params = group.getChildAt(i).getLayoutParams();
            params.width = whiteBoardScaleWidth;
            params.height = whiteBoardScaleHeight;
            group.getChildAt(i).setLayoutParams(params);
            if (group.getChildAt(i) instanceof ViewGroup) {
                if (((ViewGroup) group.getChildAt(i)).getChildCount() > 0) {
                    onScaleItem((ViewGroup) group.getChildAt(i), whiteBoardScaleWidth, whiteBoardScaleHeight);
                }
            }
        }
    }

    public void SetFaceShareSize(int whiteBoardwidth, int whiteBoardheight) {
        this.whiteBoardwidth = whiteBoardwidth;
        this.whiteBoardheight = whiteBoardheight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
