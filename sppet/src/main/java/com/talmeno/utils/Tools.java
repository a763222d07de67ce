/*
 * Formats durations with Locale.US, so the digits are ASCII whatever the device's locale.
 */
package com.talmeno.utils;

import java.util.Locale;

public final class Tools {
    private Tools() {
    }

    /** A duration in milliseconds as mm:ss (hh:mm:ss from an hour). */
    public static String formatTime(long millis) {
        // Counts whole seconds, with negatives as 0: 125000 ms gives 02:05, and 3725000 ms gives
        // 01:02:05.
        long s = Math.max(0, millis / 1000);
        return s >= 3600 ? String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
