/*
 * Declares checking a display from an activity, playing a video URL, mirroring and releasing.
 */
package com.velmeren.presentation.api;

import android.support.v4.app.FragmentActivity;

public interface PresentationApi {
    boolean checkDisplay(FragmentActivity activity);

    void playVideo(String videoUrl);

    void setMirror(boolean mirror);

    void release();
}
