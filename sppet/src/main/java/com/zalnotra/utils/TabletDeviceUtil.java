/*
 * Masks the screen-layout size bits and counts large and extra-large screens as tablets; smaller
 * ones are not.
 */
package com.zalnotra.utils;

import android.content.Context;
import android.content.res.Configuration;

public class TabletDeviceUtil {
    /** Whether the screen is a large one (a tablet's). */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
