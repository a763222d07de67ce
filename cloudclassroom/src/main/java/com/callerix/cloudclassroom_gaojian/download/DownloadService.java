/*
 * Creates one shared DownloadManager on the first call and starts this service at that moment;
 * every later call returns the same object.
 */
package com.callerix.cloudclassroom_gaojian.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 资料下载服务：保持应用在后台下载，并提供唯一的DownloadManager
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	public static DownloadManager getDownloadManager(Context context) {
		Context app = context.getApplicationContext();
		if (downloadManager == null) {
			downloadManager = new DownloadManager(app);
			app.startService(new Intent(app, DownloadService.class));
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound; it runs only through startService.
		return null;
	}
}
