/*
 * Carries one group's identity in two forms, an int id and a String uuid, together with its name
 * and introduction text, a status and an int member count. Every field is plain and unchecked.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A discussion group; status 1: joined. */
public class GroupList {
    private int id;
    private String uuid;
    private int status;
    private String group_name;
    private String introduction;
    /**
     * An int count that is 0 until set. Nothing here keeps it in step with any list of GroupUser
     * members.
     */
    private int user_count;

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

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getUser_count() {
        return user_count;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }
}
