/*
 * Combines one row's own peer id and nickname with a list of StudentAttr members, plus five
 * booleans that all start false. Each value is stored exactly as its setter gets it, and nothing
 * keeps the flags, the row's own pair or the member list consistent with one another. StudentAttr
 * repeats the id-and-name pair under names ending in Details and has no link back to the outer
 * bean.
 */
package com.zalnotra.entity;

import java.util.List;

/** A group being made by hand. */
public class ManualGroupingStudentDetailsBean {
    /**
     * The five flags have no rule between them here, so any mix of true and false is possible.
     */
    private boolean addButton;
    private boolean checkGroup;
    private boolean showPop;
    private boolean checked;
    private boolean tag;
    private String peerId;
    private String nickName;
    /**
     * Null until setList is called. The setter keeps the caller's list itself, so later changes
     * through that list show up in getList.
     */
    private List<StudentAttr> list;

    public boolean isAddButton() {
        return addButton;
    }

    public void setAddButton(boolean addButton) {
        this.addButton = addButton;
    }

    public boolean isCheckGroup() {
        return checkGroup;
    }

    public void setCheckGroup(boolean checkGroup) {
        this.checkGroup = checkGroup;
    }

    public boolean isShowPop() {
        return showPop;
    }

    public void setShowPop(boolean showPop) {
        this.showPop = showPop;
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

    public List<StudentAttr> getList() {
        return list;
    }

    public void setList(List<StudentAttr> list) {
        this.list = list;
    }

    /**
     * A plain id-and-name pair with no default values and no reference to the bean that holds it.
     */
    public static class StudentAttr {
        private String peerIdDetails;
        private String nickNameDetails;

        public String getPeerIdDetails() {
            return peerIdDetails;
        }

        public void setPeerIdDetails(String peerIdDetails) {
            this.peerIdDetails = peerIdDetails;
        }

        public String getNickNameDetails() {
            return nickNameDetails;
        }

        public void setNickNameDetails(String nickNameDetails) {
            this.nickNameDetails = nickNameDetails;
        }
    }
}
