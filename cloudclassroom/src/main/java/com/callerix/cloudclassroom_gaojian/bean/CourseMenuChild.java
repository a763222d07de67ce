/*
 * Holds one entry's title and pos as strings; ELVMenuAdapter shows the title as a child row and
 * does not read pos.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** An outline entry of data.xml. */
public class CourseMenuChild {
    private String title;
    private String pos;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }
}
