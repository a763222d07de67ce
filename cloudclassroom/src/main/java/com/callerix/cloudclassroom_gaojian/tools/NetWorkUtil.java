/*
 * Holds one shared HttpUtils client for blocking calls to the learning server and answers
 * connectivity questions through ConnectivityManager. Photo actions, crash reports and version
 * checks post form fields and hand back the reply body, while getFile backs the JSON downloads by
 * writing a 200 reply to disk. syncStudyRecord reads pending study rows from MyDbHelper and
 * fetches the server time to sign the request. It then sends the records encrypted through DesUtil
 * and writes the returned progress back into the database. sendSync blocks, so callers run these
 * methods off the UI thread, as BaseActivity's sync task does.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.bean.CourseData;
import com.callerix.cloudclassroom_gaojian.bean.CourseDataBean;
import com.callerix.cloudclassroom_gaojian.bean.CourseSco;
import com.callerix.cloudclassroom_gaojian.bean.Scorm_Sync;
import com.callerix.cloudclassroom_gaojian.bean.Scorm_data;
import com.callerix.cloudclassroom_gaojian.bean.StudySync;
import com.callerix.cloudclassroom_gaojian.bean.StudySyncBean;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 网络工具类
 */

public class NetWorkUtil {
	/**
	 * The Context from the first getInstance call; the connectivity checks use it to reach system
	 * services.
	 */
	Context context;

	/**
	 * Created lazily with no locking, so the first caller's context is the one kept and later
	 * contexts are ignored.
	 */
	private static NetWorkUtil instance = null;
	private static HttpUtils httpUtils = null;

	/**
	 * Also replaces the static client, so a client exists as soon as the singleton does.
	 */
	private NetWorkUtil(Context context) {
		this.context = context;
		httpUtils = new HttpUtils();
	}

	public static NetWorkUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NetWorkUtil(context);
		}
		return instance;
	}

	/**
	 * Creates a client if none exists, so every request path goes through here rather than reading
	 * the field.
	 */
	public HttpUtils getHttp() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	/**
	 *
	 * 点赞
	 *
	 * @param photo_id
	 *            图片id
	 * @param user_id
	 *            发布人的user_id
	 * @param relation_id
	 *            con或scorm的id
	 * @return
	 */
	public String clickFavour(String photo_id, String user_id,
			String relation_id) throws Exception {
		// relation_id and user_id are concatenated with "", so a null one is sent as the text
		// null; photo_id is passed as given.
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", "" + relation_id);
		params.addBodyParameter("user_id", "" + user_id);
		params.addBodyParameter("photo_id", photo_id);

		ResponseStream result = getHttp().sendSync(
				HttpRequest.HttpMethod.POST,
				"http://www.server.example/tm/device/photo!zan.do", params);
		// Any status other than 200 yields the string "0"; network errors propagate as the
		// declared Exception.
		if (result.getStatusCode() == 200) {
			return result.readString();
		}
		return "0";
	}

	/**
	 *
	 * 删除照片
	 *
	 * @param photo_id
	 *            图片id
	 * @param user_id
	 *            发布人的user_id
	 * @param relation_id
	 *            con或scorm的id
	 *
	 * @return
	 */
	public String deletePhoto(String photo_id, String user_id,
			String relation_id) throws Exception {

		// Same form and reply handling as clickFavour; only the endpoint differs.
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", "" + relation_id);
		params.addBodyParameter("user_id", "" + user_id);
		params.addBodyParameter("photo_id", photo_id);

		ResponseStream result = getHttp().sendSync(
				HttpRequest.HttpMethod.POST,
				"http://www.server.example/tm/device/photo!delete.do", params);
		if (result.getStatusCode() == 200) {
			return result.readString();
		}
		return "0";
	}

	/**
	 * 判断网络是否已连接
	 *
	 * @return
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts as available; whether it is actually connected is not checked.
		NetworkInfo info = conn.getActiveNetworkInfo();
		return (info != null);

	}

	/**
	 * 判断移动网络是否已接通
	 *
	 * @return
	 */
	public int isMPNetwork() {
		// Returns 0, 1 or 2. With both infos present it returns 0 if neither is connected, 1 if
		// Wi-Fi is connected or MyApplication.IsGPRS is set, and 2 otherwise. If either info is
		// missing it returns 0, unless Wi-Fi is connected, which gives 2. BaseActivity resumes
		// downloads only on 1.
		int status = 0;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo CNetinfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo WNetinfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (CNetinfo == null || WNetinfo == null) {
			if (WNetinfo == null || !WNetinfo.isConnected()) {

				return status;
			}
			if (!WNetinfo.isConnected()) {
				status = 1;
			} else {
				status = 2;
			}
		} else if (CNetinfo.isConnected() || WNetinfo.isConnected()) {
			if (WNetinfo.isConnected() || MyApplication.IsGPRS) {
				status = 1;
			} else {
				status = 2;
			}
		}
		return status;

	}

	/**
	 * 提交捕获到的异常
	 *
	 * @param ex
	 *            异常的描述信息
	 */
	public void putCatchException(String ex) {
		// Sent synchronously with the same device field as the version check; an HttpException is
		// only logged, so the report is dropped on failure.
		RequestParams params = new RequestParams();
		params.addBodyParameter("exception", ex);
		params.addBodyParameter("device", "2");
		try {
			getHttp().sendSync(HttpRequest.HttpMethod.POST,
					"http://www.server.example/tm/device/exception!push.do", params);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 软件更新
	 *
	 * @param version
	 *            版本版本号
	 * @return
	 */
	public String checkUpdateVersion(String version) {
		// Returns the raw reply body whatever the status code, or null when the request or the
		// read fails.
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", version);
		params.addBodyParameter("device", "2");
		try {
			ResponseStream result = getHttp().sendSync(
					HttpRequest.HttpMethod.POST,
					"http://www.server.example/tm/device/version_check.do", params);
			String content = result.readString();
			if (content != null) {
				return content;
			}
		} catch (HttpException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns 1 only after a 200 reply has been written to path; a non-200 status or any exception
	 * gives 0.
	 */
	public Integer getFile(String path, String url, RequestParams params) {
		try {
			ResponseStream stream = getHttp().sendSync(
					HttpRequest.HttpMethod.POST, url, params);

			if (stream.getStatusCode() == 200) {
				stream.readFile(path);
				return 1;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;

	}

	/**
	 * 下载交流群信息
	 * @param user_id
	 * @return
	 */
	public Integer downloadGroup(String user_id) {
		// The list is written as group.json in the user JSON folder.
		String path = MyApplication.getUserJsonDir() + "/group.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		return getFile(path, "http://www.server.example/tm/device/group!list.do", params);
	}

	/**
	 * 下载交流群或课程的用户信息
	 * @param id
	 * 			交流群或课程id
	 * @param type
	 * 			资源类型，用作文件名前缀
	 * @param isGroup
	 * 			是否群
	 * @return
	 */
	public Integer downloadGroupUser(String id, String type, boolean isGroup) {
		// type only names the output file, e.g. type "abc" writes abc_user.json; isGroup picks
		// both the id field and the endpoint.
		String path = MyApplication.getUserJsonDir() + "/" + type + "_user.json";
		if (!isGroup) {
			// 课程
			RequestParams params = new RequestParams();
			params.addBodyParameter("class_id", id);
			return getFile(path, "http://www.server.example/tm/device/clazz!user.do",
					params);

		} else {
			// 群
			RequestParams params = new RequestParams();
			params.addBodyParameter("group_id", id);
			return getFile(path, "http://www.server.example/tm/device/group!user.do",
					params);

		}
	}

	/**
	 * 同步学习记录到服务器
	 *
	 * @param dbHelper
	 * @param uuid
	 * @param user_id
	 * @return
	 */
	public String syncStudyRecord(final MyDbHelper dbHelper, String uuid,
			String user_id) {
		// 需要上传的课程
		List<Scorm_Sync> listId = dbHelper.getCourseID();

		String addtime;
		// Stays "0" unless the sync reply arrives; callers get it back on every early exit.
		String syncResult = "0";
		try {
			// The server's own time is fetched first because the digest below is built from it;
			// without a 200 reply nothing is uploaded.
			ResponseStream result = getHttp().sendSync(
					HttpRequest.HttpMethod.POST,
					"http://www.server.example/tm/device/datetime.do");

			if (result.getStatusCode() == 200) {
				addtime = result.readString();
			} else {

				return syncResult;
			}

			StudySync studySync = new StudySync();
			studySync.setDatatime(addtime);
			// The digest is the MD5 of the server time, the user UUID and a fixed suffix,
			// concatenated in that order.
			studySync.setDigest(MD5.toMd5(addtime + uuid + "CloudStudy"));
			studySync.setUser_id(user_id);
			List<CourseSco> list_Course = new ArrayList<CourseSco>();
			// Builds one CourseSco per course returned by getCourseID, each carrying the SCO rows
			// that getInfo returns for that course and user course.
			for (int i = 0; i < listId.size(); i++) {
				Scorm_Sync scorm_Sync;

				CourseSco courseSco = new CourseSco();

				// 课程
				int org_id = listId.get(i).getCourse_id();
				int user_course_id = listId.get(i).getUser_course_id();
				courseSco.setCourse_id(org_id);
				courseSco.setUser_course_id(user_course_id);
				// 当前课程的学习数据
				List<Scorm_Sync> list = dbHelper.getInfo(org_id, user_course_id);

				List<Scorm_data> listScorm = new ArrayList<Scorm_data>();
				for (int j = 0; j < list.size(); j++) {
					scorm_Sync = list.get(j);
					String sco_id = dbHelper
							.getScoID(scorm_Sync.getCourse_sco_id());
					// Strips the course id prefix from the SCO id, e.g. course 12 with SCO id 12_3
					// sends 3; replace removes every occurrence of that text.
					sco_id = sco_id.replace(org_id + "_", "");
					String last_learn_time = scorm_Sync.getLast_learn_time();
					// A missing or empty learn time is filled with the current time from DateUtil.
					if (last_learn_time == null || TextUtils.isEmpty(last_learn_time)) {
						last_learn_time = DateUtil.getCurrentTime();
					}
					int learn_times = scorm_Sync.getLearn_times();
					int lesson_location = scorm_Sync.getLesson_location();
					int session_time = scorm_Sync.getSession_time();
					Scorm_data scorm_data = new Scorm_data();
					scorm_data.setLast_learn_time(last_learn_time);

					scorm_data.setLearn_times(learn_times);
					scorm_data.setLesson_location(lesson_location);
					scorm_data.setSco_id(sco_id);
					scorm_data.setSession_time(session_time);
					listScorm.add(scorm_data);

				}
				courseSco.setScorm_data(listScorm);
				list_Course.add(courseSco);

			}
			studySync.setCourse(list_Course);
			// The payload is wrapped with status 1 and serialized with Gson before encryption.
			StudySyncBean studySyncbean = new StudySyncBean();
			studySyncbean.setStatus(1);
			studySyncbean.setStudy_sync(studySync);
			Gson gson = new Gson();
			String json = gson.toJson(studySyncbean);
			RequestParams params = new RequestParams();
			// If encryption throws, the error is only logged and the request still goes out
			// without a data field.
			try {
				params.addBodyParameter("data", DesUtil.encrypt(json));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			ResponseStream syncStream = getHttp().sendSync(
					HttpRequest.HttpMethod.POST,
					"http://www.server.example/tm/device/study_sync.do", params);
			if (syncStream.getStatusCode() == 200) {
				syncResult = syncStream.readString();
				try {
					// When decryption fails, the raw reply is kept and parsed as it is.
					syncResult = DesUtil.decrypt(syncResult);
				} catch (IOException e) {

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

				CourseDataBean courseData = null;
				// Unparseable JSON leaves courseData null, so no progress is written, but the
				// reply text is still returned.
				try {
					courseData = new Gson()
							.fromJson(syncResult, CourseDataBean.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (courseData != null && courseData.getStatus() == 1) {
					List<CourseData> data = courseData.getCourse();
					if (data != null) {
						// For each course in a status-1 reply, stores the server's progress and
						// calls setScoTime with the same course and user course ids.
						for (int i = 0; i < data.size(); i++) {
							dbHelper.setCourseProgress(data.get(i)
									.getCourse_id(), data.get(i)
									.getProgress(), data.get(i)
									.getUser_course_id());
							dbHelper.setScoTime(data.get(i)
									.getCourse_id(), data.get(i)
									.getUser_course_id());

						}
					}

				}
			}

		} catch (HttpException e) {
			// Network or read errors end the sync early and return syncResult as it stands at that
			// point.
			return syncResult;
		} catch (IOException e) {
			return syncResult;
		}

		return syncResult;

	}

}
