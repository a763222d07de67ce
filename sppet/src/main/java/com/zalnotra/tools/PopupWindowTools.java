/*
 * Static helpers that place a shown PopupWindow, either at a fraction of a reference view's free
 * space or at absolute screen coordinates, and that read a chronometer's elapsed whole seconds.
 */
package com.zalnotra.tools;

import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;

import com.talmeno.viewUi.TimerChronometer;

/** Placing the room's floating panels, and their timers. */
public class PopupWindowTools {
    /**
     * Places the panel at a share of the free room over the view: x and y from 0 (left, top) to 1
     * (right, bottom), as the panels' move signals carry them.
     */
    public static void movePopupWindow(PopupWindow popupWindow, View view, double x, double y, boolean isHaiping) {
        if (popupWindow == null || view == null || popupWindow.getContentView() == null) {
            return;
        }
        View content = popupWindow.getContentView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The free room is the view's size minus the panel's measured size, floored at 0. For a
        // view 1000 wide, a panel 200 wide and x 0.5, left is the view's x plus 400. A panel wider
        // than the view stays at the view's left edge.
        int left = at[0] + (int) (Math.max(0, view.getWidth() - content.getMeasuredWidth()) * x);
        int top = at[1] + (int) (Math.max(0, view.getHeight() - content.getMeasuredHeight()) * y);
        // Only a shown panel is moved; nothing is stored for a later show.
        if (popupWindow.isShowing()) {
            popupWindow.update(left, top, -1, -1);
        }
    }

    /** Moves a shown panel to this place on the screen. */
    public static void movePopupWindow(PopupWindow popupWindow, int x, int y) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.update(x, y, -1, -1);
        }
    }

    /** The seconds the timer has run. */
    public static int getChronometerSeconds(TimerChronometer chronometer) {
        // Elapsed realtime minus the base, truncated to whole seconds: 65,900 ms gives 65.
        return (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
    }
}
