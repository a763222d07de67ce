/*
 * Holds static state shared across the app: an int starting at 10 and a list of Activity
 * references.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 10;

	// 外部声明一个activity对象list用于共公方法进行操作时获取
	public static List<Activity> activityList = new ArrayList<Activity>();
}
