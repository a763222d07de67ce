/*
 * Reads each user's client version and low-power flag from the room's current user properties, and
 * checks either one user or every student (role 2).
 */
package com.talmeno.tools;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

/** Whether users' clients are new enough (their tk_version) or low-power (tk_lowConsume) for a feature. */
public final class VersionJudgeUtil {
    private VersionJudgeUtil() {
    }

    private static int version(RoomUser user) {
        Object v = user.getProperties().get("tk_version");
        try {
            // Only the part before the first dot counts, so "3.2.1" gives 3; a missing or
            // non-numeric value gives 0, and such clients count as old.
            return v == null ? 0 : Integer.parseInt(String.valueOf(v).split("\\.")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the user's client has at least this version. */
    public static boolean versionTip(RoomUser user, String least) {
        // least must be a whole number, or parseInt throws; an unknown user is never new enough.
        return user != null && version(user) >= Integer.parseInt(least);
    }

    public static boolean isNewVersion(String peerId, String least) {
        return versionTip(TKRoomManager.getInstance().getUser(peerId), least);
    }

    private static boolean student(RoomUser u) {
        return u.getRole() == 2;
    }

    public static boolean allStudentUpdateNewVersion(int least) {
        return isAllStudentUpdateNewVersion(least).isEmpty();
    }

    /** "" when every student's client has this version, else their names, each followed by ",". */
    public static String isAllStudentUpdateNewVersion(int least) {
        StringBuilder names = new StringBuilder();
        for (RoomUser u : TKRoomManager.getInstance().getUsers().values()) {
            // With no students, or all of them up to date, the result is "" and
            // allStudentUpdateNewVersion returns true.
            if (student(u) && version(u) < least) names.append(u.getNickName()).append(',');
        }
        return names.toString();
    }

    /** "" when no student's device is low-power, else their names, each followed by ",". */
    public static String isAllStudentLowConsumen() {
        StringBuilder names = new StringBuilder();
        for (RoomUser u : TKRoomManager.getInstance().getUsers().values()) {
            // String.valueOf lets both the string "1" and the number 1 match; a missing flag reads
            // "null" and never matches.
            if (student(u) && "1".equals(String.valueOf(u.getProperties().get("tk_lowConsume")))) names.append(u.getNickName()).append(',');
        }
        return names.toString();
    }
}
