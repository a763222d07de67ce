/*
 * Plain id and name pair with getters and setters; it is the item type of both lists in
 * Category_group.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A category of the category tab. */
public class Category {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
