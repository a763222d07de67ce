/*
 * The two states of a remote audio stream, as passed to onAudioStateChange.
 */
package com.velmeren.media.entity;

/** Whether a remote audio stream delivers data. */
public enum TK_AUDIO_STATE {
    TK_AUDIO_STATE_FROZEN, TK_AUDIO_STATE_RESUME
}
