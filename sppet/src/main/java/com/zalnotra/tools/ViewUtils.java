/*
 * Captures what a view currently draws into a new ARGB_8888 bitmap of the view's size.
 */
package com.zalnotra.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewUtils {
    /** The view as it draws now, in a bitmap of its size. */
    public static Bitmap viewConversionBitmap(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out yields a
        // 1 by 1 bitmap instead of throwing.
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }
}
