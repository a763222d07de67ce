/*
 * Stores the logged-in Login object in the "login" preferences file and the course server host in
 * the "config" file. The login is Java-serialized, Base64-encoded and saved as one string, and
 * reading reverses those steps. The host methods keep the static HttpUrls.HTTPCOURSE in step with
 * the stored value.
 */
package com.callerix.cloudclassroom_gaojian.util;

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
	
	public SPUtil(Activity ctx){
		this.ctx = ctx;
	}
	
	/**
	 * Login must be Serializable; otherwise writeObject throws NotSerializableException, which is
	 * caught here, and nothing is stored.
	 */
	public void saveLogin(Login mLogin) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(mLogin);
			SharedPreferences sharedPreferences = ctx.getSharedPreferences("login",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			ctx.getSharedPreferences("login", ctx.MODE_PRIVATE);
			String str = new String(Base64.encode(
					byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			editor.putString("login", str);
			// commit() writes synchronously, so a getLogin() call right after this sees the new
			// value.
			editor.commit();
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing is stored or when decoding or deserialization fails, so callers
	 * must treat null as no saved login.
	 */
	public Login getLogin() {
		Login mLogin = null;
		String str = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE).getString("login", "");
		if(!TextUtils.isEmpty(str)){
			try {
				byte[] byteArray = Base64.decode(str.getBytes(), Base64.DEFAULT);
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						byteArray);
				ObjectInputStream objectInputStream = new ObjectInputStream(
						byteArrayInputStream);
				mLogin = (Login) objectInputStream
						.readObject();
				objectInputStream.close();
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
		}
		return mLogin;
	}
	
	public void clearSP(){
		SharedPreferences splogin = ctx.getSharedPreferences("login",Context.MODE_PRIVATE);
		// Clears every key in the "login" file, not only the "login" entry.
		splogin.edit().clear().commit();
	}
	
	public static void saveCourseHost(Context context,String host){
		// The static field changes before the write, so later requests use the new host even if
		// the commit fails.
		HttpUrls.HTTPCOURSE = host;
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("course_host", host);
		editor.commit();
	}
	
	public static String getCourseHost(Context context){
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// With no stored host the current static value is the default, so the field keeps its
		// value; a stored host overwrites it.
		HttpUrls.HTTPCOURSE = sp.getString("course_host", HttpUrls.HTTPCOURSE);
		return HttpUrls.HTTPCOURSE;
	}
}
