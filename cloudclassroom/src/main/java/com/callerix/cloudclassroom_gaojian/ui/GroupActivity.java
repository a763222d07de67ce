/*
 * Lists the user's groups in two modes picked by a radio group: all groups, or only those with
 * status 1. The list is downloaded as JSON to a file in the user's JSON directory, and showUI
 * parses that file with `parse.getGroup`. If the device is offline or the download fails, the file
 * left from the last download is shown instead. The isAll flag is shared by the radio listener,
 * showUI and the adapter, and the adapter decides which list is shown. Tapping a group with status
 * 1 opens GoGroupActivity with its name, id and uuid.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.GroupListAdapter;
import com.callerix.cloudclassroom_gaojian.bean.GroupList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

/**
 * 交流界面逻辑类
 *
 */
public class GroupActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.mList)
	ListView mListView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_title)
	TextView tView;
	private GroupListAdapter adapter;
	/**
	 * joinList holds the status-1 subset of groupLists. Both lists are rebuilt from the file on
	 * each refresh.
	 */
	private ArrayList<GroupList> joinList = new ArrayList<GroupList>();
	private ArrayList<GroupList> groupLists = new ArrayList<GroupList>();
	/**
	 * Starts false, so the first load shows only joined groups.
	 */
	boolean isAll = false;
	private int status;
	private String jsonPath;
	@ViewInject(R.id.allgroup)
	RadioButton rb_allgroup;
	@ViewInject(R.id.onjoin)
	RadioButton rb_onljoin;
	@ViewInject(R.id.rg_group)
	RadioGroup rg_group;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		ViewUtils.inject(this);
		iv_back.setOnClickListener(this);
		jsonPath = MyApplication.getUserJsonDir() + "/group.json";
		// The adapter starts with the empty groupLists and the mode at that moment. Later setData
		// calls replace both.
		adapter = new GroupListAdapter(this, groupLists,dialog_loading,isAll);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		
		rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// "All" downloads the list again when online, so it can show groups the user has
				// not joined yet.
				case R.id.allgroup:
					isAll = true;
					if(netWorkUtil.isNetworkAvailable()){
						dialog_loading.show();
						DownLoadJson();
					}else{
						showUI();
					}
					break;

				// "Joined" only filters the file on disk and makes no request. It repeats the
				// filtering loop in showUI.
				case R.id.onjoin:
					isAll = false;
					groupLists = parse.getGroup(jsonPath);
					joinList = new ArrayList<GroupList>();
					for (int i = 0; i < groupLists.size(); i++) {
						status = groupLists.get(i).getStatus();
						if (status == 1) {
							joinList.add(groupLists.get(i));
						}
					}
					adapter.setData(joinList,isAll);
					break;
				}
			}
		});
		
		
		if(netWorkUtil.isNetworkAvailable()){
			dialog_loading.show();
			DownLoadJson();
		}else{
			showUI();
		}
	}
	
	public void DownLoadJson() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		String url = "http://www.classroom-server.example/tm/device/group!list.do";
		// The response is written straight to jsonPath, so a later parse, even offline, reads the
		// last downloaded list.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,url, jsonPath, params,
				false, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						showUI();
					}

					// Failure still calls showUI, so the older file, if any, is shown.
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						showUI();
					}
				});

	}

	/**
	 * For example, groups with status 1, 0 and 1 give a joinList of two. "All" shows three and
	 * "joined" shows two.
	 */
	private void showUI() {
		joinList = new ArrayList<GroupList>();
		groupLists = parse.getGroup(jsonPath);
		for (int i = 0; i < groupLists.size(); i++) {
			status = groupLists.get(i).getStatus();
			if (status == 1) {
				joinList.add(groupLists.get(i));
			}
		}
		if (isAll) {
			adapter.setData(groupLists,true);
		} else {
			adapter.setData(joinList,false);
		}

		
	}

	private void setRadioButtonNotSelected(){
		rb_onljoin.setTextAppearance(GroupActivity.this,R.style.RadioButton);
		rb_allgroup.setTextAppearance(GroupActivity.this, R.style.RadioButton);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.onjoin:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent=new Intent(ctx,GoGroupActivity.class);
		Bundle bun = new Bundle();
		// The item is taken from the adapter, so position refers to the list on screen, either all
		// or joined.
		GroupList grouplist=(GroupList) adapter.getItem(position);
		// Groups whose status is not 1 do nothing when tapped. This matters in "all" mode.
		if(grouplist.getStatus()==1){
			bun.putString("group_name", grouplist.getGroup_name());
			bun.putInt("group_id", grouplist.getId());
			bun.putString("uuid",grouplist.getUuid());
			intent.putExtra("bun", bun);
			ctx.startActivity(intent);
		}
	}

}
