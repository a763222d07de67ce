/*
 * Reads and writes strings and booleans in the private preferences file "tk_room". Every call
 * opens the file by name, so all callers share one store.
 */
package com.zalnotra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The room library's settings (file "tk_room"). */
public class SharePreferenceUtil {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("tk_room", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, and a read right after already sees the new
        // value in memory.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        // A key that was never written returns def.
        return sp(context).getString(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    /** The live forms' version last seen, to tell when the room has new ones. */
    public static void saveLiveRoomWebFormVersion(Context context, String version) {
        putString(context, "liveRoomWebFormVersion", version);
    }
}
