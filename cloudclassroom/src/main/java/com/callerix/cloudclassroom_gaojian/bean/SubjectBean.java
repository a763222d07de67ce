/*
 * Wraps one subject-list reply: an int status plus the list of Subject items, both just stored and
 * returned.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The reply of subject.do. */
public class SubjectBean {
    private int status;
    private List<Subject> subject;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Subject> getSubject() {
        return subject;
    }

    public void setSubject(List<Subject> subject) {
        this.subject = subject;
    }
}
