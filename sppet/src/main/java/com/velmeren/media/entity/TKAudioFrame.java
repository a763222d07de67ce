/*
 * An immutable record of one PCM block: the raw bytes plus the counts and rates needed to read
 * them.
 */
package com.velmeren.media.entity;

/** A block of PCM audio captured or played. */
public class TKAudioFrame {
    public final byte[] data;
    public final int numberOfFrames;
    public final int bytesPerSample;
    public final int numberOfChannels;
    public final int sampleRate;
    public final int format;

    public TKAudioFrame(byte[] data, int numberOfFrames, int bytesPerSample, int numberOfChannels, int sampleRate, int format) {
        // The caller's array is stored as given, so whoever still holds it can change the frame's
        // bytes.
        this.data = data;
        this.numberOfFrames = numberOfFrames;
        this.bytesPerSample = bytesPerSample;
        this.numberOfChannels = numberOfChannels;
        this.sampleRate = sampleRate;
        this.format = format;
    }
}
