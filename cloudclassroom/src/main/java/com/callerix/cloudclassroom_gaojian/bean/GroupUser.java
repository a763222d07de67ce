/*
 * Holds one member's profile as an int user id plus a set of text fields, each of which may be
 * null until set. It implements Serializable so a member can be written whole by Java
 * serialization. Because no serialVersionUID is declared, the JVM derives one from the class
 * shape, so adding or changing fields changes that id and breaks reading of earlier serialized
 * forms.
 */
package com.callerix.cloudclassroom_gaojian.bean;

import java.io.Serializable;

/** A member of a class or group. */
public class GroupUser implements Serializable {
    private int user_id;
    private String realname;
    private String introduction;
    private String avatar;
    /**
     * Kept as text rather than a number or enum, so whatever string is supplied is stored
     * unchanged.
     */
    private String sex;
    private String folk;
    private String email;
    private String mobile;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFolk() {
        return folk;
    }

    public void setFolk(String folk) {
        this.folk = folk;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
