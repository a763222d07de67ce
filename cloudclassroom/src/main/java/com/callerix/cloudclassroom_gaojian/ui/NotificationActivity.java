/*
 * Lists the notices for the relation id passed in the intent, read from the local database.
 * Tapping a notice marks it read and opens a detail screen with its content. A publish button
 * opens FabuActivity with the intent's class id. That button is shown only when the intent's fabu
 * flag is true and the user's is_class_teacher value is neither null nor "0".
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.MessageAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Notice;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@OnClick({ R.id.iv_back, R.id.iv_fabu })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_fabu:
			// class_id is read from the launching intent at click time and passed on unchanged to
			// FabuActivity.
			String class_id = getIntent().getStringExtra("class_id");
			Intent it = new Intent(NotificationActivity.this, FabuActivity.class);
			it.putExtra("class_id", class_id);
			startActivity(it);
			break;
		}
	}

	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.iv_fabu)
	ImageView iv_fabu;

	@ViewInject(R.id.mListView)
	ListView mListView;

	private MessageAdapter adapter;
	private List<Notice> mNotice = new ArrayList<Notice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		ViewUtils.inject(this);
		tv_title.setText(getResources().getString(R.string.notification));
		String relation_id = getIntent().getStringExtra("relation_id");
		// Defaults to false, so the publish button stays hidden unless the caller asks for it.
		boolean fabu = getIntent().getBooleanExtra("fabu", false);

		if (fabu) {
			if (is_class_teacher != null && !is_class_teacher.equals("0")) {
				iv_fabu.setVisibility(View.VISIBLE);
			} else {
				iv_fabu.setVisibility(View.GONE);
			}
		} else {
			iv_fabu.setVisibility(View.GONE);
		}

		adapter = new MessageAdapter(this, mNotice);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new lvItemListener());
		// Replaces the empty starting list. The click listener indexes mNotice, so it reads this
		// database list, the same one handed to the adapter below.
		mNotice = dbHelper.getNoticeList(relation_id);

		// A null or empty result skips refreshList, leaving the adapter on its empty starting
		// list.
		if (mNotice != null && mNotice.size() > 0) {
			adapter.refreshList(mNotice);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private class lvItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Marks the notice read in the database before redrawing the list, then passes only
			// the notice's content text to the detail screen.
			dbHelper.updateIsRead(mNotice.get(position).getId());
			adapter.notifyDataSetChanged();
			Intent it = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
			it.putExtra("content", mNotice.get(position).getContent());
			NotificationActivity.this.startActivity(it);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
