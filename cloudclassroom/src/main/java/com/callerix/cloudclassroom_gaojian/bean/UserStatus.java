/*
 * Holds a user status reply with status, client id, message and course share, all as strings set
 * and read back unchanged.
 */
package com.callerix.cloudclassroom_gaojian.bean;

/** The reply of user_status.do. */
public class UserStatus {
    /**
     * A String here, so compare it with equals against text such as "0", not with an int.
     */
    private String status;
    private String clientid;
    private String message;
    private String course_share;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCourse_share() {
        return course_share;
    }

    public void setCourse_share(String course_share) {
        this.course_share = course_share;
    }
}
