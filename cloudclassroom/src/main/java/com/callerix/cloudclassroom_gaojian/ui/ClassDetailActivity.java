/*
 * Shows one class: a header grid of three buttons that open the class member list, the photo album
 * and the chat, above a list of the class's courses. Course data is downloaded to a per-relation
 * JSON file, and parse.getClassCourseList turns that file into courseList. Without a network the
 * same file is read, so the last downloaded list is shown. Tapping a course opens
 * CourseDetailOneActivity with that course's id and user_course_id.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.view.BadgeView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;

	private GridView gridview;
	private View gridView2;
	private ListView list;
	private FrameLayout fl_notice;
	private BadgeView badgeView;
	private CourseListAdapter adapter;
	/**
	 * Passed to CourseListAdapter; the course detail screen, however, is started with courseType
	 * 2.
	 */
	private int courseType = 9;
	private String class_id, relation_id, className;
	private String target;
	private List<DownCourse> courseList = new ArrayList<DownCourse>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);

		class_id = getIntent().getStringExtra("class_id");
		relation_id = getIntent().getStringExtra("uuid");
		className = getIntent().getStringExtra("name");
		findView();
		if (netWorkUtil.isNetworkAvailable()) {
			getClassJson();
		} else {
			// This is the path that getClassJson downloads to, so offline the last saved reply is
			// shown.
			target = MyApplication.getUserJsonDir() + "/" + relation_id
					+ "_class_course.json";
			courseList = parse.getClassCourseList(target, dbHelper, className);
			adapter.setList(courseList);
		}
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 获取班级课程类表
	 */
	private void getClassJson() {
		// The dialog is dismissed in both callbacks, but the list is replaced only on success.
		dialog_loading.show();
		target = MyApplication.getUserJsonDir() + "/" + relation_id
				+ "_class_course.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("class_id", class_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"http://www.learning.example/tm/device/clazz!course.do", target,
				params, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						dialog_loading.dismiss();
						// courseList is replaced rather than filled, so the click listener reads
						// the new list once setList has run.
						courseList = parse.getClassCourseList(target, dbHelper,
								className);
						adapter.setList(courseList);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog_loading.dismiss();
					}
				});

	}

	public void findView() {
		// The grid is inflated on its own and added as the list header, which shifts every course
		// position by one.
		gridView2 = LayoutInflater.from(this).inflate(R.layout.gridview, null);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(className);
		gridview = (GridView) gridView2.findViewById(R.id.gridview);
		iv_back.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);

		// The order matters: grid positions 0, 1 and 2 map to the cases in ItemClickListener.
		int[] imageArray = { R.drawable.btn_class1, R.drawable.btn_class2,
				R.drawable.btn_class3 };
		ArrayList<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", imageArray[i]);
			imagelist.add(map);
		}
		SimpleAdapter sim_adapter = new SimpleAdapter(this, imagelist,
				R.layout.grideview_item, new String[] { "ItemImage" },
				new int[] { R.id.ItemImage });
		gridview.setAdapter(sim_adapter);
		gridview.setOnItemClickListener(new ItemClickListener());

		list.addHeaderView(gridView2);
		adapter = new CourseListAdapter(ctx, courseList, courseType);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				Intent intent = new Intent(ctx, CourseDetailOneActivity.class);
				// position - 1 skips the header row added above the courses.
				intent.putExtra("course_id",
						courseList.get(position - 1).getId());
				intent.putExtra("courseType", 2);
				intent.putExtra("user_course_id", courseList.get(position - 1)
						.getUser_course_id());
				ctx.startActivity(intent);
			}
		});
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

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the rows whenever the screen comes back to the front, for example after a course
		// detail screen.
		adapter.notifyDataSetChanged();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> paramAdapterView,
				View paramView, int paramInt, long paramLong) {
			HashMap<String, Object> itemMap = (HashMap<String, Object>) paramAdapterView
					.getItemAtPosition(paramInt);
			setTitle((String) (itemMap.get("ItemText")));
			Intent intent = new Intent();
			// Positions follow imageArray: 0 opens the member list, 1 the photo album, 2 the chat.
			// All three pass this screen's uuid extra on.
			switch (paramInt) {
			case 0:
				Bundle bun = new Bundle();
				// class_id must be numeric here; any other value makes Integer.parseInt throw
				// NumberFormatException.
				bun.putInt("group_id", Integer.parseInt(class_id));
				bun.putString("uuid", getIntent().getStringExtra("uuid"));
				bun.putString("name", "同学名单");
				intent.putExtra("bun", bun);
				intent.setClass(ClassDetailActivity.this, GroupListActivity.class);
				startActivity(intent);
				break;

			case 1:
				intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
				intent.putExtra("name", "班级相册");
				intent.setClass(ClassDetailActivity.this, PhotoActivity.class);
				startActivity(intent);
				break;

			case 2:

				intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
				intent.putExtra("name", "班级交流");
				// realname is forwarded from this screen's own intent.
				intent.putExtra("realname", getIntent().getStringExtra("realname"));
				intent.setClass(ClassDetailActivity.this, ChatActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
}
