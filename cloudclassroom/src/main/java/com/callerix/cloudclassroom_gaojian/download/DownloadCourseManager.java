/*
 * Downloads course content for a sco id and keeps its state as a status code in the database,
 * mirroring each change onto views that the UI registers in the static maps by sco id.
 * downloadCourse acts as a tap toggle: on first use it creates the record with the target file
 * path, and then it pauses a running transfer, queues the record or starts it. A start goes
 * through downloadVideo. For audio that lacks data.xml, it first fetches data.zip
 * (DataRequestCallBack), unzips it (UnZipTask) and then downloads the media file
 * (downloadataToVideo with VideoRequestCallBack). Completion and failure callbacks call
 * onNewDownLoad to pick up the next waiting record.
 */
package com.callerix.cloudclassroom_gaojian.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.ZipUtil;
import com.callerix.cloudclassroom_gaojian.view.RoundProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadCourseManager {

    /**
     * Progress rings keyed by sco id; VideoRequestCallBack writes percentages into them and
     * setViewStatus updates them, and a missing key just skips that view.
     */
    public static Map<String, RoundProgressBar> pbMaps = new HashMap<>();

    public static Map<String, ImageView> ivMaps = new HashMap<>();

    public static Map<String, ImageView> datapbMaps = new HashMap<>();

    public static Map<String, TextView> tvMaps = new HashMap<>();

    public static Map<String, TextView> tvStatus = new HashMap<>();

    /**
     * Holds the last handler started for each sco id; downloadCourse cancels it when the user taps
     * a course that is downloading (status 2 or 3).
     */
    public static Map<String, HttpHandler<File>> downloadHandlers = new HashMap<>();

    private MyDbHelper dbHelper;

    private NetWorkUtil netWorkUtil;

    private Animation operatingAnim;

    /**
     * Turns a status code into the look of each kind of view that setViewStatus finds for a sco
     * id.
     */
    private DownloadButtonStatus btnStatus;

    private Context context;


    /**
     * Package-private, so instances are created from within the download package; the database and
     * network helpers come from their getInstance accessors.
     */
    DownloadCourseManager(Context context) {
        this.context = context;
        dbHelper = MyDbHelper.getInstance(context);
        netWorkUtil = NetWorkUtil.getInstance(context);
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        btnStatus = new DownloadButtonStatus(context);
    }

    /**
     * 下载任务完成，启动新任务
     */
    public void onNewDownLoad() {
        // Takes only the first waiting record; any further records stay waiting until a later
        // completion or failure calls this again.
        List<Download_Course> list = dbHelper.getWaitDownloadCourse();
        if (list != null && list.size() > 0) {
            Download_Course course = list.get(0);
            final String scoId = course.getCourse_sco_id();
            Course c = dbHelper.getCourseD(scoId);
            Scorm scorm = dbHelper.getScormD(scoId);
            // A record whose course or scorm can no longer be loaded is deleted and the method
            // recurses, so stale rows are skipped until a valid one is found or the list is empty.
            if (c != null && scorm != null) {
                // Starts the record only when the downloading count is below 1; otherwise it stays
                // waiting.
                if (dbHelper.getDownloadingCourseCount() < 1) {
                    //开通新任务
                    downloadVideo(c, scorm);
                }
            } else {
                try {
                    dbHelper.getDbUtils().delete(Download_Course.class, WhereBuilder.b(
                            "course_sco_id", "=", scoId));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                onNewDownLoad();
            }
        }
    }

    /**
     * 下载被停止，启动任务
     */
    public void onStartDownLoad() {
        // Every paused record is passed through downloadCourse, which applies its status toggle to
        // each one; records whose course or scorm is gone are deleted and onNewDownLoad is tried
        // instead.
        List<Download_Course> list = dbHelper.getPauseDownloadCourse();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Download_Course course = list.get(i);
                final String scoId = course.getCourse_sco_id();
                Course c = dbHelper.getCourseD(scoId);
                Scorm scorm = dbHelper.getScormD(scoId);
                if (c != null && scorm != null) {
                    downloadCourse(scorm.getCourse_sco_id());
                } else {
                    try {
                        dbHelper.getDbUtils().delete(Download_Course.class, WhereBuilder.b(
                                "course_sco_id", "=", scoId));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    onNewDownLoad();
                }
            }
        }
    }

    /**
     * 下载课件
     *
     * @param sco_id 课件主键
     */
    public void downloadCourse(String sco_id) {
        String scoId = sco_id;
        // 1、检查下载状态,并且新建下载任务
        int status = dbHelper.check_Download_Status(scoId);
        dbHelper.getDownloadingCourseCount();
        if (status == -1) {// 添加到数据库
            Download_Course d = new Download_Course();
            d.setCourse_sco_id(scoId);
            d.setStatus(0);// 默认等待下载
            d.setCreate_time(DateUtil.getCurrentTime());

            // These lookups use getCourse and getCourseScorm, while the start branches below load
            // through getCourseD and getScormD.
            Course c = dbHelper.getCourse(scoId);
            Scorm scorm = dbHelper.getCourseScorm(scoId);
            int type = c.getCourseware_type();
            String course_no = c.getCourse_no();
            // The first segment of the sco url names the course subfolder both locally and on the
            // server, e.g. "abc/index.html" gives "abc".
            String son_ori = scorm.getSco_url().split("/")[0];
            //处理课件
            String filepath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1.mp4";
            SharedPreferences config_sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            // Quality choice from the "config" preferences, default 2, used only for video courses
            // with definition 1: key 1 picks 1_L.mp4, key 3 picks 1_H.mp4, and 2 or any other
            // value keeps 1.mp4.
            int key = config_sp.getInt("key", 2);
            if (type == 1) {//视频
                if (c.getDefinition() == 1) {//分质
                    if (key == 1) {
                        filepath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1_L.mp4";
                    } else if (key == 2) {
                        filepath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1.mp4";
                    } else if (key == 3) {
                        filepath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1_H.mp4";
                    }

                }
            } else if (type == 3) {
                filepath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1.mp3";
            } else if (type == 2) {
                filepath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1.pdf";
            }
            // Any file left at the target path is deleted before the record is saved, so a newly
            // added download starts from an empty file.
            File file1 = new File(filepath);
            file1.delete();
            d.setPath(filepath);
            dbHelper.saveDownloadCourse(d);
        }
        // 2、开始下载
        // 获取下载状态
        status = dbHelper.check_Download_Status(scoId);
        // Statuses 2 and 3 are set while data.zip or the media file is transferring; tapping now
        // cancels the stored handler and marks the record 4.
        if (status == 3 || status == 2) {// 下载中
            HttpHandler<File> handler = downloadHandlers.get(scoId);
            if (handler != null) {
                handler.cancel();
            }
            dbHelper.updateDownloadCourseStatus(scoId, 4);
            setViewStatus(scoId, 4);
            //唤醒等待任务
            if (netWorkUtil.isMPNetwork() == 1) {
                onNewDownLoad();
            }
        } else if (status == 7) {//等待切换网络状态
            // Status 7 goes back to 4 without a view refresh.
            dbHelper.updateDownloadCourseStatus(scoId, 4);
        } else if (status == 1) {//排队中
            // A queued record at status 1 is moved to 6 instead of starting.
            dbHelper.updateDownloadCourseStatus(scoId, 6);
            setViewStatus(scoId, 6);
        } else if (netWorkUtil.isMPNetwork() == 1
                && (status == 6 || status == 0)) {// 完全停止和只是首次下载，瞬间转变为排队
            // 1、判断是否有正在下载任务
            if (dbHelper.getDownloadingCourseCount() >= 1) {
                dbHelper.updateDownloadCourseStatus(scoId, 1);
                setViewStatus(scoId, 1);
                if (MyApplication.getHandler() != null) {
                    MyApplication.getHandler().sendEmptyMessage(100);
                }
            } else {// 2、直接下载
                Course c = dbHelper.getCourseD(scoId);
                Scorm scorm = dbHelper.getScormD(scoId);
                downloadVideo(c, scorm);
            }
        } else if (netWorkUtil.isMPNetwork() == 1 && status == 4) {// 瞬间转变为等待下载中
            // 1、判断是否有正在下载任务
            if (dbHelper.getDownloadingCourseCount() >= 1) {
                dbHelper.updateDownloadCourseStatus(scoId, 7);
                setViewStatus(scoId, 7);
            } else {// 2、直接下载
                Course c2 = dbHelper.getCourseD(scoId);
                Scorm scorm = dbHelper.getScormD(scoId);
                downloadVideo(c2, scorm);
            }
        } else {
            Course c = dbHelper.getCourseD(scoId);
            Scorm scorm = dbHelper.getScormD(scoId);
            downloadVideo(c, scorm);
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param strFile 文件路径
     */
    public boolean fileIsExists(String strFile) {
        // Any exception from the File check is reported as the file not existing.
        try {
            File flist = new File(strFile);
            if (!flist.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 下载视频，并且更新进度
     */
    public void downloadVideo(Course course, Scorm scorm) {
        // Message 100 is sent to the application handler before any transfer begins, as in the
        // queueing and completion paths.
        if (MyApplication.getHandler() != null) {
            MyApplication.getHandler().sendEmptyMessage(100);
        }
        final int type = course.getCourseware_type();
        String data_xml_path = MyApplication.getCoursePathDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/data.xml";
        // The media file is fetched directly when data.xml is already present or the type is not
        // 3; only audio without data.xml fetches data.zip first.
        if (fileIsExists(data_xml_path)) {
            downloadataToVideo(type, scorm, course);
        } else if (course.getCourseware_type() == 3) {// 音频下载data压缩包
            downloadDataZip(course, scorm);
        } else {
            downloadataToVideo(type, scorm, course);
        }
    }

    /**
     * Sets status 3 first, so downloadCourse treats the record as running even before the
     * callback's onStart fires.
     */
    private void downloadataToVideo(int type, Scorm scorm, Course course) {
        HttpUtils utils = new HttpUtils();
        HttpHandler<File> handler = null;
        String course_no = course.getCourse_no();
        String son_ori = scorm.getSco_url().split("/")[0];
        dbHelper.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 3);
        if (type == 1) {//视频
            // The path stored by downloadCourse selects the video variant, tested in this order;
            // e.g. a stored ".../1_L.mp4" fetches HTTPCOURSE + course_no + "/" + son_ori +
            // "/1_L.mp4" into the same local name, and a path with neither 1.mp4 nor 1_L.mp4 gets
            // 1_H.mp4.
            Download_Course dc = dbHelper.GetDownloadPath(scorm.getCourse_sco_id());//查询定义分辨率
            String filelocalpath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1.mp4";
            String filehttppath = HttpUrls.HTTPCOURSE + course_no + "/" + scorm.getSco_url().split("/")[0] + "/1.mp4";
            if (dc.getPath().contains("1.mp4")) {
                filelocalpath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1.mp4";
                filehttppath = HttpUrls.HTTPCOURSE + course_no + "/" + scorm.getSco_url().split("/")[0] + "/1.mp4";
            } else if (dc.getPath().contains("1_L.mp4")) {
                filelocalpath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1_L.mp4";
                filehttppath = HttpUrls.HTTPCOURSE + course_no + "/" + scorm.getSco_url().split("/")[0] + "/1_L.mp4";
            } else {
                filelocalpath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1_H.mp4";
                filehttppath = HttpUrls.HTTPCOURSE + course_no + "/" + scorm.getSco_url().split("/")[0] + "/1_H.mp4";
            }
            // The true argument is xUtils' autoResume, so a partial file left by a pause is
            // continued rather than restarted.
            handler = utils.download(HttpRequest.HttpMethod.GET,
                    filehttppath, filelocalpath, null, true,
                    new VideoRequestCallBack(course, scorm));
        } else if (type == 2) {//pdf
            String filelocalpath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1.pdf";
            String filehttppath = HttpUrls.HTTPCOURSE + course_no + "/" + scorm.getSco_url().split("/")[0] + "/1.pdf";
            handler = utils.download(HttpRequest.HttpMethod.GET, filehttppath, filelocalpath,
                    null, true, new VideoRequestCallBack(course, scorm));
        } else if (type == 3) {//d音频
            String filelocalpath = MyApplication.getCoursePathDir(course_no, son_ori) + "/1.mp3";
            String filehttppath = HttpUrls.HTTPCOURSE + course_no + "/" + scorm.getSco_url().split("/")[0] + "/1.mp3";
            handler = utils.download(HttpRequest.HttpMethod.GET, filehttppath, filelocalpath,
                    null, true, new VideoRequestCallBack(course, scorm));
        }
        // Stored so that downloadCourse can cancel it; for a type other than 1, 2 or 3, no request
        // starts and null is stored.
        downloadHandlers.put(scorm.getCourse_sco_id(), handler);
    }

    /**
     * 下载data.zip到本地
     */
    public void downloadDataZip(Course course, Scorm scorm) {
        HttpUtils utils = new HttpUtils();
        HttpHandler<File> handler = null;
        Download_Course dc = new Download_Course();
        dc.setCourse_sco_id(scorm.getCourse_sco_id());
        String dataSavePath = MyApplication.getDataSavePath(course.getCourse_no(),
                scorm.getSco_url().split("/")[0]);
        // An older data.zip is removed, and the status is set to 2, which downloadCourse treats as
        // running.
        File file = new File(dataSavePath);
        file.delete();
        dbHelper.updateDownloadCourseStatus(scorm.getCourse_sco_id(), 2);
        String httppath = HttpUrls.HTTPCOURSE + course.getCourse_no() + "/" + scorm.getSco_url().split("/")[0] + "/data.zip";
        handler = utils
                .download(HttpRequest.HttpMethod.GET, httppath, dataSavePath,
                        null, true, new DataRequestCallBack(course, scorm));
        // Replaces any earlier handler for this sco id, so cancelling reaches this zip request
        // until the media download stores its own.
        downloadHandlers.put(scorm.getCourse_sco_id(), handler);
    }

    /**
     * 设置课件的下载状态
     *
     * @param courseWareScoId 课件主键
     * @param status          下载状态
     */
    public void setViewStatus(String courseWareScoId, int status) {

        // Each view kind is looked up on its own, so an id with no registered views, or with only
        // some of them, is updated just where a view exists.
        ImageView dataPb = datapbMaps.get(courseWareScoId);
        if (dataPb != null) {
            btnStatus.setProgressBar(dataPb, status);
        }

        ImageView iv = ivMaps.get(courseWareScoId);
        if (iv != null) {
            btnStatus.setImageView(iv, status);
        }

        TextView tvStatus = DownloadCourseManager.tvStatus.get(courseWareScoId);
        if (tvStatus != null) {//对应的TextView
            btnStatus.setTextView(tvStatus, status);
        }

        RoundProgressBar pb = pbMaps.get(courseWareScoId);
        if (pb != null) {
            btnStatus.setRoundProgressBar(courseWareScoId, pb, status);
        }

        TextView tv = tvMaps.get(courseWareScoId);
        if (tv != null) {//对应的TextView
            btnStatus.setTextSize(tv, status, courseWareScoId);
        }
    }

    /**
     * Callback for the data.zip transfer; on success it hands off to UnZipTask, and on failure the
     * record ends at status 6.
     */
    private class DataRequestCallBack extends RequestCallBack<File> {
        private Course courseD;

        private Scorm scormD;

        public DataRequestCallBack(Course course, Scorm scorm) {
            this.courseD = course;
            this.scormD = scorm;
        }

        @Override
        public void onStart() {
            super.onStart();
            // 更新进度
            dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), 2);
            setViewStatus(scormD.getCourse_sco_id(), 2);
        }

        @Override
        public void onSuccess(ResponseInfo<File> info) {
            File r = info.result;
            // Unzipping, and with it the media download, begins only for HTTP 200 with a result
            // file.
            if (info.statusCode == 200 && r != null) {
                //解压
                new UnZipTask(courseD, scormD).execute(r.getAbsolutePath());
            }
        }

        /**
         * On failure the record becomes 6, the partial zip is deleted, the views are refreshed and
         * the next waiting record is tried.
         */
        @Override
        public void onFailure(HttpException e, String s) {
            // 更新进度
            dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), 6);
            String dataSavePath = MyApplication.getDataSavePath(courseD.getCourse_no(),
                    scormD.getSco_url().split("/")[0]);
            File file = new File(dataSavePath);
            FileUtil.delete(file);//删除
            setViewStatus(scormD.getCourse_sco_id(), 6);
            onNewDownLoad();
        }

    }

    /**
     * 解压异步类
     */
    private class UnZipTask extends AsyncTask<String, Void, Integer> {

        private Course courseD;

        private Scorm scormD;

        public UnZipTask(Course course, Scorm scorm) {
            this.courseD = course;
            this.scormD = scorm;
        }

        /**
         * Runs ZipUtil.unZip off the UI thread on the zip path passed as the first parameter,
         * returning 1 on success or 0 on any exception.
         */
        @Override
        protected Integer doInBackground(String... params) {
            int ret = 0;
            String path = params[0];
            try {
                ZipUtil.unZip(path);
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
                ret = 0;
            }
            return ret;
        }

        /**
         * Runs on the UI thread; success chains into the media download with the course's own
         * type, while failure ends at status 6 like a failed zip transfer, adds a toast and starts
         * the next waiting record.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 1) { // 解压完成
                Log.e("解压", "解压完成");
                // 开启视频下载
                downloadataToVideo(courseD.getCourseware_type(), scormD, courseD);
            } else {// 下载出错，删除data.zip
                // 更新进度
                dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), 6);
                String dataSavePath = MyApplication.getDataSavePath(courseD.getCourse_no(),
                        scormD.getSco_url().split("/")[0]);
                File file = new File(dataSavePath);
                FileUtil.delete(file);//删除
                setViewStatus(scormD.getCourse_sco_id(), 6);
                Toast.makeText(MyApplication.getAppContext(), "下载数据文件出错", Toast.LENGTH_SHORT).show();
                onNewDownLoad();
            }
        }
    }

    /**
     * Callback for the media file; it moves the status to 3, 5 or 4 and writes progress to both
     * the record and the ring.
     */
    private class VideoRequestCallBack extends RequestCallBack<File> {
        private Course courseD;

        private Scorm scormD;

        /**
         * Limits message 100 from onLoading to the first progress tick that finds a registered
         * ring.
         */
        private boolean isFirst = true;

        public VideoRequestCallBack(Course course, Scorm scorm) {
            super();
            this.courseD = course;
            this.scormD = scorm;
        }

        @Override
        public void onStart() {
            super.onStart();
            // 更新进度
            dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), 3);
            setViewStatus(scormD.getCourse_sco_id(), 3);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            int count = 0;
            // The total > 0 guard avoids dividing by zero and leaves 0; the multiplication is done
            // in long, e.g. current 512 and total 2048 give 51200 / 2048 = 25.
            if (total > 0) {
                count = (int) (current * 100 / total);
            }
            RoundProgressBar pb = pbMaps.get(scormD.getCourse_sco_id());
            if (pb != null) {
                if (MyApplication.getHandler() != null && isFirst) {
                    isFirst = false;
                    MyApplication.getHandler().sendEmptyMessage(100);
                }
                pb.setProgress(count);
                pb.setMax(100);
            }
            // 更新进度
            dbHelper.updateDownloadCourseProgress(scormD.getCourse_sco_id(), count);
        }

        /**
         * Marks status 5, notifies the handler and refreshes the views with any exception ignored,
         * so onNewDownLoad still runs.
         */
        @Override
        public void onSuccess(ResponseInfo<File> info) {
            // 更新进度
            dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), 5);
            if (MyApplication.getHandler() != null) {
                MyApplication.getHandler().sendEmptyMessage(100);
            }
            try {
                setViewStatus(scormD.getCourse_sco_id(), 5);//下载完成
            } catch (Exception e) {

            }
            onNewDownLoad();
        }

        /**
         * A media failure leaves status 4, unlike the data.zip path, which uses 6; then the next
         * waiting record is tried.
         */
        @Override
        public void onFailure(HttpException e, String s) {
            // 更新进度
            dbHelper.updateDownloadCourseStatus(scormD.getCourse_sco_id(), 4);
            setViewStatus(scormD.getCourse_sco_id(), 4);
            onNewDownLoad();
        }
    }
}
