/*
 * Shows the size and free space of the device's main storage and, when a second card is mounted,
 * of that card, and lets the user pick one of them as the download target with a pair of
 * checkboxes. The choice is saved as the boolean "isStorage" in the shared preferences `sp` from
 * BaseActivity: true for the first box and false for the second. The listeners make the boxes
 * behave like radio buttons. Checking one unchecks the other, and a click that would leave a box
 * unchecked checks it again, so one choice stays selected.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.tools.SdCardUtils;

/**
 * 下载位置管理的界面逻辑类
 *
 */
public class DownloadLocationActivity extends BaseActivity {
	//成员变量
	private CheckBox cb, cb2;
	private TextView tv_size1, tv_size2;
	private RelativeLayout rl_sd_storage;
	/**
	 * Created once in onCreate and shared by all four listeners. Each write is followed by
	 * commit(), which saves it to disk before returning.
	 */
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_location);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.download_loaction_manage);//设置最上面的TextView的内容
		cb = (CheckBox) findViewById(R.id.cb);
		cb2 = (CheckBox) findViewById(R.id.cb2);
		tv_size1=(TextView)findViewById(R.id.tv_size1);
		tv_size2=(TextView)findViewById(R.id.tv_size2);
		rl_sd_storage=(RelativeLayout)findViewById(R.id.rl_sd_storage);
		editor =sp.edit();
		
		// The format string gets the total size first and then the available size.
		tv_size1.setText(getResources().getString(R.string.download_loaction_size, SdCardUtils.getTotalMemorySize(),SdCardUtils.getAvailableMemorySize()));
		// GONE hides the second-card row and also removes the space it takes in the layout.
		if(SdCardUtils.isSecondSDcardMounted(this)){//当insertSD插入时执行这里。
			rl_sd_storage.setVisibility(View.VISIBLE);
			tv_size2.setText(getResources().getString(R.string.download_loaction_size, SdCardUtils.getTotalSecondMemorySize(DownloadLocationActivity.this),SdCardUtils.getAvailableSecondMemorySize(DownloadLocationActivity.this)));
		}else{
			rl_sd_storage.setVisibility(View.GONE);
		}
		// The stored choice is kept only while the second card is still mounted; otherwise the
		// setting falls back to true, so an unmounted card never stays selected.
		if(!sp.getBoolean("isStorage", true)&&(SdCardUtils.isSecondSDcardMounted(this))){//判断是否插入了insertSD。
			cb.setChecked(false);
			cb2.setChecked(true);
			editor.putBoolean("isStorage", false);
			editor.commit();
		}else{
			cb.setChecked(true);
			cb2.setChecked(false);
			editor.putBoolean("isStorage", true);
			editor.commit();
		}
		
		// The listeners are attached only after the starting state has been set above, so those
		// setChecked calls do not run them.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking cb2 here runs cb2's listener with isChecked false, which does
				// nothing, so the two listeners do not loop.
				if (isChecked) {
					cb2.setChecked(false);
					cb.setChecked(true);
					editor.putBoolean("isStorage", true);//存放的值是true  表示insert存储
					editor.commit();
				}

			}
		});
		// CompoundButton toggles its state before calling onClick, so a tap on an already checked
		// box arrives here unchecked and is checked again.
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!((CheckBox) v).isChecked()) {
					cb.setChecked(true);
					editor.putBoolean("isStorage", true);//存放的值是true  表示insert存储 
					editor.commit();
				}
			}
		});
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb.setChecked(false);
					cb2.setChecked(true);
					editor.putBoolean("isStorage", false);//存放的值是false  表示insertSD存储
					editor.commit();
				}

			}
		});
		// This is the same guard as for cb. The second box cannot be cleared by tapping it, only
		// by checking cb.
		cb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((CheckBox) v).isChecked()) {
					cb2.setChecked(true);
					editor.putBoolean("isStorage", false);//存放的值是false  表示insertSD存储
					editor.commit();
				}
			}
		});
	}
}
