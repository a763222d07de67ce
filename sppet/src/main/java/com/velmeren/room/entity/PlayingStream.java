/*
 * Tracks playback state per stream id in a ConcurrentHashMap, so several threads can record and
 * query streams. Each entry is an immutable State that put replaces whole. Queries on an unknown
 * id return false instead of failing.
 */
package com.velmeren.room.entity;

import java.util.concurrent.ConcurrentHashMap;

/** The streams of a user being played, each with its size (small or big) and what is muted. */
public class PlayingStream {
    private static final class State {
        final boolean small;
        final boolean muteVideo;
        final boolean muteAudio;

        State(boolean small, boolean muteVideo, boolean muteAudio) {
            this.small = small;
            this.muteVideo = muteVideo;
            this.muteAudio = muteAudio;
        }
    }

    private final ConcurrentHashMap<String, State> states = new ConcurrentHashMap<>();

    /**
     * Calling put again for the same id overwrites all three flags at once.
     */
    public void put(String streamId, boolean small, boolean muteVideo, boolean muteAudio) {
        states.put(streamId, new State(small, muteVideo, muteAudio));
    }

    public boolean has(String streamId) {
        return states.containsKey(streamId);
    }

    public boolean isSmall(String streamId) {
        State s = states.get(streamId);
        return s != null && s.small;
    }

    public boolean isMuteVideo(String streamId) {
        State s = states.get(streamId);
        return s != null && s.muteVideo;
    }

    public boolean isMuteAudio(String streamId) {
        State s = states.get(streamId);
        return s != null && s.muteAudio;
    }

    /** Forgets the stream; returns its id, or "" if it was not played. */
    public String remove(String streamId) {
        // After put("a", …), remove("a") gives "a"; a second remove("a") gives "", because the
        // entry is gone.
        return states.remove(streamId) == null ? "" : streamId;
    }
}
