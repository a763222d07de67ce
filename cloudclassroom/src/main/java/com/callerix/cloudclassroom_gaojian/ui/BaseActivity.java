/*
 * Base for the app's screens. onCreate wires the shared helpers (network singleton, database
 * helper, download manager, bitmap loader), reads the signed-in user from encrypted storage and
 * builds a reusable loading dialog. Each onStart re-reads the user and resumes queued downloads
 * when isMPNetwork returns 1. While the app is in front and none of four course, video or download
 * screens is on top, it also runs a silent version check and uploads pending study records. It
 * then asks the server for login status and logs out on status "0". Updates are installed only
 * when the downloaded APK's signatures match this app.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.UserStatus;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseService;
import com.callerix.cloudclassroom_gaojian.receiver.ConnectionChangeReceiver;
import com.callerix.cloudclassroom_gaojian.receiver.NetworkStateService;
import com.callerix.cloudclassroom_gaojian.tools.AppManager;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.tools.DesUtil;
import com.callerix.cloudclassroom_gaojian.tools.Encrypt;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.Parse;
import com.callerix.cloudclassroom_gaojian.tools.SPUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BaseActivity extends android.support.v4.app.FragmentActivity {
	public LayoutInflater mInflater;
	/**
	 * context and ctx both point to this activity, kept as two typed handles for helpers and
	 * dialogs.
	 */
	public Context context;
	public Activity ctx;
	public FragmentManager mFragmentManager;
	public SharedPreferences sp;
	public AppManager appManager;
	public SPUtil spUtil;
	private ConnectionChangeReceiver myReceiver;
	public Dialog dialog_loading;
	public NetWorkUtil netWorkUtil;
	public Parse parse;
	public MyDbHelper dbHelper;
	public Context appContext;
	public BitmapUtils bitmapUtils;
	public DesUtil des;
	public DbUtils dbUtil;
	public DownloadCourseManager downloadManager;
	public String is_class_teacher;
	public String avatar; // 头像
	public String user_id;// 用户ID
	public String system_uuid;// 系统UUID
	public String uuid;// 用户UUID
	public String status;// 用户激活状态
	/**
	 * Screen size, cached from MyApplication at creation.
	 */
	public int mHeight, mWidth;
	private static final String TextView = null;
	public String realname;
	public MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ctx = this;
		appContext = getApplicationContext();
		if (context == null || ctx == null || appContext == null) {
			 /**处资源被回收的异常处理**/
	        Intent i = getBaseContext().getPackageManager()
	        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
		}
		// Registers with AppManager; onDestroy hands the activity back through finishActivity.
		appManager = AppManager.getAppManager();
		appManager.addActivity(this);
		app = (MyApplication)getApplication();
		mWidth = app.getWidth();
		mHeight = app.getHeight();
		mInflater = getLayoutInflater();
		mFragmentManager = getSupportFragmentManager();
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// The default "no" marks a missing id; isUserActivated below overwrites it when a stored
		// user record decrypts.
		user_id = sp.getString("user_id", "no");
		// The singleton keeps whichever context first created it, so later activities reuse that
		// one.
		netWorkUtil = NetWorkUtil.getInstance(context);
		parse = new Parse(ctx);
		dbHelper = MyDbHelper.getInstance(context);
		// dbUtil stays null if no helper is returned.
		if(dbHelper != null){
			dbUtil = dbHelper.getDbUtils();
		}
		
		// 初始化课程下载管理
		downloadManager = DownloadCourseService.getDownloadManager(ctx);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		isUserActivated();
		spUtil = new SPUtil(ctx);
		// Built once per activity; back cancels it, touches outside do not.
		dialog_loading = new Dialog(this,R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		dialog_loading.setCancelable(true);
		dialog_loading.setCanceledOnTouchOutside(false);
		if(dialog_loading.isShowing()){
			dialog_loading.dismiss();
		}
		dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The user record is re-read on every start.
		isUserActivated();
		// Queued downloads resume only when isMPNetwork returns 1; see that method for which
		// network states give 1.
		if(netWorkUtil.isMPNetwork()==1){
			downloadManager = DownloadCourseService.getDownloadManager(ctx);
			if (dbHelper.isWaitDownload()) {
				downloadManager.onNewDownLoad();
			}
		}
		// The version check and record upload are skipped while any of these four screens is on
		// top, and while the app process is in the background.
		boolean cs = isForeground(this,
				"com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity");
		boolean cs2 = isForeground(this,
				"com.callerix.cloudclassroom_gaojian.ui.StudyCourseActivity");
		//视频播放
		boolean wp=isForeground(this,"com.callerix.cloudclassroom_gaojian.ui.WebVideoActivity");
		//下载管理
		boolean changeLyoin=isForeground(this,"com.callerix.cloudclassroom_gaojian.ui.DownloadManagerActivity");
		if (!isBackground(this) && !cs && !cs2&&!wp&&!changeLyoin) {
			if (netWorkUtil.isNetworkAvailable()) {
				//检查版本更新
				setVersion(0);
				// A sync task starts only when getScormSync reports pending rows.
				if (dbHelper.getScormSync().size() > 0) {
					new syncLearningRecordTask().execute(new String[] {});
				}
			}
		}
		// Runs on every start with no follow-up action.
		isLoginStatus(null);
	}

	public void isLoginStatus(final Runnable runnable) {
		// Does nothing offline, not even the runnable. Online, the runnable runs on request
		// failure, on a non-JSON reply, or on any status other than "0". Status "0" instead shows
		// the server message, deletes the stored user record and logs out.
		if (netWorkUtil.isNetworkAvailable()) {
			final RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("version", "1");

			netWorkUtil
			.getHttp()
			.send(HttpRequest.HttpMethod.POST,
					"http://www.elearn.example/tm/device/user_status.do",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0,String arg1) {
							if (runnable != null) {
								runnable.run();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String res = responseInfo.result;
							if(FileUtil.isJson(res)){
								UserStatus status = new Gson().fromJson(res, UserStatus.class);
								String statuss = status.getStatus();
								String clientid = status.getClientid();
								String message = status.getMessage();
								// The course host is saved from every JSON reply before the status
								// is looked at.
								SPUtil.saveCourseHost(ctx,status.getCourse_share());
								// 判断是否获取成功
								if (statuss.equals("0")) {
									UIs.showToast(ctx,message, 1);
									//删除用户登陆信息
									Encrypt.deleteUserInfo(ctx);
									loginout();
								}else{
									if (runnable != null) {
										runnable.run();
									}
								}
							}else{
								if (runnable != null) {
									runnable.run();
								}
							}
							
						}
					});

		}

	}

	/**
	 * 退出登陆
	 */
	protected void loginout() {
		dismissDialog();
		// Username and password are read before the preferences are wiped and are written back
		// afterwards, so they survive logout.
		String username = sp.getString("username", "no");
		String password = sp.getString("password", "no");

		// Files under the app's shared_prefs folder are deleted first; then the open config editor
		// is cleared and only the two saved values are committed.
		File sharedPrefFile = new File("/data/data/" + context.getPackageName()
				+ "/shared_prefs");
		SetActivity.deleteFilesByDirectory(sharedPrefFile);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.putString("username", username);
		editor.putString("password", password);	
		editor.commit();

		// Active download handlers, keyed by course_sco_id in
		// DownloadCourseManager.downloadHandlers, are cancelled before the database marks the
		// downloads paused.
		if (dbHelper.isDownLoading()) {

			// 取消下载列表中所有的Handler
			List<Download_Course> intoList = dbHelper.getINTODownloadCourse();
			for (int i = 0; i < intoList.size(); i++) {
				String courseId = intoList.get(i).getCourse_sco_id();
				HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
						.get(courseId);
				if (handler != null) {
					handler.cancel();
				}

			}
			dbHelper.PauseDownload();

		}
		// Stops the network watcher service, then returns to LoginActivity with CLEAR_TOP and
		// finishes this screen.
		stopService(new Intent(ctx, NetworkStateService.class));
		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Both dialog helpers check for null and for the current state, so repeated calls are
	 * harmless.
	 */
	public void showDialog() {
		if(dialog_loading != null){
			if(!dialog_loading.isShowing()){
				dialog_loading.show();
			}
		}
	}
	

	public void dismissDialog() {
		if(dialog_loading != null){
			if(dialog_loading.isShowing()){
				dialog_loading.dismiss();
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * 关闭Activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appManager.finishActivity(this);
	}

	private void isUserActivated() {
		// The stored record is decrypted and split on colons; fewer than seven fields, a decrypt
		// error or a null result leave all user fields as they were.
		String info = Encrypt.getUserInfo(context);
		if (!TextUtils.isEmpty(info)) {
			try {
				info = Encrypt.decrypt("CloudStudy", info);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (info == null) {
				return;
			}
			String[] str = info.split(":");
			if (str.length < 7) {
				return;
			}
			system_uuid = str[0];
			user_id = str[1];
			uuid = str[2];
			status = str[3];
			realname = str[4];
			// Parts 5 and 6 are rejoined with a colon: a:b:c:d:e:f:g gives avatar f:g; parts past
			// the seventh are dropped.
			avatar = str[5] + ":" + str[6];
			// Also copied into the static MyApplication.user_id.
			MyApplication.user_id = user_id;
		}
	}
	public String decode(String str) {
		// Returns null when decryption throws.
		String info=null;
		try {
			info =Encrypt.decrypt("CloudStudy", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	public static boolean isBackground(Context context) {
		// Looks up this package's process; the result is true only at IMPORTANCE_BACKGROUND, so
		// other levels or a missing entry count as foreground.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(context.getPackageName())) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						Log.i("后台", appProcess.processName);
						return true;
					} else {
						Log.i("前台", appProcess.processName);
						return false;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	private boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className))
			return false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task's top activity is compared with the full class name.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName()))
				return true;
		}

		return false;
	}


	/**版本更新**/
	public void setVersion(final int type) {
		// type 1 is the user-started check: it shows the loading dialog and reports errors and
		// up-to-date results. type 0 stays silent unless an update exists.
		if (type == 1) {
			// Rewrites the text of the shared loading dialog, which then stays changed for later
			// showDialog calls.
			TextView tv = (TextView) dialog_loading
					.findViewById(R.id.tv_content);
			tv.setText("检测中,请稍后....");
			dialog_loading.show();

		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", FileUtil.getVersion());
		params.addBodyParameter("device", "2");
		netWorkUtil
			.getHttp()
			.send(HttpRequest.HttpMethod.POST,
					"http://www.elearn.example/tm/device/version_check.do",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (type == 1) {
								dialog_loading.dismiss();
								UIs.callDialogMsgPositiveButton(ctx,
										R.string.dialog_connect_server_err,
										null);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String msg = responseInfo.result;
							if (type == 1) {
								dialog_loading.dismiss();
							}
							// A reply of "1:text" shows the part between the first and second
							// colon, e.g. 1:new:ui shows new. Exactly "1" shows the stock
							// is_update text, and anything else means up to date.
							if (msg.startsWith("1:")) {//有更新
								String showMsg = msg.split(":")[1];
								showDialog(showMsg, type);
							} else if(msg.equals("1")) {
								showDialog(ctx.getResources().getString(R.string.is_update), type);
							} else {
								if (type == 1) {
									UIs.showToast(ctx,
											R.string.version_is_lastest,
											Toast.LENGTH_SHORT);
								}
							}
						}

					});

	}

	void showDialog(final String msg, final int t) {
		// Posted to the UI thread and skipped if the activity is finishing; the dialog cannot be
		// dismissed with back, and Cancel only closes it.
		runOnUiThread(new Runnable() {// 更新UI线程必须这样写
					@Override
					public void run() {
						if (!isFinishing()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BaseActivity.this);
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setTitle("更新");
							builder.setMessage(msg);
							builder.setCancelable(false);
							builder.setPositiveButton("立即升级",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											downFile(t);
										}

									});
							builder.setNegativeButton("取消",
									(new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}));
							builder.create().show();
						}
					}
				});
	}

	void downFile(final int type) {
		// The progress dialog blocks the screen until the download finishes or fails.
		final ProgressDialog pBar = new ProgressDialog(ctx);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setProgress(0);
		pBar.setCancelable(false);
		pBar.setCanceledOnTouchOutside(false);
		pBar.show();
		// Saved as new.apk in the external cache folder, the same path update() later opens.
		netWorkUtil
			.getHttp()
			.download(HttpRequest.HttpMethod.GET,
					"http://www.elearn.example/tm/app/CloudClassRoom.apk",
					MyApplication.getContext().getExternalCacheDir()
							+ "/new.apk", null, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							pBar.cancel();
							File apk = new File(MyApplication.getContext().getExternalCacheDir() + "/new.apk");
							// The file is handed to the installer only when its signatures match
							// this app; otherwise it is deleted.
							if (isSignedAsThisApp(apk)) {
								update();
							} else {
								apk.delete();
								UIs.showToast(ctx, R.string.download_err,
										Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							pBar.cancel();
							UIs.showToast(ctx, R.string.download_err,
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);

							// Max is reset whenever the reported total changes, and both values
							// are cast to int.
							if (pBar.getMax() != total) {
								pBar.setMax((int) total);
							}
							pBar.setProgress((int) current);
						};

					});
	}

	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		// Fails unless the archive parses, carries signatures and has this app's package name.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// Comparing as sets makes signature order irrelevant but requires the same members on
			// both sides.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		// API 24 and up need a FileProvider content URI with read permission granted; older
		// versions take a file URI with the APK MIME type.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +".fileprovider",
					new File(MyApplication.getContext().getExternalCacheDir()+ "/new.apk"));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(uri, context.getContentResolver().getType(uri));
		}else {
			intent.setDataAndType(Uri.fromFile(new File(MyApplication.getContext().getExternalCacheDir()+ "/new.apk")),
						"application/vnd.android.package-archive");
		}
		
		ctx.startActivity(intent);
		// The process is killed right after the installer is launched.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Runs syncStudyRecord off the UI thread. Its reply is not kept; the task returns the
	 * studyRecord field, which stays null.
	 */
	private class syncLearningRecordTask extends
			AsyncTask<String, Integer, String> {
		String studyRecord = null;
		/**
		 * 此方法会在主线程上执行，在这里可进行一些ui更新之前的初始化操作
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * 该方法会运行在子线程上，计算工作写在这里
		 */
		@Override
		protected String doInBackground(String... params) {
			netWorkUtil.syncStudyRecord(dbHelper, uuid, user_id);
			return studyRecord;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}
	/**
	 * Same behaviour as dismissDialog.
	 */
	public void DisDialog() {
		if(dialog_loading != null){
			if(dialog_loading.isShowing()){
				dialog_loading.dismiss();
			}
		}
	}
}
