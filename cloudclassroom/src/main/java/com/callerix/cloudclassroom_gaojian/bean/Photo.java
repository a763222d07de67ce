/*
 * Describes one album photo, stored as a row keyed by its int id, which NoAutoIncrement makes the
 * caller supply. Identity rests on that id alone: equals and hashCode both use it. Two Photo
 * objects with different titles or like counts but the same id therefore count as one in a HashSet
 * or as a HashMap key. It is Serializable, so a photo can be passed whole by Java serialization.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import java.io.Serializable;

/** A photo of a class album; table photo. */
public class Photo implements Serializable {
    @Id
    @NoAutoIncrement
    private int id;
    private String title;
    private String realname;
    /**
     * zan_count and zan are separate ints, and nothing here ties one to the other.
     */
    private int zan_count;
    private String create_time;
    private int zan;
    private String url;
    private int user_id;
    private String relation_id;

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

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getZan_count() {
        return zan_count;
    }

    public void setZan_count(int zan_count) {
        this.zan_count = zan_count;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    /** Two photos are the same when their ids are. */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check. An
        // instance of a subclass with the same id also compares equal.
        return o instanceof Photo && ((Photo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, since equal ids always give
        // equal hashes.
        return id;
    }
}
