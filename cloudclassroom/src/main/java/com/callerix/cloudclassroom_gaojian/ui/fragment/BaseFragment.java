/*
 * Base fragment that gathers shared helpers into public fields for subclasses in onAttach:
 * network, database, bitmap, preferences, parsing, a loading dialog and the download manager. It
 * also restores the decrypted user identity and, when online, starts any downloads the database
 * marks as waiting. On every onStart it asks the server for the user's status. A status of "0"
 * shows the server message, deletes the stored user info and logs out to LoginActivity; any other
 * result runs an optional callback. All fields are null until onAttach has run.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.UserStatus;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseService;
import com.callerix.cloudclassroom_gaojian.receiver.NetworkStateService;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.tools.Encrypt;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.Parse;
import com.callerix.cloudclassroom_gaojian.tools.SPUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.LoginActivity;
import com.callerix.cloudclassroom_gaojian.ui.SetActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

public class BaseFragment extends Fragment{

	/**
	 * The identity fields are filled by getdata from the decrypted user info and stay null when
	 * none is stored.
	 */
	public String system_uuid;
	/**
	 * First read from the "user_id" preference, defaulting to "no", then overwritten by getdata
	 * when the stored info decrypts.
	 */
	public String user_id;
	public String uuid;
	public String status;
	public String realname;
	public String avatar;
	public String is_class_teacher;

	public FragmentManager mFragmentManager;

	/**
	 * Set only when MyDbHelper.getInstance returns non-null.
	 */
	public DbUtils dbUtil;

	public Context context;
	public Context appContext;
	/**
	 * context and ctx both refer to the host activity; appContext is its application context.
	 */
	public Activity ctx;
	public MyApplication app;

	public int mWidth;
	public int mHeight;

	public LayoutInflater mInflater;
	public Parse parse;
	public SPUtil spUtil;

	public SharedPreferences sp;
	public Dialog dialog_loading;
	
	public DownloadCourseManager downloadManager;
	
	public NetWorkUtil netWorkUtil;
	public MyDbHelper dbHelper;
	
	public BitmapUtils bitmapUtils;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.context = activity;
		this.ctx = activity;
		appContext = activity.getApplicationContext();

		app = (MyApplication) activity.getApplication();

		mWidth = MyApplication.getWidth();
		mHeight = MyApplication.getHeight();

		mInflater = activity.getLayoutInflater();

		netWorkUtil=NetWorkUtil.getInstance(context);
		dbHelper= MyDbHelper.getInstance(context);
		if (dbHelper!=null)
			dbUtil = dbHelper.getDbUtils();
		
		bitmapUtils=BitmapHelp.getBitmapUtils(context);

		// The preference is read before getdata, so a successfully decrypted user_id replaces the
		// stored one.
		sp = ctx.getSharedPreferences("config",Context.MODE_PRIVATE);
		user_id = sp.getString("user_id", "no");

		parse = new Parse(ctx);
		spUtil = new SPUtil(ctx);

		getdata();

		// Back can cancel the loading dialog, but a touch outside cannot. Both of its listeners
		// are empty.
		dialog_loading = new Dialog(context,R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		dialog_loading.setCancelable(true);
		dialog_loading.setCanceledOnTouchOutside(false);
		if (dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
		dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});


		// Waiting downloads resume only when the network is available at attach time.
		downloadManager=DownloadCourseService.getDownloadManager(ctx);
		
		if(netWorkUtil.isNetworkAvailable()){
			if (dbHelper.isWaitDownload()) {
				downloadManager.onNewDownLoad();
			}
		}
	}
	
	/**
	 * Checks the login status each time the fragment starts, with no follow-up callback.
	 */
	@Override
	public void onStart() {
		super.onStart();

		isLoginStatus(null);
	}

	/**
	 * When offline, does nothing and never calls run. Online, run is called after a failure, a
	 * non-JSON reply, or any status other than "0". On "0" the user is logged out instead. The
	 * course share host is saved before the status is checked.
	 */
	public void isLoginStatus(final Runnable run){
		if (netWorkUtil.isNetworkAvailable()) {

			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("version", "1");


			netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.host.example/tm/device/user_status.do", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {

							String jString = arg0.result;
							if (FileUtil.isJson(jString)) {

								UserStatus status = new Gson().fromJson(jString,
										UserStatus.class);
								String stats = status.getStatus();
								status.getClientid();
								String message = status.getMessage();

								SPUtil.saveCourseHost(ctx, status.getCourse_share());

								if (stats.equals("0")) {
									UIs.showToast(ctx, message, Toast.LENGTH_LONG);
									Encrypt.deleteUserInfo(ctx);
									loginout();
								}
								else {
									if (run!=null)
										run.run();

								}
							}else{
								if (run!=null)
									run.run();
							}

						}

						@Override
						public void onFailure(HttpException e, String s) {
							if (run!=null)
								run.run();
						}
					});
		}

	}

	/**
	 * Clears the prefs but keeps username and password, and cancels active downloads before
	 * marking them paused. It then stops NetworkStateService, opens LoginActivity with CLEAR_TOP
	 * and finishes the host activity.
	 */
	protected void loginout() {
		dismissDialog();

		// Both values are read before the prefs are wiped so they can be written back afterwards.
		String username = sp.getString("username", "no");
		String password = sp.getString("password", "no");

		File dir = new File("/data/data/" + context.getPackageName()
				+ "/shared_prefs");		//		清除保存的数据
		SetActivity.deleteFilesByDirectory(dir);
		SharedPreferences.Editor sp_Editor = sp.edit();
		sp_Editor.clear();
		sp_Editor.putString("username", username);
		sp_Editor.putString("password", password);
		sp_Editor.commit();
		// Running downloads are looked up by course_sco_id in the shared handler map and cancelled
		// before the database marks them paused.
		if(dbHelper.isDownLoading()){
			List<Download_Course> list=dbHelper.getINTODownloadCourse();
			for(int i=0;i<list.size();i++){
				String course_sco_id =list.get(i).getCourse_sco_id();
				HttpHandler<File> handler= DownloadCourseManager.downloadHandlers.get(course_sco_id);
				if(handler!=null){
					handler.cancel();
				}
			}
			dbHelper.PauseDownload();

		}
		Intent i = new Intent(ctx,NetworkStateService.class);
		ctx.stopService(i);

		Intent ii = new Intent(ctx, LoginActivity.class);
		ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(ii);
		ctx.finish();

	}


	/**
	 * Both helpers guard against a null dialog and against showing or dismissing it twice.
	 */
	public void showDialog(){
		if (dialog_loading != null && !dialog_loading.isShowing()) {
			dialog_loading.show();
		}
	}

	public void dismissDialog() {
		if (dialog_loading != null && dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
	}

	/**
	 * If decryption throws, the method returns and leaves the fields unchanged. The info holds
	 * colon-separated fields, and the avatar spans two of them, which are joined back with ":".
	 * For "a:b:c:d:e:f:g:h", avatar becomes "f:g" and is_class_teacher becomes "h".
	 */
	private void getdata() {
		String info = Encrypt.getUserInfo(context);
		if(!TextUtils.isEmpty(info)) {
			try {
				info =Encrypt.decrypt("CloudStudy", info);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String[] split = info.split(":");

			system_uuid = split[0];
			user_id = split[1];
			uuid = split[2];
			status = split[3];
			realname = split[4];
			avatar = split[5] + ":" + split[6];
			is_class_teacher = split[7];
		}
	}

	/**
	 * Returns null when decryption throws.
	 */
	public String decode(String str){
		String decryStr = null;
		try {
			decryStr = Encrypt.decrypt("CloudStudy",str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryStr;
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
	}

	/**
	 * Finds this app's process among the running processes. It returns true only when that
	 * process's importance is IMPORTANCE_BACKGROUND, and false for any other importance or when
	 * the process is not listed.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					return true;
				}else{
					Log.i("前台", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}
}
