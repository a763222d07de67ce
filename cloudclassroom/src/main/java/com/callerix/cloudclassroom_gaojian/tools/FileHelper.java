/*
 * Wraps folder creation and removal, and keeps a line list in the current user's directory by
 * appending one line per call and reading all lines back.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;

import com.callerix.cloudclassroom_gaojian.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件夹操作，以及用户目录下 uuidList.txt 的读写（每行一个uuid）
 */
public class FileHelper {

	public static void createDirectory(String path) {
		new File(path).mkdirs();
	}

	/** 删除文件或文件夹 */
	public static void deleteDirectory(String path) {
		FileUtil.delete(new File(path));
	}

	private File uuidFile() {
		// Resolved on each call, so it follows whichever user directory MyApplication reports at
		// that moment.
		return new File(MyApplication.getUserDir(), "uuidList.txt");
	}

	/** 追加一行 */
	public void SavedToText(Context context, String text) {
		try (FileOutputStream out = new FileOutputStream(uuidFile(), true)) {
			out.write((text + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读出所有行，没有文件时为null */
	public List<String> readFromFile(Context context) {
		if (!uuidFile().exists()) {
			return null;
		}
		String content = FileUtil.ReadTxtFile(uuidFile().getPath()).trim();
		// trim drops the final newline before the split, so a file holding a, newline, b, newline
		// yields [a, b]; the result is a mutable ArrayList.
		return content.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(content.split("\n")));
	}
}
