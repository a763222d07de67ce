/*
 * Holds one navigation entry: name, src, action, nested CourseNavchild entries and an is_read int.
 * MenuAdapter reads only name, for the row text.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** A navigation entry of course.xml with its children. */
public class CourseNav {
    private String name;
    private String src;
    private String action;
    /**
     * Null until set; nothing here creates an empty list.
     */
    private List<CourseNavchild> list;
    /**
     * An int rather than a boolean, so values other than 0 and 1 are kept as given.
     */
    private int is_read;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<CourseNavchild> getList() {
        return list;
    }

    public void setList(List<CourseNavchild> list) {
        this.list = list;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
