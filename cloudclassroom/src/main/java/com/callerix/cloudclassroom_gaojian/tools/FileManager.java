/*
 * Returns the image directory, adding a trailing slash only when CommonUtil reports an SD card.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import com.callerix.cloudclassroom_gaojian.MyApplication;

public class FileManager {
	public static String getSaveFilePath(){
		if (CommonUtil.hasSDCard()) {
			return MyApplication.getImgDir() + "/";// 保存到sd卡
		} else
			return MyApplication.getImgDir();
	}
}
