/*
 * Presents a full-screen picker for video clarity with three rows, each carrying a tick image. On
 * open, the choice saved under "key" (1, 2 or 3, with 2 when nothing is saved) gets its tick.
 * Clicking a row moves the tick and updates id. Only iv_confirm writes id back before closing.
 * Tapping the backdrop layout or any other view, or a touch reaching onTouchEvent, closes without
 * saving.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;

/**
 * 视频清晰度页面
 * 
 */
public class VideoClarityActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout layout_dialog;
	private RelativeLayout rl_undamage, rl_superb, rl_standard;
	private ImageView iv_tick01, iv_tick02, iv_tick03;
	private TextView undamage, superb, standard;
	private ImageView iv_confirm;
	private SharedPreferences.Editor editor;
	/**
	 * Row codes: 1 for undamage with iv_tick01, 2 for standard with iv_tick02, and 3 for superb
	 * with iv_tick03.
	 */
	private int id = 2;// 默认清晰度

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_clarity);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		initView();
		// The editor is created once here and used only when the confirm button is clicked.
		editor = sp.edit();
		// All ticks are cleared first, so only the stored choice shows. A stored value outside 1–3
		// leaves every tick hidden.
		setTickGone();
		id = sp.getInt("key", 2);
		if (id == 1) {
			iv_tick01.setVisibility(View.VISIBLE);
		} else if (id == 2) {
			iv_tick02.setVisibility(View.VISIBLE);
		} else if (id == 3) {
			iv_tick03.setVisibility(View.VISIBLE);
		}
	}

	public void initView() {
		layout_dialog = (LinearLayout) findViewById(R.id.dialog_layout);
		undamage = (TextView) findViewById(R.id.tv_undamage_quality);
		superb = (TextView) findViewById(R.id.tv_superb_quality);
		standard = (TextView) findViewById(R.id.tv_standard_quality);
		rl_undamage = (RelativeLayout) findViewById(R.id.rl_undamage);
		rl_superb = (RelativeLayout) findViewById(R.id.rl_superb);
		rl_standard = (RelativeLayout) findViewById(R.id.rl_standard);
		iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
		iv_tick01 = (ImageView) findViewById(R.id.iv_tick01);
		iv_tick02 = (ImageView) findViewById(R.id.iv_tick02);
		iv_tick03 = (ImageView) findViewById(R.id.iv_tick03);

		rl_undamage.setOnClickListener(this);
		rl_superb.setOnClickListener(this);
		rl_standard.setOnClickListener(this);
		iv_confirm.setOnClickListener(this);
		// Clicks on the surrounding layout land in the dialog_layout branch and close the screen.
		layout_dialog.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_undamage:
			setTickGone();
			iv_tick01.setVisibility(View.VISIBLE);
			id = 1;
			break;
		case R.id.rl_standard:
			setTickGone();
			iv_tick02.setVisibility(View.VISIBLE);
			id = 2;
			break;
		case R.id.rl_superb:
			setTickGone();
			iv_tick03.setVisibility(View.VISIBLE);
			id = 3;
			break;
		case R.id.iv_confirm:
			editor.putInt("key", id);
			// commit writes the choice synchronously, so it is stored before finish closes the
			// screen.
			editor.commit();
			finish();
			break;
		case R.id.dialog_layout:
			finish();
			break;

		default:
			// Any clicked view not named above also closes the screen without saving.
			finish();
			break;
		}
	}

	/** 隐藏所有选中标记 */
	public void setTickGone() {
		// INVISIBLE rather than GONE keeps each row's layout unchanged while its tick is hidden.
		iv_tick01.setVisibility(View.INVISIBLE);
		iv_tick02.setVisibility(View.INVISIBLE);
		iv_tick03.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity, because no child view consumed it, closes the
		// screen without saving the choice.
		finish();
		return super.onTouchEvent(event);
	}
}
