/*
 * Wraps a status code with a list of Course objects; the setter stores the list reference as
 * passed, and it is null until set.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** A list of courses as the portal answers it. */
public class CourseBean {
    private int status;
    private List<Course> course;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Course> getCourse() {
        return course;
    }

    public void setCourse(List<Course> course) {
        this.course = course;
    }
}
