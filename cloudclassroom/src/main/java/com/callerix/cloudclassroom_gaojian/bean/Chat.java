/*
 * Holds one chat message: sender id and name, text, time, avatar and a relation id. Its id doubles
 * as the xUtils database key, and equals and hashCode are based on it.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/** A message of a class chat; table chat. */
public class Chat {
    /**
     * With NoAutoIncrement, the database keeps the id that comes with the message instead of
     * generating one.
     */
    @Id
    @NoAutoIncrement
    private int id;
    private int user_id;
    /**
     * ChatMsgViewAdapter compares this with the viewer's name to put a message on the right; the
     * match is made by name, not by user_id.
     */
    private String realname;
    private String content;
    private String create_time;
    private String avatar;
    private String relation_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    /** Two messages are the same when their ids are. */
    @Override
    public boolean equals(Object o) {
        // Only id is compared, so two messages with the same id but different content are equal,
        // and an instance of a subclass also passes the check.
        return o instanceof Chat && ((Chat) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id directly, which agrees with equals, so equal messages land in the same hash
        // bucket.
        return id;
    }
}
