/*
 * Pairs a channel's display name with its list of RecommendCourse entries. The list is held as
 * given and is null until set.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** A channel of the home page with its courses. */
public class RecommendSmall {
    private String category_name;
    private List<RecommendCourse> course;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public List<RecommendCourse> getCourse() {
        return course;
    }

    public void setCourse(List<RecommendCourse> course) {
        this.course = course;
    }
}
