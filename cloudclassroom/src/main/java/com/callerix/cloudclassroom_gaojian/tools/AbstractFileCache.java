/*
 * Base for a file cache whose subclasses supply the directory and a path for each name; clear
 * deletes the whole directory.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;

import java.io.File;

/* 实现文件缓存功能 */
public abstract class AbstractFileCache {
	private String dirString;

	public abstract String getCacheDir();
	public abstract String getSavePath(String filename);
	public abstract String getSavePath1(String filename);

	public AbstractFileCache(Context context) {
		// getCacheDir runs here, before subclass fields are initialised, so implementations must
		// not depend on them.
		dirString = getCacheDir();
		FileHelper.createDirectory(dirString);
	}

	public File getFile(String cache_dir) {
		return new File(getSavePath(cache_dir));
	}
	public File getFile1(String cache_dir){
		return new File(getSavePath1(cache_dir));
	}

	public void clear() {
		FileHelper.deleteDirectory(dirString);
	}
}
