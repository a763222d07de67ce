/*
 * Plain, mutable data holder filled from the checkroom reply; the -1 defaults mark a result or
 * role not yet set.
 */
package com.velmeren.room.entity;

/**
 * The reply of ClientAPI/checkroom: result 0 lets the user in (other codes: RoomNetService's
 * SUCCESS_* constants); room is the room's settings as JSON text; the signalling server is
 * signalhost:signalport.
 */
public class CheckRoomEntity {
    /**
     * Starts at -1, so an unfilled reply never reads as the admitting value 0.
     */
    public int result = -1;
    public String room;
    public String nickname;
    public int roomrole = -1;
    public String thirdid;
    public String signalhost;
    public int signalport;
    public String msg;
    /** 1: the room's address is fixed (no choice of server area). */
    public int iptype;

    public int getIpType() {
        return iptype;
    }
}
