package com.talmeno.common;

import com.velmeren.room.TKRoomManager;

/**
 * The whiteboard's switches of the room's settings: each is one character of the room's
 * "chairmancontrol" string ('1' on).
 */
public final class RoomControler {
    private RoomControler() {
    }

    private static boolean on(int index) {
        String control = TKRoomManager.getInstance().getRoomProperties().optString("chairmancontrol");
        return control.length() > index && control.charAt(index) == '1';
    }

    public static boolean isStudentCanTurnPage() {
        return on(38);
    }

    public static boolean isHiddenPageFlipButton() {
        return on(39);
    }

    public static boolean isAllowedFlipButton() {
        return on(40);
    }

    public static boolean isOnlyShowTeachersAndVideos() {
        return on(41);
    }

    public static boolean isShowAssistantAV() {
        return on(42);
    }

    public static boolean isStudentVideoIsolation() {
        return on(43);
    }

    public static boolean isVideoCollection() {
        return on(44);
    }

    public static boolean isFullScreenVideo() {
        return on(45);
    }

    public static boolean isAllowedSendChatUrl() {
        return on(46);
    }

    public static boolean isHideChatButton() {
        return on(47);
    }

    public static boolean isAlowdCloseAudio() {
        return on(48);
    }

    public static boolean isAlowdCloseVideo() {
        return on(49);
    }

    public static boolean autoSendGift() {
        return on(50);
    }

    public static boolean isShowEndOfTheAnswerCard() {
        return on(51);
    }

    public static boolean isShowWriteUpTheName() {
        return on(52);
    }

    public static boolean enterpriseCustomWhiteboard() {
        return on(53);
    }
}
