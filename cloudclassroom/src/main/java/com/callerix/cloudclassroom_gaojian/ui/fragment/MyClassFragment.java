/*
 * Lists classes under tabs, each tab backed by a server endpoint and a cached JSON file in the
 * user's JSON directory. When the network is available, downloadData posts user_id, writes the
 * reply to the cache file and parses it; when it is not, the cached file is parsed directly, so
 * offline only shows what an earlier download wrote. studyClass is shared state: tab clicks and
 * download callbacks replace it and hand it to the adapter, and item clicks index into it. The
 * second tab is the one loaded at start.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.MyManagerClassFragmentAdapter;
import com.callerix.cloudclassroom_gaojian.bean.User_Class;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_gaojian.ui.MainActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 我的管理班级
 */
public class MyClassFragment extends BaseFragment implements View.OnClickListener{
	
	private View view;
	private RelativeLayout layout01,layout02,layout03;
	private View line01,line02,line03;
	/**
	 * Set in onCreate by casting the host, so this fragment only works inside MainActivity; its
	 * dialog_loading brackets every download.
	 */
	private MainActivity parentActivity;
	private ListView listView;
	//班级相关列表
	private ArrayList<User_Class> studyClass = new ArrayList<User_Class>();
	private MyManagerClassFragmentAdapter managerAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = (MainActivity)getActivity();
		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class, null);
		findView();
		// The adapter starts with the still-empty list and listType 2, matching the second tab
		// that is loaded below.
		managerAdapter = new MyManagerClassFragmentAdapter(getActivity(), studyClass, 2);
		listView.setAdapter(managerAdapter);
		listView.setSelector(new ColorDrawable(0));
		// Hiding layout01 means its tab cannot be tapped; line02 marks the second tab as the
		// active one.
		layout01.setVisibility(View.GONE);
		line02.setVisibility(View.VISIBLE);
		line03.setVisibility(View.GONE);
		if (netWorkUtil.isNetworkAvailable()) {
			downloadData("http://www.classroom.example/tm/device/user_class.do", MyApplication.getUserJsonDir()+"/user_class.json",1,2);
		} else {
			String path = MyApplication.getUserJsonDir()+"/user_class.json";
			studyClass = parse.getStudyClass(path,1);
			managerAdapter.setList(getActivity(),studyClass,2);
		}
		return view;
	}
	
	public void findView(){
		layout01 = (RelativeLayout) view.findViewById(R.id.relativeLayout01);
		layout02 = (RelativeLayout) view.findViewById(R.id.relativeLayout02);
		layout03 = (RelativeLayout) view.findViewById(R.id.relativeLayout03);
		line01 = (View) view.findViewById(R.id.line01);
		line02 = (View) view.findViewById(R.id.line02);
		line03 = (View) view.findViewById(R.id.line03);
		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
		layout03.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Status 0 opens ClassDetailActivity, passing the class id as a string under both
				// "class_id" and "uuid"; any other status shows the item's own message, or a fixed
				// text when that message is null or empty.
				if(studyClass.get(position).getStatus() == 0){
					Intent intent = new Intent();
					intent.putExtra("class_id", studyClass.get(position).getId()+"");
					intent.putExtra("name", studyClass.get(position).getClass_name());
					intent.putExtra("uuid", studyClass.get(position).getId()+"");
					intent.setClass(getActivity(), ClassDetailActivity.class);
					startActivity(intent);
				}else {
					if(studyClass.get(position).getMessage() != null && !TextUtils.isEmpty(studyClass.get(position).getMessage())){
						UIs.showToast(getActivity(), studyClass.get(position).getMessage(), 0);
					}else {
						UIs.showToast(getActivity(), "该班已结束，不能进行学习", 0);
					}
				}
			
				
			}
		});
	}
	
	/**
	 * url is fetched into the local file target; key is handed to parse.getStudyClass and listType
	 * to the adapter, so both must match the tab that called this.
	 */
	public void downloadData(final String url,final String target,final int key,final int listType) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		parentActivity.dialog_loading.show();
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target,
				params, false, true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						//解析班级数据
						studyClass = parse.getStudyClass(target, key);
						managerAdapter.setList(getActivity(),studyClass,listType);
						parentActivity.dialog_loading.dismiss();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure no message is shown and the adapter keeps the emptied list
						// the tab click set, so the tab appears blank.
						parentActivity.dialog_loading.dismiss();
					}
				});

	}


	/**
	 * Each tab moves the indicator line, empties the list and adapter at once so the previous
	 * tab's rows do not linger during the request, then loads its own data; for example the third
	 * tab reads class.json with key 2 and listType 3.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout01:
			line01.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			studyClass = new ArrayList<User_Class>();
			managerAdapter.setList(getActivity(),studyClass,1);
			if (netWorkUtil.isNetworkAvailable()) {
				downloadData("http://www.classroom.example/tm/device/teacher_class.do", MyApplication.getUserJsonDir()+"/ssuser_class.json",1,1);
			} else {
				String path = MyApplication.getUserJsonDir()+"/ssuser_class.json";
				studyClass = parse.getStudyClass(path,1);
				managerAdapter.setList(getActivity(),studyClass,1);
			}
			break;
		case R.id.relativeLayout02:
			line02.setVisibility(View.VISIBLE);
			line01.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			studyClass = new ArrayList<User_Class>();
			managerAdapter.setList(getActivity(),studyClass,2);
			if (netWorkUtil.isNetworkAvailable()) {
				downloadData("http://www.classroom.example/tm/device/user_class.do", MyApplication.getUserJsonDir()+"/user_class.json",1,2);
			} else {
				String path = MyApplication.getUserJsonDir()+"/user_class.json";
				studyClass = parse.getStudyClass(path,1);
				managerAdapter.setList(getActivity(),studyClass,2);
			}
			break;
		case R.id.relativeLayout03:
			line03.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line01.setVisibility(View.GONE);
			studyClass = new ArrayList<User_Class>();
			managerAdapter.setList(getActivity(),studyClass,3);
			if (netWorkUtil.isNetworkAvailable()) {
				downloadData("http://www.classroom.example/tm/device/clazz.do", MyApplication.getUserJsonDir()+"/class.json",2,3);
			} else {
				String path = MyApplication.getUserJsonDir()+"/class.json";
				studyClass = parse.getStudyClass(path,2);
				managerAdapter.setList(getActivity(),studyClass,3);
			}
			break;
		default:
			break;
		}
	}
	
	
}
