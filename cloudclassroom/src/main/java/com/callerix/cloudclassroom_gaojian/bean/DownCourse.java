/*
 * Extends Course with the per-user fields a list row needs: enrolment and assignment ids, a class
 * id, a flag, a float progress and a status. Every field is a plain value with no checks. Until
 * set, the ints are 0, the flag is false and progress is 0.0.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.io.Serializable;

/** A course row of a list screen: the course with the user's enrolment and assignment batch. */
public class DownCourse extends Course {
    /**
     * An int, like user_course_id in Scorm and CourseSco, so rows can be matched against them
     * without conversion.
     */
    private int user_course_id;
    private int assign_id;
    private String assign_name;
    private int class_id;
    private boolean flag;
    /**
     * A float, unlike the int progress of Download_Course, so fractional values are kept.
     */
    private float progress;
    private int status;

    public int getUser_course_id() {
        return user_course_id;
    }

    public void setUser_course_id(int user_course_id) {
        this.user_course_id = user_course_id;
    }

    public int getAssign_id() {
        return assign_id;
    }

    public void setAssign_id(int assign_id) {
        this.assign_id = assign_id;
    }

    public String getAssign_name() {
        return assign_name;
    }

    public void setAssign_name(String assign_name) {
        this.assign_name = assign_name;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
