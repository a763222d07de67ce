/*
 * Encrypts and decrypts text with DES through the JCE, turning UTF-8 text into Base64 without line
 * breaks and back; the one-argument methods use the built-in key.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（DES/ECB/PKCS5Padding，Base64文本），密钥与服务器相同
 */
public class DesUtil {

	static final String KEY = "CloudStudy";

	public static String encrypt(String data) throws Exception {
		return encrypt(KEY, data);
	}

	public static String decrypt(String data) throws Exception {
		return decrypt(KEY, data);
	}

	static String encrypt(String key, String data) throws Exception {
		// Each call builds a fresh Cipher, so no cipher state is shared across threads.
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	static String decrypt(String key, String data) throws Exception {
		byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec uses only the first 8 bytes of the key and throws if fewer than 8 are given.
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}
