/*
 * Builds the download prompt used on mobile data, in two variants with the same title, message and
 * buttons. In both variants both buttons set the MyApplication mark to 1, and the positive button
 * starts downloads that are waiting. They differ in when in-flight downloads are cancelled:
 * PopDownDialog cancels them only if the user declines, while PopVideoDialog cancels them before
 * the dialog appears.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

/**
 * 类名称：CustomDialogUtil   </br>
 * 类描述：自定义DialogUtil </br>
 */
public class CustomDialogUtil {
	
	
	/** 
	 *  弹出下载提示对话框
	 * @param context
	 * @param dbHelper
	 * @param downloadManager
	 */
	public static void PopDownDialog(Context context, final MyDbHelper dbHelper, final DownloadCourseManager downloadManager){
		
		CustomDialog.Builder builder =new CustomDialog.Builder(context);
		builder.setTitle(R.string.Customdialog_title);
		builder.setMessage(R.string.Customdialog_down);
		builder.setPositiveButton(R.string.Customdialog_rightDown,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 判断有无初始化下载，有则开始下载
					if (dbHelper.isWaitDownload()){
						downloadManager.onNewDownLoad();
						}
					// NetworkStateService ignores further mobile broadcasts while the mark is 1,
					// so the prompt is not shown again.
					MyApplication.setMark(1);
					dialog.dismiss();
				}
			});
		builder.setNegativeButton(R.string.Customdialog_left,
			new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						MyApplication.setMark(1);
						// Declining cancels each in-flight request found in the shared handler map
						// and stores status 4 for every listed course, whether or not it had a
						// handler.
						List<Download_Course> dcs = dbHelper.getINTODownloadCourse();
						for(int i=0;i<dcs.size();i++){
							String key = dcs.get(i).getCourse_sco_id();
							HttpHandler<File> handler = DownloadCourseManager.downloadHandlers.get(key);
							if(handler != null){
								handler.cancel();
							}
							dbHelper.updateDownloadCourseStatus(key, 4);
						}
						dialog.dismiss();
					}
			});
		CustomDialog customDialog = builder.create();
		// TYPE_SYSTEM_ALERT lets the dialog appear from a non-activity context such as the
		// connectivity receiver; Android requires the system-alert-window permission for this
		// window type.
		customDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		customDialog.show();
	}
	
	/**
	 * 点播界面，3g播放视频时，弹出的下载提示
	 * @param context
	 * @param dbHelper
	 * @param downloadManager
	 */
	public static void PopVideoDialog(Context context, final MyDbHelper dbHelper, final DownloadCourseManager downloadManager){
		// Downloads are cancelled and set to status 4 before the user answers, so here the
		// negative button only has to set the mark.
		List<Download_Course> dcs = dbHelper.getINTODownloadCourse();
		for(int i=0;i<dcs.size();i++){
			String key = dcs.get(i).getCourse_sco_id();
			HttpHandler<File> handler = DownloadCourseManager.downloadHandlers.get(key);
			if(handler != null){
				handler.cancel();
			}
			dbHelper.updateDownloadCourseStatus(key, 4);
		}
		
		CustomDialog.Builder builder =new CustomDialog.Builder(context);
		builder.setTitle(R.string.Customdialog_title);
		builder.setMessage(R.string.Customdialog_down);
		builder.setPositiveButton(R.string.Customdialog_rightDown,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 判断有无初始化下载，有则开始下载
					if (dbHelper.isWaitDownload()){
						downloadManager.onNewDownLoad();
					}
					MyApplication.setMark(1);	
					dialog.dismiss();
				}
			});
		builder.setNegativeButton(R.string.Customdialog_left,
			new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						MyApplication.setMark(1);	
						dialog.dismiss();
					}
			});
		CustomDialog customDialog = builder.create();
		customDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		customDialog.show();
	}
	
}
