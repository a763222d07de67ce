/*
 * Stores each URL's file in FileManager's save directory. The file name is the URL's hashCode in
 * decimal, so a hash of -42 gives the name "-42".
 */
package com.callerix.cloudclassroom_gaojian.photo.util;

import android.content.Context;

public class FileCache extends AbstractFileCache {

	public FileCache(Context context) {
		super(context);
	}

	@Override
	public String getSavePath(String url) {
		// URLs with equal hash codes map to the same file; getSavePath1 builds the identical path.
		String filename = String.valueOf(url.hashCode());
		return getCacheDir() + filename;
	}

	@Override
	public String getSavePath1(String url) {
		String filename = String.valueOf(url.hashCode());
		return getCacheDir() + filename;
	}

	@Override
	public String getCacheDir() {
		return FileManager.getSaveFilePath();
	}
}
