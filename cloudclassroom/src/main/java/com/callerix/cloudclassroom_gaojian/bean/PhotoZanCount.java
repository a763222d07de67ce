/*
 * Pairs a photo's int id with its like count. The id has the same type as Photo's id, so counts
 * can be applied to photos by id.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** The like count of a photo. */
public class PhotoZanCount {
    private int id;
    private int zan_count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZan_count() {
        return zan_count;
    }

    public void setZan_count(int zan_count) {
        this.zan_count = zan_count;
    }
}
