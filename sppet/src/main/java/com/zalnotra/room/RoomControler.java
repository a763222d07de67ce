/*
 * Reads the room screens' on/off settings from the room properties that TKRoomManager holds at
 * call time. Each public method stands for a fixed position in the "chairmancontrol" string and
 * asks on(). Nothing is cached, so a change to the room properties shows on the next call.
 */
package com.zalnotra.room;

import com.velmeren.room.TKRoomManager;

/**
 * The room screens' switches of the room's settings: each is one character of the room's
 * "chairmancontrol" string ('1' on); the whiteboard's switches (com.talmeno.common.RoomControler)
 * are characters 38 on, two of them shared.
 */
public final class RoomControler {
    private RoomControler() {
    }

    /**
     * Any character but '1' means off, and so does a position past the string's end; a missing
     * property reads as empty, so every switch is off. Example: control "0110" gives true for
     * positions 1 and 2, and false for 0, 3 and anything from 4 on.
     */
    private static boolean on(int index) {
        String control = TKRoomManager.getInstance().getRoomProperties().optString("chairmancontrol");
        return control.length() > index && control.charAt(index) == '1';
    }

    public static boolean courseSort() {
        return on(0);
    }

    public static boolean haveTimeQuitClassroomAfterClass() {
        return on(1);
    }

    public static boolean haveTimeQuitClassroomShowDialog() {
        return on(2);
    }

    public static boolean isAudioIsolation() {
        return on(3);
    }

    public static boolean isControlStudentSpeakers() {
        return on(4);
    }

    public static boolean isDisablecamera() {
        return on(5);
    }

    public static boolean isGroupOfflineAnswer() {
        return on(6);
    }

    public static boolean isHiddenMouse() {
        return on(7);
    }

    public static boolean isHiddenShapeTool() {
        return on(8);
    }

    public static boolean isHideKickPeople() {
        return on(9);
    }

    public static boolean isHideShowHelp() {
        return on(10);
    }

    public static boolean isHideStudentWifiStatus() {
        return on(11);
    }

    public static boolean isNotCloseVideoPlayer() {
        return on(12);
    }

    public static boolean isOnlyCanDraw() {
        return on(13);
    }

    public static boolean isOpenmcamera() {
        return on(14);
    }

    public static boolean isRelatedBackgrounCourseware() {
        return on(15);
    }

    public static boolean isReleasedBeforeClass() {
        return on(16);
    }

    public static boolean isRemindClassEnd() {
        return on(17);
    }

    public static boolean isRemoteVideoMirror() {
        return on(18);
    }

    public static boolean isSelectMouse() {
        return on(19);
    }

    public static boolean isSetStudentShareScreen() {
        return on(20);
    }

    public static boolean isShowAllDraw() {
        return on(21);
    }

    public static boolean isShowChatList() {
        return on(22);
    }

    public static boolean isShowImList() {
        return on(23);
    }

    public static boolean isShowQA() {
        return on(24);
    }

    public static boolean isShowReportProblem() {
        return on(25);
    }

    public static boolean isShowUploadImageCourse() {
        return on(26);
    }

    public static boolean isStudentVideoSequence() {
        return on(27);
    }

    public static boolean isTeaClosecamera() {
        return on(28);
    }

    /**
     * Positions 29 to 40 have no method here; this method and the next read positions 41 and 42.
     */
    public static boolean isOnlyShowTeachersAndVideos() {
        return on(41);
    }

    public static boolean isShowAssistantAV() {
        return on(42);
    }
}
