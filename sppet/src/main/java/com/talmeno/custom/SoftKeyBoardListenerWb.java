package com.talmeno.custom;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Whether the soft keyboard covers part of an activity's window. */
public final class SoftKeyBoardListenerWb {
    private SoftKeyBoardListenerWb() {
    }

    /** The visible part of the window is more than a fifth shorter than the window: a keyboard is up. */
    public static boolean isSoftShowing(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.bottom > height / 5;
    }
}
