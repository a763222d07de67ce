/*
 * Wraps a reply as a status code and one Recommend_Category, which in turn holds the subject list.
 * The category is null until set.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** The subjects of one home-page category. */
public class RecommendSubjectBean {
    private int status;
    private Recommend_Category category;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Recommend_Category getCategory() {
        return category;
    }

    public void setCategory(Recommend_Category category) {
        this.category = category;
    }
}
