/*
 * Wraps a VideoRenderer so that the callbacks it was built with can be read back, and so that
 * isReleased can tell whether dispose has already run.
 */
package com.velmeren.media;

import org.tkwebrtc.VideoRenderer;

/** A renderer added to a video track, remembering its callbacks and whether it was disposed. */
public class TKVideoRenderer extends VideoRenderer {
    private final VideoRenderer.Callbacks callbacks;
    /**
     * Volatile, so a dispose on one thread is seen by isReleased on another; the shown code only
     * ever moves it from false to true.
     */
    private volatile boolean released;

    public TKVideoRenderer(VideoRenderer.Callbacks callbacks) {
        super(callbacks);
        this.callbacks = callbacks;
    }

    public VideoRenderer.Callbacks getCallbacks() {
        return callbacks;
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public void dispose() {
        released = true;
        super.dispose();
    }
}
