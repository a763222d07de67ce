/*
 * Carries the teacher-list reply: a status number and the Teacher list, stored and returned
 * without change.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The reply of teacher.do. */
public class TeacherMore {
    private int status;
    private List<Teacher> teacher;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Teacher> getTeacher() {
        return teacher;
    }

    public void setTeacher(List<Teacher> teacher) {
        this.teacher = teacher;
    }
}
