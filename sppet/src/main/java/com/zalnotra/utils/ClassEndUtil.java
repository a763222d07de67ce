/*
 * Subtracts the given server time from RoomInfo's end time, both in seconds: an end of 1000 and a
 * time of 940 give 60.
 */
package com.zalnotra.utils;

import com.zalnotra.room.RoomInfo;

/** How far the room's scheduled end is. */
public class ClassEndUtil {
    /** Seconds from serviceTime (the server's time, seconds) to the room's end time; negative once past it. */
    public static long distanceClassEndTime(long serviceTime) {
        return RoomInfo.getInstance().getEndtime() - serviceTime;
    }
}
