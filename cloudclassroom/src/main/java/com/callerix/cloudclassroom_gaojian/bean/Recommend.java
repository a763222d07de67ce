/*
 * Holds a whole home-page reply as one object: a status code, the banner list, the channel list, a
 * teacher block and the category list. Each nested object carries its own part, so a reader walks
 * from here down into RecommendBig, RecommendSmall, RecommendTeacher and Recommend_Category. Any
 * part that is never set stays null.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The reply of recommend.do. */
public class Recommend {
    private int status;
    private List<RecommendBig> recommend_big;
    private List<RecommendSmall> recommend_small;
    /**
     * A single object, unlike the other parts, which are lists.
     */
    private RecommendTeacher recommend_teacher;
    private List<Recommend_Category> category;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<RecommendBig> getRecommend_big() {
        return recommend_big;
    }

    public void setRecommend_big(List<RecommendBig> recommend_big) {
        this.recommend_big = recommend_big;
    }

    public List<RecommendSmall> getRecommend_small() {
        return recommend_small;
    }

    public void setRecommend_small(List<RecommendSmall> recommend_small) {
        this.recommend_small = recommend_small;
    }

    public RecommendTeacher getRecommend_teacher() {
        return recommend_teacher;
    }

    public void setRecommend_teacher(RecommendTeacher recommend_teacher) {
        this.recommend_teacher = recommend_teacher;
    }

    public List<Recommend_Category> getCategory() {
        return category;
    }

    public void setCategory(List<Recommend_Category> category) {
        this.category = category;
    }
}
