/*
 * Lists micro-course subjects for the user id passed in the intent and opens a course list for the
 * tapped subject. With a network it shows the loading dialog and downloads the list into
 * micro.json. Both success and failure go on to getFileJson, which reads whatever that file holds,
 * so a failed download falls back to the last saved copy. Offline it reads that copy directly.
 * getFileJson closes the dialog and replaces the adapter's data with the parsed subjects.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Subject;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView iv_back;
	private ListView listView;
	private ArrayList<Subject> list;
	private SubjectListAdapter adapter;
	/**
	 * Set once when the activity is constructed; download writes to this path and getFileJson
	 * reads from it.
	 */
	private String jsonPath = MyApplication.getUserJsonDir() + "/micro.json";
	/**
	 * Hides the inherited user_id, so requests here send only the value taken from the intent in
	 * onCreate.
	 */
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_micro);
		user_id = getIntent().getStringExtra("user_id");
		intiView();
		list = new ArrayList<Subject>();
		// The adapter starts empty and is filled later by getFileJson through refresh.
		adapter = new SubjectListAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Subject subject = (Subject) adapter.getItem(position);
				// Passes type 8, the tapped subject's id and a fixed list title to
				// CourseListActivity.
				Intent intent = new Intent(ctx, CourseListActivity.class);
				intent.putExtra("type", 8);
				intent.putExtra("subject_id", subject.getId());
				intent.putExtra("name", "课程列表");
				ctx.startActivity(intent);
			}
		});

		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			download();
		} else {
			getFileJson(jsonPath);
		}
	}

	public void intiView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		listView = (ListView) findViewById(R.id.listView);
		iv_back.setOnClickListener(this);
	}

	public void download() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		netWorkUtil
				.getHttp()
				.download(HttpRequest.HttpMethod.POST, "http://www.cloudclass-server.example/tm/device/subject!microcourse.do",
						jsonPath, params, new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								getFileJson(jsonPath);
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								getFileJson(jsonPath);
							}
						});
	}

	/**
	 * Dismisses the dialog first so it closes even when the file is missing or is not JSON; in
	 * those cases the method returns early and leaves the list unchanged. Only status 1 replaces
	 * the list. Subject fields use opt getters, so missing keys give 0 or an empty string. A
	 * missing status or subject array throws JSONException, which is only logged.
	 */
	public void getFileJson(String jsonPath) {
		dialog_loading.dismiss();
		String jsonInfo = FileUtil.ReadTxtFile(jsonPath);
		if (!FileUtil.isJson(jsonInfo))
			return;
		ArrayList<Subject> list2 = new ArrayList<Subject>();
		try {
			JSONObject json = new JSONObject(jsonInfo);
			if (json.getInt("status") == 1) {
				JSONArray array = json.getJSONArray("subject");
				for (int i = 0; i < array.length(); i++) {
					Subject subject = new Subject();
					JSONObject object = array.getJSONObject(i);
					subject.setId(object.optInt("id"));
					subject.setName(object.optString("name"));
					subject.setCreate_time(object.optString("create_time"));
					subject.setTotal_period(object.optInt("total_period"));
					subject.setType(object.optInt("type"));
					subject.setLogo1(object.optString("logo1"));
					subject.setLogo2(object.optString("logo2"));
					subject.setCourse_count(object.optInt("course_count"));
					list2.add(subject);
				}
				adapter.refresh(list2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		}
	}
}
