/*
 * A login reply: the common base fields plus the user record nested under user.
 */
package com.callerix.sppet.bean;

public class JLoginBean extends BaseBean {

    public UserBean user; // 登录用户信息
}
