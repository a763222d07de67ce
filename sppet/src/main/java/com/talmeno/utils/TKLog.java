/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null",
 * so Log is never passed null.
 */
package com.talmeno.utils;

import android.util.Log;

public final class TKLog {
    private static final String TAG = "TKLog";

    private TKLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
