/*
 * Checks and requests the camera, microphone and storage permissions for an Activity through the
 * support library. One instance is created eagerly and shared. missing reports which of the three
 * permissions are not granted, while checkCamera and checkStorage show a toast and then request a
 * single permission again. Every request uses the same request code, 1001, so a result handler
 * cannot tell from the code alone which request it is answering.
 */
package com.zalnotra.room;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.zalnotra.R;

/** What the room needs of the device: camera, microphone, storage. */
public class RoomCheck {
    /**
     * Package-private, so result handling in the same package can match it. It is shared by every
     * request made here.
     */
    static final int PERMISSIONS = 1001;
    private static final RoomCheck INSTANCE = new RoomCheck();

    public static RoomCheck getInstance() {
        return INSTANCE;
    }

    /** The permissions the room uses that are not granted yet. */
    String[] missing(Activity activity) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Checks in a fixed order, camera, microphone, then storage, and the result keeps that
        // order.
        for (String p : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) out.add(p);
        }
        // Returns an empty array, never null, when all three permissions are granted.
        return out.toArray(new String[0]);
    }

    /** The camera was refused: says so, and asks again. */
    public void checkCamera(Activity activity) {
        Toast.makeText(activity, R.string.tk_camera_permission, Toast.LENGTH_SHORT).show();
        // Requests the camera permission alone, and the microphone is not asked for again here.
        // The toast is shown before the system prompt appears.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSIONS);
    }

    /** Storage was refused: says so, and asks again. */
    public void checkStorage(Activity activity) {
        Toast.makeText(activity, R.string.tk_storage_permission, Toast.LENGTH_SHORT).show();
        // Requests the storage permission alone, with the same request code as the camera request.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS);
    }
}
