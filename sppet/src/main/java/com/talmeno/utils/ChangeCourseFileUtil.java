/*
 * Holds one static listener that setUploadSuccess replaces (null clears it); onUploaded calls it
 * on the caller's thread and does nothing while none is set.
 */
package com.talmeno.utils;

/** Tells the open course list that a file was uploaded into the room. */
public final class ChangeCourseFileUtil {
    public interface uploadFileSuccess {
        void fileUpSuccess();
    }

    private static uploadFileSuccess listener;

    private ChangeCourseFileUtil() {
    }

    public static void setUploadSuccess(uploadFileSuccess l) {
        listener = l;
    }

    public static void onUploaded() {
        if (listener != null) {
            listener.fileUpSuccess();
        }
    }
}
