/*
 * Shows the members of a class or group and filters them by the search text. It reads the group
 * id, uuid and name from the "bun" Bundle extra. The name is the title and also chooses which
 * member request is sent. The result is downloaded as JSON to a file named after the uuid, and
 * shouUI parses it with `parse.getGroupUser` into userList and gives it to the adapter. If the
 * device is offline or the request fails, the file from the last download is shown. An empty query
 * restores the full list; other text goes to the adapter's Filter.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.UserAdapter;
import com.callerix.cloudclassroom_gaojian.bean.GroupUser;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 同学名单
 *
 */
public class GroupListActivity extends BaseActivity implements
		View.OnClickListener, SearchView.OnQueryTextListener {

	private SearchView searchView;
	private ListView mListView;
	private UserAdapter adapter;
	/**
	 * Holds the full parsed list, which an empty query puts back after filtering.
	 */
	private ArrayList<GroupUser> userList=new ArrayList<GroupUser>();
	private TextView mTitle;
	private String jsonPath;
	private String uu_id;
	private String stuName;
	boolean flag = true;
	private int group_id;
	private String name;
	private String class_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		group_id = getIntent().getBundleExtra("bun").getInt("group_id");
		uu_id = getIntent().getBundleExtra("bun").getString("uuid");
		name = getIntent().getBundleExtra("bun").getString("name");
		findView();
		mTitle.setText(name);
		// The file name includes the uuid, so each group keeps its own cached member list.
		jsonPath = MyApplication.getUserJsonDir() + "/" + uu_id + "_user.json";
		// This replaces the netWorkUtil inherited from BaseActivity with the instance from
		// NetWorkUtil.getInstance.
		netWorkUtil = NetWorkUtil.getInstance(this);
		if(netWorkUtil.isNetworkAvailable()){
			dialog_loading.show();
			// The int id is sent as text, for example 42 becomes "42".
			DownLoadJson(group_id+"");
		}else{
			shouUI();
		}

	}
	
	private void DownLoadJson(String class_id) {
		String url = "http://www.classroom-server.example/tm/device/group!user.do";
		RequestParams params = new RequestParams();
		// The name "同学名单" picks the class request with a "class_id" parameter. Any other name
		// picks the group request with "group_id". The same id value is sent in both cases.
		if(name.equals("同学名单")){
			url = "http://www.classroom-server.example/tm/device/clazz!user.do";
			params.addBodyParameter("class_id", class_id);
		}else{
			params.addBodyParameter("group_id", class_id);
		}
		
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,url, jsonPath, params,false, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						shouUI();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						shouUI();
						// On failure the cached file is shown and a no-network toast is also
						// shown.
						UIs.showToast(GroupListActivity.this, getResources().getString(R.string.network_not_available), 0);
					}
				});

	}

	private void shouUI() {
		// Replacing userList means an empty query later restores the most recently parsed list.
		userList = parse.getGroupUser(jsonPath);
		adapter.setData(userList);
	}

	private void findView() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		searchView = (SearchView) findViewById(R.id.search);
		mListView = (ListView) findViewById(R.id.mList);
		// Built before jsonPath is set, so the list starts empty until shouUI runs.
		adapter = new UserAdapter(this, userList);
		mListView.setAdapter(adapter);

		// Keeps the search field always open with no submit button, so results follow typing.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);

		iv_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}

	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			adapter.setData(userList);
		} else {
			// Filter runs asynchronously, and which fields it matches is decided by UserAdapter.
			adapter.getFilter().filter(newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling.
		return false;
	}
}
