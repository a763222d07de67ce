/*
 * Checks the external storage state; only MEDIA_MOUNTED counts, so a card mounted read-only
 * returns false.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.os.Environment;

public class CommonUtil {

	/** 是否有SD卡 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
