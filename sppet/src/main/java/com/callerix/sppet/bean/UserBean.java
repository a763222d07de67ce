/*
 * A user profile record. It is Serializable, so Java object serialization can write it, and
 * MyApplication parses it from the JSON stored under "userbean".
 */
package com.callerix.sppet.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    public String token;
    public String username; // 用户名
    public String zzmm;     // 政治面貌
    public String idcard;
    public String mobile;   // 电话
    public String uuid;
    public String work_status; // 在职状态
    public String sex;      // 性别
    public int user_status; // 用户身份（设置显示功能）
    public String about_QQ; // QQ
    public String user_group; // 用户组的名字
    public String realname; // 真实姓名
    public String position_class; // 职位
    public String position; // 职位
    public String avatar;   // 头像
    public String user_id;  // 用户id
    public String about_phone;   // 用户电话
    public String org_name; // 组织名称
    public String email; // 用户邮箱
    public String nation;

    public int is_standard_version; // 区分版本
    public int course_property;
    public int interest; // 推荐标签/选择则其值为1，暂未选择则其值为0

    /**
     * UserBean does not extend BaseBean, so this message field is its own field and not the
     * inherited one.
     */
    public String message;
}
