/*
 * Wraps a reply as a status code and a list of DownCourse rows. The list reference is stored as
 * given, and it is null until set.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** A list of courses with enrolments as the portal answers it. */
public class DownCourseBean {
    private int status;
    private List<DownCourse> course;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DownCourse> getCourse() {
        return course;
    }

    public void setCourse(List<DownCourse> course) {
        this.course = course;
    }
}
