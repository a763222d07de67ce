/*
 * Returns the image save directory, adding a trailing slash only when CommonUtil reports an SD
 * card.
 */
package com.callerix.cloudclassroom_gaojian.photo.util;

import com.callerix.cloudclassroom_gaojian.MyApplication;

public class FileManager {

	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {

			return  MyApplication.getImgDir()
					+ "/";
		}else{
			return MyApplication
					.getImgDir();
		}
		
	}
}
