/*
 * Forms the top of the sync payload: the time, digest and user id strings, and a list of CourseSco
 * entries, each of which holds its Scorm_data list. The user id is a String here, unlike the int
 * ids elsewhere.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The body of study_sync.do. */
public class StudySync {
    private String datatime;
    private String digest;
    private String user_id;
    private List<CourseSco> course;

    public String getDatatime() {
        return datatime;
    }

    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public List<CourseSco> getCourse() {
        return course;
    }

    public void setCourse(List<CourseSco> course) {
        this.course = course;
    }
}
