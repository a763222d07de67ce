/*
 * Pairs a single Scorm chapter entry with the list of Scorm entries under it. Both are plain
 * references set by the caller, and both are null until set.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** A chapter of the course directory with its items. */
public class Directory {
    private Scorm mScorm;
    private List<Scorm> mScorms;

    public Scorm getmScorm() {
        return mScorm;
    }

    public void setmScorm(Scorm mScorm) {
        this.mScorm = mScorm;
    }

    public List<Scorm> getmScorms() {
        return mScorms;
    }

    public void setmScorms(List<Scorm> mScorms) {
        this.mScorms = mScorms;
    }
}
