/*
 * Describes one directory entry of a course, keyed in several ways: an int row id, the course and
 * enrolment ids it belongs to, the item's sco_id, and the String course_sco_id that download and
 * sync rows refer to. type separates chapters from the items under them. Directory and
 * DownloadManager collect these objects, and the class is Serializable so an entry can be passed
 * whole.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.io.Serializable;

/** One item of a course's directory (imsmanifest.xml); table scorm. Type 1 is a chapter, type 2 an item in it. */
public class Scorm implements Serializable {
    private int id;
    private int course_id;
    private int user_course_id;
    private String sco_id;
    private String sco_name;
    private String sco_url;
    /**
     * A String, matching course_sco_id in Download_Course and Scorm_Sync, so the three can be
     * joined on it without conversion.
     */
    private String course_sco_id;
    private int type;
    private String group_id;
    /**
     * An int that is 0 until set.
     */
    private int duration;
    private boolean flag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getUser_course_id() {
        return user_course_id;
    }

    public void setUser_course_id(int user_course_id) {
        this.user_course_id = user_course_id;
    }

    public String getSco_id() {
        return sco_id;
    }

    public void setSco_id(String sco_id) {
        this.sco_id = sco_id;
    }

    public String getSco_name() {
        return sco_name;
    }

    public void setSco_name(String sco_name) {
        this.sco_name = sco_name;
    }

    public String getSco_url() {
        return sco_url;
    }

    public void setSco_url(String sco_url) {
        this.sco_url = sco_url;
    }

    public String getCourse_sco_id() {
        return course_sco_id;
    }

    public void setCourse_sco_id(String course_sco_id) {
        this.course_sco_id = course_sco_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
