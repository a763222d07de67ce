/*
 * Menu for one group. It reads the group name, group id and uuid from the "bun" Bundle extra,
 * shows the name as the title, and opens five screens from its rows. Each time the screen becomes
 * visible, onStart reads the count of new notices for this uuid from dbHelper and shows it on the
 * badge. The targets take their data in different forms: the member list and teaching resources
 * get a "bun" Bundle, the album and chat get plain "uuid" and "name" extras, and notifications get
 * the uuid as "relation_id".
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.view.BadgeView;

/**
 * 通知
 * 教学资源
 * 同学名单
 * 班级相册
 * 班级交流
 *
 */
public class GoGroupActivity extends BaseActivity implements
		View.OnClickListener{

	private ImageView iv_back;
	private TextView title;
	private RelativeLayout mLiner1;
	private RelativeLayout mLiner4,mLiner5;
	private RelativeLayout mLiner2,mLiner3;
	private String name,uu_id;
	/**
	 * Stored only to pass on to the member list screen.
	 */
	private int group_id;
	private BadgeView badgeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gogroup);
		// The intent must carry a "bun" Bundle with these three keys, as GroupActivity.onItemClick
		// puts them. A missing int key reads as 0.
		name = getIntent().getBundleExtra("bun").getString("group_name");
		group_id = getIntent().getBundleExtra("bun").getInt("group_id");
		uu_id = getIntent().getBundleExtra("bun").getString("uuid");
		findView();
		title.setText(name);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Done in onStart rather than onCreate so the count is read again when the user returns,
		// for example after reading notices.
		int notice = dbHelper.getIntNewNotice(uu_id);
		if (notice > 0) {
			badgeView.setVisibility(View.VISIBLE);
			// Prefixing an empty string turns the int into text, for example 3 becomes "3".
			badgeView.setText(""+notice);
		}else{
			badgeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void findView() {
		title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mLiner1 = (RelativeLayout) findViewById(R.id.liner1);
		mLiner4 = (RelativeLayout) findViewById(R.id.liner4);
		mLiner5 = (RelativeLayout) findViewById(R.id.liner5);
		mLiner2 = (RelativeLayout) findViewById(R.id.liner2);
		mLiner3 = (RelativeLayout) findViewById(R.id.liner3);
		badgeView = (BadgeView) findViewById(R.id.badgeView);
		iv_back.setOnClickListener(this);
		mLiner1.setOnClickListener(this);
		mLiner2.setOnClickListener(this);
		mLiner3.setOnClickListener(this);
		mLiner4.setOnClickListener(this);
		mLiner5.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The album and chat cases reuse this intent with setClass. The other cases replace it
		// with a new one.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.liner1:
			intent=new Intent(GoGroupActivity.this,GroupListActivity.class);
			Bundle bun1 = new Bundle();
			bun1.putInt("group_id", group_id);
			bun1.putString("uuid",uu_id);
			// GroupListActivity compares this name with "同学名单" to choose between the class and
			// group member requests. The text of this resource therefore decides which request is
			// made.
			bun1.putString("name", getResources().getString(R.string.grouplist));
			intent.putExtra("bun", bun1);
			startActivity(intent);
			break;
		case R.id.liner2:
			intent.setClass(GoGroupActivity.this, PhotoActivity.class);
			intent.putExtra("uuid", uu_id);
			intent.putExtra("name", "班级相册");
			startActivity(intent);
			break;
		case R.id.liner3:
			intent.setClass(GoGroupActivity.this, ChatActivity.class);
			intent.putExtra("uuid", uu_id);
			intent.putExtra("name", "班级交流");
			startActivity(intent);
			break;
		case R.id.liner4:
			intent=new Intent(GoGroupActivity.this,TeachResActivity.class);
			Bundle bun4 = new Bundle();
			bun4.putString("uuid", uu_id);
			intent.putExtra("bun", bun4);
			startActivity(intent);
			break;
		case R.id.liner5:
			intent=new Intent(GoGroupActivity.this, NotificationActivity.class);
			// The same uuid is passed here under the key "relation_id".
			intent.putExtra("relation_id", uu_id);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		}

	}
}
