/*
 * Holds the geometry and plane buffers of one I420 frame; the constructor unpacks a planes array
 * into separate Y, U and V fields, and keeps strides and rotation as given.
 */
package com.velmeren.media.entity;

import java.nio.ByteBuffer;

/** A rendered I420 video frame: its size and its Y, U and V planes. */
public class TKVideoFrame {
    public final int width;
    public final int height;
    public final int[] strides;
    public final ByteBuffer yBuffer;
    public final ByteBuffer uBuffer;
    public final ByteBuffer vBuffer;
    public final int rotation;

    public TKVideoFrame(int width, int height, int[] strides, ByteBuffer[] planes, int rotation) {
        this.width = width;
        this.height = height;
        this.strides = strides;
        // planes must hold Y, U and V at indices 0 to 2. A null array leaves all three buffers
        // null, while an array shorter than three throws ArrayIndexOutOfBoundsException.
        this.yBuffer = planes == null ? null : planes[0];
        this.uBuffer = planes == null ? null : planes[1];
        this.vBuffer = planes == null ? null : planes[2];
        this.rotation = rotation;
    }
}
