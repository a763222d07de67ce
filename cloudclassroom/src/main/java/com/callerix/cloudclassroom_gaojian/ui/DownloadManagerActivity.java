/*
 * Lists the user's course downloads as an expandable list of courses with their courseware (Scorm)
 * items, under two tabs: in progress, loaded with status code 0, and completed, loaded with status
 * code 5. getList rebuilds the shared field list from dbHelper, and each reload is pushed to the
 * adapter with refreshList, which the Handler also does when it receives message 100. An edit
 * mode, toggled by tv_edit, turns child taps into checkbox selection backed by each Scorm flag,
 * which drives select-all and a confirmed delete. Outside edit mode, tapping a completed item
 * picks a user-course record and opens a viewer chosen by courseware type. The start, pause and
 * delete actions work through downloadManager and the shared
 * DownloadCourseManager.downloadHandlers map, and onStop uploads pending study records in the
 * background.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.DownloadManagerAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.DownloadNameAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.DownloadManager;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.bean.User_Course;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 */
public class DownloadManagerActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * isEdit is true while selection mode is on. visall records whether every child is currently
	 * flagged, and it decides whether the select-all button selects or clears.
	 */
	private boolean isEdit = false, visall = false;
	private TextView tv_edit;
	private Button btn_selete_all, btn_start_download, btn_pause_download,
			btn_detele;
	private LinearLayout ll_btn_bottom;
	private ProgressBar pb_size;
	private TextView pb_tv;
	private ExpandableListView elv_download;
	/**
	 * getList replaces this reference with a new ArrayList, so after each getList call the adapter
	 * must be given the new list through refreshList.
	 */
	private List<DownloadManager> list = new ArrayList<DownloadManager>();
	private DownloadManagerAdapter adapter;
	private DownloadNameAdapter nameAdapter;
	private RadioButton rbDownload;
	private RadioButton rbCompleted;
	private RelativeLayout rlDownBottomSize;
	private PopupWindow popupWindow,popupWindow2;
	/**
	 * Registered with the application in onStart. On message 100 it reloads whichever tab is
	 * checked and recomputes the storage bar.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if(rbDownload.isChecked()){
					getList(0);
				}else{
					getList(5);
				}
				adapter.refreshList(list);
				getFreeSpace();
			}

		};
	};
/**
 * Filled by pop and popChild from dbHelper.getuserCourseTypeList, and read again later inside
 * their popup click listeners.
 */
private List<User_Course> mUserlist = new ArrayList<User_Course>();
private List<User_Course> mUserlistchild = new ArrayList<User_Course>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		findViewById();
		getFreeSpace();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-registered on every onStart, so the handler is attached whenever the activity becomes
		// visible again.
		app.setHandler(handler);
		if (rbDownload.isChecked()) {
			getList(0);
		} else {
			getList(5);
			getFreeSpace();
		}
		// A fresh adapter is built on each onStart, after the list for the checked tab has been
		// loaded.
		adapter = new DownloadManagerAdapter(this, list, mInflater);
		elv_download.setAdapter(adapter);
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			elv_download.expandGroup(i);
		}
		// Returning true consumes group clicks, so groups expanded above cannot be collapsed by
		// the user.
		elv_download.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		elv_download.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					final int groupPosition, final int childPosition, long id) {
				// Outside edit mode, only the completed tab opens content. Taps in the in-progress
				// tab do nothing.
				if (!isEdit) {
					if (rbCompleted.isChecked()) {
						Course course = adapter.list.get(groupPosition).getmCourse();
						popChild(course,groupPosition,childPosition);	
						
						
					}
				}

				// In edit mode the tap toggles the row's checkbox and copies the state to the
				// Scorm flag. All children are then counted (s) along with the flagged ones (ss).
				// For example, 3 children with 3 flagged gives s == ss, so the button switches to
				// "cancel select all". With no children at all, 0 == 0 has the same effect.
				if (isEdit) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
					cb.toggle();
					adapter.list.get(groupPosition).getmScorms().get(childPosition)
							.setFlag(cb.isChecked());
					List<DownloadManager> mlist = adapter.list;
					int s = 0;
					int ss = 0;
					for (int i = 0; i < mlist.size(); i++) {
						List<Scorm> list2 = mlist.get(i).getmScorms();
						for (Scorm scorm : list2) {
							s += 1;
							if (scorm.getFlag()) {
								ss += 1;
							}
						}
					}
					if (s > ss) {
						visall = false;
						btn_selete_all.setText(R.string.btn_selete_all);
					} else {
						visall = true;
						btn_selete_all
								.setText(R.string.btn_cancel_selete_all);
					}
				}
				return true;
			}

		});
	}

	/**
	 * Sets the first-screen state to match the in-progress tab: the start and pause buttons are
	 * shown, while delete, select-all and the storage bar are hidden.
	 */
	private void findViewById() {
		ImageView imageView = (ImageView) findViewById(R.id.iv_back);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText(R.string.xiazai);
		imageView.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_edit.setVisibility(View.VISIBLE);
		tv_edit.setText(R.string.tv_edit);
        RadioGroup rgTabTitle = (RadioGroup) findViewById(R.id.rgTabTitle);
        rbDownload = (RadioButton) findViewById(R.id.rbDownload);
        rbCompleted = (RadioButton) findViewById(R.id.rbCompleted);
        rgTabTitle.setOnCheckedChangeListener(new CheckedListener());

		rlDownBottomSize = (RelativeLayout)findViewById(R.id.download_bottom);
		pb_size = (ProgressBar) findViewById(R.id.pb_size);
		pb_tv = (TextView) findViewById(R.id.pb_tv);
		ll_btn_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btn_start_download = (Button) findViewById(R.id.btn_start_download);
		btn_selete_all = (Button) findViewById(R.id.btn_selete_all);
		btn_pause_download = (Button) findViewById(R.id.btn_pause_download);
		btn_detele = (Button) findViewById(R.id.btn_detele);
		btn_start_download.setOnClickListener(this);
		btn_selete_all.setOnClickListener(this);
		btn_pause_download.setOnClickListener(this);
		btn_detele.setOnClickListener(this);
		elv_download = (ExpandableListView) findViewById(R.id.elv_list);
		
		ll_btn_bottom.setVisibility(View.VISIBLE);
		rlDownBottomSize.setVisibility(View.GONE);
		btn_detele.setVisibility(View.GONE);
		btn_selete_all.setVisibility(View.GONE);
		btn_pause_download.setVisibility(View.VISIBLE);
		btn_start_download.setVisibility(View.VISIBLE);
	}
	

	/**
	 * i is passed straight to dbHelper as the download status, and this class uses 0 and 5. Every
	 * Scorm flag is reset to false, so a reload clears any selection. The old list is emptied
	 * before it is replaced, so anything still holding it sees an empty list until refreshList
	 * passes on the new one.
	 */
	public void getList(int i) {
		list.removeAll(list);
		list = new ArrayList<DownloadManager>();
		List<Course> mlist = dbHelper.getDownloadCourse(i);
		for (int j = 0; j < mlist.size(); j++) {
			DownloadManager downloadManager = new DownloadManager();
			List<Scorm> scorms = dbHelper.getDownloadCourseToScrom(i, mlist
					.get(j).getId());
			for (Scorm scorm : scorms) {
				scorm.setFlag(false);
			}
			downloadManager.setmCourse(mlist.get(j));
			downloadManager.setmScorms(scorms);
			list.add(downloadManager);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// Both tabs are disabled while editing so the list cannot be reloaded under a selection.
		// In the in-progress tab the bottom bar stays visible and only its buttons swap. In the
		// completed tab the whole bar is shown only during editing.
		case R.id.tv_edit:
			if(rbDownload.isChecked()){
			if (!isEdit) {
				isEdit = true;
				rbDownload.setEnabled(false);
				rbCompleted.setEnabled(false);
				tv_edit.setText(R.string.tv_finish);
				btn_detele.setVisibility(View.VISIBLE);
				btn_selete_all.setVisibility(View.VISIBLE);
				btn_pause_download.setVisibility(View.GONE);
				btn_start_download.setVisibility(View.GONE);
				setflagFalse();
				adapter.refreshisEdit(isEdit);
			} else {
				isEdit = false;
				rbDownload.setEnabled(true);
				rbCompleted.setEnabled(true);
				tv_edit.setText(R.string.tv_edit);
				btn_detele.setVisibility(View.GONE);
				btn_selete_all.setVisibility(View.GONE);
				btn_pause_download.setVisibility(View.VISIBLE);
				btn_start_download.setVisibility(View.VISIBLE);
				setflagFalse();
				adapter.refreshisEdit(isEdit);
			}
			}else{
				if (!isEdit) {
					isEdit = true;
					rbDownload.setEnabled(false);
					rbCompleted.setEnabled(false);
					tv_edit.setText(R.string.tv_finish);
					ll_btn_bottom.setVisibility(View.VISIBLE);
					btn_detele.setVisibility(View.VISIBLE);
					btn_selete_all.setVisibility(View.VISIBLE);
					btn_pause_download.setVisibility(View.GONE);
					btn_start_download.setVisibility(View.GONE);
					setflagFalse();
					adapter.refreshisEdit(isEdit);
				} else {
					isEdit = false;
					rbDownload.setEnabled(true);
					rbCompleted.setEnabled(true);
					tv_edit.setText(R.string.tv_edit);
					ll_btn_bottom.setVisibility(View.GONE);
				
					setflagFalse();
					adapter.refreshisEdit(isEdit);
				}
			}
			break;
		// Collects the flagged items only to check that something is selected before the
		// confirmation dialog. delete() gathers them again itself.
		case R.id.btn_detele: {
			List<Scorm> list = new ArrayList<Scorm>();
			for (int i = 0; i < adapter.list.size(); i++) {
				List<Scorm> scorms = adapter.list.get(i).getmScorms();
				for (Scorm scorm : scorms) {
					if (scorm.getFlag()) {
						list.add(scorm);
					}
				}
			}
			if (list.size() > 0) {
				deletedownload();
			} else {
				UIs.showToast(ctx, "请选择删除课程！",Toast.LENGTH_SHORT);
			}

			break;
		}
		case R.id.btn_start_download:

			// The same "network not available" toast is shown when the current list is empty, even
			// if the device is online.
			if (!netWorkUtil.isNetworkAvailable()||list.size()<=0) {
				UIs.showToast(this, R.string.network_not_available,Toast.LENGTH_SHORT);
			} else {
				downloadManager.onStartDownLoad();
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_pause_download:
			// Cancels each active transfer found in downloadHandlers by its course_sco_id and then
			// marks the downloads paused in the database. Entries with no handler are skipped.
			if (dbHelper.isDownLoading()) {
				List<Download_Course> downloadCourseList = dbHelper
						.getINTODownloadCourse();
				for (int i = 0; i < downloadCourseList.size(); i++) {// 停止下载
					HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
							.get(downloadCourseList.get(i).getCourse_sco_id());
					if (handler != null) {
						handler.cancel();
					}
				}
				dbHelper.PauseDownload();
				adapter.notifyDataSetChanged();
			}
			break;
		// Flips every flag in list and hands the same list back to the adapter so the checkboxes
		// redraw.
		case R.id.btn_selete_all:
			if (!visall) {
				btn_selete_all.setText(R.string.btn_cancel_selete_all);
				setflagTrue();
				adapter.refreshList(list);
				visall = true;
			} else {
				btn_selete_all.setText(R.string.btn_selete_all);
				setflagFalse();
				visall = false;
				adapter.refreshList(list);
			}
			break;
		default:
			break;
		}
	}

	public void setflagFalse() {
		for (int i = 0; i < list.size(); i++) {
			List<Scorm> plist = list.get(i).getmScorms();
			for (Scorm scorm : plist) {
				scorm.setFlag(false);
			}
		}
	}

	public void setflagTrue() {
		for (int i = 0; i < list.size(); i++) {
			List<Scorm> plist = list.get(i).getmScorms();
			for (Scorm scorm : plist) {
				scorm.setFlag(true);
			}
		}
	}

	@SuppressLint("UseValueOf")
	public void getFreeSpace() {
		StatFs stat =new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		long fSize = blockSize * totalBlocks;
		long aSize = blockSize * availableBlocks;
		String sSize = "总空间:"
				+ Formatter.formatFileSize(context, fSize) + "/剩余:"
				+ Formatter.formatFileSize(context, aSize);
		pb_tv.setText(sSize);
		long usedSize = fSize!=0?(fSize - aSize) * 100 / fSize:0;
		pb_size.setMax(100);
		pb_size.setProgress(new Long(usedSize).intValue());
	}

	/**
	 * Stops any transfer running for this item before its database record is removed, so a
	 * download cannot keep writing for a deleted row.
	 */
	private void deleteItem(Scorm mScorm) {
		// 停止下载该课件
		HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
				.get(mScorm.getCourse_sco_id());
		if (handler != null) {
			handler.cancel();
		}
		dbHelper.deleteScorm(mScorm);
	}

	private void itemViewWeb(Scorm scorm, Course course, int user_course_id) {
		Intent intent = new Intent(ctx, WebVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("scrom", scorm);
		bundle.putSerializable("course", course);
		intent.putExtras(bundle);
		intent.putExtra("type", 8);
		intent.putExtra("user_course_id", user_course_id);
		startActivity(intent);
	}
	
	/**
	 * The directory is the part of sco_url before the first "/": "abc/index.html" uses "abc" under
	 * the course directory, and the viewer is given that directory plus "/1.pdf".
	 */
	public void itemViewPDf(Scorm scorm, String course_no, int user_course_id) {
		String mPath = MyApplication.getCoursePathDir(course_no,
				scorm.getSco_url().split("/")[0])
				+ "/1.pdf";
		Intent intent = new Intent(ctx, PDFActivity.class);
		intent.putExtra("type", 8);
		intent.putExtra("scoName", scorm.getSco_name());
		intent.putExtra("PDFStr", mPath);
		intent.putExtra("user_course_id", user_course_id);
		startActivity(intent);
	}

	public void itemViewsingle(Scorm scorm, Course course, int user_course_id) {
		Intent intent = new Intent(ctx, SingleVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("scrom", scorm);
		bundle.putSerializable("course", course);
		intent.putExtra("user_course_id", user_course_id);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Opens the item only when data.xml exists in its course directory. If the file is missing,
	 * the item is cancelled and deleted from the database instead.
	 */
	public void ItemViewSplit(Scorm scorm, Course course, int user_course_id) {

		String path = MyApplication.getCoursePathDir(course.getCourse_no(),
				scorm.getSco_url().split("/")[0])
				+ "/data.xml";
		boolean b = fileIsExists(path);
		Intent intent = new Intent(ctx, StudyCourseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", course);
		bundle.putSerializable("scrom", scorm);
		intent.putExtra("user_course_id", user_course_id);
		intent.putExtras(bundle);
		if (b) {
			startActivity(intent);
		} else {
			deleteItem(scorm);
		}
	}

	/**
	 * Any exception raised while checking the path is treated as "not found".
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Study records are uploaded only when the network is up and dbHelper reports pending records.
	 * The work runs on an AsyncTask off the main thread.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (netWorkUtil.isNetworkAvailable()) {
			if (dbHelper.getScormSync().size() > 0) {
				new syncLearningRecordTask().execute();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap, so the user has to choose either
	 * confirm, which runs delete(), or cancel.
	 */
	public void deletedownload() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage("确定删除已选下载！").setCancelable(false)
				.setPositiveButton(ctx.getResources().getString(R.string.sure),

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						delete();
					}
				})
				.setNegativeButton(ctx.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}

	/**
	 * The local list shadows the field, which is why the reload below refers to this.list.
	 * Selections are read from adapter.list before any reload, because getList resets every flag.
	 */
	public void delete() {
		List<Scorm> list = new ArrayList<Scorm>();
		for (int i = 0; i < adapter.list.size(); i++) {
			List<Scorm> scorms = adapter.list.get(i).getmScorms();
			for (Scorm scorm : scorms) {
				if (scorm.getFlag()) {
					list.add(scorm);
				}
			}
		}
		btn_selete_all.setText(R.string.btn_selete_all);
		visall = false;
		for (int i = 0; i < list.size(); i++) {
			deleteItem(list.get(i));
		}
		// Called once after all selected items are removed, before the checked tab is reloaded.
		downloadManager.onNewDownLoad();
		
		if (rbDownload.isChecked()) {
			getList(0);
		} else {
			getList(5);
		}
		adapter.refreshList(this.list);
		// This clears only the local selection list, not the displayed one.
		list.clear();
		getFreeSpace();
		// Leaves edit mode exactly as the tv_edit toggle does for the checked tab, re-enabling the
		// tabs and restoring the bottom bar for that tab.
		if(rbDownload.isChecked()){
			isEdit = false;
			rbDownload.setEnabled(true);
			rbCompleted.setEnabled(true);
			tv_edit.setText(R.string.tv_edit);
			btn_detele.setVisibility(View.GONE);
			btn_selete_all.setVisibility(View.GONE);
			btn_pause_download.setVisibility(View.VISIBLE);
			btn_start_download.setVisibility(View.VISIBLE);
			setflagFalse();
			adapter.refreshisEdit(isEdit);
		}else{
			isEdit = false;
			rbDownload.setEnabled(true);
			rbCompleted.setEnabled(true);
			tv_edit.setText(R.string.tv_edit);
			ll_btn_bottom.setVisibility(View.GONE);
			setflagFalse();
			adapter.refreshisEdit(isEdit);
		}
	}
	/**
	 * Switches the list and the bottom bar between the two tabs. If edit mode is on, the newly
	 * checked button is unchecked and no reload happens. The groups are re-expanded either way,
	 * because refreshList can change the number of groups.
	 */
	private class CheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == rbDownload.getId()) {
            	if (!isEdit) {
					ll_btn_bottom.setVisibility(View.VISIBLE);
					rlDownBottomSize.setVisibility(View.GONE);
					btn_detele.setVisibility(View.GONE);
					btn_selete_all.setVisibility(View.GONE);
					btn_pause_download.setVisibility(View.VISIBLE);
					btn_start_download.setVisibility(View.VISIBLE);
					rbDownload.setChecked(true);
					getList(0);
					adapter.refreshList(list);
				}else{
					rbDownload.setChecked(false);
				}
            	   int groupCount = adapter.getGroupCount();
            		for (int i = 0; i < groupCount; i++) {
            			elv_download.expandGroup(i);
            		}
            } else if (checkedId == rbCompleted.getId()) {
            	// The storage bar is recomputed before the edit check, so it is current whenever
            	// the completed tab is chosen.
            	getFreeSpace();
            	if (!isEdit) {
            		  ll_btn_bottom.setVisibility(View.GONE);
            		  rlDownBottomSize.setVisibility(View.VISIBLE);
            		  rbCompleted.setChecked(true);
            		  getList(5);
            		  adapter.refreshList(list);
            	}else{
            		 rbCompleted.setChecked(false);
            	}
            	int groupCount = adapter.getGroupCount();
        		for (int i = 0; i < groupCount; i++) {
        			elv_download.expandGroup(i);
        		}
            }
        	
        }
    }
	
	/**
	 * Runs netWorkUtil.syncStudyRecord with the base activity's dbHelper, uuid and user_id on a
	 * background thread. The returned string is not used by onPostExecute.
	 */
	private class syncLearningRecordTask extends
			AsyncTask<String, Integer, String> {
		String studyRecord = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			netWorkUtil.syncStudyRecord(dbHelper, uuid, user_id);
			return studyRecord;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	/**
	 * 
	 * 下载课程弹窗父课程
	 */
	public void pop(Course course) {
		// If there is more than one user-course record for the course, a popup list lets the user
		// pick which one to open in CourseDetailOneActivity. With exactly one record it opens that
		// record directly, and with a null or empty result nothing happens.
		mUserlist = dbHelper.getuserCourseTypeList(course.getId());
		
		if (mUserlist != null && mUserlist.size() > 1) {
			
			View contentView = getLayoutInflater().inflate(
					R.layout.popup_download, null);
			// The popup is sized to two thirds of the width and height reported by MyApplication.
			// A background drawable is set because PopupWindow needs one to close on outside
			// touches and the back key.
			popupWindow = new PopupWindow(contentView, MyApplication.getWidth() * 2
					/ 3, MyApplication.getHeight() * 2 / 3, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation((View) findViewById(R.id.rl_main),
					Gravity.CENTER, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.update();
			ListView listView = (ListView) contentView
					.findViewById(R.id.mListview);

			nameAdapter = new DownloadNameAdapter(ctx, mUserlist);
			listView.setAdapter(nameAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					popupWindow.dismiss();
					User_Course userCourse = mUserlist.get(position);
					Intent intent = new Intent(ctx,
							CourseDetailOneActivity.class);
					intent.putExtra("course_id", userCourse.getCourse_id());
					intent.putExtra("user_course_id",
							userCourse.getUser_course_id());
					intent.putExtra("assign_id", userCourse.getAssign_id());
					intent.putExtra("courseType", userCourse.getType());
					ctx.startActivity(intent);

				}

			});
		} 
		else if(mUserlist != null && mUserlist.size()==1){
				Intent intent = new Intent(ctx,CourseDetailOneActivity.class);
				intent.putExtra("course_id", mUserlist.get(0).getCourse_id());
				intent.putExtra("user_course_id",mUserlist.get(0).getUser_course_id());
				intent.putExtra("assign_id", mUserlist.get(0).getAssign_id());
				intent.putExtra("courseType", mUserlist.get(0).getType());
				ctx.startActivity(intent);
		}	

		
		
	}
	
	/**
	 * Follows the same one-or-many pattern as pop, but opens the tapped item's viewer according to
	 * the course's courseware type: 5 opens the web video, 3 the split course, 1 the single video
	 * and 2 the PDF. Any other type does nothing. The user_course_id comes from the chosen record.
	 */
	public void popChild(final Course course,final int groupPosition,final int childPosition) {
		mUserlistchild = dbHelper.getuserCourseTypeList(course.getId());
		if (mUserlistchild != null && mUserlistchild.size() > 1) {
			
			View contentView = getLayoutInflater().inflate(
					R.layout.popup_download, null);
			popupWindow2 = new PopupWindow(contentView, MyApplication.getWidth() * 2
					/ 3, MyApplication.getHeight() * 2 / 3, true);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.showAtLocation((View) findViewById(R.id.rl_main),
					Gravity.CENTER, 0, 0);
			popupWindow2.setFocusable(true);
			popupWindow2.update();
			ListView listView = (ListView) contentView
					.findViewById(R.id.mListview);

			nameAdapter = new DownloadNameAdapter(ctx, mUserlistchild);
			listView.setAdapter(nameAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popupWindow2.dismiss();
					User_Course userCourse = mUserlistchild.get(position);
					int type = course.getCourseware_type();
					// The item is looked up in adapter.list only when the popup row is clicked, so
					// the positions must still match the same list. A reload that shrinks the list
					// while the popup is open would make them stale.
					Scorm scorm = adapter.list.get(groupPosition).getmScorms().get(childPosition);
					switch (type) {
					case 5:// scorm视频
						itemViewWeb(scorm, course, userCourse.getUser_course_id());
						break;
					case 3:// scorm完整版
						ItemViewSplit(scorm, course, userCourse.getUser_course_id());
						break;
					case 1:// 实地flv视频
						itemViewsingle(scorm, course, userCourse.getUser_course_id());
						break;
					case 2:// pdf
						itemViewPDf(scorm, course.getCourse_no(),userCourse.getUser_course_id());
						break;
					}
				}

			});
		} 
		else if(mUserlistchild != null && mUserlistchild.size()==1){
			int type = course.getCourseware_type();
			// With a single record there is no popup, so the viewer opens immediately with that
			// record's user_course_id.
			Scorm scorm = adapter.list.get(groupPosition).getmScorms().get(childPosition);
			switch (type) {
			case 5:// scorm视频
				itemViewWeb(scorm, course, mUserlistchild.get(0).getUser_course_id());
				break;
			case 3:// scorm完整版
				ItemViewSplit(scorm, course, mUserlistchild.get(0).getUser_course_id());
				break;
			case 1:// 实地flv视频
				itemViewsingle(scorm, course, mUserlistchild.get(0).getUser_course_id());
				break;
			case 2:// pdf
				itemViewPDf(scorm, course.getCourse_no(),mUserlistchild.get(0).getUser_course_id());
				break;
			}
		
		}	
	}
	

}
