/*
 * Wraps a StudySync with a status code. The payload is null and the status is 0 until set.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** The envelope of study_sync.do. */
public class StudySyncBean {
    private int status;
    private StudySync study_sync;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public StudySync getStudy_sync() {
        return study_sync;
    }

    public void setStudy_sync(StudySync study_sync) {
        this.study_sync = study_sync;
    }
}
