/*
 * Carries one category's String id and name with its list of Subject entries. Recommend holds a
 * list of these, while RecommendSubjectBean holds a single one. The id is text here, unlike the
 * int ids of courses.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** A category of the home page with its subjects. */
public class Recommend_Category {
    private String category_id;
    private String category_name;
    private List<Subject> subject;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public List<Subject> getSubject() {
        return subject;
    }

    public void setSubject(List<Subject> subject) {
        this.subject = subject;
    }
}
