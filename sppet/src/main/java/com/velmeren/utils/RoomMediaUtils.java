/*
 * Audio permission check made through the given Context.
 */
package com.velmeren.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class RoomMediaUtils {
    private RoomMediaUtils() {
    }

    /** Whether the app may record audio. */
    public static boolean checkAudioPermission(Context context) {
        // checkCallingOrSelfPermission also passes when this app itself holds RECORD_AUDIO, so it
        // is true for the app's own calls once that permission is granted.
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
