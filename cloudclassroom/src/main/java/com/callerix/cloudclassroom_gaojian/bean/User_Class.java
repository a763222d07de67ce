/*
 * Describes one training class: identity, name, type, date range, introduction, exam and sign-up
 * settings, a status and a message, each kept as set with plain accessors and no checks between
 * them.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** A training class; status 0: the user is in it. */
public class User_Class {
    private int id;
    private String uuid;
    private String class_name;
    private String training_type;
    /**
     * start and end are raw strings; nothing here compares them or checks that start comes before
     * end.
     */
    private String start;
    private String end;
    private String introduction;
    /**
     * class_exam and the sign-up fields are ints with no range checks, so any number a setter
     * receives is kept.
     */
    private int class_exam;
    private int sign_open;
    private int sign_limit;
    /**
     * The field and its two accessors share the name singn_verify; a rename must change all three
     * together, along with every caller.
     */
    private int singn_verify;
    /**
     * An unset object also reads 0 here, the value the class comment treats as membership, so a
     * freshly constructed User_Class already looks joined until setStatus runs.
     */
    private int status;
    /**
     * Free text kept alongside the data; it is null until set.
     */
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getTraining_type() {
        return training_type;
    }

    public void setTraining_type(String training_type) {
        this.training_type = training_type;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getClass_exam() {
        return class_exam;
    }

    public void setClass_exam(int class_exam) {
        this.class_exam = class_exam;
    }

    public int getSign_open() {
        return sign_open;
    }

    public void setSign_open(int sign_open) {
        this.sign_open = sign_open;
    }

    public int getSign_limit() {
        return sign_limit;
    }

    public void setSign_limit(int sign_limit) {
        this.sign_limit = sign_limit;
    }

    public int getSingn_verify() {
        return singn_verify;
    }

    public void setSingn_verify(int singn_verify) {
        this.singn_verify = singn_verify;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
