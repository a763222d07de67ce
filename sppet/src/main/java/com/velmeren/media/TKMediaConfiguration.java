/*
 * An immutable value: every field is final and set once in a constructor, and only getters read
 * it, so one instance can be shared. The no-argument constructor delegates to the full one with
 * fixed defaults.
 */
package com.velmeren.media;

/** The codecs, bandwidths and received video format a TKMediaEngine is made with. */
public class TKMediaConfiguration {
    public enum NBMVideoCodec {
        VP8, VP9, H264
    }

    public enum NBMAudioCodec {
        OPUS, ISAC
    }

    /** A video format: size and frames per second. */
    public static class NBMVideoFormat {
        /**
         * Public final fields with no getters, so a format cannot change once it is made.
         */
        public final int width;
        public final int heigth;
        public final double frameRate;

        public NBMVideoFormat(int width, int heigth, double frameRate) {
            this.width = width;
            this.heigth = heigth;
            this.frameRate = frameRate;
        }
    }

    private final NBMVideoCodec videoCodec;
    private final NBMAudioCodec audioCodec;
    private final int videoBandwidth;
    private final int audioBandwidth;
    private final NBMVideoFormat receiverVideoFormat;

    /** VP8 and Opus, 320x240 at 15 fps, bandwidths left to the engine (0). */
    public TKMediaConfiguration() {
        this(NBMVideoCodec.VP8, NBMAudioCodec.OPUS, 0, 0, new NBMVideoFormat(320, 240, 15));
    }

    /**
     * Stores the values as given, with no range or null checks; the format object is kept, not
     * copied.
     */
    public TKMediaConfiguration(NBMVideoCodec videoCodec, NBMAudioCodec audioCodec, int videoBandwidth, int audioBandwidth,
                                NBMVideoFormat receiverVideoFormat) {
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.videoBandwidth = videoBandwidth;
        this.audioBandwidth = audioBandwidth;
        this.receiverVideoFormat = receiverVideoFormat;
    }

    public NBMVideoCodec getVideoCodec() {
        return videoCodec;
    }

    public NBMAudioCodec getAudioCodec() {
        return audioCodec;
    }

    public int getVideoBandwidth() {
        return videoBandwidth;
    }

    public int getAudioBandwidth() {
        return audioBandwidth;
    }

    public NBMVideoFormat getReceiverVideoFormat() {
        return receiverVideoFormat;
    }
}
