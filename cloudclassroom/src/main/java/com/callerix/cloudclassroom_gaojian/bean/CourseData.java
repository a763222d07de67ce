/*
 * Holds the progress of one enrolment, tying course_id to that enrolment's user_course_id.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** The progress of one enrolment as study_sync.do answers it. */
public class CourseData {
    private int course_id;
    private int user_course_id;
    /**
     * A double stored as received; no range such as 0 to 1 or 0 to 100 is checked here.
     */
    private double progress;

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

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
