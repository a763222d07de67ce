/*
 * Builds xUtils RequestParams for the app's endpoints. Every builder starts from
 * baseRequestParams, which sets the timeouts and cache age. Higher layers add the common fields:
 * user_id (userIDRequestParams only), device, and the app version name. Each endpoint method then
 * adds its own fields. Callers pass the result to NetXutils, which sets the HTTP method and sends
 * it.
 */
package com.callerix.sppet.utils.XutilsUtil;

import android.os.Build;

import com.callerix.sppet.MyApplication;
import com.callerix.sppet.utils.AppUtils;

import java.io.File;

import org.xutils.http.RequestParams;

/**
 * http与xutils相关联的Param工厂
 *
 */
public class RequestParamsFactory {

    public static RequestParams baseRequestParams() {
        RequestParams params = new RequestParams();
        // Connect and read timeouts are both 30 × 1000 = 30000 ms, with a cache max age of 5000.
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(30 * 1000);
        params.setCacheMaxAge(5000);
        return params;
    }

    /**
     * 带user_id与version信息的param
     */
    public static RequestParams userIDRequestParams(String uri) {
        RequestParams params = baseRequestParams();
        params.setUri(uri);
        // user_id comes from the current application state when the params are built, not when
        // they are sent.
        params.addParameter("user_id", MyApplication.getUserId_2());
        // device is always 2, in this builder and in noUserIDRequestParams.
        params.addParameter("device", 2);

        params.addParameter("version", AppUtils.getAppVersionName(MyApplication.getContext()));//版本号
        return params;
    }


    public static RequestParams noUserIDRequestParams(String uri) {
        RequestParams params = baseRequestParams();
        params.setUri(uri);
        // The same fields as userIDRequestParams except user_id, for requests made before a user
        // exists.
        params.addParameter("device", 2);

        params.addParameter("version", AppUtils.getAppVersionName(MyApplication.getContext()));//版本号
        return params;
    }

    /**
     * 下载使用的param
     */
    public static RequestParams saveParams(RequestParams params, File file) {
        // With resume and rename both off, the download writes straight to the given path and does
        // not continue a partial file.
        params.setAutoResume(false);
        params.setAutoRename(false);
        params.setSaveFilePath(file.getAbsolutePath());
        return params;
    }

    /**
     * 仅仅设置好url的param
     */
    public static RequestParams createUrlParams(String uri) {
        RequestParams params = baseRequestParams();
        params.setUri(uri);
        return params;
    }

     /**
     * 带user_id的param，jsonString非空时交给saveJsonParams处理
     */
    public static RequestParams userIDFileRequestParams(String uri, String jsonString) {
        RequestParams params = userIDRequestParams(uri);
        // Only the empty string skips the JSON step; a null jsonString throws NullPointerException
        // from equals.
        if (!jsonString.equals("")) saveJsonParams(params, jsonString);
        return params;
    }


    /**
     * 获取所有公共接口
     */
    public static RequestParams getInterfaceUrl(String interface_url) {
        RequestParams params = createUrlParams(interface_url);
        return params;
    }

    /**
     * 获取短信验证码
     */
    public static RequestParams getSMS(String send_sms_url,String mobile) {
        RequestParams params = baseRequestParams();
        params.setUri(send_sms_url);
        params.addParameter("mobile", mobile);
        return params;
    }

    /**
     * 获取用户登录信息
     */
    public static RequestParams getUserLogin(String user_login_url,String username,String password,String client_id) {

        // Login does not use the common builders, so it sends no user_id, device or version name
        // fields.
        RequestParams params = baseRequestParams();
        params.setUri(user_login_url);

        params.addParameter("username", username);
        params.addParameter("password", password);

        params.addParameter("client_id", client_id);
        // phone_system is always 2, and phone_system_version is the SDK level, an integer such as
        // 30.
        params.addParameter("phone_system", 2);//手机系统
        int phone_system_version= Build.VERSION.SDK_INT;//手机系统版本
        params.addParameter("phone_system_version", phone_system_version);

        // This sends the version code, while the other builders send the version name under
        // "version".
        params.addParameter("software_version", AppUtils.getAppVersionCode(MyApplication.getContext()));

        return params;
    }

    /**
     * 注册
     */
    public static RequestParams registeredAccount(String registeredAccount_url,String mobile,String sms,String realname,String password) {
        // Registration includes user_id as well as device and version, because it uses
        // userIDRequestParams.
        RequestParams params = userIDRequestParams(registeredAccount_url);
        params.addParameter("mobile", mobile);
        params.addParameter("sms", sms);
        params.addParameter("realname", realname);
        params.addParameter("password", password);
        return params;
    }

    /**
     * 找回密码
     */
    public static RequestParams getBackPassword(String registeredAccount_url,String mobile,String sms,String password) {
        // Password recovery sends no user_id, only the phone number, SMS code, new password and
        // the common fields.
        RequestParams params = noUserIDRequestParams(registeredAccount_url);
        params.addParameter("mobile", mobile);
        params.addParameter("sms", sms);
        params.addParameter("password", password);
        return params;
    }

    /**
     * 检查版本
     */
    public static RequestParams upVersion(String url) {
        // Only device and version name are sent, so the server decides from these two whether an
        // update exists.
        RequestParams params = noUserIDRequestParams(url);
        return params;
    }

    /**
     * 获取用户状态
     */
    public static RequestParams getUserSatus(String url,String token) {
        // Adds the token to the user_id, device and version fields.
        RequestParams params = userIDRequestParams(url);
        params.addParameter("token",token);
        return params;
    }

    /**
     * 检查扫描登陆
     */
    public static RequestParams getCheckLogin(String url,String qrcode) {
        RequestParams params = userIDRequestParams(url);
        // The scanned qrcode goes with the user's id, device and version fields.
        params.addParameter("qrcode", qrcode);
        return params;
    }


    /**
     * json字符串设置，目前直接返回原params
     */
    public static RequestParams saveJsonParams(RequestParams params, String jsonString) {
        return params;
    }

}
