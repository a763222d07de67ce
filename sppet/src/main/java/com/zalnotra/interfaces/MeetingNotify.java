/*
 * Callbacks with no return values, so the receiver cannot answer the room through them.
 */
package com.zalnotra.interfaces;

/** What the room tells the app that opened it (RoomClient.regiestInterface). */
public interface MeetingNotify {
    void onCameraDidOpenError();

    /**
     * The warning codes are not listed or checked here.
     */
    void onWarning(int code);

    /** This user was put out: reason 1 by the teacher, 2 by a second login. */
    void onKickOut(int reason, String msg);

    void onLeftRoomComplete();

    /** Joining failed: the room server's result code (RoomNetService), or -1. */
    void onEnterRoomFailed(int code, String msg);

    void joinRoomComplete();

    void onClassBegin();

    void onClassDismiss();

    /**
     * open is true to turn the protection on and false to turn it off.
     */
    void onOpenEyeProtection(boolean open);
}
