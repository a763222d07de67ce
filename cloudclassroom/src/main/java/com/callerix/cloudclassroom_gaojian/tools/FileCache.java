/*
 * A cache path is the cache directory followed by the decimal hashCode of the name; both path
 * methods compute the same path.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;

public class FileCache extends AbstractFileCache {
	public FileCache(Context context) {
		super(context);
	}

	@Override
	public String getSavePath(String filename) {
		String pathHash = String.valueOf(filename.hashCode());
		// hashCode can be negative, which gives names like "-1234"; names with equal hashes share
		// one file.
		return getCacheDir() + pathHash;
	}

	@Override
	public String getSavePath1(String filename) {
		String pathHash = String.valueOf(filename.hashCode());
		return getCacheDir() + pathHash;
	}

	@Override
	public String getCacheDir() {
		return FileManager.getSaveFilePath();
	}

}
