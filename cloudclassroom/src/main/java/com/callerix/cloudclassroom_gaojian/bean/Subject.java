/*
 * Plain data holder for one subject: private fields with matching getters and setters and no
 * logic, so every value is exactly what the last setter stored.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A subject; type 2 is a micro course. */
public class Subject {
    private int id;
    private String name;
    /**
     * Kept as the raw string; nothing here parses or checks the date format.
     */
    private String create_time;
    /**
     * Compared by number; an unset field reads 0, which is not the micro-course value.
     */
    private int type;
    /**
     * Whole number; an object whose setter was never called reports 0 here and in course_count.
     */
    private int total_period;
    private String logo1;
    private String logo2;
    private int course_count;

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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotal_period() {
        return total_period;
    }

    public void setTotal_period(int total_period) {
        this.total_period = total_period;
    }

    public String getLogo1() {
        return logo1;
    }

    public void setLogo1(String logo1) {
        this.logo1 = logo1;
    }

    public String getLogo2() {
        return logo2;
    }

    public void setLogo2(String logo2) {
        this.logo2 = logo2;
    }

    public int getCourse_count() {
        return course_count;
    }

    public void setCourse_count(int course_count) {
        this.course_count = course_count;
    }
}
