/*
 * Formats a millisecond time as "yyyy-MM-dd HH:mm" in the default locale and time zone, using a
 * new formatter on each call.
 */
package com.zalnotra.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtil {
    /** A time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
