/*
 * Represents one enrolment row: its own id, course, assignment and class references with their
 * names, a status, a type, year and time strings, and a float progress, with plain accessors and
 * no logic.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** The user's enrolment in a course; table user_course. */
public class User_Course {
    private int id;
    /**
     * Three separate ids live here: id, course_id and user_course_id; they are independent fields,
     * so setting one never fills another.
     */
    private int course_id;
    private int user_course_id;
    private int assign_id;
    private String assign_name;
    private int class_id;
    private String class_name;
    /**
     * status and type default to 0 on a new object until their setters run.
     */
    private int status;
    private int type;
    /**
     * Year and elective time are raw strings, not dates, and are never parsed here.
     */
    private String complete_year;
    private String elective_time;
    /**
     * Stored as a float with no clamping or range check, so any value, including a negative one,
     * is kept as given.
     */
    private float progress;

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

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getComplete_year() {
        return complete_year;
    }

    public void setComplete_year(String complete_year) {
        this.complete_year = complete_year;
    }

    public String getElective_time() {
        return elective_time;
    }

    public void setElective_time(String elective_time) {
        this.elective_time = elective_time;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
