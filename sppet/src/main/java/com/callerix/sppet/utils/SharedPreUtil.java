/*
 * Lazily creates a single instance whose constructor opens a SecuritySharedPreference store named
 * "security_prefs" in private mode with the application context. Typed put and get overloads pass
 * string, boolean and int values through to that store under caller-given keys. The named key
 * constants and getMobileDownloadOrPlay sit on top of these.
 */
package com.callerix.sppet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.callerix.sppet.MyApplication;

public class SharedPreUtil {
    public static final String KEY_USERBEAN_STRING = "userbean";
    public static final String KEY_INTERFACE = "interfaceJson";
    public static final String KEY_WIFI_DOWNLOAD_BOOLEAN = "mobile_download";

    /**
     * This field is static but set only in the private constructor, so it stays null until i() has
     * run once.
     */
    private static SecuritySharedPreference sharedPreferences;


    private static SharedPreUtil instance;

    /**
     * Checks the instance again inside the lock, so threads racing on the first call create only
     * one instance.
     */
    public static SharedPreUtil i() {
        if (instance == null) {
            synchronized (SharedPreUtil.class) {
                if (instance == null) {
                    instance = new SharedPreUtil();
                }
            }
        }
        return instance;
    }

    private SharedPreUtil() {
        sharedPreferences = new SecuritySharedPreference(MyApplication.getContext(), "security_prefs", Context.MODE_PRIVATE);
    }

    // 存储数据
    public void put(String key, String values) {
        // 获取编辑器
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, values);
        editor.apply();
        editor.commit();
    }

    // 存储数据
    public void put(String key, boolean values) {
        // 获取编辑器
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, values);
        editor.apply();
        editor.commit();
    }

    // 存储数据
    public void put(String key, int values) {
        // 获取编辑器
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, values);
        editor.apply();
        editor.commit();
    }

    // 读取数据
    // key:想获知的数据 defValue:缺省值
    public String get(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    // 读取数据
    // key:想获知的数据 defValue:缺省值
    public Boolean get(String key, Boolean defValue) {
        // The Boolean default is unboxed, so passing null as defValue throws a
        // NullPointerException.
        return sharedPreferences.getBoolean(key, defValue);
    }

    // 读取数据
    // key:想获知的数据 defValue:缺省值
    public Integer get(String key, Integer defValue) {
        // Like the Boolean overload, a null Integer default throws a NullPointerException when it
        // is unboxed.
        return sharedPreferences.getInt(key, defValue);
    }

    public boolean getMobileDownloadOrPlay() {
        // The literal false boxes to Boolean and so picks the Boolean overload. It returns false
        // when "mobile_download" has never been stored.
        return get(KEY_WIFI_DOWNLOAD_BOOLEAN, false);
    }
}
