/*
 * Shows a menu of tappable rows, each of which opens another screen. The layout is inflated in
 * onCreateView and its fields and click bindings are filled by xUtils injection, after which one
 * handler routes taps by view id. Every course-list row starts CourseListActivity and differs only
 * in its integer "type" extra and title string, so that activity must read "type" to decide what
 * to list.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.ui.CourseListActivity;
import com.callerix.cloudclassroom_gaojian.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_gaojian.ui.LocalWebActivity;
import com.callerix.cloudclassroom_gaojian.ui.StudyFilesActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LearnCenterFragment extends BaseFragment {

	/**
	 * These fields are null until ViewUtils.inject runs in onCreateView, so nothing may touch them
	 * before the view exists.
	 */
	@ViewInject(R.id.rl_bixiu) RelativeLayout bxLayout;//必修课	
	@ViewInject(R.id.rl_xuanxiu) RelativeLayout xxLayout;//选修课
	@ViewInject(R.id.rl_yiwancheng) RelativeLayout ywcLayout;//已完成
	@ViewInject(R.id.rl_xiazai) RelativeLayout xzLayout;//已下载
	@ViewInject(R.id.cancel_xiazai) ImageView iv_cancel_xiazai; //已下载

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learncenter, null);
		// Injection has to follow inflation, because it resolves the @ViewInject and @OnClick ids
		// against this view; onStart depends on iv_cancel_xiazai having been set here.
		ViewUtils.inject(LearnCenterFragment.this, view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, not only the first, so the icon is hidden again each time the
		// fragment comes back into view.
		iv_cancel_xiazai.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only ids listed here reach this handler, so a new row needs both an entry in this list and a
	 * matching case below.
	 */
	@OnClick({ R.id.rl_study_record, R.id.rl_studyfiles,R.id.rl_yiwancheng, R.id.rl_bixiu, R.id.rl_xuanxiu, R.id.rl_xiazai, R.id.rl_unstudiedbixiu })
	public void onclick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_study_record:
			startActivity(new Intent(ctx, StudyFilesActivity.class));
			break;
		case R.id.rl_studyfiles:
			//学习档案
			intent = new Intent(ctx, LocalWebActivity.class);
			// user_id from BaseFragment is appended as a query parameter; LocalWebActivity
			// receives the address under "url" and its title under "name".
			intent.putExtra("url", "http://www.classroom.example/tm/device/user_record.do?user_id="+user_id);
			intent.putExtra("name", getString(R.string.title_studyfiles));
			startActivity(intent);
			break;

		case R.id.rl_bixiu:
			//必修课
			intent = new Intent(ctx, CourseListActivity.class);
			// Type values used by this switch: 1 here, 2 for rl_xuanxiu, 3 for rl_yiwancheng and 0
			// for rl_unstudiedbixiu.
			intent.putExtra("type", 1);
			intent.putExtra("name", getResources().getString(R.string.bixiu));
			startActivity(intent);
			break;

		case R.id.rl_xuanxiu:
			//选修课
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("name", getResources().getString(R.string.xuanxiu));
			startActivity(intent);
			break;

		case R.id.rl_yiwancheng:
			//已完成
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("name", getResources().getString(R.string.yiwancheng));
			startActivity(intent);
			break;

		case R.id.rl_xiazai:
			//已下载
			intent = new Intent(ctx, DownloadManagerActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_unstudiedbixiu:
			//未学必修课
			intent = new Intent(ctx, CourseListActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("name", getResources().getString(R.string.unstudiedbixiu));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
