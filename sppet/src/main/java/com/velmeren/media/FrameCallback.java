/*
 * A callback contract with no state: one method per local capture event, with raw audio blocks
 * described by sample size, sample rate, channel count and frame count.
 */
package com.velmeren.media;

import org.tkwebrtc.VideoRenderer;

/** What the local capture reports: camera events, captured frames and microphone audio. */
public interface FrameCallback {
    void cameraLost(String deviceName);

    void onCapturerStarted();

    void onCapturerStopped();

    /** A captured frame; true when the receiver handled it. */
    boolean onCaptureVideoFrame(VideoRenderer.I420Frame frame);

    void onLocalAudioVolume(int volume);

    boolean onLocalAudioData(byte[] data, int bytesPerSample, int sampleRate, int numberOfChannels, int numberOfFrames);
}
