/*
 * Shows the teaching resources for the item whose "uuid" arrives in the "bun" bundle extra, in a
 * list with online and offline modes. When the network is up, onCreate posts that id, saves the
 * reply as a per-id JSON file, has parse load the file into dbHelper and then reloads the list
 * from dbHelper. When offline, or if the download fails, the list is read straight from dbHelper.
 * The radio group flips isonLine, which filters every dbHelper query and tells the adapter which
 * mode to draw. Offline mode also reveals a storage bar that getFreeSpace fills.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.DownLoadCourseAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Resource;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.Parse;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 教学资源
 */
public class TeachResActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_title)
	TextView tView;
	@ViewInject(R.id.online)
	RadioButton rb_online;
	@ViewInject(R.id.offline)
	RadioButton rb_offline;
	@ViewInject(R.id.rg_study)
	RadioGroup rg_study;
	@ViewInject(R.id.pb_size)
	ProgressBar pb_size;
	@ViewInject(R.id.pb_tv)
	TextView pb_tv;
	@ViewInject(R.id.mList)
	ListView mListView;
	@ViewInject(R.id.download_bottom)
	RelativeLayout download_bottom;

	private String uu_id, jsonPath, path;
	private DownLoadCourseAdapter adapter;
	private List<Resource> resList = new ArrayList<Resource>();
	private boolean isonLine = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_res);
		ViewUtils.inject(this);
		tView.setText(R.string.teachsource);
		Intent intent = getIntent();
		Bundle bun = intent.getBundleExtra("bun");
		uu_id = bun.getString("uuid");
		// For uu_id "abc" this is "<json dir>/abc_resource.json", the same file the download
		// writes and parse.getResource reads.
		jsonPath = MyApplication.getUserJsonDir() + "/" + uu_id + "_"
				+ "resource" + ".json";
		iv_back.setOnClickListener(this);

		parse = new Parse(this);
		// The adapter starts on the empty resList; each later refresh swaps in a new list through
		// setData rather than mutating this one.
		adapter = new DownLoadCourseAdapter(this, resList);
		mListView.setAdapter(adapter);

		rg_study.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.online:
					isonLine = true;
					download_bottom.setVisibility(View.GONE);
                    rb_online.setTextAppearance(TeachResActivity.this, R.style.RadioButtonCheck);
					break;
				case R.id.offline:
					isonLine = false;
					download_bottom.setVisibility(View.VISIBLE);
					getFreeSpace();
					break;
				default:
					// Unknown ids return early so no reload happens.
					return;
				}
				// Every mode switch re-queries dbHelper with the new isonLine before handing the
				// list to the adapter.
				resList = dbHelper.getResource(uu_id, isonLine);
				adapter.setData(resList, isonLine);
			}
		});

		/*
		 * 先判断网络是否可用，如果不可用展示本地数据，如果可用下载资源列表
		 */
		if (netWorkUtil.isNetworkAvailable()) {
			// The loading dialog is dismissed in both download callbacks.
			dialog_loading.show();
			DownLoad(uu_id);
		} else {
			resList = dbHelper.getResource(uu_id, isonLine);
			adapter.setData(resList, isonLine);
		}
	}

	/*
	 * 下载json文件
	 */
	private void DownLoad(String uuid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("relation_id", uu_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.classroom-host.example/tm/device/resource.do",
				jsonPath, params, false, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						dialog_loading.dismiss();
						/*
						 * 解析json插入到数据库
						 */
						parse.getResource(jsonPath, uu_id, dbHelper);
						resList = dbHelper.getResource(uu_id, isonLine);
						adapter.setData(resList, isonLine);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog_loading.dismiss();
						// On failure the list falls back to whatever dbHelper already holds for
						// this id.
						resList = dbHelper.getResource(uu_id, isonLine);
						adapter.setData(resList, isonLine);
						mListView.setAdapter(adapter);
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	public void getFreeSpace() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The block values are held in longs, so the multiplications below are done in long
		// arithmetic rather than int.
		long blockSize = statFs.getBlockSize();
		long totalBlocks = statFs.getBlockCount();
		long availableBlocks = statFs.getAvailableBlocks();
		long total = totalBlocks * blockSize;
		long free = availableBlocks * blockSize;
		long used = FileUtil.getFileSize();
		String free_size = Formatter.formatFileSize(context, free);
		String used_size = Formatter.formatFileSize(context, used);
		String percent_size = Formatter.formatFileSize(context, total - used
				- free);
		// The label shows the size reported by FileUtil.getFileSize as downloaded, against the
		// free space on external storage.
		String str = "已下载:" + used_size + "/可用:" + free_size;
		pb_tv.setText(str);
		// Progress is the percentage of storage not free, truncated by integer division: total 32
		// GB with 8 GB free gives 24 × 100 / 32 = 75.
		long p = (total - free) * 100 / total;
		pb_size.setMax(100);
		pb_size.setProgress(new Long(p).intValue());
	}
}
