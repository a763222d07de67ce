/*
 * Orders users so raised hands come first, and collects everyone with a hand up from
 * TKRoomManager.
 */
package com.zalnotra.utils;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The users with a hand up. */
public class MemberRaiseHandutil {
    /** The list with the raised hands first (earliest first), the rest after in their order. */
    public static List<RoomUser> orderList(ArrayList<RoomUser> users) {
        List<RoomUser> up = new ArrayList<>();
        List<RoomUser> rest = new ArrayList<>();
        // Splits the list in one pass; the users without a raised hand keep their input order.
        for (RoomUser u : users) {
            (u.isRaiseHand() ? up : rest).add(u);
        }
        // Sorted by raise time, earliest first; Collections.sort is stable, so equal times keep
        // their order.
        Collections.sort(up, (a, b) -> Long.compare(a.getRaiseHandTs(), b.getRaiseHandTs()));
        up.addAll(rest);
        return up;
    }

    public static List<RoomUser> getAllRaseHandList() {
        List<RoomUser> up = new ArrayList<>();
        // Comes back in the order of TKRoomManager's user map, not sorted by raise time.
        for (RoomUser u : TKRoomManager.getInstance().getUsers().values()) {
            if (u.isRaiseHand()) {
                up.add(u);
            }
        }
        return up;
    }
}
