/*
 * Opens a web course unit in a WebView and records study statistics for it. Opening the screen
 * adds one to the unit's learn count in the local database. Destroying the screen stores how many
 * whole seconds it was open, keyed by the unit's course_sco_id and the user_course_id extra. The
 * loading overlay is hidden once the first page finishes loading.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;

/**
 * 网页课件（课件类型5）：打开课件页面，记录学习次数和本次学习时长
 */
public class WebVideoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Unit being studied, read from the intent extra keyed "scrom".
	 */
	private Scorm mScorm;
	/**
	 * Defaults to -1 when the extra is absent, and that -1 is passed to both database updates
	 * unchanged.
	 */
	private int user_course_id;
	/**
	 * Monotonic start mark. elapsedRealtime is unaffected by wall-clock changes, so the measured
	 * duration cannot jump when the user changes the clock.
	 */
	private long startTime;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_web);
		mScorm = (Scorm) getIntent().getSerializableExtra("scrom");
		Course course = (Course) getIntent().getSerializableExtra("course");
		user_course_id = getIntent().getIntExtra("user_course_id", -1);
		((TextView) findViewById(R.id.tv_title)).setText(mScorm.getSco_name());
		findViewById(R.id.iv_back).setOnClickListener(this);
		final View loading = findViewById(R.id.ll_wv_loading);
		WebView webView = (WebView) findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		// The URL is HTTPCOURSE, then the course number, a slash and the unit's relative sco_url.
		// Both the "course" and "scrom" extras must be present, or this line and the title line
		// fail with a null dereference.
		webView.loadUrl(HttpUrls.HTTPCOURSE + course.getCourse_no() + "/" + mScorm.getSco_url());
		// Runs once per screen creation, so a recreated activity counts as another learn.
		dbHelper.updateLearnTimes(mScorm, user_course_id);
		startTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Integer division truncates to whole seconds. For example, 90 500 ms open is stored as
		// 90.
		dbHelper.updateScoSessionTime((int) ((SystemClock.elapsedRealtime() - startTime) / 1000),
				mScorm.getCourse_sco_id(), user_course_id);
		super.onDestroy();
	}
}
