/*
 * A reply to an SMS request that adds the returned sms string to the common base fields.
 */
package com.callerix.sppet.bean;

public class JSMSBean extends BaseBean {
    public String sms; // 短信返回的验证码
}
