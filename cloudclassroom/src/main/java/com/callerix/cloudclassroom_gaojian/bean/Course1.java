/*
 * Holds one lesson of a teaching schedule: its date, sort number, start and end times, course
 * name, lecturer, introduction and location. ScheduleAdapter prints the times, course, lecturer
 * and location, so introduction, date and sort do not show in that row.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A lesson of the teaching schedule. */
public class Course1 {
    private String course_date;
    /**
     * Stored as an int; this class does not order lessons itself.
     */
    private int sort;
    /**
     * Times are strings shown as given, so no format is enforced here.
     */
    private String startTime;
    private String endTime;
    private String course_name;
    private String lecturer;
    private String introduction;
    private String location;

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
