/*
 * Keeps one shared layout choice, layoutState, starting at 0, in a single instance made on first
 * use.
 */
package com.zalnotra.toolcase;

/** The teacher's choice of the room's layout (0 normal ... 3 the speaker alone, 5 and 6 video rows). */
public class LayoutPopupWindow {
    private static volatile LayoutPopupWindow instance;
    public int layoutState;

    public static LayoutPopupWindow getInstance() {
        // The volatile field and the second check inside the lock keep two threads from creating
        // two instances.
        if (instance == null) {
            synchronized (LayoutPopupWindow.class) {
                if (instance == null) {
                    instance = new LayoutPopupWindow();
                }
            }
        }
        return instance;
    }
}
