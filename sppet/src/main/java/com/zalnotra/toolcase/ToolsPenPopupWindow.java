/*
 * Shows the pen's settings in a popup under the anchor: four stroke kinds, six colour swatches and
 * a width seek bar. Each choice is passed to the listener set through SetOnToolsListener. A colour
 * tap also records the chosen string and sets isChangeColor, which cleanDefaultColor and
 * setDefault clear again. The shared colour tables and the Size seek-bar adapter are
 * package-level, so the shape popup reuses them.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.talmeno.common.ToolsPenType;
import com.zalnotra.R;

/** The pen's settings: its stroke (four kinds), its colour and its width. */
public class ToolsPenPopupWindow {
    public interface onToolsPenListener {
        void SelectedColor(String color);

        void SelectedPen(ToolsPenType type);

        void SeekBarProgress(int size);

        void setSelectedResource(int icon);
    }

    /**
     * COLORS and COLOR_IDS are parallel arrays: the string at index i paints and reports the view
     * with id i. Both must keep the same length, and the shape popup reads both.
     */
    static final String[] COLORS = {"#FF0000", "#FFCC00", "#00CC00", "#0066FF", "#000000", "#FFFFFF"};
    static final int[] COLOR_IDS = {R.id.tools_color_0, R.id.tools_color_1, R.id.tools_color_2, R.id.tools_color_3, R.id.tools_color_4, R.id.tools_color_5};
    private final Context context;
    private onToolsPenListener listener;
    private PopupWindow popupWindow;
    /** Whether the user chose a colour (else the room's colour for this user stands). */
    public boolean isChangeColor;
    /**
     * Starts at the first colour and changes only on a swatch tap or setDefault.
     */
    public String selectedColorString = COLORS[0];

    public ToolsPenPopupWindow(Context context, boolean isTeacher, boolean isPen, int type) {
        this.context = context;
    }

    public void SetOnToolsListener(onToolsPenListener listener) {
        this.listener = listener;
    }

    /** Shows the settings beside the pen button (the tool bar's width and left). */
    public void showPopPen(ImageView anchor, int width, Object unused, int left) {
        View content = LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_pen, null);
        int[][] pens = {{R.id.tools_pen_fountain, R.drawable.tk_tools_pen}, {R.id.tools_pen_nite, R.drawable.tk_tools_nite_pen},
                {R.id.tools_pen_line, R.drawable.tk_tools_line}, {R.id.tools_pen_arrow, R.drawable.tk_tools_arrow}};
        // Row i maps to ToolsPenType.values()[i], so the rows must follow the enum's declaration
        // order. The enum needs at least four constants.
        for (int i = 0; i < pens.length; i++) {
            final ToolsPenType t = ToolsPenType.values()[i];
            final int icon = pens[i][1];
            content.findViewById(pens[i][0]).setOnClickListener(v -> {
                if (listener != null) {
                    listener.SelectedPen(t);
                    listener.setSelectedResource(icon);
                }
            });
        }
        for (int i = 0; i < COLOR_IDS.length; i++) {
            final String c = COLORS[i];
            View swatch = content.findViewById(COLOR_IDS[i]);
            swatch.setBackgroundColor(Color.parseColor(c));
            swatch.setOnClickListener(v -> {
                // Both fields are set before the listener runs, so a listener that reads them back
                // sees the new choice.
                isChangeColor = true;
                selectedColorString = c;
                if (listener != null) listener.SelectedColor(c);
            });
        }
        ((SeekBar) content.findViewById(R.id.tools_size)).setOnSeekBarChangeListener(new Size(size -> {
            if (listener != null) listener.SeekBarProgress(size);
        }));
        popupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    /** The user's own colour choice is forgotten. */
    public void cleanDefaultColor() {
        // selectedColorString keeps the last chosen colour; only setDefault also restores
        // COLORS[0].
        isChangeColor = false;
    }

    /** Back to the first pen, colour and width. */
    public void setDefault() {
        selectedColorString = COLORS[0];
        isChangeColor = false;
    }

    public void dismisspop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** A width seek bar's changes as sizes. */
    static class Size implements SeekBar.OnSeekBarChangeListener {
        interface Sink {
            void size(int size);
        }

        private final Sink sink;

        Size(Sink sink) {
            this.sink = sink;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set from code (fromUser false) is not forwarded. Only a drag reaches the
            // sink, with a value from 0 to the bar's max.
            if (fromUser) sink.size(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
