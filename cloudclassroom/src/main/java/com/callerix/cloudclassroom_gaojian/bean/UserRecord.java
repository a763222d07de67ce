/*
 * Carries a study-hours reply: a status plus required, elective and class-course hours, each a
 * double so fractional hours survive.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** The reply of user_record.do: study hours by kind. */
public class UserRecord {
    private int status;
    /**
     * Doubles print with a decimal point; for example, 12 hours shows as 12.0 through
     * String.valueOf, so format the value before display if whole numbers are wanted.
     */
    private double required_period;
    private double elective_period;
    private double class_course_period;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getRequired_period() {
        return required_period;
    }

    public void setRequired_period(double required_period) {
        this.required_period = required_period;
    }

    public double getElective_period() {
        return elective_period;
    }

    public void setElective_period(double elective_period) {
        this.elective_period = elective_period;
    }

    public double getClass_course_period() {
        return class_course_period;
    }

    public void setClass_course_period(double class_course_period) {
        this.class_course_period = class_course_period;
    }
}
