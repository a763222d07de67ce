/*
 * Tracks open activities in one static stack so the app can close them all at once; activities
 * register with addActivity and leave through finishActivity.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// Skips finish() on an activity that is already closing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束所有Activity并退出程序 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			// finishActivity removes the top entry, so each pass shrinks the stack.
			finishActivity(activityStack.peek());
		}
		// The calling activity is finished even if it never registered.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(context.getPackageName());
	}
}
