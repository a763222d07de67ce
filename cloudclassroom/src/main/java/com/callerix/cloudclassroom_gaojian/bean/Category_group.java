/*
 * Holds two Category lists: group_name for the group's name entries and category for the
 * categories under it; both are null until set.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.List;

/** A group of categories; group_name holds its names. */
public class Category_group {
    private List<Category> group_name;
    private List<Category> category;

    public List<Category> getGroup_name() {
        return group_name;
    }

    public void setGroup_name(List<Category> group_name) {
        this.group_name = group_name;
    }

    public List<Category> getCategory() {
        return category;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }
}
