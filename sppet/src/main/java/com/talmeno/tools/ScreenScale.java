/*
 * Converts sizes drawn for the design screen to the device: dp to pixels by density, single values
 * by the width or height ratio, and whole view trees by the width ratio. All methods read the
 * display through metrics(), so init should run first for the app's metrics to be used; until then
 * the system's are used. The longer side always counts as width, so results do not depend on
 * orientation.
 */
package com.talmeno.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The whiteboard's layouts are drawn for a 1024 x 768 screen; this scales sizes (and whole views)
 * to the device's screen.
 */
public class ScreenScale {
    static final int DESIGN_WIDTH = 1024;
    static final int DESIGN_HEIGHT = 768;

    private static DisplayMetrics appMetrics;

    protected ScreenScale() {
    }

    /** Takes the screen's size from the app (else from the system). */
    public static void init(Context context) {
        appMetrics = context.getResources().getDisplayMetrics();
    }

    private static DisplayMetrics metrics() {
        return appMetrics != null ? appMetrics : Resources.getSystem().getDisplayMetrics();
    }

    public static int getdptopx(int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15, and 3 dp gives
        // round(4.5) = 5.
        return Math.round(dp * metrics().density);
    }

    public static int getScreenWidth() {
        return Math.max(metrics().widthPixels, metrics().heightPixels);
    }

    public static int getScreenHeight() {
        return Math.min(metrics().widthPixels, metrics().heightPixels);
    }

    public static float getAndroiodDensity() {
        return metrics().density;
    }

    public static int getScaleValueByWidth(int designValue) {
        // E.g. on a 1920 x 1080 screen, 100 gives round(100 * 1920 / 1024) = round(187.5) = 188;
        // scaling by height gives round(100 * 1080 / 768) = round(140.625) = 141.
        return Math.round(designValue * (float) getScreenWidth() / DESIGN_WIDTH);
    }

    public static int getScaleValueByHeight(int designValue) {
        return Math.round(designValue * (float) getScreenHeight() / DESIGN_HEIGHT);
    }

    /** Scales the view and all it holds (sizes, margins, paddings, text) once. */
    public static void scaleView(View view) {
        scale(view, (float) getScreenWidth() / DESIGN_WIDTH);
    }

    /** As scaleView(View); the name says which screen's view it is. */
    public static void scaleView(View view, String name) {
        scaleView(view);
    }

    static void scale(View view, float f) {
        // The tk_scaled tag marks views already done, so scaling the same tree twice, or a subtree
        // after its parent, leaves sizes unchanged.
        if (view == null || Boolean.TRUE.equals(view.getTag(com.talmeno.R.id.tk_scaled))) {
            return;
        }
        view.setTag(com.talmeno.R.id.tk_scaled, Boolean.TRUE);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only fixed sizes are scaled; MATCH_PARENT, WRAP_CONTENT and 0 are negative or zero
            // and stay as they are.
            if (lp.width > 0) lp.width = Math.round(lp.width * f);
            if (lp.height > 0) lp.height = Math.round(lp.height * f);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.setMargins(Math.round(m.leftMargin * f), Math.round(m.topMargin * f), Math.round(m.rightMargin * f), Math.round(m.bottomMargin * f));
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * f), Math.round(view.getPaddingTop() * f),
                Math.round(view.getPaddingRight() * f), Math.round(view.getPaddingBottom() * f));
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // getTextSize returns pixels, so setting pixels back keeps the density from being
            // applied twice.
            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.getTextSize() * f);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                scale(g.getChildAt(i), f);
            }
        }
    }
}
