/*
 * Collects file helpers: reading a UTF-8 text file, checking JSON text, recursive delete and size,
 * human-readable sizes and path names, plus a few pass-throughs to MyApplication and DateUtil.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import com.callerix.cloudclassroom_gaojian.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class FileUtil {

	/** 读取文本文件；文件不存在时返回空串 */
	public static String ReadTxtFile(String path) {
		StringBuilder sb = new StringBuilder();
		File file = new File(path);
		// A directory and a missing path both return the empty string.
		if (!file.isFile()) {
			return "";
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, ends with a newline; on an IOException, the text
				// read so far is returned.
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** 判断字符串是否为json对象或数组 */
	public static boolean isJson(String text) {
		if (text == null || text.trim().isEmpty()) {
			return false;
		}
		try {
			Object value = new JSONTokener(text).nextValue();
			// Only an object or an array counts: "[1]" gives true, while "42" or a quoted string
			// gives false.
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean fileIsExists(String path) {
		return isExists(path);
	}

	/** 删除文件或整个文件夹 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are removed first because File.delete fails on a non-empty folder; listFiles
		// returns null for a plain file.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** 文件或文件夹的大小（字节） */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// A null from listFiles marks a plain file, whose length is used; an empty folder sums to
		// 0.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child);
		}
		return size;
	}

	/** 格式化大小，如 1536 得 1.5KB */
	public static String getFormatSize(long size) {
		// The pattern 0.## keeps at most two decimals, so 1,100,000 bytes becomes 1.05MB and
		// 2,097,152 bytes becomes 2MB.
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / 1024d / 1024) + "MB";
		}
		return df.format(size / 1024d / 1024 / 1024) + "GB";
	}

	/** 路径或网址的最后一段，如 /a/b/c.jpg 得 c.jpg */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// With no slash, the whole string is returned; a trailing slash gives the empty string.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 当前用户已下载文件的大小 */
	public static long getFileSize() {
		return getFolderSize(new File(MyApplication.getUserDir()));
	}

	/** 软件版本号 */
	public static String getVersion() {
		return MyApplication.getInstance().getVersion();
	}

	public static String getCurrentTime() {
		return DateUtil.getCurrentTime();
	}
}
