/*
 * Plain holder whose getters and setters link an assignment batch, given by assign_id and
 * assign_name, to a course through course_id.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** An assignment batch of a required course; table assign. */
public class Assign {
    private int id;
    /**
     * The batch key, kept apart from the row key id.
     */
    private int assign_id;
    private String assign_name;
    private int course_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAssign_id() {
        return assign_id;
    }

    public void setAssign_id(int assign_id) {
        this.assign_id = assign_id;
    }

    public String getAssign_name() {
        return assign_name;
    }

    public void setAssign_name(String assign_name) {
        this.assign_name = assign_name;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }
}
