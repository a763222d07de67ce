/*
 * Shows one class's teaching schedule as a horizontal strip of date tabs above a list of that
 * day's courses. The "class_id" extra picks a cached JSON file. When online, the schedule is
 * posted for and saved there first, and on success, on failure or when offline, showUI parses
 * whatever that file holds. showUI sorts the days with MyCourseComparator, formats today in the
 * yyyy年MM月dd日 pattern and hands it to initNav. initNav builds one tab per day, chooses the tab to
 * highlight and wires each tab to scroll and swap the list. The index field carries the chosen tab
 * from the highlight step to the initial scroll and list.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.ScheduleAdapter;
import com.callerix.cloudclassroom_gaojian.bean.MyCourseComparator;
import com.callerix.cloudclassroom_gaojian.bean.TCourse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 教学日程
 */
public class TeachSchdeulActivity extends BaseActivity implements View.OnClickListener {

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ListView mListView;
	private int index = 0;
	private int width, height;
	private int item_width;
	private String jsonPath,class_id;
	private ScheduleAdapter adapter;
	private ArrayList<TextView> text_list;
	private List<TCourse> mapCourse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_schdeul);
		// One file name per class, so each class keeps its own cached schedule.
		class_id = getIntent().getStringExtra("class_id");
		jsonPath = MyApplication.getUserJsonDir() + "/" + "course_" + class_id + ".json";
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Tabs are a third of the screen wide, rounded: a 1080-pixel screen gives 360, so three
		// tabs fill the strip.
		item_width = (int) (width / 3.0 + 0.5);
		findView();
	}
	
	private void findView() {
		TextView tView = (TextView)findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tView.setText("教学日程");
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mListView = (ListView) findViewById(R.id.mList);
		if(netWorkUtil.isNetworkAvailable()){
			dialog_loading.show();
			DownLoadJson();
		}else {
			showUI();
		}
		
	}
	
	/*初始化导航*/
	private void initNav(String today) {
		
		text_list = new ArrayList<TextView>();
		for (int i = 0; i < mapCourse.size(); i++) {
			final TextView view = new TextView(this);
			text_list.add(view);
			String course_date = mapCourse.get(i).getCourse_date();
			// course_date is compared with today as a string below, and the yyyy年MM月dd日 layout
			// keeps lexical order equal to date order. substring(5) drops the year and its marker
			// for the tab label.
			view.setText(course_date.substring(5));
			view.setGravity(Gravity.CENTER);
			mLinearLayout.addView(view, (int) (width / 3 + 0.5), ViewGroup.LayoutParams.MATCH_PARENT);
			view.setTextAppearance(this, R.style.Variable);
			// The first day is chosen if it is today or later, meaning no earlier day exists in
			// the sorted list.
			if (i == 0) {
				if(course_date.compareTo(today)>=0){
					view.setTextAppearance(this, R.style.VariableCheck);
					index = i;
				}
			}else if (i == mapCourse.size()-1) {
				if(course_date.compareTo(today)<=0){
					view.setTextAppearance(this, R.style.VariableCheck);
					index = mapCourse.size() - 1;
				}
			}else {
				String str = mapCourse.get(i-1).getCourse_date();
				// A middle day is chosen when it is the first one on or after today. With days d0
				// < d1 < today ≤ d2 < d3, only i = 2 passes, because d1 is before today.
				if(course_date.compareTo(today)>=0 && str.compareTo(today)<0){
					view.setTextAppearance(this, R.style.VariableCheck);
					index = i;
				}
			}
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The strip scrolls so the tapped tab sits second from the left. Position 3
					// with 360-pixel tabs scrolls to 720.
					mHorizontalScrollView.smoothScrollTo((position - 1) * item_width, 0);
					for (TextView view : text_list) {
						view.setTextAppearance(TeachSchdeulActivity.this,R.style.Variable);
					}
					view.setTextAppearance(TeachSchdeulActivity.this,R.style.VariableCheck);
					Animation anim  = AnimationUtils.loadAnimation(TeachSchdeulActivity.this, R.anim.alpha_up);
					mListView.startAnimation(anim);
					adapter.setData(mapCourse.get(position).getmCoursesList());
				}
			});
		}
		// Posted so the scroll runs after initNav returns and the newly added tabs can be laid
		// out. The same offset rule used for taps puts the chosen tab second from the left.
		mHorizontalScrollView.post(new Runnable() {
			@Override
			public void run() {
				mHorizontalScrollView.smoothScrollTo((index-1) * item_width, 0);
				mHorizontalScrollView.scrollTo((index-1) * item_width, 0);
			}
		});
		// Replaces the first day's courses, set in showUI, with the chosen day's courses.
		adapter.setData(mapCourse.get(index).getmCoursesList());
	}
	
	/**
	 * 下载json文件
	*/
	private void DownLoadJson(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", class_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.classroom-host.example/tm/device/clazz!schedule.do", jsonPath,params,false,new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				// Both callbacks call showUI, so a failed download still shows any schedule cached
				// earlier at jsonPath.
				dialog_loading.dismiss();
				showUI();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog_loading.dismiss();
				showUI();
			}
		});
	}

	/**
	 * 展示UI
	 */
	private void showUI(){
		mapCourse = parse.getMapCourse(jsonPath);
		// A null or empty parse result leaves the screen without tabs or list.
		if(mapCourse != null && !mapCourse.isEmpty()){
			MyCourseComparator comp = new MyCourseComparator();
			Collections.sort(mapCourse, comp);
			// Today is formatted in the same yyyy年MM月dd日 pattern so initNav can compare it with
			// course_date as strings.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			String str = sdf.format(new Date(System.currentTimeMillis()));
			// The course list is not empty here, so get(0) is safe.
			adapter = new ScheduleAdapter(TeachSchdeulActivity.this, mapCourse.get(0).getmCoursesList());
			mListView.setAdapter(adapter);
			initNav(str);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
}
