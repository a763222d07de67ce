/*
 * Pairs one Course with the list of Scorm items shown under it. Both are plain references, null
 * until set, and the list is kept as passed rather than copied.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** A course with its downloaded items: a group row of the downloads screen. */
public class DownloadManager {
    private Course mCourse;
    private List<Scorm> mScorms;

    public Course getmCourse() {
        return mCourse;
    }

    public void setmCourse(Course mCourse) {
        this.mCourse = mCourse;
    }

    public List<Scorm> getmScorms() {
        return mScorms;
    }

    public void setmScorms(List<Scorm> mScorms) {
        this.mScorms = mScorms;
    }
}
