/*
 * Updates the app-wide network mark each time a connectivity broadcast arrives, based on the
 * active network's state and type.
 */
package com.callerix.cloudclassroom_gaojian.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callerix.cloudclassroom_gaojian.MyApplication;

/**
 * 网络变化：记录当前网络（mark 0 wifi，1 移动网络，2 断网）
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as offline.
		if (info == null || !info.isConnected()) {
			MyApplication.setMark(2);
		} else {
			// Any connected type other than Wi-Fi, such as mobile or Ethernet, is stored as 1.
			MyApplication.setMark(info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1);
		}
	}
}
