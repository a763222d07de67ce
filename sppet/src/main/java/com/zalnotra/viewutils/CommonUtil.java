/*
 * One static timestamp shared by all callers. Each call resets it, even a fast one, so steady taps
 * 400 ms apart all count as fast.
 */
package com.zalnotra.viewutils;

import android.os.SystemClock;

public class CommonUtil {
    private static long lastClick;

    /** Whether this click comes within 500 ms of the last one. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
