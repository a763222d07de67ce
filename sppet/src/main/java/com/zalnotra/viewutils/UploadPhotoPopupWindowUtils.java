/*
 * A shared instance inflates the upload choice layout, wires its two buttons, and shows it as a
 * dropdown under the anchor. Each button first closes the window and then calls back: the camera
 * one with no argument, the album one with 102. setDismiss closes whatever window is current.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.zalnotra.interfaces.UploadPhotoPopupWindowClick;

/** The upload button's choice: take a picture or pick one from the album (as a course picture, 102). */
public class UploadPhotoPopupWindowUtils {
    private static volatile UploadPhotoPopupWindowUtils instance;
    /**
     * Only the window shown last is held. It is null before the first show and after setDismiss.
     */
    private PopupWindow popupWindow;

    public static UploadPhotoPopupWindowUtils getInstance() {
        if (instance == null) {
            synchronized (UploadPhotoPopupWindowUtils.class) {
                if (instance == null) {
                    instance = new UploadPhotoPopupWindowUtils();
                }
            }
        }
        return instance;
    }

    public void showPopupWindow(Activity activity, View anchor, final UploadPhotoPopupWindowClick click) {
        View content = LayoutInflater.from(activity).inflate(R.layout.tk_layout_upload_photo, null);
        content.findViewById(R.id.tv_take_photo).setOnClickListener(v -> {
            // The window is closed before the callback runs, so anything the callback opens does
            // not appear under this popup.
            setDismiss();
            click.cameraClickListener();
        });
        content.findViewById(R.id.tv_choose_photo).setOnClickListener(v -> {
            setDismiss();
            click.photoClickListener(102);
        });
        // The last argument makes the window focusable, so it takes key events such as back.
        // Outside-touchable lets a touch outside it reach the window and close it.
        popupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    public void setDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Clearing the field makes a second setDismiss do nothing.
            popupWindow = null;
        }
    }
}
