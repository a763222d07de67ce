/*
 * Reports the size and free space of the primary external storage and of a second external volume,
 * formatting the byte counts with FileUtil.getFormatSize. Both figures come from StatFs block
 * counts multiplied by the block size.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 存储空间：手机存储（外部存储主卷）与第二张SD卡
 */
public class SdCardUtils {

	public static boolean isFirstSdcardMounted() {
		return CommonUtil.hasSDCard();
	}

	public static String getTotalMemorySize() {
		return FileUtil.getFormatSize(total(Environment.getExternalStorageDirectory()));
	}

	public static String getAvailableMemorySize() {
		return FileUtil.getFormatSize(available(Environment.getExternalStorageDirectory()));
	}

	public static boolean isSecondSDcardMounted(Context context) {
		File second = secondCard(context);
		return second != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(second));
	}

	public static String getTotalSecondMemorySize(Context context) {
		return FileUtil.getFormatSize(total(secondCard(context)));
	}

	public static String getAvailableSecondMemorySize(Context context) {
		return FileUtil.getFormatSize(available(secondCard(context)));
	}

	/**
	 * The second entry of getExternalFilesDirs is taken as the second card. With only one volume
	 * this returns null, so check isSecondSDcardMounted before asking for that card's sizes.
	 */
	private static File secondCard(Context context) {
		File[] dirs = context.getExternalFilesDirs(null);
		return dirs.length > 1 ? dirs[1] : null;
	}

	private static long total(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// Long arithmetic matters here: 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is
		// past int range.
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	private static long available(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
