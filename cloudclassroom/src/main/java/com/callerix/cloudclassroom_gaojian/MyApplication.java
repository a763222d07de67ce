/*
 * Holds process-wide state in static fields and builds the app's folder tree on disk. onCreate
 * sets instance and context, registers the crash handler, and creates rootFile. rootFile goes on
 * external storage when it is both mounted and present, otherwise under the app's private files
 * directory. The path helpers chain down from rootFile: getUserDir appends the user_id stored in
 * the "config" preferences, and each deeper helper calls the one above it, creating any missing
 * folder on the way. All of them need onCreate to have run first, since rootFile, context and
 * metrics stay null until then.
 */
package com.callerix.cloudclassroom_gaojian;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.Title_Manifest;
import com.callerix.cloudclassroom_gaojian.receiver.ConnectionChangeReceiver;
import com.callerix.cloudclassroom_gaojian.tools.CrashHandler;
import com.callerix.cloudclassroom_gaojian.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

	/** 全局唯一Application 实例 */
	public static MyApplication instance;

	/** 根目录 */
	public static File rootFile;

	/**
	 * Set once in onCreate. getContext throws while it is still null, but getAppContext returns it
	 * unchecked.
	 */
	public static Context context;

	public static final String DIRNAME = "CloudClassRoom";

	public static int userCourseID;

	public static DisplayMetrics metrics;

	/**
	 * The path helpers never read this field; getUserDir reads user_id from the preferences each
	 * time it is called.
	 */
	public static String user_id;
	/**
	 * 另一下载列表的进度条集合
	 * */
	public static Map<String, RoundProgressBar> pbMaps_r = new HashMap<String, RoundProgressBar>();
	/**
	 * 另一下载列表的状态图标集合
	 * */
	public static Map<String, ImageView> ivMaps_r = new HashMap<String, ImageView>();
	/**
	 * 另一下载列表的下载请求handler集合
	 * */
	public static Map<String, HttpHandler<File>> downloadHandlers_r = new HashMap<String, HttpHandler<File>>();

	/**
	 * 课程列表的下载进度条集合
	 * */
	public static Map<String, RoundProgressBar> pbMaps = new HashMap<String, RoundProgressBar>();
	/**
	 * 课程列表的下载状态图标集合
	 * */
	public static Map<String, ImageView> ivMaps = new HashMap<String, ImageView>();
	/**
	 * 课程列表的下载请求handler集合，由该handler去停止下载
	 * */
	public static Map<String, HttpHandler<File>> downloadHandlers = new HashMap<String, HttpHandler<File>>();

	private List<Title_Manifest> group = new ArrayList<Title_Manifest>();
	private HashMap<String, List<Title_Manifest>> child = new HashMap<String, List<Title_Manifest>>();
	private static Handler handler;
	private static Handler studyhandler;
	public static Course mCourse;
	public static TabHost onlyTabHost;
	public static int mark = 0;

	/**
	 * One LayoutParams object is made per Application and handed out by getWindowParams, so every
	 * caller shares and changes the same instance.
	 */
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	public static String Course_name;// 课程名称
	public static boolean IsGPRS;

	public android.view.WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so classes held in secondary dex files can
		// load before any of the app's own startup code uses them.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化全局唯一实例
		instance = this;

		context = getApplicationContext();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 判断是否存在SD卡
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		// 判断SD卡是否存在
		boolean sdCardIsDir = Environment.getExternalStorageDirectory()
				.exists();
		// Both checks must pass: the storage state reports mounted, and the external directory
		// exists on disk.
		if (sdCardExist && sdCardIsDir) {
			// 获取根目录
			File sdRootFile = Environment.getExternalStorageDirectory();

			// 拼接软件名文件夹
			rootFile = new File(sdRootFile, DIRNAME);

			// 判断软件文件夹是否存在，不存在则创建
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}

		} else {
			// 获取根目录
			File sdRootFile = getInstance().getFilesDir();

			// 拼接软件名文件夹
			rootFile = new File(sdRootFile, DIRNAME);

			// 判断软件文件夹是否存在，不存在则创建
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
		}

		// getWidth and getHeight dereference metrics, so they only work after this line has run.
		metrics = getResources().getDisplayMetrics();

	}

	private void unregisterReceiver() {
		unregisterReceiver(myReceiver);
	}

	private ConnectionChangeReceiver myReceiver;

	/** 对外提供获取全局Context */
	public static Context getContext() {

		// Fails loudly instead of returning null, so a call made before onCreate shows up at once.
		if (context == null) {
			throw new RuntimeException("context is null");
		}
		return context;
	}

	/** 对外提供获取Application 全局唯一对象 */
	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/** 获取软件根目录下的Json文件夹 */
	public static String getJsonDir() {
		// This Json folder sits directly under rootFile and is shared by all users, unlike the
		// per-user folder that getUserJsonDir returns.
		File jsonFile = new File(rootFile, "Json");
		// 判断Json文件夹是否存在，不存在则创建
		if (!jsonFile.exists()) {
			jsonFile.mkdirs();
		}

		return jsonFile.getAbsolutePath();
	}

	/** 获取用户文件夹 */
	public static String getUserDir() {

		// If no user_id has been stored, the default "no" is used as the folder name. For example,
		// user_id "42" gives <rootFile>/42, and a missing id gives <rootFile>/no.
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String user_id = sp.getString("user_id", "no");
		File userFile = new File(rootFile, user_id);
		// 判断用户文件夹是否存在，不存在则创建
		if (!userFile.exists()) {
			userFile.mkdirs();
		}

		return userFile.getAbsolutePath();
	}

	/** 获取用户文件下的json文件 */
	public static String getUserJsonDir() {
		// For user_id "42" this returns <rootFile>/42/Json.
		File jsonFile = new File(getUserDir(), "Json");
		// 判断用户json文件夹是否存在，不存在则创建
		if (!jsonFile.exists()) {
			jsonFile.mkdirs();
		}

		return jsonFile.getAbsolutePath();
	}

	/** 获取用户的课程文件夹 */
	public static String getUserCourseDir() {
		File courseFile = new File(getUserDir(), "COURSE");
		// 判断课程文件夹是否存在，不存在则创建
		if (!courseFile.exists()) {
			courseFile.mkdirs();
		}

		return courseFile.getAbsolutePath();
	}

	/** 获取用户的某个课程文件夹 */
	public static String getCourseDir(String courseName) {

		// courseName becomes a single path segment under COURSE, for example
		// <rootFile>/42/COURSE/math.
		File courseNameFile = new File(getUserCourseDir(), courseName);
		// 判断某个课程文件夹是否存在，不存在则创建
		if (!courseNameFile.exists()) {
			courseNameFile.mkdirs();
		}

		return courseNameFile.getAbsolutePath();
	}

	/** 获取某个课程文件夹下具体路径 */
	public static String getCoursePathDir(String courseName, String pathName) {

		// For example, getCoursePathDir("math", "v1") creates and returns
		// <rootFile>/42/COURSE/math/v1.
		File pathFile = new File(getCourseDir(courseName), pathName);

		// 判断pathFile是否存在，不存在则创建
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}

		return pathFile.getAbsolutePath();
	}

	/** 获取某个课程文件夹下某个下载文件的文件名 */
	public static String getDataSavePath(String courseName, String pathName) {

		// Creates the containing folder but not the file, and returns the path of data.zip inside
		// it.
		return new File(getCoursePathDir(courseName, pathName), "data.zip")
				.getAbsolutePath();
	}

	/**
	 * 获取用户的课资料文件夹，全局通用
	 */
	public static String getResourceDir() {

		// The resource and img folders sit beside COURSE in the user folder, so they change along
		// with the stored user_id.
		File resourceFile = new File(MyApplication.getUserDir(), "resource");
		if (!resourceFile.exists()) {
			resourceFile.mkdirs();
		}

		return resourceFile.getAbsolutePath();
	}

	/**
	 * 获取用户的图片文件夹，全局通用
	 */
	public static String getImgDir() {

		File imgFile = new File(MyApplication.getUserDir(), "img");
		if (!imgFile.exists()) {
			imgFile.mkdirs();
		}

		return imgFile.getAbsolutePath();
	}

	public static Context getAppContext() {
		return context;
	}

	public static int getWidth() {
		return metrics.widthPixels;
	}

	public static int getHeight() {
		return metrics.heightPixels;
	}

	public List<Title_Manifest> getGroup() {
		return group;
	}

	public void setGroup(List<Title_Manifest> group) {
		this.group = group;
	}

	public HashMap<String, List<Title_Manifest>> getChild() {
		return child;
	}

	public void setChild(HashMap<String, List<Title_Manifest>> child) {
		this.child = child;
	}

	/**
	 * The setter below is an instance method but writes a static field. Whichever handler was set
	 * last serves the whole process.
	 */
	public static Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		MyApplication.handler = handler;
	}

	public String getVersion() {
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			// If the lookup throws for any reason, a fixed text is returned instead, so callers
			// never get null.
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "版本号未知";
		}
	}

	public static String getCourse_name() {
		return Course_name;
	}

	public static void setCourse_name(String course_name) {
		Course_name = course_name;
	}

	public static int getUserCourseID() {
		return userCourseID;
	}

	public static void setUserCourseID(int userCourseID) {
		MyApplication.userCourseID = userCourseID;
	}

	public static Course getmCourse() {
		return mCourse;
	}

	public static void setmCourse(Course mCourse) {
		MyApplication.mCourse = mCourse;
	}

	public static Handler getStudyhandler() {
		return studyhandler;
	}

	public static void setStudyhandler(Handler studyhandler) {
		MyApplication.studyhandler = studyhandler;
	}

	public static int getMark() {
		return mark;
	}

	public static void setMark(int mark) {
		MyApplication.mark = mark;
	}

	public static boolean isIsGPRS() {
		return IsGPRS;
	}

	public static void setIsGPRS(boolean isGPRS) {
		IsGPRS = isGPRS;
	}

}
