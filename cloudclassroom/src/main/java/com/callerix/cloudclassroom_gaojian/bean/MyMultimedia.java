/*
 * Holds only an int id, read and written through plain accessors.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A multimedia record; table mymultimedia. */
public class MyMultimedia {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
