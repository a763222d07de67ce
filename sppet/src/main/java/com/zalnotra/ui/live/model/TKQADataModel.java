/*
 * Represents one question in the list together with its replies. clone turns a just-asked question
 * into a list entry, and equality rests on the id alone, so list lookups match entries by id.
 */
package com.zalnotra.ui.live.model;

import java.util.ArrayList;
import java.util.List;

/** A live question with its answers: who asked (name, role), what, when; type 1 text, 2 picture. */
public class TKQADataModel {
    private String id;
    private String content;
    private String userName;
    private int userRoleId;
    private int type;
    private long createTime;
    /**
     * Starts as an empty list, so a cloned question has no replies rather than null; setReplyList
     * may still store null.
     */
    private List<TKLiveAnswerModel> replyList = new ArrayList<>();

    /** The question just asked, as the list shows it. */
    public static TKQADataModel clone(TKMyQuestionModel.MyQuestionData q) {
        TKQADataModel m = new TKQADataModel();
        m.id = q.getId();
        m.content = q.getContent();
        m.userName = q.getUserName();
        m.userRoleId = q.getUserRoleId();
        m.type = q.getType();
        m.createTime = q.getCreateTime();
        return m;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserRoleId() {
        return userRoleId;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<TKLiveAnswerModel> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<TKLiveAnswerModel> replyList) {
        this.replyList = replyList;
    }

    /** One question is one id (the published list finds and drops it by its id). */
    @Override
    public boolean equals(Object o) {
        // A question with a null id equals nothing, itself included. hashCode agrees with this by
        // giving 0 for a null id and the id's hash otherwise.
        return o instanceof TKQADataModel && id != null && id.equals(((TKQADataModel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
