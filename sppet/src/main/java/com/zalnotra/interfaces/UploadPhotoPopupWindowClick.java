/*
 * Two choices: the camera choice carries no code, while the pick choice carries the code of where
 * the photo is for.
 */
package com.zalnotra.interfaces;

/** The upload popup's choices: take a photo, or pick one (code: 101 chat, 102 course, 105 photo setting). */
public interface UploadPhotoPopupWindowClick {
    void cameraClickListener();

    void photoClickListener(int code);
}
