/*
 * Shows the eraser's size slider below its anchor and passes every size it reports to the
 * listener's SeekBarSize. Each showPopPen inflates a new popup, and dismisspop closes only the
 * latest one.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zalnotra.R;

/** The eraser's width. */
public class ToolsEraserPopupWindow {
    public interface onToolsListener {
        void SeekBarSize(int size);
    }

    private final Context context;
    private onToolsListener listener;
    private PopupWindow popupWindow;

    public ToolsEraserPopupWindow(Context context, boolean isTeacher) {
        this.context = context;
    }

    public void SetonToolsListener(onToolsListener listener) {
        this.listener = listener;
    }

    public void showPopPen(ImageView anchor, int width, int left) {
        View content = LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_eraser, null);
        ((SeekBar) content.findViewById(R.id.tools_size)).setOnSeekBarChangeListener(new ToolsPenPopupWindow.Size(size -> {
            // The listener is read at each change, so one set after the popup opens still gets the
            // sizes.
            if (listener != null) listener.SeekBarSize(size);
        }));
        popupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Touches outside the popup close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    public void dismisspop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
