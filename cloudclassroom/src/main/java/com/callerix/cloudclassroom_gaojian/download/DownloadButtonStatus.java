/*
 * Shows one course's download state on a list row's widgets. setButtonStatus reads an integer
 * status from the database and resets the row with initializeItem. It then lets the icon, spinner,
 * label and round progress bar setters each react to that status. The view and handler maps are
 * the same map objects held statically by DownloadCourseManager, so views registered with
 * putViewToMap are the ones the download side finds for an id. The rotation animation is loaded
 * once per instance and shared by every spinner it starts.
 */
package com.callerix.cloudclassroom_gaojian.download;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.Map;

public class DownloadButtonStatus {

    private MyDbHelper dbHelper;
    /**
     * Points to the same map instance as DownloadCourseManager.downloadHandlers, keyed by course
     * id, so removals here also affect the manager.
     */
    private Map<String, HttpHandler<File>> handlerMap;
    private Map<String, com.callerix.cloudclassroom_gaojian.view.RoundProgressBar> pbMaps;
    private Map<String, ImageView> ivMaps;
    public Map<String, TextView> tvMaps;
    public Map<String, ImageView> datapbMaps;
    private Map<String, TextView> tvStatus;
    /**
     * Rotation from R.anim.tip with a linear interpolator, so it turns at a constant speed. It is
     * started on the spinner only for status 2.
     */
    private Animation operatingAnim;

    /**
     * Both constructors do identical work and wire this instance to the manager's shared maps.
     */
    public DownloadButtonStatus(Activity activity) {
        operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        dbHelper = MyDbHelper.getInstance(activity);
        handlerMap = DownloadCourseManager.downloadHandlers;
        pbMaps = DownloadCourseManager.pbMaps;
        ivMaps = DownloadCourseManager.ivMaps;
        tvMaps = DownloadCourseManager.tvMaps;
        datapbMaps = DownloadCourseManager.datapbMaps;
        tvStatus = DownloadCourseManager.tvStatus;
    }

    public DownloadButtonStatus(Context context) {
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        dbHelper = MyDbHelper.getInstance(context);
        handlerMap = DownloadCourseManager.downloadHandlers;
        pbMaps = DownloadCourseManager.pbMaps;
        ivMaps = DownloadCourseManager.ivMaps;
        tvMaps = DownloadCourseManager.tvMaps;
        datapbMaps = DownloadCourseManager.datapbMaps;
        tvStatus = DownloadCourseManager.tvStatus;
    }

    public void setButtonStatus(String id, ImageView iv, com.callerix.cloudclassroom_gaojian.view.RoundProgressBar roundProgressBar, ImageView imageViewBar1, TextView tv) {
        // Codes 1 to 7 are handled by the setters below. Any other value leaves the row as
        // initializeItem set it, apart from progress that setRoundProgressBar loads from the
        // database.
        int status = dbHelper.check_Download_Status(id);
        if (status == 3) {
            Download_Course downCourse = dbHelper.get_Download_Course(id);
            if (downCourse != null) {
                roundProgressBar.setProgress((int) (downCourse.getProgress()));
                roundProgressBar.setMax(100);
            }
        } else if (status == 4) {
            Download_Course downCourse = dbHelper.get_Download_Course(id);
            if (downCourse != null) {
                roundProgressBar.setProgress((int) (downCourse
                        .getProgress()));
                roundProgressBar.setMax(100);
            }
        }
        // The reset runs before the setters so a recycled row loses its previous icon, spinner and
        // label. Because the reset zeroes progress, setRoundProgressBar reloads the stored value
        // afterwards.
        initializeItem(iv, imageViewBar1, roundProgressBar, tv);
        setProgressBar(imageViewBar1, status);
        setImageView(iv, status);
        setTextView(tv, status);
        setRoundProgressBar(id, roundProgressBar, status);

    }

    /**
     * Puts a row into its neutral look: normal icon, hidden and stopped spinner, progress 0 of
     * 100, and a hidden label.
     */
    public void initializeItem(ImageView iv, ImageView imageViewBar1, com.callerix.cloudclassroom_gaojian.view.RoundProgressBar roundProgressBar, TextView tv) {
        iv.setImageResource(R.drawable.download_normal);
        imageViewBar1.setVisibility(View.GONE);
        imageViewBar1.clearAnimation();
        roundProgressBar.setProgress(0);
        roundProgressBar.setMax(100);
        tv.setVisibility(View.GONE);
    }

    /**
     * 将view放进map系列
     *
     * @param id
     * @param pb
     * @param iv
     */
    public void putViewToMap(String id, com.callerix.cloudclassroom_gaojian.view.RoundProgressBar pb, ImageView iv, TextView tv, ImageView datapb, TextView status) {
        // 因为如果holder被回收了，这些view都会重新生成，但是map中存在他们的地址，于果再次加记录，则会关系混乱，所以要判断已存在时，替换掉
        if (pbMaps.containsKey(id) && pbMaps.get(id) != pb) {
            pbMaps.remove(id);
            pbMaps.put(id, pb);
        } else {
            pbMaps.put(id, pb);
        }

        // Each map follows the same rule: afterwards the id maps to the view passed in, whether it
        // was absent, the same view, or a stale view from a recycled holder.
        if (ivMaps.containsKey(id) && ivMaps.get(id) != iv) {
            ivMaps.remove(id);
            ivMaps.put(id, iv);
        } else {
            ivMaps.put(id, iv);
        }

        if (tvMaps.containsKey(id) && tvMaps.get(id) != tv) {
            tvMaps.remove(id);
            tvMaps.put(id, tv);
        } else {
            tvMaps.put(id, tv);
        }

        if (datapbMaps.containsKey(id) && datapbMaps.get(id) != datapb) {
            datapbMaps.remove(id);
            datapbMaps.put(id, datapb);
        } else {
            datapbMaps.put(id, datapb);
        }

        if (tvStatus.containsKey(id) && tvStatus.get(id) != status) {
            tvStatus.remove(id);
            tvStatus.put(id, status);
        } else {
            tvStatus.put(id, status);
        }
    }

    /**
     * 将相关集合中的id清除，防止重用项的id出现名家到handler上
     *
     * @param id
     */
    public void removeDownloadMap(String id) {
        // Only the handler, progress-bar and icon maps are cleared. The label, spinner and
        // status-label entries for this id stay until putViewToMap overwrites them.
        handlerMap.remove(id);
        pbMaps.remove(id);
        ivMaps.remove(id);
    }

    public void setRoundProgressBar(String id, com.callerix.cloudclassroom_gaojian.view.RoundProgressBar roundProgressBar, int status) {
        // Progress is loaded from the stored record first, so a stored 42 shows 42 of 100.
        // Statuses 1, 2 and 6 then force it back to 0, while 3, 4 and 7 keep it.
        Download_Course downCourse = dbHelper.get_Download_Course(id);
        if (downCourse != null) {
            roundProgressBar.setProgress((int) (downCourse.getProgress()));
            roundProgressBar.setMax(100);
        }
        switch (status) {
            case 1:
            case 2:
            case 6:
                roundProgressBar.setVisibility(View.VISIBLE);
                roundProgressBar.setProgress(0);
                break;
            case 3:
            case 4:
            case 7:
                roundProgressBar.setVisibility(View.VISIBLE);
                break;
            // Status 5 hides the bar. A status outside 1 to 7 leaves its visibility as it was.
            case 5:
                roundProgressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setProgressBar(ImageView iv, int status) {
        // Only status 2 shows the spinner and starts the shared rotation. Every other handled
        // status hides it and clears the animation so it stops turning.
        switch (status) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                iv.setVisibility(View.GONE);
                iv.clearAnimation();
                break;
            case 2:
                //正在下载
                // 下载进度条
                iv.setVisibility(View.VISIBLE);
                iv.startAnimation(operatingAnim);
                break;

            default:
                break;
        }
    }

    public void setImageView(ImageView iv, int status) {
        // Statuses 1, 2, 3 and 7 get the wait drawable, 4 and 6 the pause drawable, and 5 the
        // delete drawable. Other values keep the current icon.
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 7:
                // 即将开始/正在下载中
                iv.setImageResource(R.drawable.download_wait);

                break;
            case 4:
            case 6:
                // 下载暂停
                iv.setImageResource(R.drawable.download_pause);
                break;
            case 5:
                // 下载完成
                iv.setImageResource(R.drawable.download_del);
                break;

            default:
                break;
        }
    }

    public void setTextView(TextView tv, int status) {
        // The label is hidden first so status 5 and any unknown status end with no label. Statuses
        // 1 and 7 show the wait text, 2 and 3 the loading text, and 4 and 6 the paused text.
        tv.setVisibility(View.GONE);
        switch (status) {
            case 1:
            case 7:
                // 即将下载
                // 显示文字
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.wait_loading);
                break;
            case 2:
            case 3:
                // 正在下载
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.download_loading);
                break;
            case 4:
            case 6:
                // 已暂停
                tv.setVisibility(View.VISIBLE);
                tv.setText(R.string.download_pause);
                break;
            case 5:
                // 下载完成
                tv.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    // 设置课程大小
    public void setTextSize(TextView tv, int status, String course_id) {
        // Only status 5 shows a size. The other listed statuses clear the text, and unknown ones
        // leave it untouched.
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                tv.setText("");
                break;
            case 5:
                Course course = dbHelper.getCourseD(course_id);
                Scorm scorm = dbHelper.getScormD(course_id);
                // The course folder is built from the course number and the first segment of the
                // SCORM URL, so a sco_url of pkg/index.html gives pkg.
                File scormHomeDir = new File(
                        MyApplication.getCoursePathDir(course.getCourse_no(),
                                scorm.getSco_url().split("/")[0]));
                long folderSize = 0;
                // FileUtil measures the folder, and its size is then formatted into a display
                // string.
                folderSize = FileUtil.getFolderSize(scormHomeDir);
                String size = FileUtil.getFormatSize(folderSize);
                tv.setText(size);
                break;
            default:
                break;
        }
    }
}
