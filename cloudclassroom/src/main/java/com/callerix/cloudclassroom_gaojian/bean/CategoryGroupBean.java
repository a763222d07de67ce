/*
 * Holds a status code and the list of category groups, each group bundling its name entries and
 * its categories as Category lists.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** The reply of category.do. */
public class CategoryGroupBean {
    private int status;
    private List<Category_group> category_group;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Category_group> getCategory_group() {
        return category_group;
    }

    public void setCategory_group(List<Category_group> category_group) {
        this.category_group = category_group;
    }
}
