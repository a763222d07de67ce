/*
 * Stores one encrypted user-info string under the key "info" in private preferences named
 * user_info; save encrypts, get returns the ciphertext, and decrypt must be called separately with
 * the key.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息（system_uuid:id:uuid:status:realname:avatar:is_class_teacher）加密保存
 */
public class Encrypt {

	private static final String PREFS = "user_info";

	public static void saveUserInfo(Context context, String info) throws Exception {
		// commit() writes synchronously, so the value is on disk when this method returns.
		prefs(context).edit().putString("info", DesUtil.encrypt(DesUtil.KEY, info)).commit();
	}

	/** 保存的密文，没有时为空串 */
	public static String getUserInfo(Context context) {
		return prefs(context).getString("info", "");
	}

	public static String decrypt(String key, String info) throws Exception {
		return DesUtil.decrypt(key, info);
	}

	public static void deleteUserInfo(Context context) {
		prefs(context).edit().remove("info").commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
