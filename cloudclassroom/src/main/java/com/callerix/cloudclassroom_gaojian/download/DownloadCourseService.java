/*
 * Hands out one shared DownloadCourseManager and starts this service the first time the manager is
 * built, so later calls reuse the same manager.
 */
package com.callerix.cloudclassroom_gaojian.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 课件下载服务：保持应用在后台下载，并提供唯一的DownloadCourseManager
 */
public class DownloadCourseService extends Service {

	private static DownloadCourseManager downloadManager;

	public static DownloadCourseManager getDownloadManager(Context context) {
		// The application context is used so the static manager never keeps an activity alive.
		Context app = context.getApplicationContext();
		if (downloadManager == null) {
			downloadManager = new DownloadCourseManager(app);
			app.startService(new Intent(app, DownloadCourseService.class));
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
