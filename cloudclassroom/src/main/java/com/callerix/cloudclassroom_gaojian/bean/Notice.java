/*
 * Maps a notice row through xUtils annotations. The id is the primary key and, because of
 * NoAutoIncrement, it is stored as supplied rather than generated by the database. The remaining
 * fields are plain columns, with the creation time kept as text.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/** A notice; table notice. */
public class Notice {
    @Id
    @NoAutoIncrement
    private int id;
    private String uuid;
    private String content;
    private String create_time;
    /**
     * An int rather than a boolean, and it is 0 until set.
     */
    private int is_read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
