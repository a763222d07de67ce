/*
 * Plain holder linking class_id to course_id, with the class name carried in the link and id as
 * the row key.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A course of a class; table class_course. */
public class Class_Course {
    private int id;
    private int class_id;
    private int course_id;
    /**
     * Stored with each link, so one class's name repeats across all of its courses.
     */
    private String class_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }
}
