/*
 * Holds a peer id, a nickname and two booleans, all through plain accessors with no checks or
 * defaults beyond null and false.
 */
package com.zalnotra.entity;

/** A student the teacher can put into a group by hand. */
public class ManualGroupingStudentBean {
    private String peerId;
    private String nickName;
    /**
     * Both flags start false and are set independently; nothing here ties checked to tag.
     */
    private boolean checked;
    private boolean tag;

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
