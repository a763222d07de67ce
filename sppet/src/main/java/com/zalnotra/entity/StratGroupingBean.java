/*
 * Models a three-level structure: a list of groups, each with a groupId and a list of StudentsBean
 * entries holding a peerId and a nickname. Every level is set and read through plain accessors,
 * and lists are stored by reference. No group ids or student entries are checked for duplicates.
 */
package com.zalnotra.entity;

import java.util.List;

/** The groups as the teacher made them (kept while grouping). */
public class StratGroupingBean {
    /**
     * Null until setGroups is called.
     */
    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    public static class GroupsBean {
        private String groupId;
        /**
         * Null until set. Nothing stops the same student from appearing in two groups.
         */
        private List<StudentsBean> students;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public List<StudentsBean> getStudents() {
            return students;
        }

        public void setStudents(List<StudentsBean> students) {
            this.students = students;
        }

        /**
         * Nested inside GroupsBean, so it is distinct from SendGroupMsgDataBean.GroupsBean despite
         * the similar layout.
         */
        public static class StudentsBean {
            private String peerId;
            private String nickName;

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
        }
    }
}
