/*
 * Persists a Login object and a course host address in SharedPreferences. saveLogin
 * Java-serializes the Login, Base64-encodes the bytes and stores the text under key "login" in the
 * "login" file. getLogin reverses those steps, and clearSP empties that file. The course host
 * lives under "course_host" in the separate "config" file. Both static host methods also write the
 * value into HttpUrls.HTTPCOURSE, so that field holds a saved host only after one of them has run.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.bean.Login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SPUtil {

	private Activity ctx;

	/**
	 * Every instance method reads preferences through this Activity, so it must not be null.
	 */
	public SPUtil(Activity ctx) {

		this.ctx = ctx;
	}

	/**
	 * 保存用户登录信息到SP
	 * 
	 * @param login
	 */
	public void saveLogin(Login login) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(login);
			SharedPreferences.Editor editor = ctx.getSharedPreferences("login", Context.MODE_PRIVATE)
					.edit();
			// Base64.DEFAULT may insert line breaks, and getLogin decodes with the same flag,
			// which accepts them.
			String objStrBase64 = new String(
					Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
			editor.putString("login", objStrBase64);
			editor.commit();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从SP中还原用户登录的信息
	 * 
	 * @return
	 */
	public Login getLogin() {
		SharedPreferences spf = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		String login = spf.getString("login", "");
		// A missing key yields the empty default, so nothing saved means null rather than an
		// exception.
		if (TextUtils.isEmpty(login)) {
			return null;
		}
		ByteArrayInputStream bais;
		try {
			byte[] base64 = Base64.decode(login.getBytes(), Base64.DEFAULT);
			bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis = new ObjectInputStream(bais);
			Login l = (Login) bis.readObject();

			bis.close();
			return l;
		} catch (IOException | ClassNotFoundException e) {
		}
		return null;

	}

	/**
	 * 清除sp
	 */
	public void clearSP() {
		// Removes every key in the "login" file, while the "config" file with the course host
		// stays as it is.
		ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear()
				.commit();
	}
	
	/**
	 * 保存课程主机地址
	 * 
	 * @param context
	 * @param host
	 */
	public static void saveCourseHost(Context context, String host) {
		HttpUrls.HTTPCOURSE = host;
		SharedPreferences spf = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("course_host", host);
		editor.commit();
	}
	
	/**
	 * 获取课程主机地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getCourseHost(Context context) {
		SharedPreferences spf = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// When nothing is saved, the current field value is used as the default, so the field
		// stays the same and is returned.
		HttpUrls.HTTPCOURSE = spf.getString("course_host", HttpUrls.HTTPCOURSE);
		return HttpUrls.HTTPCOURSE;

	}
}
