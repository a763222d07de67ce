/*
 * Shows the subjects recommended for one category, taking the screen title and category id from
 * the launching intent. With a network connection it shows the loading dialog and downloads the
 * server's JSON into a per-category cache file. Without one it reads whatever that file already
 * holds. Every path ends in getFileJson, which parses the file with Gson and refreshes the
 * adapter. Tapping a row opens the course list for that subject.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_gaojian.bean.RecommendSubjectBean;
import com.callerix.cloudclassroom_gaojian.bean.Subject;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendSubjectActivity extends BaseActivity {
	private String category_id;
	private ListView listView;
	private SubjectListAdapter adapter;
	private List<Subject> mSubjects=new ArrayList<Subject>();
	/**
	 * Cache file shared by downloadMore (writes it) and getFileJson (reads it); keyed by category
	 * so categories do not overwrite each other's data.
	 */
	private String jsonPath;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_subject);
		String name=getIntent().getStringExtra("name");
		category_id=getIntent().getStringExtra("category_id");
		
		// Example: category_id "7" gives "<user json dir>/7_recommend_subject_more.json"; a
		// missing extra leaves category_id null and the name becomes
		// "null_recommend_subject_more.json".
		jsonPath = MyApplication.getUserJsonDir()
				+ "/"+category_id+"_recommend_subject_more.json";
		
		TextView tv_title;
		ImageView iv_back;
		tv_title=(TextView) findViewById(R.id.tv_title);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_title.setText(name);

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendSubjectActivity.this.finish();
			}
		});
		
		listView=(ListView) findViewById(R.id.listView);
		adapter=new SubjectListAdapter(ctx, mSubjects);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Subject subject=(Subject) adapter.getItem(position);
				Intent intent=new Intent(ctx, CourseListActivity.class);
				intent.putExtra("type", 8);
				intent.putExtra("subject_id", subject.getId());
				intent.putExtra("name", "课程列表");
				ctx.startActivity(intent);
			}
		});
		
		// The offline branch never shows the loading dialog, but getFileJson still dismisses it,
		// which is harmless when it is not showing.
		if(netWorkUtil.isNetworkAvailable()){
			dialog_loading.show();
			downloadMore();
		}else{
			getFileJson(jsonPath);
		}

	}
	// 添加缓存
	public void downloadMore() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("category_id", category_id);
		params.addBodyParameter("user_id", user_id);
		netWorkUtil
		.getHttp()
		.download(
				HttpRequest.HttpMethod.POST,
				"http://www.classroom.example/tm/device/recommend!subject.do",
						jsonPath, params, new RequestCallBack<File>() {

							@SuppressWarnings("deprecation")
							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A failed download still reads the file, so data cached by an
								// earlier successful run is shown instead of an empty list.
								getFileJson(jsonPath);
							}

							@SuppressWarnings("deprecation")
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								getFileJson(jsonPath);
							}

						});
	}
	
	public void getFileJson(String fileName){
		dialog_loading.dismiss();
		// A missing or malformed file fails the isJson check, so nothing is parsed and the adapter
		// is refreshed with the list it already had.
		String jsonString=FileUtil.ReadTxtFile(fileName);
		if(FileUtil.isJson(jsonString)){
			Gson gson=new Gson();
			RecommendSubjectBean recommendSubjectBean=gson.fromJson(jsonString, RecommendSubjectBean.class);
			// Only status 1 replaces the list; any other status keeps the previous subjects.
			if(recommendSubjectBean.getStatus()==1){
				mSubjects=recommendSubjectBean.getCategory().getSubject();
			}
		}
		adapter.refresh(mSubjects);
	}
}
