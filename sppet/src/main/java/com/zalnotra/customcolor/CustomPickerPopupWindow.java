/*
 * Process-wide holder of the colour picker's PopupWindow, reached through getInstance, so any
 * caller can ask whether it is open or close it.
 */
package com.zalnotra.customcolor;

import android.widget.PopupWindow;

/** The pens' own colour picker (opened from a pen popup); the tool bar closes it with its tools. */
public class CustomPickerPopupWindow {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CustomPickerPopupWindow instance;
    private PopupWindow popupWindow;

    public static CustomPickerPopupWindow getInstance() {
        if (instance == null) {
            synchronized (CustomPickerPopupWindow.class) {
                if (instance == null) {
                    instance = new CustomPickerPopupWindow();
                }
            }
        }
        return instance;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Cleared after dismissing, so a second dismiss does nothing and isShowing then
            // reports false.
            popupWindow = null;
        }
    }
}
