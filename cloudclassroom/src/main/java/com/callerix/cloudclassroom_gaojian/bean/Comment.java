/*
 * Holds one course comment as shown to users: commenter name and avatar, score, text and time,
 * with no course or user id.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A comment on a course. */
public class Comment {
    private int id;
    private String realname;
    private String avatar;
    /**
     * The score is a double, so a fractional rating such as 4.5 is kept as received.
     */
    private double score;
    private String comment;
    /**
     * The creation time stays a string and is not parsed here.
     */
    private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
