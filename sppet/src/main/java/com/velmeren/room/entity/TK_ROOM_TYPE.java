/*
 * Room-type integers in a class that cannot be instantiated, plus one test for the type whose
 * signalling goes through IM.
 */
package com.velmeren.room.entity;

/** Room types: 0 one-to-one, 3 one-to-many, 4 large class, 7 live class (its signalling goes through Tencent IM), 8 Tencent video. */
public final class TK_ROOM_TYPE {
    public static final int ONE_TO_ONE = 0;
    public static final int ONE_TO_MANY = 3;
    public static final int LARGE_CLASS = 4;
    public static final int LIVE_IM = 7;
    public static final int TENCENT_VIDEO = 8;

    /**
     * The private constructor keeps the class a pure constant holder with no instances.
     */
    private TK_ROOM_TYPE() {
    }

    /** Whether a room of this type signals through Tencent IM instead of the room server's socket. */
    public static boolean isUserIM(int roomType) {
        // Only 7 matches; TENCENT_VIDEO (8) returns false.
        return roomType == LIVE_IM;
    }
}
