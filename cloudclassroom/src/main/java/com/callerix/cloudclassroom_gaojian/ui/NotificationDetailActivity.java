/*
 * Shows a single notification. The body text comes from the "content" intent extra, the title is
 * fixed, and the back arrow closes the screen.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;

/**
 * 通知详情
 */
public class NotificationDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.notification);
		((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
