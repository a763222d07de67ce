/*
 * Holds a section's title, its pos string and its child entries. ELVMenuAdapter shows title as a
 * group row and reads menu for the children, treating a null menu as having none.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** An outline section of data.xml with its children. */
public class CourseMenu {
    private String title;
    private String pos;
    private List<CourseMenuChild> menu;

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

    public List<CourseMenuChild> getMenu() {
        return menu;
    }

    public void setMenu(List<CourseMenuChild> menu) {
        this.menu = menu;
    }
}
