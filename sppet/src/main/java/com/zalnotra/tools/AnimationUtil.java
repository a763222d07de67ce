/*
 * Slides a view vertically over 200 ms through one shared instance, built on the first call from
 * that context's application context. rolemoveUpView converts dp to pixels with KeyBoardUtil.dp2px
 * and moves the view up; roleBackView returns it to its laid-out place.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.view.View;

/** Moves a view up out of the keyboard's way and back. */
public class AnimationUtil {
    private static volatile AnimationUtil instance;
    private final Context context;

    private AnimationUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AnimationUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (AnimationUtil.class) {
                if (instance == null) {
                    instance = new AnimationUtil(context);
                }
            }
        }
        return instance;
    }

    /** Moves the view up by dp. */
    public void rolemoveUpView(View view, int dp) {
        // The translation is negative, so the view moves up: 50 dp at density 2 gives -100 px.
        // Translation is measured from the layout position, so a repeated call does not add to it.
        view.animate().translationY(-KeyBoardUtil.dp2px(context, dp)).setDuration(200).start();
    }

    public void roleBackView(View view) {
        view.animate().translationY(0).setDuration(200).start();
    }
}
