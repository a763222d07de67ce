/*
 * Holds only a paused flag that each tap flips, and reports the new state to the one listener set,
 * if there is one.
 */
package com.zalnotra.viewutils;

/** The playback's play / pause bar; who watches it hears when it pauses or plays. */
public class PlayBackSeekPopupWindow {
    public interface PlayBackListener {
        void playingState(boolean isPause);
    }

    private PlayBackListener listener;
    private boolean paused;

    public void setPlayBackListener(PlayBackListener listener) {
        this.listener = listener;
    }

    /** Play or pause, as the button's tap asks. */
    public void onPlayOrPause() {
        // The flag starts false, so the first tap reports a pause.
        paused = !paused;
        if (listener != null) {
            listener.playingState(paused);
        }
    }
}
