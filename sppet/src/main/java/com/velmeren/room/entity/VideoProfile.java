/*
 * Holds a capture width, height and maximum frame rate. The no-argument constructor leaves all
 * three at 0, so a caller using it must set each one before the profile is usable.
 */
package com.velmeren.room.entity;

/** The size and frame rate the local camera is captured at. */
public class VideoProfile {
    private int width;
    private int height;
    private int maxfps;

    public VideoProfile() {
    }

    /**
     * Stores the values as given, with no range check, so a 0 or negative size passes through
     * unchanged.
     */
    public VideoProfile(int width, int height, int maxfps) {
        this.width = width;
        this.height = height;
        this.maxfps = maxfps;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxfps() {
        return maxfps;
    }

    public void setMaxfps(int maxfps) {
        this.maxfps = maxfps;
    }
}
