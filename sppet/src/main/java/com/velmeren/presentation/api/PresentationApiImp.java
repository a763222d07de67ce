/*
 * Drives a video presentation on a second display. checkDisplay must return true before playVideo
 * or setMirror do anything, because both act only on the presentation it creates. That
 * presentation is kept across calls until release drops it, after which checkDisplay builds a new
 * one.
 */
package com.velmeren.presentation.api;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.view.Display;

import com.velmeren.presentation.view.FirstPresentation;

public class PresentationApiImp implements PresentationApi {

    private DisplayManager mDisplayManager;
    private Display mDisplays[];
    private FirstPresentation mPresentation;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkDisplay(FragmentActivity activity) {
        // An existing presentation returns true at once, without querying the displays again.
        if (mPresentation == null) {
            mDisplayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
            mDisplays = mDisplayManager.getDisplays();
            // With two or more displays, the one at index 1 hosts the presentation. With a single
            // display, nothing is created and false is returned.
            if (mDisplays.length > 1) {
                mPresentation = new FirstPresentation(activity, mDisplays[1]);
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void playVideo(String videoUrl) {
        // Shown lazily on the first play; later calls only switch the video.
        if (mPresentation != null && !mPresentation.isShowing()) {
            mPresentation.show();
        }
        if (mPresentation != null)
            mPresentation.play(videoUrl);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setMirror(boolean mirror) {
        if (mPresentation != null)
            mPresentation.setMirror(mirror);
    }

    @Override
    public void release() {
        // A showing presentation is dismissed. Any presentation, shown or not, is dropped.
        if (mPresentation != null) {
            if (mPresentation.isShowing())
                mPresentation.dismiss();
            // Clearing the field lets the next checkDisplay create a fresh presentation.
            mPresentation = null;
        }
    }
}
