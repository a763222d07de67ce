/*
 * Holds one group's id, a showButton flag and a list of StudentData members. Each student has a
 * userId and a nickname. All values go through plain accessors with no checks or copying.
 */
package com.zalnotra.entity;

import java.util.List;

/** A group as the grouping popups list it. */
public class RandomGroupingDetailsBean {
    private String groupId;
    /**
     * Starts false until setShowButton is called.
     */
    private boolean showButton;
    /**
     * Null until set. The getter returns the same list the setter received.
     */
    private List<StudentData> studentData;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isShowButton() {
        return showButton;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public List<StudentData> getStudentData() {
        return studentData;
    }

    public void setStudentData(List<StudentData> studentData) {
        this.studentData = studentData;
    }

    /**
     * Keys a student by userId, while StratGroupingBean.GroupsBean.StudentsBean uses peerId for
     * its pair.
     */
    public static class StudentData {
        private String userId;
        private String nickName;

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
    }
}
