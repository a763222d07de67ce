/*
 * Holds a title and a source string, set and read through plain accessors with no checks, so
 * either may be null until set.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A child navigation entry of course.xml. */
public class CourseNavchild {
    private String title;
    private String src;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
