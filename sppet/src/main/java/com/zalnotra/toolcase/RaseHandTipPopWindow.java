/*
 * Singleton that shows a hand-raise tip to the left of an anchor view. Every showPopupWindow call
 * builds a new popup and content through initPopupWindow, measures it and places it with
 * showAsDropDown. dismiss hides the popup and drops its reference, and resetInstance clears the
 * singleton so that the next getInstance builds a new one.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.zalnotra.ui.view.BasePopupWindow;

public class RaseHandTipPopWindow {

    private static RaseHandTipPopWindow instance;
    public PopupWindow raseHandTipPopWindow;
    private View contentView;

    private RaseHandTipPopWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static RaseHandTipPopWindow getInstance() {

        if (instance == null) {
            synchronized (RaseHandTipPopWindow.class) {
                if (instance == null) {
                    instance = new RaseHandTipPopWindow();
                }
            }
        }

        return instance;
    }

    public void resetInstance(){
        instance = null;
    }

    //初始化
    public void initPopupWindow(Context context) {

        // A new layout and popup are made on each call, and they replace the fields' earlier
        // values.
        contentView = LayoutInflater.from(context).inflate(
                R.layout.tk_rase_hand_tip_pop, null);

        //不获取焦点，点击外部可消失
        raseHandTipPopWindow = new BasePopupWindow(context);
        raseHandTipPopWindow.setContentView(contentView);
        raseHandTipPopWindow.setBackgroundDrawable(new BitmapDrawable());
        raseHandTipPopWindow.setFocusable(false);
        // Without focus, input still reaches the screen underneath, and a touch outside closes the
        // tip.
        raseHandTipPopWindow.setOutsideTouchable(true);

    }

    public void showPopupWindow(Context context, View view) {
        initPopupWindow(context);
        contentView.measure(0, 0);
        raseHandTipPopWindow.getContentView().measure(0, 0);// 测量
        // The height follows the anchor: an anchor 80 high gives a popup 100 high.
        raseHandTipPopWindow.setHeight(view.getHeight() + 20);
        int wid = contentView.getMeasuredWidth();
        int hei = contentView.getMeasuredHeight();
        // The offsets put the popup's right edge 10 px left of the anchor and its top half the
        // content height above the anchor's top; for an 80-high anchor and 200x60 content, xoff is
        // -210 and yoff is -80 - 30 = -110.
        int w = view.getMeasuredHeight();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        //显示在view的左侧
        raseHandTipPopWindow.showAsDropDown(view, -wid - 10, -w - hei / 2);
    }

    public void dismiss() {
        if (raseHandTipPopWindow == null) return;
        if (raseHandTipPopWindow.isShowing()){
            raseHandTipPopWindow.dismiss();
        }
        // The reference is cleared even when the popup was already hidden, so later dismiss calls
        // return at once.
        raseHandTipPopWindow = null;
    }

}
