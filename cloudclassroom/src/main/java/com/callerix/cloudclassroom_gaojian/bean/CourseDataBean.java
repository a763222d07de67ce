/*
 * Wraps a status code with a list of CourseData, one entry per enrolment, stored as passed and
 * null until set.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The reply of study_sync.do. */
public class CourseDataBean {
    private int status;
    private List<CourseData> course;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<CourseData> getCourse() {
        return course;
    }

    public void setCourse(List<CourseData> course) {
        this.course = course;
    }
}
