/*
 * Groups per-item progress records under one course and one enrolment. Each Scorm_data in the list
 * carries one item's counters, and this object supplies the two ids they share. The setter stores
 * the list reference as given, without copying it.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The study progress of one enrolment as study_sync.do takes it. */
public class CourseSco {
    private int course_id;
    private int user_course_id;
    private List<Scorm_data> scorm_data;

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

    public List<Scorm_data> getScorm_data() {
        return scorm_data;
    }

    public void setScorm_data(List<Scorm_data> scorm_data) {
        this.scorm_data = scorm_data;
    }
}
