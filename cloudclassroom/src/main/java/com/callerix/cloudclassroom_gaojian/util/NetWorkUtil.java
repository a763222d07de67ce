/*
 * Holds one process-wide helper for network checks and the app's HTTP calls to the learning
 * platform. These calls are the version check, study-record upload, photo likes and photo
 * deletion. The helper keeps the Context from the first getInstance call and shares a single
 * HttpUtils client. The upload method is blocking. It reads local study rows, fetches the server
 * time to build a digest, and sends DES-encrypted JSON asynchronously. It then waits on a latch
 * until the callback has written the server's progress back into the database. Because of that
 * wait, the upload must run on a thread other than the one the HttpUtils callbacks are delivered
 * on.
 */
package com.callerix.cloudclassroom_gaojian.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class NetWorkUtil {

    /**
     * Created lazily on the first getInstance call, and then returned to every later caller.
     */
    private static NetWorkUtil instance = null;
    /**
     * The Context from the first getInstance call is kept for the process lifetime. Contexts
     * passed to later calls are ignored.
     */
    Context context;
    private static HttpUtils httpUtils;
    /**
     * Result shared between syncStudyRecord and its HTTP callback. It starts as "0" and is not
     * reset at the start of a call. A call that ends before the callback runs therefore returns
     * whatever value was last written.
     */
    protected String sync_result = "0";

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
     * Recreates the shared client only if it is null, so every request goes through the same
     * HttpUtils.
     */
    public HttpUtils getHttp() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    /**
     * 网络状态判断
     *
     * @return boolean 网络是否可用
     */
    public boolean isNetworkAvailable() {
        // Returns true whenever the system reports any active network, without checking whether it
        // is actually connected.
        boolean flag = false;
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        if (networkInfo != null) {
            flag = true;
        }
        return flag;
    }

    /**
     * 运营商类型判断
     *
     * @return int 网络类型
     */
    public int isMPNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("unused")
        NetworkInfo activeNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 移动网络，即运营商
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        int flag = 0;
        // Only Wi-Fi state decides the result. It is 0 when Wi-Fi is not connected and 1 when it
        // is.
        if (!wifiNetInfo.isConnected()) {
            flag = 0;// 未连接WIFI
        } else if (wifiNetInfo.isConnected() || MyApplication.IsGPRS) {
            flag = 1;// 已链接上WIFI
        } else {
            flag = 2;// 已开启网络但未链接WIFI
        }
        return flag;
    }

    /**
     * 版本更新信息
     *
     * @return
     */
    public String checkUpdateVersion(String version) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("version", version);
        params.addBodyParameter("device", "4");
        try {
            ResponseStream sendSync = getHttp().sendSync(HttpMethod.POST, "http://www.edu-platform.example/tm/device/version_check.do", params);
            if (sendSync.readString() != null) {
                return sendSync.readString();
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 同步学习记录
     *
     * @param dbHelper
     * @param regId
     * @param user_id
     */
    public String syncStudyRecord(final MyDbHelper dbHelper, String regId, String user_id) {


        List<Scorm_Sync> scormSync = dbHelper.getScormSync();
        try {
            List<Scorm_Sync> scormSyncList = scormSync;
            // The server's current time is fetched first because it feeds the digest that
            // authenticates the upload.
            ResponseStream sendSync = getHttp().sendSync(HttpMethod.POST,
                    "http://www.edu-platform.example/tm/device/datetime.do");

            if (sendSync.getStatusCode() == 200) {
                String result = sendSync.readString();
                StudySync mStudySync = new StudySync();
                mStudySync.setDatatime(result);
                // The digest is MD5 over the server time string, then regId, then a fixed suffix.
                // The server can only match it if all three are concatenated in this order.
                String md5 = MD5.toMd5(result + regId + "YOUR_DIGEST_SALT");
                mStudySync.setDigest(md5);
                mStudySync.setUser_id(user_id);
                List<CourseSco> lists = new ArrayList<CourseSco>();
                for (int i = 0; i < scormSyncList.size(); i++) {
                    CourseSco courseSco = new CourseSco();
                    int course_id = scormSyncList.get(i).getCourse_id();
                    int user_course_id = scormSyncList.get(i)
                            .getUser_course_id();
                    courseSco.setCourse_id(course_id);
                    courseSco.setUser_course_id(user_course_id);
                    // Each course row from getScormSync is expanded into its per-unit rows, looked
                    // up by course_id and user_course_id.
                    List<Scorm_Sync> userStudyInfo = dbHelper.getInfo(course_id,
                            user_course_id);
                    List<Scorm_data> scorm_data = new ArrayList<Scorm_data>();
                    for (int j = 0; j < userStudyInfo.size(); j++) {
                        String course_sco_id = userStudyInfo.get(j)
                                .getCourse_sco_id();
                        String sco_id = dbHelper.getScoID(course_sco_id);
                        // The course id prefix is stripped from the stored sco id. For course_id
                        // 12, "12_3" becomes "3". The replace removes every occurrence of "12_",
                        // not only a leading one.
                        sco_id = sco_id.replace(course_id + "_", "");

                        String last_learn_time = userStudyInfo.get(j)
                                .getLast_learn_time();
                        // Rows never studied have no last_learn_time, so the current time is sent
                        // in its place.
                        if (last_learn_time == null
                                || TextUtils.isEmpty(last_learn_time)) {
                            last_learn_time = DateUtil.getCurrentTime();
                        }
                        int learn_times = userStudyInfo.get(j)
                                .getLearn_times();
                        int lesson_location = userStudyInfo.get(j)
                                .getLesson_location();
                        int session_time = userStudyInfo.get(j)
                                .getSession_time();

                        Scorm_data data = new Scorm_data();
                        data.setLast_learn_time(last_learn_time);
                        data.setLearn_times(learn_times);
                        data.setLesson_location(lesson_location);
                        data.setSco_id(sco_id);
                        data.setSession_time(session_time);
                        scorm_data.add(data);
                    }
                    courseSco.setScorm_data(scorm_data);
                    lists.add(courseSco);

                }
                mStudySync.setCourse(lists);

                StudySyncBean studySyncBean = new StudySyncBean();
                studySyncBean.setStatus(1);
                studySyncBean.setStudy_sync(mStudySync);
                Gson gson = new Gson();
                String json = gson.toJson(studySyncBean);
                RequestParams params = new RequestParams();
                try {
                    // If encryption throws, the exception is only logged and the request is still
                    // sent, without a "data" parameter.
                    String encrypt = DesUtil.encrypt(json);
                    params.addBodyParameter("data", encrypt);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The count of 1 is released by exactly one of onSuccess or onFailure, which turns
                // the asynchronous send into a blocking call.
                final CountDownLatch latch = new CountDownLatch(1);
                getHttp().send(HttpMethod.POST,
                        "http://www.edu-platform.example/tm/device/study_sync.do", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    sync_result = responseInfo.result;
                                    try {
                                        // If decryption fails, sync_result keeps the raw response,
                                        // and that raw text is what gets parsed below.
                                        sync_result = DesUtil.decrypt(sync_result);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Gson gson = new Gson();
                                    CourseDataBean bean = gson.fromJson(sync_result, CourseDataBean.class);
                                    // Progress is written back only when the decoded status is 1.
                                    // Each course gets its progress set and its unit times updated
                                    // through setScoTime.
                                    if (bean.getStatus() == 1) {
                                        List<CourseData> course = bean.getCourse();
                                        if (course != null) {
                                            for (int i = 0; i < course.size(); i++) {
                                                dbHelper.setCourseProgress(course.get(i)
                                                                .getCourse_id(),
                                                        course.get(i).getProgress(),
                                                        course.get(i).getUser_course_id());
                                                dbHelper.setScoTime(course.get(i).getCourse_id(),
                                                        course.get(i).getUser_course_id());
                                            }

                                        }
                                    }
                                } finally {
                                    // The countdown sits in finally so that a parse or database
                                    // exception cannot leave the waiting thread blocked forever.
                                    latch.countDown();
                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                sync_result = "0";
                                latch.countDown();
                            }
                        });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, and the method then returns whatever
                    // sync_result holds at that moment.
                    Thread.currentThread().interrupt();
                }
            }
        } catch (HttpException e) {
            return sync_result;
        } catch (IOException e1) {
            return sync_result;
        }
        return sync_result;
    }



    /**
     * 详细界面change点赞
     *
     * @param photoId
     * @parm user_id
     * @parm regId
     */
    public String clickFavour(String photoId, String user_id, String regId)
            throws Exception {
        RequestParams params = new RequestParams();
        params.addBodyParameter("relation_id", regId);
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("photo_id", photoId);
        ResponseStream responseStream = getHttp().sendSync(HttpMethod.POST,
                "http://www.edu-platform.example/tm/device/photo!zan.do", params);
        if (responseStream.getStatusCode() == 200) {
            return responseStream.readString();
        } else
            return "0";

    }

    /**
     * 详细界面change删除照片
     *
     * @param photoId
     * @parm user_id
     * @parm regId
     */
    public String deletePhoto(String photoId, String user_id, String regId)
            throws Exception {
        RequestParams params = new RequestParams();
        // Concatenating "" turns a null regId or user_id into the text "null" rather than leaving
        // the value null.
        params.addBodyParameter("relation_id", regId + "");
        params.addBodyParameter("user_id", user_id + "");
        params.addBodyParameter("photo_id", photoId);
        ResponseStream responseStream = getHttp().sendSync(HttpMethod.POST,
                "http://www.edu-platform.example/tm/device/photo!delete.do", params);
        if (responseStream.getStatusCode() == 200) {
            return responseStream.readString();
        } else
            return "0";

    }
}
