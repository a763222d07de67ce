/*
 * Keeps the logged-in user's id, uuid, status, real name and avatar; being Serializable lets it be
 * put into an Intent or Bundle.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.io.Serializable;

/** The user of a login.do reply. */
public class User implements Serializable {
    private int id;
    private String uuid;
    /**
     * An int status, unlike UserStatus, where status is a String.
     */
    private int status;
    private String realname;
    private String avatar;
    /**
     * Public and without an accessor, unlike the other fields, so code reads and writes it
     * directly.
     */
    public String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
