/*
 * Holds one teacher's id, name, type, avatar and short title with plain accessors; the type stays
 * a string, so callers compare text, not numbers.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A teacher; teacher_type "1" or "0" picks the tab. */
public class Teacher {
    private int id;
    private String teacher_name;
    /**
     * A String, so compare with equals("1") or equals("0"); it is null until its setter runs.
     */
    private String teacher_type;
    /**
     * Stored as given; no loading or checking happens here.
     */
    private String avatar;
    private String duty_title_short;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getTeacher_type() {
        return teacher_type;
    }

    public void setTeacher_type(String teacher_type) {
        this.teacher_type = teacher_type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDuty_title_short() {
        return duty_title_short;
    }

    public void setDuty_title_short(String duty_title_short) {
        this.duty_title_short = duty_title_short;
    }
}
