/*
 * Describes a channel itself: id, display name, type and creation time, each stored as given.
 * PopupWindowAdapter shows channel_name as the row text and uses id as the row id.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A channel of the search screen. */
public class Channel1 {
    private int id;
    private String channel_name;
    private String channel_type;
    /**
     * Kept as text; nothing here parses it.
     */
    private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
