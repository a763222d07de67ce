/*
 * Holds the display data for one course card. course_id is an int, as in Scorm and CourseSco,
 * while the creation time stays text.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A course of a home-page channel. */
public class RecommendCourse {
    private int course_id;
    private String course_name;
    private String lecturer;
    /**
     * The image address is stored as given, and nothing here checks or builds it.
     */
    private String logo2;
    private String create_time;
    /**
     * An int count that is 0 until set.
     */
    private int elective_count;

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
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

    public String getLogo2() {
        return logo2;
    }

    public void setLogo2(String logo2) {
        this.logo2 = logo2;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getElective_count() {
        return elective_count;
    }

    public void setElective_count(int elective_count) {
        this.elective_count = elective_count;
    }
}
