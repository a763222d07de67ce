/*
 * Five callbacks with no return values, implemented by the room screen. onSendGift gets the count
 * separately from the user map, so the two are not forced to match.
 */
package com.zalnotra.interfaces;

import com.velmeren.room.entity.RoomUser;
import com.zalnotra.entity.Trophy;

import java.util.HashMap;

/** What the video tools ask of the room screen. */
public interface OnVideoClickCallbackListener {
    /** Put every video back in its place. */
    void onAllFuweClick();

    /**
     * Takes no arguments, so the receiver must know from its own state which audio it concerns.
     */
    void onAudioClick();

    /** Put this video back in its place. */
    void onFuweClick();

    /** Give a trophy to these users (count: how many to choose from; all: to everyone). */
    void onSendGift(int count, Trophy trophy, HashMap<String, RoomUser> users, boolean all);

    /** Swap the main video with this user's. */
    void onVideoChange(String peerId);
}
