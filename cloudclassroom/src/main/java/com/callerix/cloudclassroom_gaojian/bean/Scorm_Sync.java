/*
 * Stores one item's study counters until they are sent: the row id, the course and enrolment ids,
 * the item key, three int counters, and the last study time as text. The counters line up with
 * Scorm_Sync's counterpart Scorm_data, which has the same fields under sco_id, so a row can be
 * copied field by field into the list of a CourseSco.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** Study progress of one item, kept until it is synced; table scorm_sync. */
public class Scorm_Sync {
    private int id;
    private int course_id;
    private int user_course_id;
    private String course_sco_id;
    private int learn_times;
    private int session_time;
    /**
     * An int here, the same type as in Scorm_data.
     */
    private int lesson_location;
    /**
     * Text, so it is passed along as the string given.
     */
    private String last_learn_time;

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

    public String getCourse_sco_id() {
        return course_sco_id;
    }

    public void setCourse_sco_id(String course_sco_id) {
        this.course_sco_id = course_sco_id;
    }

    public int getLearn_times() {
        return learn_times;
    }

    public void setLearn_times(int learn_times) {
        this.learn_times = learn_times;
    }

    public int getSession_time() {
        return session_time;
    }

    public void setSession_time(int session_time) {
        this.session_time = session_time;
    }

    public int getLesson_location() {
        return lesson_location;
    }

    public void setLesson_location(int lesson_location) {
        this.lesson_location = lesson_location;
    }

    public String getLast_learn_time() {
        return last_learn_time;
    }

    public void setLast_learn_time(String last_learn_time) {
        this.last_learn_time = last_learn_time;
    }
}
