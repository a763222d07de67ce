/*
 * Holds one discussion thread's topic, body, author name, post time and counters, all kept as
 * strings with plain getters and setters.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A discussion thread. */
public class Thread1 {
    private String topic;
    private String content;
    private String realname;
    /**
     * Raw time text; no parsing or time zone handling happens here.
     */
    private String post_time;
    /**
     * The counts are strings, not ints, so sorting or adding them needs a parse first; as text,
     * "10" sorts before "9".
     */
    private String reply_count;
    private String browse_count;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public String getBrowse_count() {
        return browse_count;
    }

    public void setBrowse_count(String browse_count) {
        this.browse_count = browse_count;
    }
}
