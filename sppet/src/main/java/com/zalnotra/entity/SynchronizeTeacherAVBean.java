/*
 * Holds the same five independent fields as DiscussionOrViewBean: four strings and a synchronize
 * flag. They are read and written through plain accessors with no checks.
 */
package com.zalnotra.entity;

/** Whether the teacher's audio and video reach all groups. */
public class SynchronizeTeacherAVBean {
    private String state;
    private String groupMode;
    private String groupid;
    private String type;
    /**
     * Starts false, so a bean that was never set reads as not synchronized.
     */
    private boolean synchronize;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGroupMode() {
        return groupMode;
    }

    public void setGroupMode(String groupMode) {
        this.groupMode = groupMode;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSynchronize() {
        return synchronize;
    }

    public void setSynchronize(boolean synchronize) {
        this.synchronize = synchronize;
    }
}
