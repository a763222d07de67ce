/*
 * Watches connectivity while the service runs: onCreate registers a receiver for connectivity
 * changes and onDestroy removes it. Each broadcast sorts the network into Wi-Fi, mobile only or
 * none, and moves a shared mark in MyApplication (0 on Wi-Fi, 2 after losing all networks, 1 after
 * returning to mobile or after the prompt is answered). Downloads are paused through the database
 * helper and the shared handler map, then an app handler gets a message or the CustomDialogUtil
 * prompt is shown. Foreground checks on the top activity and the process importance decide between
 * message and dialog.
 */
package com.callerix.cloudclassroom_gaojian.receiver;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseService;
import com.callerix.cloudclassroom_gaojian.tools.CustomDialogUtil;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class NetworkStateService extends Service{
	
	/**
	 * Both fields are reassigned at the start of every onReceive; PauseDown reads dbHelper, so it
	 * can only run after a broadcast has set it.
	 */
	private MyDbHelper dbHelper;
	private DownloadCourseManager downloadManager;
	
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			downloadManager = DownloadCourseService.getDownloadManager(context);
			dbHelper = MyDbHelper.getInstance(context);
			// Wi-Fi wins whatever the mobile state is: the mark resets to 0 and downloads waiting
			// to start are launched.
			if(wifi.isConnected()){
				MyApplication.setIsGPRS(false);
				MyApplication.setMark(0);
				
				//如果有初始化的下载，则启动下载
				if(dbHelper.isWaitDownload()){
					downloadManager.onNewDownLoad();
				}		
			}else if(!wifi.isConnected() && gprs != null && gprs.isConnected()){
				//从断网状态恢复到gprs连接
				if(MyApplication.getMark() == 2){
					// Coming back from mark 2 only moves it to 1, with no pause and no prompt;
					// mark 1 matches neither test, so repeated mobile broadcasts do nothing.
					MyApplication.setMark(1);
				}else if(MyApplication.getMark() == 0){
					// Runs only from mark 0, that is, straight off Wi-Fi. If one of the course
					// screens is on top and the app is not in the background, the main handler
					// gets message 999. Otherwise the prompt is shown when something is
					// downloading or initialised. The mark stays 0 here until a dialog button sets
					// it to 1.
					PauseDown();
					//如果是在学习中，不弹dialog,主handler 发消息
					//isBackground = false 
					if (isStudyActivity(context) && !isBackground(context) ){
						if(MyApplication.getHandler() != null){
							MyApplication.getHandler().sendEmptyMessage(999);
						}
					}
					else{
						//如果有正在下载的 或 初始化下载的视频,弹出提示框
						//isBackground = false
						if(dbHelper.isDownLoadingAndInit() && !isBackground(context)){
							CustomDialogUtil.PopDownDialog(context, dbHelper, downloadManager);
						}
					}
				}
			}else{
				// Handled once per loss: the mark becomes 2, so later disconnect broadcasts skip
				// this block until Wi-Fi or mobile returns.
				if(MyApplication.getMark() == 0 || MyApplication.getMark() == 1){
					MyApplication.setMark(2);	
					PauseDown();
					if (isStudyActivity(context)){
						//通知网络断开，播放器切换播放本地视频
						if(MyApplication.getStudyhandler() != null){
							MyApplication.getStudyhandler().sendEmptyMessage(998);
						}
					}
					
				}
			}
		}
	};
	

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(mReceiver, mFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * @param context
	 * @param activityName
	 * @return 判断正在运行的activity是否就是activityName
	 */
	private boolean isForeground(Context context, String activityName){
		// Compares the class name of the top activity in the most recent task; a null context, an
		// empty name or an empty task list give false.
		if(context != null && !TextUtils.isEmpty(activityName)){
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if(tasks != null && tasks.size()>0){
				String runningAcivityName = tasks.get(0).topActivity.getClassName();
				return activityName.equals(runningAcivityName);
			}
		}
		return false;
	}
	
	private void PauseDown(){
		// Does nothing unless something is downloading; otherwise it cancels each in-flight
		// request stored under its course_sco_id in the shared static map, before
		// dbHelper.onPause().
		if(dbHelper.isDownLoading()){
			List<Download_Course> dcs = dbHelper.getINTODownloadCourse();
			for(int i=0;i<dcs.size();i++){
				String key = dcs.get(i).getCourse_sco_id();
				HttpHandler<File> handler = DownloadCourseManager.downloadHandlers.get(key);
				if(handler != null){
					handler.cancel();
				}
			}
			dbHelper.onPause();
		}
	}
	/**
	 * 判断是否再进行学习的activity中
	 * @param context
	 * @return
	 */
	private boolean isStudyActivity(Context context){
		boolean isCourseDetailOne = isForeground(context, "com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity");
		boolean isStudyCourse = isForeground(context, "com.callerix.cloudclassroom_gaojian.ui.StudyCourseActivity");
		boolean isDownloadCourse = isForeground(context, "com.callerix.cloudclassroom_gaojian.ui.DownloadManagerActivity");
	
		return isCourseDetailOne || isStudyCourse || isDownloadCourse;
	}
	
	/**
	 * @param context
	 * @return app是否在后台运行
	 */
	public boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);   
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // Only the first process named like the package decides, and only IMPORTANCE_BACKGROUND
        // counts as background; if no process matches, the result is false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
             if (appProcess.processName.equals(context.getPackageName())) {       
                  if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {                                         
                     return true;
                  }else{
                     return false;
                 }
            }
        }
        return false;
    }
}
