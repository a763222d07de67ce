/*
 * Data holder for the message that puts students into groups: state, group mode, group id, type, a
 * synchronize flag and a list of students with their groups, all reached through getters and
 * setters. The class sets no defaults, so unset fields stay null and synchronize stays false.
 */
package com.zalnotra.entity;

import java.util.List;

/** The message that moves students into groups (AddIntoGroup). */
public class AddIntoGroupBean {
    private String state;
    private String groupMode;
    private String groupid;
    private String type;
    private boolean synchronize;
    /**
     * May be null because nothing initialises it, so readers must check before iterating.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /** A student and the groups it is in. */
    public static class DataBean {
        private String userId;
        private String nickName;
        /**
         * One student may belong to several groups; null when not set.
         */
        private List<String> groups;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public List<String> getGroups() {
            return groups;
        }

        public void setGroups(List<String> groups) {
            this.groups = groups;
        }
    }
}
