/*
 * Pairs a display name with the list of Teacher entries shown under it. The list reference is
 * stored as passed, with no copy and no null check.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The teachers of the home page. */
public class RecommendTeacher {
    private String category_name;
    private List<Teacher> teacher;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public List<Teacher> getTeacher() {
        return teacher;
    }

    public void setTeacher(List<Teacher> teacher) {
        this.teacher = teacher;
    }
}
