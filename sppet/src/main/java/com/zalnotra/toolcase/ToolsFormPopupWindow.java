/*
 * Shows the shape tool's settings in a popup under the anchor and passes each choice straight to
 * the listener set through SetOnToolsListener. A shape tap reports the shape type and then its
 * icon. A colour swatch tap records the swatch index in colorSelectorView and reports the colour
 * as a parsed int. Seek bar drags report the width. The colour swatches reuse the pen popup's
 * colour strings and view ids, so this layout must hold the same swatch ids.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.talmeno.common.ToolsFormType;
import com.zalnotra.R;

/** The shape tool's settings: its shape (hollow or filled rectangle or circle), colour and line width. */
public class ToolsFormPopupWindow {
    /**
     * A shape choice always calls SelectedForm first and setSelectedResource second. Colours
     * arrive as parsed ints, not as the strings the pen listener gets.
     */
    public interface onToolsFormListener {
        void SelectedForm(ToolsFormType type);

        void SelectedColor(int color);

        void SeekBarProgress(int size);

        void setSelectedResource(int icon);
    }

    private final Context context;
    private onToolsFormListener listener;
    private PopupWindow popupWindow;
    /**
     * Swatch taps write their index into its selected field, and setDefault calls its
     * cleanDefaultColor.
     */
    public ToolsFontPopupWindow.ColorSelectorView colorSelectorView = new ToolsFontPopupWindow.ColorSelectorView();

    public ToolsFormPopupWindow(Context context) {
        this.context = context;
    }

    public void SetOnToolsListener(onToolsFormListener listener) {
        this.listener = listener;
    }

    public void showPopPen(ImageView anchor, int width, int left) {
        View content = LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_form, null);
        // Row i is paired with ToolsFormType.values()[i], so the rows must follow the enum's
        // declaration order. The enum must also have at least four constants.
        int[][] forms = {{R.id.tools_form_rect, R.drawable.tk_tools_rect}, {R.id.tools_form_rect_solid, R.drawable.tk_tools_rect_solid},
                {R.id.tools_form_circle, R.drawable.tk_tools_circle}, {R.id.tools_form_circle_solid, R.drawable.tk_tools_circle_solid}};
        for (int i = 0; i < forms.length; i++) {
            final ToolsFormType t = ToolsFormType.values()[i];
            final int icon = forms[i][1];
            content.findViewById(forms[i][0]).setOnClickListener(v -> {
                if (listener != null) {
                    listener.SelectedForm(t);
                    listener.setSelectedResource(icon);
                }
            });
        }
        // COLORS[i] paints and reports the view with COLOR_IDS[i]. Each string is parsed once
        // here, and the lambda captures the resulting int.
        for (int i = 0; i < ToolsPenPopupWindow.COLOR_IDS.length; i++) {
            final int n = i;
            final int c = Color.parseColor(ToolsPenPopupWindow.COLORS[i]);
            View swatch = content.findViewById(ToolsPenPopupWindow.COLOR_IDS[i]);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(v -> {
                colorSelectorView.selected = n;
                if (listener != null) listener.SelectedColor(c);
            });
        }
        ((SeekBar) content.findViewById(R.id.tools_size)).setOnSeekBarChangeListener(new ToolsPenPopupWindow.Size(size -> {
            if (listener != null) listener.SeekBarProgress(size);
        }));
        // Every call builds a new view and window and overwrites the field, so dismisspop only
        // reaches the most recently shown window.
        popupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    public void setDefault() {
        colorSelectorView.cleanDefaultColor();
    }

    public void dismisspop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
