/*
 * A plain holder for room-entry details; serial, nickname and userrole use the same names as the
 * keys MainActivity passes to joinRoom.
 */
package com.callerix.sppet.bean;

public class TalkBean {

    public String recordtitle;

    public String path;

    public String nickname;

    public String password;

    public int userrole;

    public String serial;

    public String userid;
}
