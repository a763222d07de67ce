/*
 * The two states of a remote video stream, as passed to onVideoStateChange.
 */
package com.velmeren.media.entity;

/** Whether a remote video stream delivers frames. */
public enum TK_VIDEO_STATE {
    TK_VIDEO_STATE_FROZEN, TK_VIDEO_STATE_RESUME
}
