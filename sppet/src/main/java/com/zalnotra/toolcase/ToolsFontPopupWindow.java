/*
 * Shows the text tool's colour swatches and size slider below the anchor, passing the chosen
 * colour and each size to onToolsPenListener. It reuses ToolsPenPopupWindow's colour list and
 * swatch ids, so the font and pen tools offer the same colours. The index of the last tapped
 * swatch stays in colorSelectorView until cleanDefaultColor sets it back to -1.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zalnotra.R;

/** The text tool's settings: its colour and its size. */
public class ToolsFontPopupWindow {
    public interface onToolsPenListener {
        void SelectedColor(int color);

        void SeekBarProgress(int size);
    }

    /** The colour swatches; the chosen one is marked until cleanDefaultColor. */
    public static class ColorSelectorView {
        public int selected = -1;

        public void cleanDefaultColor() {
            selected = -1;
        }
    }

    private final Context context;
    private onToolsPenListener listener;
    private PopupWindow popupWindow;
    public ColorSelectorView colorSelectorView = new ColorSelectorView();

    public ToolsFontPopupWindow(Context context, boolean isTeacher) {
        this.context = context;
    }

    public void SetOnToolsListener(onToolsPenListener listener) {
        this.listener = listener;
    }

    public void showPopPen(ImageView anchor, int width, int left) {
        View content = LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_font, null);
        // COLORS is read at the same index as COLOR_IDS, so it must hold at least as many entries.
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        for (int i = 0; i < ToolsPenPopupWindow.COLOR_IDS.length; i++) {
            final int n = i;
            final int c = Color.parseColor(ToolsPenPopupWindow.COLORS[i]);
            View swatch = content.findViewById(ToolsPenPopupWindow.COLOR_IDS[i]);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(v -> {
                // The swatch index is stored before the listener hears the colour. Example:
                // tapping the third swatch stores 2.
                colorSelectorView.selected = n;
                if (listener != null) listener.SelectedColor(c);
            });
        }
        ((SeekBar) content.findViewById(R.id.tools_size)).setOnSeekBarChangeListener(new ToolsPenPopupWindow.Size(size -> {
            if (listener != null) listener.SeekBarProgress(size);
        }));
        popupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Touches outside the popup close it, as with the eraser.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    public void dismisspop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
