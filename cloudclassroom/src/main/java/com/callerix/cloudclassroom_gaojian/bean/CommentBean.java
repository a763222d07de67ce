/*
 * Carries a status code, a list of comments, and mycomment, a separate Comment kept outside that
 * list.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The reply of comment!list.do. */
public class CommentBean {
    private int status;
    private List<Comment> comment;
    /**
     * Stays null until set, independent of whether the comment list is empty.
     */
    private Comment mycomment;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public void setComment(List<Comment> comment) {
        this.comment = comment;
    }

    public Comment getMycomment() {
        return mycomment;
    }

    public void setMycomment(Comment mycomment) {
        this.mycomment = mycomment;
    }
}
