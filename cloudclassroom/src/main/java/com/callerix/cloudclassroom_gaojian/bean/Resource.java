/*
 * Maps a teaching resource row whose primary key is the String id, marked with xUtils' Id
 * annotation. Unlike Notice and Photo, it has no NoAutoIncrement. Size and creation time are kept
 * as text, while browse_count and doc_type are ints that are 0 until set. relation_id is a String,
 * as in Photo.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import com.lidroid.xutils.db.annotation.Id;

/** A teaching resource of a class or group; table resource. */
public class Resource {
    @Id
    private String id;
    private String title;
    private String url;
    /**
     * A String, so any unit or formatting comes with the value and nothing here converts it.
     */
    private String size;
    private String create_time;
    private int browse_count;
    private int doc_type;
    private String file_name;
    private String relation_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getBrowse_count() {
        return browse_count;
    }

    public void setBrowse_count(int browse_count) {
        this.browse_count = browse_count;
    }

    public int getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(int doc_type) {
        this.doc_type = doc_type;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }
}
