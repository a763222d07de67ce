/*
 * Holds five independent values with getters and setters: three strings plus type and a
 * synchronize flag, the same five fields SynchronizeTeacherAVBean has. Nothing here checks the
 * values or ties them together.
 */
package com.zalnotra.entity;

/** The teacher's discussion or view of a group: its id and "discussion" / "view". */
public class DiscussionOrViewBean {
    /**
     * The four strings start null and synchronize starts false until their setters run.
     */
    private String state;
    private String groupMode;
    private String groupid;
    /**
     * Nothing here limits type to "discussion" or "view"; any string is stored as given.
     */
    private String type;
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
