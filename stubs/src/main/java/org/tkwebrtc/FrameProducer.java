/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import android.content.Context;

import java.util.concurrent.ScheduledFuture;

/** A capturer that, while started, produces frames of one grey level at its frame rate. */
abstract class FrameProducer implements VideoCapturer {
    volatile VideoSource source;
    private CapturerObserver observer;
    private ScheduledFuture<?> clock;
    private final int luma;

    FrameProducer(int luma) {
        this.luma = luma;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(final int width, final int height, int framerate) {
        if (clock != null) {
            return;
        }
        started();
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
        clock = Ticker.every(1000 / Math.max(1, framerate), () -> {
            VideoSource s = source;
            if (s != null) {
                // Frames are half the asked size, rounded down to even with a minimum of 2, so
                // 640x480 gives 320x240; a WebRTC camera delivers about the asked size.
                s.onFrame(VideoRenderer.I420Frame.solid(Math.max(2, width / 4 * 2), Math.max(2, height / 4 * 2), luma));
            }
        });
    }

    @Override
    public synchronized void stopCapture() {
        if (clock != null) {
            clock.cancel(false);
            clock = null;
            stopped();
            if (observer != null) {
                observer.onCapturerStopped();
            }
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        if (clock != null) {
            stopCapture();
            startCapture(width, height, framerate);
        }
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    void started() {
    }

    void stopped() {
    }
}
