/*
 * Plain holder for one answer, tied to its question by questionId; it has no logic beyond its
 * accessors and a display string.
 */
package com.zalnotra.ui.live.model;

/** An answer to a live question. */
public class TKLiveAnswerModel {
    private String id;
    /**
     * questionId holds the id of the question this answer belongs to.
     */
    private String questionId;
    private String content;
    private String userName;
    private int type;
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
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

    @Override
    public String toString() {
        // Joins name and content with a colon and a space, so name A and content hi give "A: hi";
        // an unset field prints as null.
        return userName + ": " + content;
    }
}
