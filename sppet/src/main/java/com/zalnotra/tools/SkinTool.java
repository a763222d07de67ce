/*
 * A lazily created shared instance sets the loading image on a view and starts it when that image
 * is a frame animation.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.zalnotra.R;

/** The room's skin pieces. */
public class SkinTool {
    private static volatile SkinTool mInstance;

    public static SkinTool getmInstance() {
        if (mInstance == null) {
            synchronized (SkinTool.class) {
                if (mInstance == null) {
                    mInstance = new SkinTool();
                }
            }
        }
        return mInstance;
    }

    /** The loading picture (the skin's), turning while it shows. */
    public void setLoadingSkin(Context context, ImageView view) {
        view.setImageResource(R.drawable.tk_loading);
        // The instanceof check lets the same call work whether the resource is a frame animation
        // or a plain picture.
        if (view.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) view.getDrawable()).start();
        }
    }
}
