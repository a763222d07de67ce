/*
 * The mutable counterpart of TKAudioFrame's format fields, without the sample bytes; callers set
 * each field directly.
 */
package com.velmeren.media.entity;

/** The format of a block of PCM audio handed to the mixer. */
public class TKAudioInfo {
    public int bytesPerSample;
    public int fromat;
    public int numberOfChannels;
    public int numberOfFrames;
    public int sampleRate;
}
