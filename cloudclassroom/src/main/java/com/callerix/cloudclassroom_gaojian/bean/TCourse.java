/*
 * Groups one schedule day: a date string, a sort number and that day's Course1 list, with only
 * getters and setters.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.util.ArrayList;

/** A day of the teaching schedule. */
public class TCourse {
    private String course_date;
    private int sort;
    private ArrayList<Course1> mCoursesList;

    public String getCourse_date() {
        return course_date;
    }

    public void setCourse_date(String course_date) {
        this.course_date = course_date;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show through here.
     */
    public ArrayList<Course1> getmCoursesList() {
        return mCoursesList;
    }

    public void setmCoursesList(ArrayList<Course1> mCoursesList) {
        this.mCoursesList = mCoursesList;
    }
}
