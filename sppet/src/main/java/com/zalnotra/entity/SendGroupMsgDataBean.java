/*
 * Holds a state string, a group-mode string and a list of GroupsBean entries, each pairing a
 * student's userId and nickname with a list of group-id strings. Every value is stored as given by
 * its setter, and nothing checks that state or groupMode holds one of the expected words. Lists
 * are kept by reference and not copied.
 */
package com.zalnotra.entity;

import java.util.List;

/** The grouping message (DivideIntoGroup): open or closed, manual ("0") or random ("1"), each student's group. */
public class SendGroupMsgDataBean {
    private String state;
    private String groupMode;
    /**
     * Null until setGroups is called.
     */
    private List<GroupsBean> groups;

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

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    /** A student and the id of its group. */
    public static class GroupsBean {
        private String userId;
        private String nickName;
        /**
         * A list rather than one string, so nothing here ensures a student has exactly one group
         * id; an empty or multi-entry list is kept as it is.
         */
        private List<String> group;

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

        public List<String> getGroup() {
            return group;
        }

        public void setGroup(List<String> group) {
            this.group = group;
        }
    }
}
