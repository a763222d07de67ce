/*
 * Holds a featured-course reply: a status and a list of Recommend groups, each with a name and an
 * int recommend_type; the nested class is static, so it can be built without a ZYCategoryBean
 * instance.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The reply of course_zhanyi.do. */
public class ZYCategoryBean {
    private int status;
    private List<ZYCategoryBean.Recommend> recommend;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<ZYCategoryBean.Recommend> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<ZYCategoryBean.Recommend> recommend) {
        this.recommend = recommend;
    }

    /** A featured group of courses. */
    public static class Recommend {
        private String name;
        /**
         * An int code with no checks here; when unset, it reads 0.
         */
        private int recommend_type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getRecommend_type() {
            return recommend_type;
        }

        public void setRecommend_type(int recommend_type) {
            this.recommend_type = recommend_type;
        }
    }
}
