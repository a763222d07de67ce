/*
 * Two constants, the big and the small stream, for callers choosing which stream to play.
 */
package com.velmeren.room.entity;

/** Which of a user's two published video streams is played. */
public enum TK_VIDEO_STREAM_TYPE {
    TK_VIDEO_STREAM_BIG, TK_VIDEO_STREAM_SMALL
}
