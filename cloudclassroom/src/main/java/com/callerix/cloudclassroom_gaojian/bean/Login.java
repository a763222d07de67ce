/*
 * Carries a login reply: a numeric status, a message, a system uuid, the class-teacher marker and
 * the logged-in User. It is Serializable, so serializing it also serializes the User it holds, and
 * that User must then be serializable too.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.io.Serializable;

/** The reply of login.do. */
public class Login implements Serializable {
    private int status;
    public String message;
    private String system_uuid;
    /**
     * A String rather than a boolean, so the marker is stored as the text received.
     */
    private String is_class_teacher;
    private User user;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSystem_uuid() {
        return system_uuid;
    }

    public void setSystem_uuid(String system_uuid) {
        this.system_uuid = system_uuid;
    }

    public String getIs_class_teacher() {
        return is_class_teacher;
    }

    public void setIs_class_teacher(String is_class_teacher) {
        this.is_class_teacher = is_class_teacher;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
