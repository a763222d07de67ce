/*
 * Study-record screen that shows required, elective, class and total hours for one year, with a
 * scrollable row of year tabs. Each tab choice points userRecodJson at a per-year file in the user
 * JSON directory, then downloads into it when a network is available or else reads the copy
 * already there. Both paths end in getUserLRecordJson, which parses the file with Gson and fills
 * the four counters, or shows zeros.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.UserRecord;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 学习档案界面
 * 
 */
public class StudyFilesActivity extends BaseActivity implements OnClickListener {
    private ImageView iv_back;
    private TextView biXiuHours, xuanXiuHours, totalHours, tv_classhours;

    private LinearLayout hsv_content;

    private ArrayList<View> view_list;
    private HorizontalScrollView hsv_view;
    /**
     * Path of the selected year's JSON file, shared by the download and read paths, so it must be
     * set before DownloadUserLRecordJson runs.
     */
    private String userRecodJson;
    /**
     * Endpoint that returns a user's study record for one year.
     */
    private String url = "http://www.edu-platform.example/tm/device/user_record.do";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_study_files);
	findView();
	// findView must run first because getYWCdate writes into the views it finds.
	getYWCdate();
    }

    public void findView() {
	iv_back = (ImageView) findViewById(R.id.iv_back);
	iv_back.setOnClickListener(this);

	biXiuHours = (TextView) findViewById(R.id.tv_bixiuhours);
	xuanXiuHours = (TextView) findViewById(R.id.tv_xuanxiuhours);
	totalHours = (TextView) findViewById(R.id.tv_totalhours);
	tv_classhours = (TextView) findViewById(R.id.tv_classhours);

	hsv_content = (LinearLayout) findViewById(R.id.hsv_content);
	hsv_view = (HorizontalScrollView) findViewById(R.id.hsv_view);
    }

    /**
     * 生成年份切换标签，并加载本年度的学习记录
     */
    private void getYWCdate() {
	view_list = new ArrayList<View>();
	String[] years = DateUtil.Arr_YearsDate();
	// years[0] is the tab labelled as the current year, and its record is loaded right away.
	userRecodJson = MyApplication.getUserJsonDir() + "/" + years[0] + "_user_record.json";
	if (netWorkUtil.isNetworkAvailable()) {
	    DownloadUserLRecordJson(years[0]);
	} else {
	    getFileJson(userRecodJson);
	}
	for (int i = 0; i < years.length; i++) {
	    // j holds this tab's index for the click listener.
	    final int j = i;
	    View view = LayoutInflater.from(ctx).inflate(R.layout.item_ywcdate, null);
	    final TextView tv = (TextView) view.findViewById(R.id.tv);
	    final View line = (View) view.findViewById(R.id.line);
	    if (i == 0) {
		tv.setText("本年度");
	    } else {
		tv.setText(years[i] + "年");
	    }
	    tv.setGravity(Gravity.CENTER);

	    view_list.add(view);
	    // Each tab is a quarter of the screen width wide, so four tabs fit before scrolling is
	    // needed.
	    hsv_content.addView(view, (MyApplication.getWidth() / 4), LayoutParams.MATCH_PARENT);
	    // Every tab starts in the plain style with its underline hidden; only index 0 is then
	    // highlighted.
	    tv.setTextAppearance(ctx, R.style.Variable_date_black);
	    line.setVisibility(View.GONE);
	    if (i == 0) {
		tv.setTextAppearance(ctx, R.style.VariableCheck_date);
		line.setVisibility(View.VISIBLE);
	    }
	    view.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Scrolls in steps of about a fifth of the screen width; with a width of 1080 and
		    // index 3 the target is 2 * 216 = 432.
		    hsv_view.smoothScrollTo((int) (j - 1) * ((int) (MyApplication.getWidth() / 5 + 0.5f)), 0);
		    // Resets every tab to the plain style before the tapped one is highlighted, so only
		    // one is ever marked.
		    for (View tmp : view_list) {
			TextView tmpTv = (TextView) tmp.findViewById(R.id.tv);
			View tmpLine = (View) tmp.findViewById(R.id.line);
			tmpTv.setTextAppearance(ctx, R.style.Variable_date_black);
			tmpLine.setVisibility(View.GONE);
		    }
		    tv.setTextAppearance(ctx, R.style.VariableCheck_date);
		    line.setVisibility(View.VISIBLE);
		    userRecodJson = MyApplication.getUserJsonDir() + "/" + years[j] + "_user_record.json";
		    if (netWorkUtil.isNetworkAvailable()) {
			DownloadUserLRecordJson(years[j]);
		    } else {
			getFileJson(userRecodJson);
		    }
		}
	    });
	}

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    finish();
	    break;
	default:
	    break;
	}
    }

    protected void getFileJson(String filepath) {
	// The file is parsed only when it holds valid JSON; otherwise an error toast appears and the
	// counters keep their previous values.
	if (FileUtil.isJson(FileUtil.ReadTxtFile(filepath))) {
	    getUserLRecordJson(filepath);
	} else {
	    UIs.showToast(ctx, R.string.dialog_updating_err, 0);
	}
    }

    protected void getUserLRecordJson(String filepath) {
	String result = FileUtil.ReadTxtFile(filepath);
	if (FileUtil.isJson(result)) {
	    Gson gson = new Gson();
	    UserRecord userRecord = gson.fromJson(result, UserRecord.class);
	    // Total is the sum of the three periods; 10 required, 4 elective and 2 class hours show as
	    // 16.
	    if (userRecord.getStatus() == 1) {
		biXiuHours.setText(userRecord.getRequired_period() + "");
		xuanXiuHours.setText(userRecord.getElective_period() + "");
		tv_classhours.setText(userRecord.getClass_course_period() + "");
		totalHours.setText((userRecord.getRequired_period() + userRecord.getElective_period() + userRecord.getClass_course_period()) + "");
	    } else {
		// A status other than 1 shows zeros for all four counters.
		biXiuHours.setText("0");
		xuanXiuHours.setText("0");
		tv_classhours.setText("0");
		totalHours.setText("0");
	    }
	} else {
	    biXiuHours.setText("0");
	    xuanXiuHours.setText("0");
	    tv_classhours.setText("0");
	    totalHours.setText("0");
	}
    }

    /**
     * 下载用户学习记录信息的json
     */
    public void DownloadUserLRecordJson(String year) {
	dialog_loading.show();
	RequestParams params = new RequestParams();
	params.addBodyParameter("user_id", user_id);
	params.addBodyParameter("year", year);
	// The response is saved straight into userRecodJson, and the success callback reads that file.
	netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, userRecodJson, params, false, new RequestCallBack<File>() {

	    @Override
	    public void onSuccess(ResponseInfo<File> result) {
		dialog_loading.dismiss();
		getUserLRecordJson(userRecodJson);
	    }

	    @Override
	    public void onFailure(HttpException error, String msg) {
		dialog_loading.dismiss();
		// On failure, an earlier copy of the file for that year is used if one exists.
		if (FileUtil.isExists(userRecodJson)) {
		    getFileJson(userRecodJson);
		} else {
		    UIs.showToast(ctx, R.string.dialog_updating_err, 0);
		}
	    }

	});
    }
}
