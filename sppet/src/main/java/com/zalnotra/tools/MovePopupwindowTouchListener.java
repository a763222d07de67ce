/*
 * On finger-down, records where the finger and the touched view are on the screen. Once the finger
 * has moved more than 5 pixels on either axis, it moves the PopupWindow by the same offset and
 * reports the new place. An up with no such move counts as a click. The popup and activity can be
 * swapped later through setPopupWindow; view and type matter only for centred placement.
 */
package com.zalnotra.tools;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Drags a floating panel with the finger; a touch that does not move is a click. The panel's
 * place goes to the move listener.
 */
public class MovePopupwindowTouchListener implements View.OnTouchListener {
    public interface onMoveListener {
        void onMove(int x, int y);
    }

    public interface onClickListener {
        void onClick();
    }

    private PopupWindow popupWindow;
    private Activity activity;
    private View view;
    private int type;
    private onMoveListener moveListener;
    private onClickListener clickListener;
    /**
     * Raw screen coordinates at finger-down, from which each move's offset is measured.
     */
    private float downX, downY;
    private int startX, startY;
    /**
     * Becomes true for the rest of the gesture once the threshold is crossed, so drifting back
     * near the start still counts as a drag and suppresses the click.
     */
    private boolean moved;

    public MovePopupwindowTouchListener(PopupWindow popupWindow, Activity activity) {
        this.popupWindow = popupWindow;
        this.activity = activity;
    }

    public void setPopupWindow(PopupWindow popupWindow, Activity activity) {
        this.popupWindow = popupWindow;
        this.activity = activity;
    }

    /** The view the panel moves over. */
    public void setView(View view) {
        this.view = view;
    }

    /** 1: the panel's place is counted from its centre (panels shown centred). */
    public void setType(int type) {
        this.type = type;
    }

    public void setOnMoveListener(onMoveListener listener) {
        this.moveListener = listener;
    }

    public void setOnClickListener(onClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                startX = at[0];
                startY = at[1];
                moved = false;
                // Returning true claims the gesture, so the move and up events for it arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                    moved = true;
                }
                if (moved && popupWindow != null && popupWindow.isShowing()) {
                    int x = startX + dx;
                    int y = startY + dy;
                    if (type == 1 && view != null) {
                        // Shifts left and up by half the size difference between the reference
                        // view and the touched view: a view 400 wide and a touched view 100 wide
                        // move x 150 to the left.
                        x -= (view.getWidth() - v.getWidth()) / 2;
                        y -= (view.getHeight() - v.getHeight()) / 2;
                    }
                    // -1 keeps the popup's current width and height.
                    popupWindow.update(x, y, -1, -1);
                    if (moveListener != null) {
                        moveListener.onMove(x, y);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && clickListener != null) {
                    clickListener.onClick();
                }
                return true;
            default:
                return false;
        }
    }
}
