/*
 * Holds one user's network status row: a fixed peer id and nickname, four upstream values as text
 * and four downstream values as longs. The up values match the string form that UpNetWorkBean
 * produces, and the down values match the long counters of DownNetWorkBean. The static
 * getNickNameToPeerId turns a stream id into a display name by cutting off anything after a colon
 * and asking the room manager's singleton for that user. All setters replace one value and check
 * nothing.
 */
package com.zalnotra.entity;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

/** A user's line in the network status list: its upstream (as reported, text) and downstream (numbers). */
public class UpAndDownNetWorkBean {
    /**
     * Final, so a row keeps the same user. Only the eight figures can be updated in place.
     */
    private final String peerId;
    private final String nickName;
    /**
     * Kept as the reported text, so arithmetic on these needs parsing first.
     */
    private String upBitsPerSecond;
    private String upPacketsLost;
    private String upTotalPackets;
    private String upTurrentDelay;
    /**
     * Kept as longs, starting from the constructor arguments.
     */
    private long downBitsPerSecond;
    private long downPacketsLost;
    private long downTotalPackets;
    private long downCurrentDelay;

    /**
     * Parameter order is peer, name, four up strings, then four down longs. Mixing up two
     * neighbouring values of the same type still compiles.
     */
    public UpAndDownNetWorkBean(String peerId, String nickName, String upBitsPerSecond, String upPacketsLost, String upTotalPackets,
                                String upTurrentDelay, long downBitsPerSecond, long downPacketsLost, long downTotalPackets, long downCurrentDelay) {
        this.peerId = peerId;
        this.nickName = nickName;
        this.upBitsPerSecond = upBitsPerSecond;
        this.upPacketsLost = upPacketsLost;
        this.upTotalPackets = upTotalPackets;
        this.upTurrentDelay = upTurrentDelay;
        this.downBitsPerSecond = downBitsPerSecond;
        this.downPacketsLost = downPacketsLost;
        this.downTotalPackets = downTotalPackets;
        this.downCurrentDelay = downCurrentDelay;
    }

    /** The nickname of a stream's user ("peer" or "peer:camera"). */
    public static String getNickNameToPeerId(String streamId) {
        // Cuts at the first colon: "abc:cam1" gives "abc", while "abc" without a colon stays
        // whole. A null streamId throws a NullPointerException here.
        String peer = streamId.contains(":") ? streamId.substring(0, streamId.indexOf(':')) : streamId;
        RoomUser u = TKRoomManager.getInstance().getUser(peer);
        // A null lookup result gives an empty string rather than null, so callers can display the
        // value directly.
        return u == null ? "" : u.getNickName();
    }

    public String getPeerId() {
        return peerId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUpBitsPerSecond() {
        return upBitsPerSecond;
    }

    /**
     * The up setters take text exactly as given, with no parsing.
     */
    public void setUpBitsPerSecond(String v) {
        upBitsPerSecond = v;
    }

    public String getUpPacketsLost() {
        return upPacketsLost;
    }

    public void setUpPacketsLost(String v) {
        upPacketsLost = v;
    }

    public String getUpTotalPackets() {
        return upTotalPackets;
    }

    public void setUpTotalPackets(String v) {
        upTotalPackets = v;
    }

    public String getUpTurrentDelay() {
        return upTurrentDelay;
    }

    public void setUpTurrentDelay(String v) {
        upTurrentDelay = v;
    }

    public long getDownBitsPerSecond() {
        return downBitsPerSecond;
    }

    /**
     * The down setters take raw longs with no range check; negative values are kept as given.
     */
    public void setDownBitsPerSecond(long v) {
        downBitsPerSecond = v;
    }

    public long getDownPacketsLost() {
        return downPacketsLost;
    }

    public void setDownPacketsLost(long v) {
        downPacketsLost = v;
    }

    public long getDownTotalPackets() {
        return downTotalPackets;
    }

    public void setDownTotalPackets(long v) {
        downTotalPackets = v;
    }

    public long getDownCurrentDelay() {
        return downCurrentDelay;
    }

    public void setDownCurrentDelay(long v) {
        downCurrentDelay = v;
    }
}
