/*
 * An image span built from a bitmap with ALIGN_BASELINE, so the picture's bottom rests on the
 * line's baseline, not its descent.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/** A face picture in a chat text, sitting on the text's baseline. */
public class MyIm extends ImageSpan {
    public MyIm(Context context, Bitmap bitmap) {
        super(context, bitmap, ImageSpan.ALIGN_BASELINE);
    }
}
