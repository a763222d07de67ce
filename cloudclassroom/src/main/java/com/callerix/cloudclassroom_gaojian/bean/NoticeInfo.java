/*
 * Maps an information row the same way Notice does: the int id is the primary key, taken as
 * supplied rather than generated. The publication date is kept as text.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/** A portal information item; table notice_info. */
public class NoticeInfo {
    @Id
    @NoAutoIncrement
    private int id;
    private String title;
    private String pub_date;
    /**
     * Read state as an int, 0 until set.
     */
    private int is_read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPub_date() {
        return pub_date;
    }

    public void setPub_date(String pub_date) {
        this.pub_date = pub_date;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
