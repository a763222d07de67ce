/*
 * Plain holder linking a channel id to a course id, plus sn and the row key id.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A course of a portal channel; table channel. */
public class Channel {
    private int id;
    private int channel_id;
    private int course_id;
    /**
     * Unlike Channel1, which describes a channel itself, each instance here holds one
     * channel-to-course link.
     */
    private int sn;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }
}
