/*
 * Sorts the room's students by whether they can join a discussion group. Students are the
 * RoomSession members of role 2. Each check looks the user up again in TKRoomManager, then tests
 * VersionJudgeUtil.versionTip against LEAST_VERSION and the tk_lowConsume flag. Every method walks
 * the member list afresh, so results follow the room's current state.
 */
package com.zalnotra.utils;

import com.talmeno.tools.VersionJudgeUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.room.RoomSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Who can be put in a discussion group: the students whose client is new enough (tk_version 3 or
 * more) and whose device is not a low-power one (tk_lowConsume).
 */
public class GroupingNumsUtil {
    static final String LEAST_VERSION = "3";

    /** The most groups a class may have. */
    public static int getMaxGroupNums() {
        return 12;
    }

    private static List<RoomUser> students() {
        List<RoomUser> list = new ArrayList<>();
        for (RoomUser u : RoomSession.getInstance().getMemberList()) {
            if (u.getRole() == 2) list.add(u);
        }
        return list;
    }

    private static boolean lowPower(RoomUser u) {
        // The property's text form must be "1". A missing property (read as "null") or any other
        // value counts as not low power.
        return "1".equals(String.valueOf(u.getProperties().get("tk_lowConsume")));
    }

    public static boolean studntCanGroup(String peerId) {
        RoomUser u = TKRoomManager.getInstance().getUser(peerId);
        // A peer id unknown to TKRoomManager is never groupable.
        return u != null && VersionJudgeUtil.versionTip(u, LEAST_VERSION) && !lowPower(u);
    }

    public static List<RoomUser> canGroupingStudentLists() {
        List<RoomUser> list = new ArrayList<>();
        for (RoomUser u : students()) {
            if (studntCanGroup(u.getPeerId())) list.add(u);
        }
        return list;
    }

    /**
     * Builds the whole list just to count it.
     */
    public static int canGroupingStudentNum() {
        return canGroupingStudentLists().size();
    }

    public static List<RoomUser> notCanGroupingStudentList() {
        List<RoomUser> list = new ArrayList<>();
        for (RoomUser u : students()) {
            if (!studntCanGroup(u.getPeerId())) list.add(u);
        }
        return list;
    }

    /**
     * Version failures land here, and low-power students land in getLowPowerList only when their
     * version passes. The two lists therefore never overlap, and together they equal
     * notCanGroupingStudentList.
     */
    public static List<RoomUser> getLowVersionList() {
        List<RoomUser> list = new ArrayList<>();
        for (RoomUser u : students()) {
            if (!VersionJudgeUtil.versionTip(u, LEAST_VERSION)) list.add(u);
        }
        return list;
    }

    public static List<RoomUser> getLowPowerList() {
        List<RoomUser> list = new ArrayList<>();
        for (RoomUser u : students()) {
            if (VersionJudgeUtil.versionTip(u, LEAST_VERSION) && lowPower(u)) list.add(u);
        }
        return list;
    }

    /** A copy of the room's members. */
    public static ArrayList<RoomUser> copyMemberList() {
        return new ArrayList<>(RoomSession.memberList);
    }
}
