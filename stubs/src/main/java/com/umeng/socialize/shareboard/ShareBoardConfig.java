/* Stand-in for the Umeng share SDK (com.umeng.socialize): no share service; it shares nothing. No sharing app is
 * installed unless a test's own call installs one, and a share that is asked for ends as cancelled. */
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

public class ShareBoardConfig {
    public static final int SHAREBOARD_POSITION_BOTTOM = 3;
    public static final int BG_SHAPE_CIRCULAR = 1;
    private int position;
    private int shape;
    private boolean cancelButton;
    private boolean indicator;
    private boolean title;
    private String cancelText;
    private PopupWindow.OnDismissListener onDismissListener;

    public ShareBoardConfig setShareboardPostion(int position) {
        // Only stored; Umeng applies these settings when its board is drawn, and no board is drawn
        // here.
        this.position = position;
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        this.shape = shape;
        return this;
    }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        this.cancelButton = visible;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        this.indicator = visible;
        return this;
    }

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        this.title = visible;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        this.cancelText = text;
        return this;
    }

    /** Called when the board closes. */
    public ShareBoardConfig setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }
}
