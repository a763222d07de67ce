/*
 * Maps URLs to files inside a cache directory that subclasses supply. The directory path is read
 * once when the object is built. The constructor creates that directory and clear() deletes it;
 * getFile and getFile1 only build File objects.
 */
package com.callerix.cloudclassroom_gaojian.photo.util;

import android.content.Context;

import java.io.File;

public abstract class AbstractFileCache {

	public abstract String getCacheDir();

	public abstract String getSavePath(String url);
	public abstract String getSavePath1(String url);
	/**
	 * This initializer runs before the constructor body and before any subclass fields are set.
	 * The subclass's getCacheDir() override therefore must not rely on its own fields.
	 */
	private String dirString = getCacheDir();

	public AbstractFileCache(Context context) {
		FileHelper.createDirectory(dirString);
	}

	public File getFile(String url) {
		File f = new File(getSavePath(url));
		return f;
	}

	public File getFile1(String url) {
		File f = new File(getSavePath1(url));
		return f;
	}

	public void clear() {
		FileHelper.deleteDirectory(dirString);
	}
	
	
}
