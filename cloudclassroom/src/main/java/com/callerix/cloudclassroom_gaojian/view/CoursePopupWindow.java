/*
 * Inflates a layout of six year labels, two course-type labels and two lists, fills the labels
 * with the current year and the five years before it, and loads two channel lists from the server.
 * Each load POSTs channel_type, saves the response to a per-type JSON file, parses that file and
 * hands the result to one adapter. Type "1" fills subjectList and then requests type "2", which
 * fills jobList and dismisses the loading dialog. The callbacks read the shared channelJson and
 * channelList fields, so they depend on only one request running at a time.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.PopupWindowAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Channel1;
import com.callerix.cloudclassroom_gaojian.ui.BaseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 一个普通的popupwindow,主要用于显示item为两种情况下的详细内容
 */
public class CoursePopupWindow extends BaseActivity implements View.OnClickListener {

	private View inflate;
	private TextView year01, year02, year03, year04, year05, year06,
			requiredCourse, electiveCourse;// 课程年份
	private String date;
	private int year;
	private SimpleDateFormat sdf;
	private MyListView subjectList, jobList;// 学科类型列表
	private PopupWindowAdapter adapter, adapter2;
	private ArrayList<Channel1> channelList;
	private String channelJson;
	private Activity context;
	private TextView wv_about;

	@SuppressLint("SimpleDateFormat")
	public CoursePopupWindow(Activity content, TextView course_type) {
		inflate = LayoutInflater.from(content).inflate(
				R.layout.activity_popup_window, null);
		this.context = content;
		this.wv_about = course_type;
		// findView must run before init, because init writes to the views it looks up; reversing
		// the two calls would leave the year labels and lists null.
		findView();
		init();
	}

	public void init() {
		sdf = new SimpleDateFormat("yyyy");
		date = sdf.format(new Date()); // 当期日期
		year = Integer.parseInt(date);
		year01.setText(year + "");
		// year drops by one after each label, so year01 shows the current year and year06 the year
		// five before it; year keeps that last value afterwards.
		year--;
		year02.setText(year + "");
		year--;
		year03.setText(year + "");
		year--;
		year04.setText(year + "");
		year--;
		year05.setText(year + "");
		year--;
		year06.setText(year + "");
		// Each list gets its own adapter so the two channel types keep separate data: type "1"
		// goes to adapter and subjectList, type "2" to adapter2 and jobList.
		adapter = new PopupWindowAdapter(context);
		adapter2 = new PopupWindowAdapter(context);
		subjectList.setAdapter(adapter);
		jobList.setAdapter(adapter2);

		// Loading starts with type "1"; the type "2" request is only issued from the callbacks
		// of the first, so the two requests never overlap.
		downLoadData("1");
	}

	public void findView() {
		year01 = (TextView) inflate.findViewById(R.id.year01);
		year02 = (TextView) inflate.findViewById(R.id.year02);
		year03 = (TextView) inflate.findViewById(R.id.year03);
		year04 = (TextView) inflate.findViewById(R.id.year04);
		year05 = (TextView) inflate.findViewById(R.id.year05);
		year06 = (TextView) inflate.findViewById(R.id.year06);
		requiredCourse = (TextView) inflate.findViewById(R.id.requiredCourse);
		electiveCourse = (TextView) inflate.findViewById(R.id.electiveCourse);
		subjectList = (MyListView) inflate.findViewById(R.id.subjectlist);
		jobList = (MyListView) inflate.findViewById(R.id.joblist);
		year01.setOnClickListener(this);
		year02.setOnClickListener(this);
		year03.setOnClickListener(this);
		year04.setOnClickListener(this);
		year05.setOnClickListener(this);
		year06.setOnClickListener(this);
		requiredCourse.setOnClickListener(this);
		electiveCourse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	// 得到课程分类
	public void downLoadData(final String channel_type) {

		RequestParams params = new RequestParams();

		params.addBodyParameter("channel_type", channel_type);
		// Any value other than "1" falls into the else branch and writes to 2_channel.json.
		if (channel_type.equals("1")) {
			channelJson = MyApplication.getUserJsonDir() + "/1_channel.json";
		} else {
			channelJson = MyApplication.getUserJsonDir() + "/2_channel.json";
		}
		// The response body is written to the file at channelJson, replacing what the previous run
		// of the same type saved.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"http://www.server.example/tm/device/channel.do", channelJson,
				params, false, true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The file is read through the channelJson field, not through
						// responseInfo; the field still holds this request's path only because the
						// next download starts after this line.
						channelList = parse.getChannelList(channelJson);
						if (channel_type.equals("1")) {
							adapter.setList(context, channelList);
							downLoadData("2");
						} else {
							adapter2.setList(context, channelList);
							// The loading dialog is dismissed once the type "2" request ends,
							// whether it succeeds or fails.
							dialog_loading.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a type "1" failure, subjectList keeps whatever data its adapter
						// already had, and type "2" is still requested so the dialog is still
						// dismissed at the end of the chain.
						if (channel_type.equals("1")) {
							downLoadData("2");
						} else {
							dialog_loading.dismiss();
						}
					}
				});
	}
}
