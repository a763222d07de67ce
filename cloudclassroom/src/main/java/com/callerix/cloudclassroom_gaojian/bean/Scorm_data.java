/*
 * Carries one item's counters for sending: a String sco_id, learn times, lesson location and
 * session time as ints, and the last study time as text. Each CourseSco holds a list of these, and
 * CourseSco in turn sits in the course list of StudySync. It has the same counters as Scorm_Sync
 * but no ids of its own.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** Study progress of one item as study_sync.do takes it. */
public class Scorm_data {
    private String sco_id;
    private int learn_times;
    private int lesson_location;
    private int session_time;
    private String last_learn_time;

    public String getSco_id() {
        return sco_id;
    }

    public void setSco_id(String sco_id) {
        this.sco_id = sco_id;
    }

    public int getLearn_times() {
        return learn_times;
    }

    public void setLearn_times(int learn_times) {
        this.learn_times = learn_times;
    }

    public int getLesson_location() {
        return lesson_location;
    }

    public void setLesson_location(int lesson_location) {
        this.lesson_location = lesson_location;
    }

    public int getSession_time() {
        return session_time;
    }

    public void setSession_time(int session_time) {
        this.session_time = session_time;
    }

    public String getLast_learn_time() {
        return last_learn_time;
    }

    public void setLast_learn_time(String last_learn_time) {
        this.last_learn_time = last_learn_time;
    }
}
