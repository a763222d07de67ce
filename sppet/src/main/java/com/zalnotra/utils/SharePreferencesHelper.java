/*
 * Stores boolean flags in the private preferences file "tk_guide", apart from "tk_room", so their
 * keys cannot clash; a missing key reads as def.
 */
package com.zalnotra.utils;

import android.content.Context;

/** The guides' "don't show again" flags (file "tk_guide"). */
public class SharePreferencesHelper {
    public static void put(Context context, String key, boolean value) {
        context.getSharedPreferences("tk_guide", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean def) {
        return context.getSharedPreferences("tk_guide", Context.MODE_PRIVATE).getBoolean(key, def);
    }
}
