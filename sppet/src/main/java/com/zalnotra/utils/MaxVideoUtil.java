/*
 * Counts the room's users whose publish state is above 0, leaving out the given user, and compares
 * the count with RoomInfo's maxvideo.
 */
package com.zalnotra.utils;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.room.RoomInfo;

public class MaxVideoUtil {
    /** Whether bringing this user on stage would pass the room's video limit (maxvideo): the others on stage fill it. */
    public static boolean isAchieveMaxVideo(RoomUser user) {
        int on = 0;
        for (RoomUser u : TKRoomManager.getInstance().getUsers().values()) {
            // A null user leaves no one out. Example: with a limit of 6, five others on stage give
            // false and six give true.
            if (u.getPublishState() > 0 && (user == null || !u.getPeerId().equals(user.getPeerId()))) {
                on++;
            }
        }
        return on >= RoomInfo.getInstance().getMaxVideo();
    }
}
