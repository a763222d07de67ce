/*
 * Wraps the saved question in a data field. MyQuestionData carries the fields that
 * TKQADataModel.clone copies into a list entry and that the signaling message sends.
 */
package com.zalnotra.ui.live.model;

/** The reply to asking a question: the question as kept. */
public class TKMyQuestionModel {
    private MyQuestionData data;

    public MyQuestionData getData() {
        return data;
    }

    public void setData(MyQuestionData data) {
        this.data = data;
    }

    /**
     * Holds the question's id, text, asker, asker's role id, type and creation time; the id is
     * what ties later list entries and messages to this question.
     */
    public static class MyQuestionData {
        private String id;
        private String content;
        private String userName;
        /**
         * userRoleId is copied by clone but is not part of the data the signal sends.
         */
        private int userRoleId;
        private int type;
        private long createTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getUserRoleId() {
            return userRoleId;
        }

        public void setUserRoleId(int userRoleId) {
            this.userRoleId = userRoleId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
