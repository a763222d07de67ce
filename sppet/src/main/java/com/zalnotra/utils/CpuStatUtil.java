/*
 * Reads the first, aggregate line of /proc/stat and returns busy time as a percent of all time
 * since the previous reading, which is kept in two shared static fields.
 */
package com.zalnotra.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** The device's processor load, from /proc/stat. */
public class CpuStatUtil {
    private static long lastTotal;
    private static long lastIdle;

    /** Percent of the processor time used since the last call (since boot the first time); 0 if unknown. */
    public static int getUsedPercentValue(Context context) {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/stat"))) {
            String[] f = r.readLine().trim().split("\\s+");
            long total = 0;
            // f[0] is the "cpu" label; the remaining fields are tick counts summed into the total,
            // and f[4] is the idle time.
            for (int i = 1; i < f.length; i++) {
                total += Long.parseLong(f[i]);
            }
            long idle = Long.parseLong(f[4]);
            long dt = total - lastTotal;
            long di = idle - lastIdle;
            lastTotal = total;
            lastIdle = idle;
            // Example: 200 ticks passed, 150 of them idle: 100 × 50 / 200 = 25.
            return dt <= 0 ? 0 : (int) (100 * (dt - di) / dt);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
