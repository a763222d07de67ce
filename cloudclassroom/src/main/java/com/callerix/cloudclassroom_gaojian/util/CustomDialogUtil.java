/*
 * Shows a confirm dialog about pending course downloads and ties its two buttons to the download
 * database and the download manager. The positive button starts queued work through
 * DownloadCourseManager when MyDbHelper reports something waiting. The negative button cancels
 * each in-progress HTTP transfer held in the shared static DownloadCourseManager.downloadHandlers
 * map and rewrites that course's status in the database. Both buttons set the MyApplication mark
 * to 1 before dismissing, so either choice leaves the same mark.
 */
package com.callerix.cloudclassroom_gaojian.util;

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

public class CustomDialogUtil {

	public static void PopDownDialog(Context context, final MyDbHelper dbHelper,final DownloadCourseManager downloadManager) {

		CustomDialog.Builder builder = new CustomDialog.Builder(context);

		builder.setTitle(R.string.Customdialog_title);
		builder.setMessage(R.string.Customdialog_down);
		builder.setPositiveButton(R.string.Customdialog_rightDown, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A new download starts only when the database reports a waiting entry, so
				// pressing this button with nothing queued just sets the mark and closes the
				// dialog.
				boolean waitDownload = dbHelper.isWaitDownload();
				if (waitDownload) {
					downloadManager.onNewDownLoad();
				}
				MyApplication.setMark(1);
				dialog.dismiss();
			}

		});
		builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Every course returned here is cancelled and marked; an empty list skips the loop
				// and only the mark and dismiss run.
				List<Download_Course> List = dbHelper.getINTODownloadCourse();
				for (int i = 0; i < List.size(); i++) {
					String course_sco_id = List.get(i).getCourse_sco_id();
					// Handlers are keyed by course_sco_id; a course with no stored handler skips
					// the cancel but still has its status set to 4 below.
					HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(course_sco_id);
					if (httpHandler != null) {
						httpHandler.cancel();
					}
					dbHelper.updateDownloadCourseStatus(course_sco_id, 4);
				}
				MyApplication.setMark(1);
				dialog.dismiss();
			}

		});

		CustomDialog alert = builder.create();
		// TYPE_SYSTEM_ALERT lets the dialog show without an activity window beneath it; on Android
		// this window type needs the SYSTEM_ALERT_WINDOW permission, or show() fails with a window
		// manager error.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}

	/**
	 * Builds the same title, message, buttons and handlers as PopDownDialog.
	 */
	public static void PopVideoDialog(Context context, final MyDbHelper dbHelper, final DownloadCourseManager downloadManager) {

		CustomDialog.Builder builder = new CustomDialog.Builder(context);

		builder.setTitle(R.string.Customdialog_title);
		builder.setMessage(R.string.Customdialog_down);
		builder.setPositiveButton(R.string.Customdialog_rightDown, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				boolean waitDownload = dbHelper.isWaitDownload();
				if (waitDownload) {
					downloadManager.onNewDownLoad();
				}
				MyApplication.setMark(1);
				dialog.dismiss();
			}

		});
		builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				List<Download_Course> List = dbHelper.getINTODownloadCourse();
				for (int i = 0; i < List.size(); i++) {
					String course_sco_id = List.get(i).getCourse_sco_id();
					HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(course_sco_id);
					if (httpHandler != null) {
						httpHandler.cancel();
					}
					dbHelper.updateDownloadCourseStatus(course_sco_id, 4);
				}
				MyApplication.setMark(1);
				dialog.dismiss();
			}

		});

		CustomDialog alert = builder.create();
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}
}
