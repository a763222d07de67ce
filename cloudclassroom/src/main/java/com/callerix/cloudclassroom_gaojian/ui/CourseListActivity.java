/*
 * Shows one screen of course lists, and the integer "type" extra read in onCreate decides where
 * the list comes from and how it behaves. putValue picks a request URL and a cache file path for
 * the type, and DownloadJson posts the request and writes the response to that file. getFileJson
 * then parses the file and refreshes the local database, and getViewData fills the adapter from
 * the database or the cached file; getViewData is also the fallback when offline or when the
 * request fails. The fields coursePath, url, courseList and currentYear are shared by all these
 * steps, so every request must set coursePath and url before its download starts. Some types add
 * extra controls: types 3 and 12 get a row of year tabs, type 5 a period and month picker, and
 * type 4 an edit mode with multi-select deletion and a storage usage bar.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.AssignAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.DateAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.MonthDateAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.ViewHolder;
import com.callerix.cloudclassroom_gaojian.bean.Assign;
import com.callerix.cloudclassroom_gaojian.bean.Channel;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.CourseBean;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.DownCourseBean;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.tools.ActionSheet;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.view.HorizontalListViewdate;
import com.callerix.cloudclassroom_gaojian.widget.DelSlideListView;
import com.callerix.cloudclassroom_gaojian.widget.OnDeleteListioner;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A swipe delete runs onDelete, which opens an ActionSheet; the chosen option comes back through
 * onClick(int), which calls deleteItem with the position stored in delId.
 */
public class CourseListActivity extends BaseActivity implements OnDeleteListioner, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

    /**
     * These views are filled by ViewUtils.inject in onCreate, so they are null until
     * setContentView and inject have both run.
     */
    @ViewInject(R.id.delListView)
    DelSlideListView mListView;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_pici)
    TextView tv_pici;
    @ViewInject(R.id.download_bottom)
    RelativeLayout download_bottom;
    @ViewInject(R.id.pb_size)
    ProgressBar pb_size;
    @ViewInject(R.id.pb_tv)
    TextView pb_tv;
    @ViewInject(R.id.ll_main)
    LinearLayout ll_main;
    @ViewInject(R.id.times_date)
    RelativeLayout rl_date;
    @ViewInject(R.id.times_riqi)
    HorizontalListViewdate hl_rq;
    @ViewInject(R.id.times_year)
    HorizontalListViewdate hl_year;
    @ViewInject(R.id.times_month)
    HorizontalListViewdate hl_month;
    @ViewInject(R.id.ll)
    LinearLayout ll;
    @ViewInject(R.id.hsv_view)
    HorizontalScrollView hsv_view;
    @ViewInject(R.id.hsv_content)
    LinearLayout hsv_content;
    @ViewInject(R.id.tv_edit)
    TextView tv_edit;
    @ViewInject(R.id.btn_select)
    ImageView iv_date;
    @ViewInject(R.id.tv_qx)
    TextView tv_qx;
    @ViewInject(R.id.tv_sc)
    TextView tv_sc;
    @ViewInject(R.id.include_new)
    View include_new;

    /**
     * Drives every branch in this class. Values handled are 0 to 8 and 10 to 12; 0 is used when
     * the extra is missing, and 9 falls to the default paths.
     */
    private int courseType;
    private int subject_id;
    private String name;
    private CourseListAdapter adapter;
    /**
     * Reassigned often and passed to adapter.setList each time. The select-all, edit-exit and
     * delete handlers read this field, while the item click reads adapter.list, so both must refer
     * to the rows on screen.
     */
    private List<DownCourse> courseList = new ArrayList<DownCourse>();
    /**
     * Holds the row position from onDelete until the action sheet reports a choice through
     * onClick(int).
     */
    private int delId;
    private List<Assign> assignNameList;
    /**
     * Set inside deleteItem before the request is sent; stays -1 when no lookup branch runs. The
     * success callback reads it to update the database.
     */
    private int unelective_user_course_id;
    private int teacher_id;
    private String teacher_name;
    /**
     * Both fields are read again when a download completes. A callback therefore sees the values
     * set by the most recent request, not the ones in place when its own request started.
     */
    private String coursePath;
    private String url;
    private DateAdapter periods_dateAdapter;
    private ArrayList<View> view_list;
    /**
     * Index into the years array of MonthlyPicker; the year listener writes it and the month
     * listener reads it to build the date.
     */
    protected int selectYear;
    private PopupWindow mPopupWindow;
    /**
     * Month labels for the current year choice; indexed by the month list position in
     * MonthlyPicker.
     */
    private String[] months;
    /**
     * Year value of the selected tab in type 3. Item taps there are ignored unless it equals the
     * calendar's current year.
     */
    private String currentYear;
    /**
     * Labels for the period list. DatePicker maps each position to a day count in the same order
     * through its own int array.
     */
    String[] periods = new String[]{"30天", "60天", "90天", "半年", "一年"};
    String[] periods_date = new String[]{"30", "60", "90", "半年", "一年"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_course);
        ViewUtils.inject(this);
        iv_back.setVisibility(View.VISIBLE);
        // Missing extras fall back to 0, so a start without "type" behaves as the required-course
        // list (case 0).
        courseType = getIntent().getIntExtra("type", 0);
        subject_id = getIntent().getIntExtra("subject_id", 0);
        name = getIntent().getStringExtra("name");
        teacher_id = getIntent().getIntExtra("teacher_id", 0);
        teacher_name = getIntent().getStringExtra("teacher_name");
        tv_title.setText(name);

        // UNSPECIFIED lets each view report its natural width before layout. The title gets the
        // remaining screen width as its minimum, for example 1080 - 120 - 150 = 810 pixels between
        // the back icon and the edit label.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        iv_back.measure(width, height);
        int mBackWidth = iv_back.getMeasuredWidth();
        tv_edit.measure(width, height);
        int mEditWidth = tv_edit.getMeasuredWidth();
        tv_title.setMinWidth(MyApplication.getWidth() - mBackWidth - mEditWidth);

        // The adapter gets an empty list before any loading starts, so it never holds null while a
        // download is pending.
        courseList = new ArrayList<DownCourse>();
        adapter = new CourseListAdapter(ctx, courseList, courseType);
        mListView.setAdapter(adapter);
        // Both the list widget's swipe and the adapter's own delete control report to onDelete in
        // this activity.
        mListView.setDeleteListioner(this);
        adapter.setOnDeleteListioner(this);
        // Starts the type-specific load; results arrive later through the download callbacks.
        putValue();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index,
                                    long arg3) {
                // In the completed-course view, only rows of the current year open details. A tap
                // on a past year's tab list returns before any other handling.
                if (courseType == 3) {
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    if (currentYear != null && !currentYear.equals(String.valueOf(year))) {
                        return;
                    }
                }

                // In edit mode a tap toggles the row's checkbox through the ViewHolder tag and
                // copies its state to the item flag. It then counts unchecked items: any unchecked
                // item sets visall false and the select-all label; none sets visall true. For
                // example, 3 rows with 1 unchecked gives count 1, and 3 > 1 keeps select-all.
                if (visflag) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    holder.checkBox.toggle();
                    adapter.list.get(index).setFlag(holder.checkBox.isChecked());
                    int count = 0;
                    for (int i = 0; i < adapter.list.size(); i++) {
                        if (!adapter.list.get(i).isFlag()) {
                            count++;
                        }
                    }
                    if (adapter.list.size() > count) {
                        visall = false;
                        tv_qx.setText("全选");
                    } else {
                        visall = true;
                        tv_qx.setText("取消");
                    }
                } else {
                    // Outside edit mode the tapped course opens its detail screen, with the assign
                    // name taken from the current title.
                    DownCourse course = (DownCourse) adapter.getItem(index);
                    int course_id = course.getId();
                    int user_course_id = -1;
                    if (courseType == 1) {
                        user_course_id = dbHelper.getUserCourseId(course_id);
                    } else if (courseType == 2 || courseType == 3) {
                        user_course_id = dbHelper
                                .getOptionalUserCourseId(course_id);
                    }

                    Intent intent = new Intent(ctx, CourseDetailOneActivity.class);
                    intent.putExtra("course_id", course.getId());
                    intent.putExtra("user_course_id", user_course_id);
                    intent.putExtra("assign_id", course.getAssign_id());
                    intent.putExtra("assign_name", tv_title.getText().toString());
                    intent.putExtra("user_course_id", course.getUser_course_id());
                    // Maps this screen's type to the detail screen's courseType: 0 becomes -1, 1
                    // becomes 0 and 2 becomes 1. Other types put no value, so the detail screen's
                    // default applies.
                    if (courseType == 0) {
                        intent.putExtra("courseType", -1);
                    } else if (courseType == 1) {
                        intent.putExtra("courseType", 0);
                    } else if (courseType == 2) {
                        intent.putExtra("courseType", 1);
                    }
                    ctx.startActivity(intent);
                }
            }
        });
    }

    /**
     * Each network branch fills params, sets coursePath and url, and then calls DownloadJson.
     * Types 3 and 4 take other paths, and unknown types load nothing.
     */
    public void putValue() {
        RequestParams params = new RequestParams();
        switch (courseType) {
            // Only type 0 shows tv_pici, which opens the assign popup through onClick(View).
            case 0:
                params.addBodyParameter("user_id", user_id);
                coursePath = MyApplication.getUserJsonDir()
                        + "/unstudied_bixiu_course.json";
                url = "http://www.course-portal.example/tm/device/course!assign.do";
                DownloadJson(params);
                tv_pici.setVisibility(View.VISIBLE);
                break;
            // Types 1 and 2 share one endpoint and cache file. getFileJson saves every user
            // course, and getViewData then asks the database for the list matching courseType.
            case 1:
            case 2:
                params.addBodyParameter("user_id", user_id);
                coursePath = MyApplication.getUserJsonDir()
                        + "/user_course.json";
                url = "http://www.course-portal.example/tm/device/user_course.do";
                DownloadJson(params);
                break;
            // The year tabs start the first download themselves through downloadYearToComplete.
            case 3: // 已完成
                getYWCdate();
                break;
            // Works entirely offline: it shows the edit label and storage bar, hides the action
            // bar ll used in edit mode, and lists downloaded courses from the database.
            case 4: // 已下载
                tv_edit.setVisibility(View.VISIBLE);
                download_bottom.setVisibility(View.VISIBLE);
                ll.setVisibility(View.GONE);
                getFreeSpace();
                getViewData();
                break;
            // The first load uses the 30-day range, which matches position 0 of the period list.
            // It goes through DownloadJson, so it passes getFileJson and the database; later
            // picker changes use DownloadNewOrHotJson instead. DatePicker must run first so
            // periods_dateAdapter exists before btn_select can reset it.
            case 5: // 最新
                include_new.setVisibility(View.VISIBLE);
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("type", "1");
                params.addBodyParameter("date", "30");
                coursePath = MyApplication.getUserJsonDir()
                        + "/30_newcourse.json";
                url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
                DatePicker();
                DownloadJson(params);
                break;
            case 6: // 热点
                params.addBodyParameter("user_id", user_id);
                coursePath = MyApplication.getUserJsonDir()
                        + "/hostcourse.json";
                url = "http://www.course-portal.example/tm/device/channel!hot.do";
                DownloadJson(params);
                break;
            // channel_id "3" equals courseType - 4, the value getFileJson stores on the Channel
            // rows for this type.
            case 7: // 试卷
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("channel_id", "3");
                coursePath = MyApplication.getUserJsonDir()
                        + "/testcourse.json";
                url = "http://www.course-portal.example/tm/device/channel!course.do";
                DownloadJson(params);
                break;
            // The cache name is prefixed by the subject id, for example subject 12 gives
            // "12course.json", so subjects do not overwrite each other's files.
            case 8: // 学科课程
            case 10:
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("subject_id", subject_id + "");
                coursePath = MyApplication.getUserJsonDir() + "/"
                        + subject_id + "course.json";
                url = "http://www.course-portal.example/tm/device/course!list.do";
                DownloadJson(params);
                break;
            case 11: // 教师课程
                params.addBodyParameter("teacher_id", teacher_id + "");
                params.addBodyParameter("user_id", user_id);
                coursePath = MyApplication.getUserJsonDir() + "/"
                        + teacher_id + "teacher.json";
                url = "http://www.course-portal.example/tm/device/teacher!course.do";
                DownloadJson(params);
                break;
            // Sends the same request as types 8 and 10, but getViewData shows the result under
            // year tabs instead of a plain list.
            case 12:
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("subject_id", subject_id + "");
                coursePath = MyApplication.getUserJsonDir() + "/"
                        + subject_id + "course.json";
                url = "http://www.course-portal.example/tm/device/course!list.do";
                DownloadJson(params);
                break;

            default:
                break;
        }
    }

    /**
     * Builds one tab per entry of DateUtil.Arr_YearsDate. Tab 0 gets its own label, but years[0]
     * is still the value it sends. Each tab is a quarter of the screen wide, so four fit at once.
     * Tab 0 starts highlighted, and its download starts while the loop is still adding the other
     * tabs.
     */
    private void getYWCdate() {
        hsv_view.setVisibility(View.VISIBLE);
        view_list = new ArrayList<View>();
        final String[] years = DateUtil.Arr_YearsDate();
        for (int i = 0; i < years.length; i++) {
            final int index = i;
            // Inflated without a parent; addView below supplies the width and height.
            final View v = LayoutInflater.from(ctx).inflate(R.layout.item_ywcdate, null);
            final TextView tv = (TextView) v.findViewById(R.id.tv);
            final View line = (View) v.findViewById(R.id.line);
            if (i == 0) {
                tv.setText("本年度");
            } else {
                tv.setText(years[i] + "年");
            }
            tv.setGravity(Gravity.CENTER);
            view_list.add(v);
            // The -1 height is MATCH_PARENT, so each tab fills the strip's height.
            hsv_content.addView(v, MyApplication.getWidth() / 4, -1);
            tv.setTextAppearance(ctx, R.style.Variable_date_black);
            line.setVisibility(View.GONE);
            if (i == 0) {
                tv.setTextAppearance(ctx, R.style.VariableCheck_date);
                line.setVisibility(View.VISIBLE);
                downloadYearToComplete(years[0]);
            }
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Scrolls so the chosen tab lands about one slot from the left edge. For
                    // example, a 1080-pixel screen and index 3 give 2 * 216 = 432 pixels. For
                    // index 0 the target is negative, and HorizontalScrollView clamps it to 0.
                    hsv_view.smoothScrollTo((index - 1) * (int) (MyApplication.getWidth() / (5) + 0.5f), 0);
                    // Resets every tab to the plain style, then highlights the clicked tab through
                    // the tv and line captured for it.
                    for (int j = 0; j < view_list.size(); j++) {
                        View view = view_list.get(j);
                        final TextView tv = (TextView) view.findViewById(R.id.tv);
                        final View line = (View) view.findViewById(R.id.line);
                        tv.setTextAppearance(ctx, R.style.Variable_date_black);
                        line.setVisibility(View.GONE);
                    }
                    tv.setTextAppearance(ctx, R.style.VariableCheck_date);
                    line.setVisibility(View.VISIBLE);
                    downloadYearToComplete(years[index]);
                }
            });
        }
    }

    /**
     * currentYear is updated before the request, so item-tap gating follows the selected tab even
     * while loading. Each year has its own cache file, "ywckc_" plus the year, so switching tabs
     * offline still finds earlier results.
     */
    void downloadYearToComplete(String year) {
        currentYear = year;
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("year", year);
        coursePath = MyApplication.getUserJsonDir() + "/ywckc_" + year + ".json";
        url = "http://www.course-portal.example/tm/device/user_course!complete.do";
        DownloadJson(params);
    }

    /**
     * When the network is available, it shows the loading dialog and POSTs to url, writing the
     * body to coursePath. Success parses and stores the file through getFileJson, which ends in
     * getViewData. Failure or no network goes straight to getViewData, which shows whatever the
     * database or the earlier cache file holds.
     */
    private void DownloadJson(RequestParams params) {
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, coursePath, params, false, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> arg0) {
                    dialog_loading.dismiss();
                    getFileJson();
                }

                @Override
                public void onFailure(HttpException e, String arg1) {
                    dialog_loading.dismiss();
                    getViewData();
                }
            });
        } else {
            getViewData();
        }
    }

    /**
     * Used by the period and month pickers. Unlike DownloadJson, it skips the database and shows
     * the parsed file directly. Failure or no network falls back to getErrdata, which reads the
     * cache file for the same coursePath.
     */
    private void DownloadNewOrHotJson(RequestParams params) {
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, coursePath, params, false, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> arg0) {
                    dialog_loading.dismiss();
                    String readTxtFile = FileUtil.ReadTxtFile(coursePath);
                    Gson gson1 = new Gson();
                    // Reset before parsing, so a status other than 1 gives an empty list instead
                    // of the earlier picker result.
                    newORhotcourse = new ArrayList<DownCourse>();
                    DownCourseBean downCourse = gson1.fromJson(readTxtFile, DownCourseBean.class);
                    if (downCourse != null) {
                        if (downCourse.getStatus() == 1) {
                            newORhotcourse = downCourse.getCourse();
                        }
                    }
                    // Copies into a new courseList; setSelection(0) moves the view back to the top
                    // for the new range.
                    courseList = new ArrayList<DownCourse>();
                    courseList.addAll(newORhotcourse);
                    adapter.setList(courseList);
                    if (courseList.size() > 0) {
                        mListView.setSelection(0);
                    }
                }

                @Override
                public void onFailure(HttpException e, String arg1) {
                    dialog_loading.dismiss();
                    getErrdata();
                }
            });
        } else {
            getErrdata();
        }
    }

    /**
     * Last course list parsed for the new and hot views. Only the success path of
     * DownloadNewOrHotJson resets it before parsing; getErrdata and getViewData assign it only
     * when the status is 1.
     */
    private List<DownCourse> newORhotcourse = new ArrayList<DownCourse>();

    /**
     * Fallback for the pickers. A missing cache file or non-JSON content gives an empty list;
     * otherwise the cached courses are shown, provided the file's status is 1.
     */
    private void getErrdata() {
        if (fileIsExists(coursePath)) {
            String readTxtFile = FileUtil.ReadTxtFile(coursePath);
            if (FileUtil.isJson(readTxtFile)) {
                Gson gson1 = new Gson();
                DownCourseBean downCourse = gson1.fromJson(readTxtFile, DownCourseBean.class);
                if (downCourse != null) {
                    if (downCourse.getStatus() == 1) {
                        newORhotcourse = downCourse.getCourse();
                    }
                }
                courseList = new ArrayList<DownCourse>();
                courseList.addAll(newORhotcourse);
                adapter.setList(courseList);
                if (courseList.size() > 0) {
                    mListView.setSelection(0);
                }
            } else {
                courseList = new ArrayList<DownCourse>();
                adapter.setList(courseList);
                if (courseList.size() > 0) {
                    mListView.setSelection(0);
                }
            }
        } else {
            courseList = new ArrayList<DownCourse>();
            adapter.setList(courseList);
            if (courseList.size() > 0) {
                mListView.setSelection(0);
            }
        }

    }

    /**
     * Runs after a successful download. Non-JSON content skips every storage branch, and
     * getViewData still runs at the end, so the screen shows what was stored before.
     */
    private void getFileJson() {
        String readTxtFile = FileUtil.ReadTxtFile(coursePath);
        if (FileUtil.isJson(readTxtFile)) {
            Gson gson1 = new Gson();
            switch (courseType) {
                // The status is checked with org.json first. parse then reads the same file again
                // to get the courses and assign data.
                case 0:
                    try {
                        JSONObject object = new JSONObject(readTxtFile);
                        int status = object.getInt("status");
                        if (status == 1) {
                            List<Course> courses = parse.getCourseList(coursePath);
                            parse.getAssignList(coursePath);
                            // Transactions are allowed before the delete and save calls below.
                            dbUtil.configAllowTransaction(true);
                            for (int i = 0; i < courses.size(); i++) {
                                // Courseware type 6 is stored as 1. The same rewrite appears in
                                // every branch that saves courses, so a new branch should do it
                                // too.
                                if (courses.get(i).getCourseware_type() == 6) {
                                    courses.get(i).setCourseware_type(1);
                                }
                                // Deleting by id before saving replaces any earlier row for the
                                // same course instead of adding a second one.
                                dbUtil.delete(Course.class, WhereBuilder.b("id", "=", courses.get(i).getId()));
                                dbUtil.save(courses.get(i));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                case 2:
                    parse.saveAllUserCourse(readTxtFile, dbHelper);
                    break;
                // The completed-course result is not stored in the database. The list is set here,
                // and the type-3 branch of getViewData leaves it untouched.
                case 3:
                    courseList = new ArrayList<DownCourse>();
                    if (FileUtil.isJson(readTxtFile)) {
                        DownCourseBean downCourse = gson1.fromJson(readTxtFile, DownCourseBean.class);
                        if (downCourse.getStatus() == 1) {
                            courseList = downCourse.getCourse();
                        }
                    }
                    adapter.setList(courseList);
                    break;
                // Existing rows are removed one by one by id, then the whole list is written with
                // a single saveAll.
                case 5:
                case 6:
                    CourseBean cs = gson1.fromJson(readTxtFile, CourseBean.class);
                    if (cs.getStatus() == 1) {
                        List<Course> courses = cs.getCourse();
                        dbUtil.configAllowTransaction(true);
                        try {
                            for (int i = 0; i < courses.size(); i++) {
                                if (courses.get(i).getCourseware_type() == 6) {
                                    courses.get(i).setCourseware_type(1);
                                }
                                dbUtil.delete(Course.class, WhereBuilder.b("id", "=", courses.get(i).getId()));
                            }
                            dbUtil.saveAll(courses);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // Builds one Channel link row per course with channel_id courseType - 4 (that is,
                // 3) and the course's sn. All old links for that channel are deleted before
                // saveAll, so the channel lists only this response's courses. saveOrUpdateAll then
                // writes the courses themselves.
                case 7: // 试卷
                    CourseBean courseBean = gson1.fromJson(readTxtFile, CourseBean.class);
                    if (courseBean.getStatus() == 1) {
                        List<Course> courses = courseBean.getCourse();
                        List<Channel> channels = new ArrayList<Channel>();
                        Channel channel;
                        for (int i = 0; i < courses.size(); i++) {
                            channel = new Channel();
                            channel.setChannel_id(courseType - 4);
                            channel.setCourse_id(courses.get(i).getId());
                            channel.setSn(courses.get(i).getSn());
                            channels.add(channel);
                            if (courses.get(i).getCourseware_type() == 6) {
                                courses.get(i).setCourseware_type(1);
                            }
                            dbHelper.deleteCourseById(courses.get(i).getId());
                        }
                        try {
                            dbUtil.configAllowTransaction(true);
                            dbUtil.delete(Channel.class, WhereBuilder.b("channel_id", "=", courseType - 4));
                            dbUtil.saveAll(channels);
                            dbUtil.saveOrUpdateAll(courses);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // After the 6-to-1 rewrite, the list and subject id go to
                // dbHelper.deleteSubjectCourse.
                case 8: // 学科
                case 10:
                case 12:
                    CourseBean cs1 = gson1.fromJson(readTxtFile, CourseBean.class);
                    if (cs1.getStatus() == 1) {
                        List<Course> courses = cs1.getCourse();
                        for (int i = 0; i < courses.size(); i++) {
                            if (courses.get(i).getCourseware_type() == 6) {
                                courses.get(i).setCourseware_type(1);
                            }
                        }
                        dbHelper.deleteSubjectCourse(subject_id, courses);
                    }
                    break;
                case 11: // 教师课程
                    CourseBean cs2 = gson1.fromJson(readTxtFile, CourseBean.class);
                    if (cs2.getStatus() == 1) {
                        List<Course> courses = cs2.getCourse();
                        try {
                            dbUtil.configAllowTransaction(true);
                            for (int i = 0; i < courses.size(); i++) {
                                if (courses.get(i).getCourseware_type() == 6) {
                                    courses.get(i).setCourseware_type(1);
                                }
                                dbUtil.delete(Course.class, WhereBuilder.b("id", "=", courses.get(i).getId()));
                            }
                            dbUtil.saveAll(courses);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
        // Always runs, even when the file was not JSON or a database write threw, so the list is
        // refreshed in every case.
        getViewData();
    }

    /**
     * Fills the list for the current type from the database or from the cache file at coursePath.
     * It is called after a download succeeds or fails, when offline, and from onRestart for types
     * 1, 2 and 4.
     */
    public void getViewData() {
        dbHelper.updateCourseware_type();
        // For type 0 the title becomes the first assign's name. That title is the current assign
        // choice later read by onRestart and deleteItem.
        if (courseType == 0) {
            List<Assign> pici = dbHelper.getAssignList();
            if (pici.size() > 0) {
                tv_title.setText(pici.get(0).getAssign_name());
            }
            courseList = dbHelper.getUnstudiedCourseList();
            adapter.setList(courseList);
        } else if (courseType == 3) {
            // 已完成的课程由年度标签加载
        } else if (courseType == 10) {
            int courseid = getIntent().getIntExtra("courseid", 1);
            String readTxtFile = FileUtil.ReadTxtFile(coursePath);
            if (fileIsExists(coursePath) && FileUtil.isJson(readTxtFile)) {
                Gson gson = new Gson();
                DownCourseBean courseBean = gson.fromJson(readTxtFile, DownCourseBean.class);
                if (courseBean != null) {
                    if (courseBean.getStatus() == 1) {
                        courseList = courseBean.getCourse();
                    }
                }
                int index = 0;
                for (int i = 0; i < courseList.size(); i++) {
                    if (courseList.get(i).getId() == courseid) {
                        index = i;
                    }
                }
                adapter.setList(courseList);
                mListView.setSelection(index);
            } else {
                courseList = new ArrayList<DownCourse>();
                adapter.setList(courseList);
            }
        } else if (courseType == 5 || courseType == 6) { // 最新/热点
            Gson gson = new Gson();
            String readTxtFile = FileUtil.ReadTxtFile(coursePath);
            if (fileIsExists(coursePath) && !TextUtils.isEmpty(readTxtFile)) {
                DownCourseBean downCourse = gson.fromJson(readTxtFile, DownCourseBean.class);
                if (downCourse != null) {
                    if (downCourse.getStatus() == 1) {
                        newORhotcourse = downCourse.getCourse();
                    }
                }
                courseList = new ArrayList<DownCourse>();
                courseList.addAll(newORhotcourse);
                adapter.setList(courseList);
                if (courseList.size() > 0) {
                    mListView.setSelection(0);
                }
            } else {
                courseList = new ArrayList<DownCourse>();
                adapter.setList(courseList);
            }
        } else if (courseType == 11) {
            String readTxtFile = FileUtil.ReadTxtFile(coursePath);
            if (fileIsExists(coursePath) && !TextUtils.isEmpty(readTxtFile)) {
                Gson gson1 = new Gson();
                DownCourseBean downCourse = gson1.fromJson(readTxtFile, DownCourseBean.class);
                if (downCourse != null) {
                    if (downCourse.getStatus() == 1) {
                        courseList = downCourse.getCourse();
                    }
                }
                adapter.setList(courseList);
                mListView.setSelection(0);
            } else {
                courseList = new ArrayList<DownCourse>();
                adapter.setList(courseList);
            }
        } else if (courseType == 12) {
            hsv_view.setVisibility(View.VISIBLE);
            getGCJTYear();
        } else if (courseType == 1 || courseType == 2 || courseType == 4) {
            courseList = dbHelper.getCourseList(courseType, subject_id, null);
            adapter.setList(courseList);
        } else {

            String readTxtFile = FileUtil.ReadTxtFile(coursePath);
            if (fileIsExists(coursePath) && !TextUtils.isEmpty(readTxtFile)) {
                Gson gson1 = new Gson();
                DownCourseBean downCourse = gson1.fromJson(readTxtFile, DownCourseBean.class);
                if (downCourse != null) {
                    if (downCourse.getStatus() == 1) {
                        courseList = downCourse.getCourse();
                    }
                }
                adapter.setList(courseList);
                mListView.setSelection(0);
            } else {
                courseList = new ArrayList<DownCourse>();
                adapter.setList(courseList);
            }
        }
    }

    /**
     * Builds tabs from DateUtil.Arr_YearsDate1. At start tab 0 is highlighted and shows every
     * course in the cached file. A click on any tab, tab 0 included, shows only courses whose
     * create_time contains that tab's years entry as a substring.
     */
    private void getGCJTYear() {
        view_list = new ArrayList<View>();
        final String[] years = DateUtil.Arr_YearsDate1();
        for (int i = 0; i < years.length; i++) {
            final int index = i;
            final View v = LayoutInflater.from(ctx).inflate(R.layout.item_ywcdate, null);
            final TextView tv = (TextView) v.findViewById(R.id.tv);
            final View line = (View) v.findViewById(R.id.line);
            if (i == 0) {
                tv.setText("全部");
            } else {
                tv.setText(years[i] + "年");
            }

            tv.setGravity(Gravity.CENTER);
            view_list.add(v);
            hsv_content.addView(v, MyApplication.getWidth() / 4, -1);
            tv.setTextAppearance(ctx, R.style.Variable_date_black);
            line.setVisibility(View.GONE);
            if (i == 0) {
                tv.setTextAppearance(ctx, R.style.VariableCheck_date);
                line.setVisibility(View.VISIBLE);

                // Only the first tab loads data during the loop; the other tabs load only when
                // clicked.
                String readTxtFile = FileUtil.ReadTxtFile(coursePath);

                if (fileIsExists(coursePath) && !TextUtils.isEmpty(readTxtFile)) {
                    Gson gson1 = new Gson();
                    DownCourseBean downCourse = gson1.fromJson(readTxtFile, DownCourseBean.class);
                    List<DownCourse> downCoursebean = new ArrayList<DownCourse>();
                    courseList = new ArrayList<DownCourse>();
                    if (downCourse != null) {
                        if (downCourse.getStatus() == 1) {
                            downCoursebean = downCourse.getCourse();
                        }
                    }
                    courseList.addAll(downCoursebean);
                } else {
                    courseList = new ArrayList<DownCourse>();
                }
                adapter.setList(courseList);
                if (courseList.size() > 0) {
                    mListView.setSelection(0);
                }
            }
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the same scroll and highlight logic as the completed-course tabs: the
                    // target is (index - 1) times about a fifth of the screen width, clamped at 0.
                    hsv_view.smoothScrollTo((index - 1) * (int) (MyApplication.getWidth() / (5) + 0.5f), 0);
                    for (int j = 0; j < view_list.size(); j++) {
                        View view = view_list.get(j);
                        final TextView tv = (TextView) view.findViewById(R.id.tv);
                        final View line = (View) view.findViewById(R.id.line);
                        tv.setTextAppearance(ctx, R.style.Variable_date_black);
                        line.setVisibility(View.GONE);
                    }
                    tv.setTextAppearance(ctx, R.style.VariableCheck_date);
                    line.setVisibility(View.VISIBLE);
                    String readTxtFile = FileUtil.ReadTxtFile(coursePath);
                    if (fileIsExists(coursePath) && FileUtil.isJson(readTxtFile)) {
                        Gson gson = new Gson();
                        DownCourseBean courseBean = gson.fromJson(readTxtFile, DownCourseBean.class);
                        List<DownCourse> downCoursebean = new ArrayList<DownCourse>();
                        courseList = new ArrayList<DownCourse>();
                        if (courseBean != null) {
                            if (courseBean.getStatus() == 1) {
                                downCoursebean = courseBean.getCourse();
                            }
                        }

                        // Filters the full cached list on every click instead of the list already
                        // shown, so switching tabs never narrows an earlier result.
                        for (int j2 = 0; j2 < downCoursebean.size(); j2++) {
                            if (downCoursebean.get(j2).getCreate_time().contains(years[index])) {
                                courseList.add(downCoursebean.get(j2));
                            }
                        }
                    } else {
                        courseList = new ArrayList<DownCourse>();
                    }
                    adapter.setList(courseList);
                    if (courseList.size() > 0) {
                        mListView.setSelection(0);
                    }
                }
            });
        }
    }


    //进入这个界面的时候
    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows on every start so item state changed on other screens shows. For
        // downloaded courses the storage bar is also recomputed.
        adapter.notifyDataSetChanged();
        if (courseType == 4) {
            getFreeSpace();
        }
    }

    //从这个界面出去再回到这个界面的时候
    @Override
    protected void onRestart() {
        // Types 1, 2 and 4 reload from the database. For type 0, an empty assign list restores the
        // intent's name and clears the list. If the title still names an existing assign, that
        // assign's unstudied list is reloaded; otherwise it falls back to the first assign, as
        // getViewData does.
        super.onRestart();
        if (courseType == 4 || courseType == 1 || courseType == 2) {
            getViewData();
        } else if (courseType == 0) {
            assignNameList = dbHelper.getAssignNameList();
            if (assignNameList.size() < 1) {
                tv_title.setText(name);
                courseList = new ArrayList<DownCourse>();
                adapter.setList(courseList);
            } else {
                String assignName = tv_title.getText().toString();
                boolean assignFlag = dbHelper.getAssignName(assignName);
                if (assignFlag) {
                    courseList = dbHelper.getUnstudiedPCCourseList(assignName);
                    adapter.setList(courseList);
                } else {
                    List<Assign> pici = dbHelper.getAssignList();
                    if (pici.size() > 0) {
                        tv_title.setText(pici.get(0).getAssign_name());
                    }
                    courseList = dbHelper.getUnstudiedCourseList();
                    adapter.setList(courseList);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the elective list (type 2) allows swipe deletion.
     */
    @Override
    public boolean isCandelete(int i) {
        if (courseType == 2) {
            return true;
        }
        return false;
    }

    /**
     * Stores the position and shows the action sheet, which receives courseType. The user's choice
     * returns through onClick(int).
     */
    @Override
    public void onDelete(int i) {
        this.delId = i;
        ActionSheet.showSheet(this, this, this, courseType);
    }

    /**
     * 删除选中的item
     */
    private void deleteItem(int i, DownCourse course) {
        // Type 4 is reached only from the tv_sc handler, which passes a course id and the course
        // object; the object must not be null here. The swipe path passes a list position and
        // null, but isCandelete limits swipes to type 2, so that path takes the type 1 or 2
        // branch.
        if (courseType == 4) {
            List<Scorm> scormList = dbHelper.getScormList(i, -1);
            for (int m = 0; m < scormList.size(); m++) {
                // Running downloads are stored by course_sco_id, so each SCO of the course is
                // cancelled before its records are deleted.
                HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(scormList.get(m).getCourse_sco_id());
                if (httpHandler != null) {
                    httpHandler.cancel();
                }
            }
            downloadManager.onNewDownLoad();
            dbHelper.deleteCourse(i, course.getCourse_no());
            mListView.deleteItem();
            adapter.notifyDataSetChanged();
        } else if (courseType == 2 || courseType == 1) {
            final DownCourse cr = courseList.get(i);
            final int course_id = cr.getId();
            unelective_user_course_id = -1;
            if (courseType == 1) {
                String assignName = tv_title.getText().toString();
                int user_course_assign_id = dbHelper.getUserCourseAssignId(course_id, assignName);
                unelective_user_course_id = dbHelper.getUserCourseId(course_id, user_course_assign_id);

            } else if (courseType == 2) {
                unelective_user_course_id = dbHelper.getOptionalUserCourseId(course_id);
            }

            // Copied into a final local so the callback can remove the same row later.
            final int positin = i;


            // The row is removed only after the server reports status 1. The local course is then
            // marked unelected, its elective count is updated from the response, and the server
            // message is shown. Offline, nothing is removed and the list just redraws.
            if (netWorkUtil.isNetworkAvailable()) {
                dialog_loading.show();
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("user_course_id", unelective_user_course_id + "");
                final String path = MyApplication.getUserJsonDir() + "/unelective.json";
                netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.course-portal.example/tm/device/course!unelective.do", path, params, new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        dialog_loading.dismiss();
                        String readTxtFile = FileUtil.ReadTxtFile(path);
                        if (FileUtil.isJson(readTxtFile)) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(readTxtFile);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // optInt and optString return 0 and an empty string for missing keys,
                            // so a reply without "status" takes the message-only branch.
                            int status = object.optInt("status");
                            final String msg = object.optString("message");
                            int elective_count = object.optInt("elective_count");
                            if (status == 1) {
                                dbHelper.unelectiveCourse(course_id, cr.getCourse_no(), unelective_user_course_id);
                                dbHelper.updateCourseElectiveCount(course_id, elective_count);
                                courseList.remove(positin);
                                mListView.deleteItem();
                                adapter.notifyDataSetChanged();
                                UIs.showToast(ctx, msg, Toast.LENGTH_SHORT);
                            } else {
                                UIs.showToast(ctx, msg, Toast.LENGTH_SHORT);
                            }
                        } else {
                            UIs.showToast(ctx, "请检查网络连接！", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog_loading.dismiss();
                        UIs.showToast_bottom(ctx, "请检查网络连接！");
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Option 0 of the action sheet deletes; every other option and cancelling leave the row in
     * place.
     */
    @Override
    public void onClick(int which) {
        if (which == 0) {
            deleteItem(delId, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Each period position maps to a day count: 30, 60, 90, 182 or 365. For example, position 3
     * sends date "182" and caches to "182_newcourse.json". The loop sets strDate only for
     * positions 0 to 4; any other position sends an empty date.
     */
    private void DatePicker() {
        periods_dateAdapter = new DateAdapter(this, periods);
        hl_rq.setAdapter(periods_dateAdapter);
        hl_rq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                periods_dateAdapter.setSelectPosition(position);
                periods_dateAdapter.notifyDataSetChanged();
                String strDate = "";
                int[] arr = new int[]{30, 60, 90, 182, 365};
                for (int i = 0; i < 5; i++) {
                    if (i == position) {
                        strDate = arr[position] + "";
                    }
                }
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("type", "1");
                params.addBodyParameter("date", strDate);
                coursePath = MyApplication.getUserJsonDir()
                        + "/" + strDate + "_newcourse.json";
                url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
                DownloadNewOrHotJson(params);

            }
        });
    }

    /**
     * Switches to year and month mode (type "2"), which sends the date as "year-month". It
     * rebuilds both adapters and starts a download each time it runs. The first request uses the
     * calendar's current year with the first month label.
     */
    public void MonthlyPicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH) + 1;
        final String[] years = DateUtil.Arr_YearsDate();
        final String[] cal_month = DateUtil.Arr_MonthDate();
        // The new array is replaced by cal_month at once, so the month labels always start as
        // DateUtil.Arr_MonthDate.
        months = new String[monthOfYear];
        months = cal_month;

        final MonthDateAdapter month_dateAdapter = new MonthDateAdapter(this, months);
        hl_month.setAdapter(month_dateAdapter);
        hl_month.setSelection(0);
        month_dateAdapter.setSelectPosition(0);

        final DateAdapter year_dateAdapter = new DateAdapter(this, years);
        hl_year.setAdapter(year_dateAdapter);
        year_dateAdapter.setSelectPosition(0);
        year_dateAdapter.notifyDataSetChanged();

        // For example, if months[0] is "05", the date is the current year, a dash and "05", cached
        // as that date plus "_newcourse.json".
        String date = year + "-" + months[0];
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("type", "2");
        params.addBodyParameter("date", date);
        coursePath = MyApplication.getUserJsonDir()
                + "/" + date + "_newcourse.json";
        url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
        DownloadNewOrHotJson(params);

        hl_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectYear = position;
                year_dateAdapter.setSelectPosition(position);
                year_dateAdapter.notifyDataSetChanged();
                String date;
                // Year 0 keeps the month labels from DateUtil. Any other year uses all twelve
                // months, counting down from December. Either way, the month selection resets to
                // the first entry and that month is requested.
                if (selectYear == 0) {
                    months = cal_month;
                    month_dateAdapter.refresh(months, 0);
                    month_dateAdapter.setSelectPosition(0);
                    month_dateAdapter.notifyDataSetInvalidated();
                    date = years[selectYear] + "-" + months[0];
                } else {
                    months = new String[]{"12", "11", "10", "09", "08", "07", "06", "05", "04", "03", "02", "01"};
                    month_dateAdapter.refresh(months, 0);
                    month_dateAdapter.setSelectPosition(0);
                    month_dateAdapter.notifyDataSetInvalidated();
                    date = years[selectYear] + "-" + months[0];
                }

                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("type", "2");
                params.addBodyParameter("date", date);
                coursePath = MyApplication.getUserJsonDir()
                        + "/" + date + "_newcourse.json";
                url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
                DownloadNewOrHotJson(params);
            }
        });

        hl_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                month_dateAdapter.setSelectPosition(position);
                month_dateAdapter.notifyDataSetChanged();
                // Uses the last chosen year from selectYear, so selectYear must stay in step with
                // the year list's highlight.
                String date = years[selectYear] + "-" + months[position];
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", user_id);
                params.addBodyParameter("type", "2");
                params.addBodyParameter("date", date);
                coursePath = MyApplication.getUserJsonDir()
                        + "/" + date + "_newcourse.json";
                url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
                DownloadNewOrHotJson(params);
            }
        });
    }

    /**
     * False means the period list is shown, true means the year and month pickers; btn_select
     * toggles it.
     */
    private boolean isYearsHiden = false;

    /**
     * Left empty; the back arrow is handled by onClick(View) through finish().
     */
    @Override
    public void onBack() {
    }

    /**
     * visflag is true while edit mode shows checkboxes. visall is true when every row is checked,
     * and it decides what tv_qx does next.
     */
    private boolean visflag = false;
    private boolean visall = false;

    @OnClick({R.id.iv_back, R.id.btn_select, R.id.tv_edit, R.id.tv_pici, R.id.tv_qx, R.id.tv_sc})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_select:
                // Going back to period mode resets to the 30-day entry and reloads it. Going to
                // month mode runs MonthlyPicker, which sets up the pickers again and reloads.
                if (isYearsHiden) {
                    isYearsHiden = false;
                    iv_date.setImageResource(R.drawable.botton_qijian);
                    rl_date.setVisibility(View.GONE);
                    hl_rq.setVisibility(View.VISIBLE);
                    hl_rq.setSelection(0);
                    periods_dateAdapter.setSelectPosition(0);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("user_id", user_id);
                    params.addBodyParameter("type", "1");
                    params.addBodyParameter("date", "30");
                    coursePath = MyApplication.getUserJsonDir()
                            + "/30_newcourse.json";
                    url = "http://www.course-portal.example/tm/device/channel!newCourse.do";
                    DownloadNewOrHotJson(params);
                } else {
                    isYearsHiden = true;
                    iv_date.setImageResource(R.drawable.botton_nianyue);
                    rl_date.setVisibility(View.VISIBLE);
                    hl_rq.setVisibility(View.GONE);
                    MonthlyPicker();
                }
                break;
            // Entering edit mode swaps the storage bar for the action bar and shows checkboxes.
            // Leaving it clears every item flag, so no selection carries over to the next edit.
            case R.id.tv_edit:
                if (!visflag) {
                    download_bottom.setVisibility(View.GONE);
                    ll.setVisibility(View.VISIBLE);
                    getFreeSpace();
                    adapter.setVisflag(true);
                    visflag = true;
                    tv_edit.setText("完成");
                } else {
                    download_bottom.setVisibility(View.VISIBLE);
                    ll.setVisibility(View.GONE);
                    getFreeSpace();
                    adapter.setVisflag(false);
                    visflag = false;
                    tv_edit.setText("编辑");
                    for (int i = 0; i < courseList.size(); i++) {
                        courseList.get(i).setFlag(false);
                    }
                }
                break;
            case R.id.tv_pici:
                // The assign list is read again on each tap. With no assigns, a dialog explains
                // the case instead of opening an empty popup.
                assignNameList = dbHelper.getAssignNameList();
                if (assignNameList.size() > 0) {
                    initPopup();
                    mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
                } else {
                    new AlertDialog.Builder(ctx)
                            .setTitle("提示")
                            .setMessage("您本年度没有未学的必修课！")
                            .setPositiveButton("确定", null)
                            .create().show();
                }
                break;
            case R.id.tv_qx:
                // Sets or clears the flag on every item and flips the label; it is the bulk form
                // of the per-row toggle in the item click handler.
                if (!visall) {
                    tv_qx.setText("取消");
                    for (int i = 0; i < courseList.size(); i++) {
                        courseList.get(i).setFlag(true);
                    }
                    adapter.notifyDataSetChanged();
                    visall = true;
                } else {
                    tv_qx.setText("全选");
                    for (int i = 0; i < courseList.size(); i++) {
                        courseList.get(i).setFlag(false);
                    }
                    visall = false;
                    adapter.notifyDataSetChanged();
                }
                break;
            // Collects the checked items and removes them from courseList. Each one then goes to
            // deleteItem with its id and object, which stops its downloads and deletes its
            // records. The select-all state resets only when at least one item was checked.
            case R.id.tv_sc:
                List<DownCourse> list = new ArrayList<DownCourse>();
                for (int i = 0; i < courseList.size(); i++) {
                    if (courseList.get(i).isFlag()) {
                        list.add(courseList.get(i));
                    }
                }
                if (list.size() > 0) {
                    tv_qx.setText("全选");
                    visall = false;
                    courseList.removeAll(list);
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < list.size(); i++) {
                        deleteItem(list.get(i).getId(), list.get(i));
                    }
                    list.clear();
                }
                break;
        }
    }

    // 计算存储空间的使用情况
    public void getFreeSpace() {
        // 获得一个磁盘状态对象
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // 获得一个扇区的大小
        long blockSize = stat.getBlockSize();
        // 获得扇区的总数
        long totalBlocks = stat.getBlockCount();
        // 获得空闲扇区的数量
        long availableBlocks = stat.getAvailableBlocks();
        // Block counts times block size give bytes for the whole external storage and for the free
        // part.
        long allMemory = totalBlocks * blockSize;
        long freeBlock = availableBlocks * blockSize;
        long fileSize = FileUtil.getFileSize();
        // 计算总空间大小
        String totalSize = Formatter.formatFileSize(context, allMemory);
        // 计算剩余空间大小
        String availableSize = Formatter.formatFileSize(context, freeBlock);
        // 计算已有文件夹大小
        String cacheSize = Formatter.formatFileSize(context, fileSize);
        long bujiSize = (allMemory - fileSize - freeBlock);
        // 计算补集
        String nullSize = Formatter.formatFileSize(context, bujiSize);
        String content = "总空间:" + totalSize + "/" + "剩余:" + availableSize;
        pb_tv.setText(content);
        // Used percent = (total - free) * 100 / total, with the multiplication done first so
        // integer division keeps precision. For example, 64 GB total and 16 GB free give 48 * 100
        // / 64 = 75.
        long usePer = (allMemory - freeBlock) * 100 / allMemory;
        pb_size.setMax(100);
        pb_size.setProgress(Long.valueOf(usePer).intValue());

    }

    /**
     * Returns false when the path does not exist or File throws; a null coursePath makes new File
     * throw NullPointerException, which is caught here.
     */
    public boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void initPopup() {
        DisplayMetrics metric = new DisplayMetrics();
        ctx.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;       // 屏幕高度（像素）

        View popView = LayoutInflater.from(ctx).inflate(R.layout.popup_assign_list, null);
        // The popup is three quarters of the screen wide and half as tall. Passing true makes it
        // focusable, so it receives key and touch input ahead of the activity.
        mPopupWindow = new PopupWindow(popView, width * 3 / 4, height / 2, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.getContentView().setFocusable(true);
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(android.R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.main_tab_but_linear);

        final ListView assignListView = (ListView) popView.findViewById(R.id.assign_list);
        // Reloaded here so the popup lists the assigns as they are now. The adapter also gets the
        // current title to mark the selected assign.
        assignNameList = dbHelper.getAssignNameList();
        AssignAdapter assignAdapter = new AssignAdapter(this, assignNameList, tv_title.getText().toString());
        assignListView.setAdapter(assignAdapter);
        assignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an assign puts its name in the title, which onRestart and deleteItem
                // later read as the current assign, and loads that assign's unstudied courses.
                String name = assignNameList.get(position).getAssign_name();
                tv_title.setText(name);
                courseList = dbHelper.getUnstudiedPCCourseList(name);
                adapter.setList(courseList);
                mPopupWindow.dismiss();
            }
        });
    }
}
