/*
 * Plays one course item's video in a VideoView and records the learner's progress in the local
 * database. onCreate reads the item, course and user_course_id from the intent and calls
 * PlayVideo. PlayVideo builds either a remote URL with a resolution suffix or a downloaded file
 * path, resumes from the saved second and starts a once-per-second task. That task posts 987 to
 * the main-thread handler to refresh the seek bar and time label, and adds to session_time. On
 * completion, nextSpeech finds the next item in the group/child directory and setPlayVideo plays
 * it according to the network check. Progress is saved when switching items and in onStop.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.PopupListAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.Directory;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.tools.CustomDialogUtil;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleVideoActivity extends BaseActivity implements
		View.OnClickListener,SeekBar.OnSeekBarChangeListener {

	/**
	 * Last URI or path given to the VideoView; isNet and message 998 check whether it contains
	 * HttpUrls.HTTPCOURSE to tell remote playback from downloaded playback.
	 */
	private String videoURL;
	private VideoView mVideoView;
	private PopupListAdapter elvAdapter;
	private ImageView iv_back,iv_allcourse,iv_play;
	/**
	 * Set together with indexScoID in PlayVideo; videoStart resumes the current video only while
	 * scoID ends with indexScoID, otherwise it advances through nextSpeech.
	 */
	private String scoID ;
	private SeekBar sbar;
	private TextView tv_title,tv_time,tv_resolution;
	/**
	 * Whole seconds, refreshed every tick by message 987 and before a resolution change;
	 * updateScormJL stores it for the item being left, and completion resets it to 0.
	 */
	private int scromcurrent_time=0; // scorm当前的播放时间
	private int duration =0;
	private int current_time =0; // 实时播放的时间
	/**
	 * Position in milliseconds captured by videoPause; -1 means the saved position has already
	 * been restored.
	 */
	private int seekbar_video;
	private RelativeLayout mediaControler,rl_full_title;
	private LinearLayout ll_video_cache,ll_resolution;
	private Timer timer;
	/**
	 * True while the catalog popup is open, so showMediaControler does not schedule the auto-hide;
	 * poponDismissListener clears it.
	 */
	private boolean flag;
	private RadioGroup radioGroup;
	private RadioButton rb01,rb02,rb03;
	private Scorm mScorm;
	private int screenHeight,screenWidth;
	public PopupWindow popupWindow;
	private Course mCourse;
    private String indexScoID;  	 //当前播放的视频ScoId
    private SharedPreferences.Editor editor;
    private int ScoCurrentTime;      //记录当前视频播放到的时间
    private int session_time;        //阶段学习时长，秒为单位
    private int user_course_id;
    /**
     * The single live per-second task, kept so updateProgress and onDestroy can cancel it.
     */
    private TimerTask videoProgressTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_video);
		// 获取屏幕高宽
		DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // screenHeight receives the display width and screenWidth its height; onClick uses them in
        // that sense when sizing the popup.
        screenHeight = dm.widthPixels;
        screenWidth  = dm.heightPixels;
		// Views must be looked up before initVideoView, which attaches listeners to sbar and
		// mVideoView.
		findView();
		initVideoView();
		// The item must be present, since getSco_name is called on it right away.
		mScorm = (Scorm) getIntent().getSerializableExtra("scrom");
		mCourse =  (Course) getIntent().getSerializableExtra("course");
		user_course_id = getIntent().getIntExtra("user_course_id", -1);
		tv_title.setText(mScorm.getSco_name());
		// Registered before PlayVideo, so the setChecked calls there can fire the listener. That
		// listener writes through editor, which therefore has to be assigned before PlayVideo
		// runs.
		radioGroupCheckedChange();
		editor = sp.edit();
		PlayVideo(mScorm);

	}

	private void findView() {
		mVideoView = (VideoView) findViewById(R.id.mvideo);
		rl_full_title = (RelativeLayout) findViewById(R.id.rl_full_title);
		mediaControler = (RelativeLayout) findViewById(R.id.rlController);
		ll_video_cache = (LinearLayout) findViewById(R.id.ll_video_cache);
		ll_resolution = (LinearLayout) findViewById(R.id.ll_resolution);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_allcourse = (ImageView) findViewById(R.id.iv_allcourse);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_current_time);
		tv_resolution = (TextView) findViewById(R.id.tv_resolution);
		sbar  =  (SeekBar) findViewById(R.id.sb_video_progress);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rb01 = (RadioButton) findViewById(R.id.rb01);
		rb02 = (RadioButton) findViewById(R.id.rb02);
		rb03 = (RadioButton) findViewById(R.id.rb03);


		iv_back.setOnClickListener(this);
		tv_resolution.setOnClickListener(this);
		ll_resolution.setOnClickListener(this);
		iv_allcourse.setOnClickListener(this);
		iv_play.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_allcourse:   // 目录
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
	        View contentView = mLayoutInflater.inflate(R.layout.popwindow, null);
	        // Width is two fifths of the display width, for example 1920 / 5 * 2 = 768 pixels.
	        // Height is the display height minus the current heights of the controller and title
	        // bars.
	        popupWindow = new PopupWindow(contentView,
					screenHeight / 5 * 2, screenWidth - mediaControler.getHeight() - rl_full_title.getHeight(), false);
	        ExpandableListView lv_course = (ExpandableListView) contentView.findViewById(R.id.pop_list);
			//触发popuWindow以外可以消失
			popupWindow.setFocusable(true);
			// An empty background drawable lets PopupWindow dismiss on outside touches.
			BitmapDrawable dw = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(dw);
	        popupWindow.setAnimationStyle(R.style.PopuAnimation);
			popupWindow.setOnDismissListener(new poponDismissListener());
			popupWindow.showAsDropDown(iv_allcourse);
			// Any touch that reaches the content view closes the popup; returning false leaves the
			// event unconsumed.
			popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					popupWindow.setFocusable(false);
					popupWindow.dismiss();
					return false;
				}
			});
		     //初始化listview
			List<Directory> directorys = new ArrayList<Directory>();
	    	List<Scorm> scroms = dbHelper.getScrom(mCourse.getId(),-1);
		    for(int i=0;i<scroms.size();i++){
			  Scorm mScorm = scroms.get(i);
			  Directory mdirectory = new Directory();
			  if(mScorm.getType() == 1){
				  mdirectory.setmScorm(mScorm);
				  mdirectory.setmScorms(dbHelper.getChildScrom(mScorm.getCourse_sco_id(), user_course_id));
				  directorys.add(mdirectory);
			  }
		    }
	        elvAdapter = new PopupListAdapter(SingleVideoActivity.this,ctx, mInflater,
	        		directorys, indexScoID);
	        lv_course.setAdapter(elvAdapter);
			// Before any group is expanded, the visible item count equals the number of groups.
			int groupCount = lv_course.getCount();
			for (int i=0; i<groupCount; i++)
			{
				lv_course.expandGroup(i);
			}
			// Selects the group or child whose id matches the playing item, so the list opens at
			// the current position.
			for(int i =0 ;i< directorys.size() ;i++){
				if(directorys.get(i).getmScorm().getCourse_sco_id().equals(indexScoID)){
					lv_course.setSelectedGroup(i);
				}
				List<Scorm> childscorm = directorys.get(i).getmScorms();
				for(int j =0 ;j < childscorm.size() ;j++){
					if(childscorm.get(j).getCourse_sco_id().equals(indexScoID)){
						lv_course.setSelectedChild(i, j, true);
					}
				}
			}
	        // Consuming group clicks keeps every group expanded.
	        lv_course.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View view,
						int groupPosition, long id) {
					return true;
				}
			});
			// showAsDropDown has just run, so this keeps the controller visible with no auto-hide
			// countdown while the catalog is open.
			if (popupWindow != null && popupWindow.isShowing()) {
				flag = true;
				showMediaControler();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_play:            //播放
			if(mVideoView.isPlaying()){
				videoPause();
			}else{
				// A result of 1 starts at once, 2 asks for confirmation first, and any other
				// result also starts; videoStart does its own network check.
				if (netWorkUtil.isMPNetwork() == 1) {
					videoStart();
				} else if (netWorkUtil.isMPNetwork() == 2) {
					CustomDialog.Builder builder = new CustomDialog.Builder(context);
					builder.setTitle(R.string.Customdialog_title);
					builder.setMessage(R.string.Customdialog_play);
					builder.setPositiveButton(R.string.Customdialog_rightPlay,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									videoStart();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(R.string.Customdialog_left,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Declining restores the play icon because playback did not
									// resume.
									iv_play.setImageResource(R.drawable.btn_play_blue);
								}
							});
					builder.create().show();
				} else {
				    videoStart();
				}
			}
			break;
		case R.id.ll_resolution :
			// Tapping the chooser area hides it; tapping the resolution label shows it.
			ll_resolution.setVisibility(View.GONE);
			break;
		case R.id.tv_resolution :
			ll_resolution.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示控制界面，并在5秒后自动隐藏
	 */
    private  void showMediaControler() {
    	mediaControler.setVisibility(View.VISIBLE);
		rl_full_title.setVisibility(View.VISIBLE);
		// Removing a pending hide restarts the 5 second countdown, so each touch on the video
		// extends how long the controls stay visible.
		if (handler.hasMessages(789)) {
			handler.removeMessages(789);
		}
		if(!flag){
			handler.sendEmptyMessageDelayed(789, 5000);
		}
	}

	public void radioGroupCheckedChange() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int n) {
				// Stores the position before the source changes, so the new resolution resumes
				// from the same whole second.
				scromcurrent_time = mVideoView.getCurrentPosition() / 1000;
				String url = "";
				switch (n) {
				case R.id.rb01:
					tv_resolution.setText(rb01.getText().toString());
					ll_resolution.setVisibility(View.GONE);
					editor.putInt("key", 1);
					editor.commit();
					// Example: with course_no "C1" and sco_url "ch1/index.html", the URL is
					// HTTPCOURSE + "C1/ch1/1_L.mp4"; only the first path segment of sco_url is
					// kept.
					url = HttpUrls.HTTPCOURSE
							+ mCourse.getCourse_no() + "/" +
							mScorm.getSco_url().split("/")[0] + "/1_L.mp4";
					break;
				case R.id.rb02:
					tv_resolution.setText(rb02.getText().toString());
					ll_resolution.setVisibility(View.GONE);
					editor.putInt("key", 2);
					editor.commit();
					url = HttpUrls.HTTPCOURSE
							+ mCourse.getCourse_no() + "/" +
							mScorm.getSco_url().split("/")[0] + "/1.mp4";
					break;
				case R.id.rb03:
					tv_resolution.setText(rb03.getText().toString());
					ll_resolution.setVisibility(View.GONE);
					editor.putInt("key", 3);
					editor.commit();
					url = HttpUrls.HTTPCOURSE
							+ mCourse.getCourse_no() + "/" +
							mScorm.getSco_url().split("/")[0] + "/1_H.mp4";
					break;
				default:
					break;
				}
				// The loading layout stays visible until onPrepared hides it.
				ll_video_cache.setVisibility(View.VISIBLE);
				mVideoView.setVideoURI(Uri.parse(url));
				mVideoView.seekTo(scromcurrent_time * 1000);
			}
		});
	}

	/**
	 * Created on the main thread, so messages posted from Timer threads are handled where views
	 * can be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 789:	// 隐藏控制栏
				// Controls are not hidden while the catalog popup is open.
				if ((popupWindow == null || !popupWindow.isShowing())&& mediaControler != null) {
					mediaControler.setVisibility(View.GONE);
					rl_full_title.setVisibility(View.GONE);
				}
				break;
			case 500:	// 5秒后隐藏控制栏
				// Message 500 schedules a delayed 789 on a new Timer, separate from the progress
				// timer.
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(789);
					}
				};
				timer.schedule(task, 5000);
				break;
			case 987:	//获取并设置时间
				// Both values are whole seconds, and the seek bar works in seconds. Example:
				// 3725000 ms gives 3725 s, shown as minutes (3725 / 60) % 60 = 2 and seconds 5, so
				// "02:05", because hours are dropped.
				duration = mVideoView.getDuration() / 1000;
				current_time = mVideoView.getCurrentPosition() / 1000;
				scromcurrent_time = current_time;
				int max = sbar.getMax();
				sbar.setProgress(current_time);
				// The maximum is reset only when the duration changes.
				if (max != duration) {
					sbar.setMax(duration);
				}
				int minutes = (duration / 60) % 60;
				int seconds = duration % 60;
				int iMinute = (current_time / 60) % 60;
				int iSecond = current_time % 60;
				String time = String.format("%02d:%02d", iMinute, iSecond)+ "/" 
			             +String.format("%02d:%02d", minutes, seconds);
				tv_time.setText(time);
				setVideoStatus();
				break;
			case 999 : 
				isNet();
				break ;
			case 998 : 
				// Pauses only remote playback; downloaded files keep playing.
				if(mVideoView.isPlaying() && videoURL.contains(HttpUrls.HTTPCOURSE)){
			        videoPause();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置播放状态
	 */
	public void setVideoStatus(){
		if(mVideoView.isPlaying()){
			// Shows the pause icon while playing and the play icon otherwise.
			if(!iv_play.getDrawable().equals(getResources().getDrawable(R.drawable.btn_pause_blue))){
				iv_play.setImageResource(R.drawable.btn_pause_blue);
			}
		}else{
			if(!iv_play.getDrawable().equals(getResources().getDrawable(R.drawable.btn_play_blue))){
				iv_play.setImageResource(R.drawable.btn_play_blue);
			}
		}
	}

	/**
	 * 询问是否继续在线播放，否则弹出下载提示
	 */
	public void isNet(){
		if(mVideoView.isPlaying()){
			// Remote playback is paused, and the user chooses between continuing online (which
			// also starts any waiting downloads) and cancelling downloads. Both choices call
			// setMark(1).
			if(videoURL.contains(HttpUrls.HTTPCOURSE)){
				videoPause();
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle(R.string.Customdialog_title);
				builder.setMessage(R.string.Customdialog_play);
				builder.setPositiveButton(R.string.Customdialog_rightPlay,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								MyApplication.setMark(1);
								videoStart();
								if (dbHelper.isWaitDownload()) {
									// 存在等待下载，新建下载
									downloadManager.onNewDownLoad();			
								}
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.Customdialog_left,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								MyApplication.setMark(1);
								List<Download_Course> lists = dbHelper.getINTODownloadCourse();
								String sco_id;
								HttpHandler<File> handler ;
								// Each download in progress has its handler cancelled if one is
								// registered, and its status set to 4 either way.
								for(int i=0;i<lists.size();i++){
									sco_id = lists.get(i).getCourse_sco_id();
									handler = DownloadCourseManager.downloadHandlers.get(sco_id);
									if(handler!=null){
										handler.cancel();
									}
									dbHelper.updateDownloadCourseStatus(sco_id,4);
								}
								dialog.dismiss();
							}
						});
				builder.create().show();
			}else{

				// A local or stopped video goes straight to the download dialog.
				CustomDialogUtil.PopDownDialog(context,dbHelper,downloadManager);
			}
		}else{
			CustomDialogUtil.PopDownDialog(context,dbHelper,downloadManager);
		}
	}
	public void videoPause(){
		// The position is saved before pausing so videoStart can seek back to it.
		seekbar_video = mVideoView.getCurrentPosition();
		mVideoView.pause();
		setVideoStatus();
	}
	@Override
	protected void onPause() {
		super.onPause();

		// Every onPause saves the position and pauses.
		videoPause();

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// The saved position is restored here only if the video is already playing; otherwise
		// videoStart does it later.
		if (mVideoView.isPlaying() && seekbar_video != -1) {
			mVideoView.seekTo(seekbar_video);
			seekbar_video = -1;
		}
		setVideoStatus();
	}
	/**
	 * 开始播放
	 */
	public void videoStart(){
		if(scoID.endsWith(indexScoID)){
			// An item that is not downloaded needs a network result of 1 or 2 to start; any other
			// result shows a toast and leaves playback stopped.
			if(!dbHelper.isDownloadHave(indexScoID)){
				if(netWorkUtil.isMPNetwork() == 1||netWorkUtil.isMPNetwork() == 2){
					mVideoView.start();
					// Resetting to -1 marks the saved position as used, so a later start does not
					// jump back again.
					if (seekbar_video != -1) {
						mVideoView.seekTo(seekbar_video);
						seekbar_video = -1;
					}
					setVideoStatus();
				}else{
					UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
				}
			}else{
				mVideoView.start();
				if (seekbar_video != -1) {
					mVideoView.seekTo(seekbar_video);
					seekbar_video = -1;
				}
				setVideoStatus();
			}
		}else{
			// When scoID no longer matches, the current id moves to scoID and nextSpeech picks
			// what plays.
			indexScoID = scoID;
			nextSpeech();
			setVideoStatus();
		}
	}
	
	/**
	 * 播放指定章节的视频
	 * 
	 * @param scrom 要播放的章节
	 */
	 public void PlayVideo(final Scorm scrom) {
		ll_video_cache.setVisibility(View.VISIBLE);
		mScorm = scrom;
		// Saves the progress of the item being left before indexScoID is replaced below; if these
		// steps were reordered, the time would be stored under the new item.
		if (!TextUtils.isEmpty(indexScoID) && !scrom.getCourse_sco_id().equals(indexScoID)) {
			dbHelper.updateScormJL(scromcurrent_time, DateUtil.getCurrentTime(), indexScoID, user_course_id);
			dbHelper.updateSingleLearnTimes(indexScoID, user_course_id);
		}
		// The resolution label appears only for items that are not downloaded and have definition
		// other than 0. With definition 1, the saved "key" (default 2) re-checks its radio button.
		if(!dbHelper.isDownloadHave(scrom.getCourse_sco_id())&&mCourse.getDefinition() != 0){	
			tv_resolution.setVisibility(View.VISIBLE);
			if (mCourse.getDefinition() == 1) {
				int key = sp.getInt("key", 2);
				if (key == 1) {
					tv_resolution.setText(rb01.getText().toString());
					rb01.setChecked(true);
				} else if (key == 2) {
					tv_resolution.setText(rb02.getText().toString());
					rb02.setChecked(true);
				} else if (key == 3) {
					tv_resolution.setText(rb03.getText().toString());
					rb03.setChecked(true);
				}
			}
		}else{
			tv_resolution.setVisibility(View.GONE);
		}
		this.indexScoID = scrom.getCourse_sco_id();   
		this.scoID = indexScoID;
        // Saved position in seconds; it is multiplied by 1000 for seekTo below.
        ScoCurrentTime = dbHelper.getScormTime(indexScoID,user_course_id);
        dbHelper.updateLearnTimes(scrom,user_course_id);
        // Loads the stored total, so the per-second increments continue from it instead of from
        // zero.
        session_time = dbHelper.getSession_time(user_course_id,scrom.getCourse_sco_id());
        String url = HttpUrls.HTTPCOURSE + mCourse.getCourse_no() + "/" + scrom.getSco_url().split("/")[0];
        int key = sp.getInt("key", 2);
		// With definition 1 the suffix follows the saved key: 1 gives "/1_L.mp4", 3 gives
		// "/1_H.mp4", and anything else gives "/1.mp4". Other definitions always use "/1.mp4".
		if (mCourse.getDefinition() == 1) {
			if (key == 1) {
				url += "/1_L.mp4";
			} else if (key == 3) {
				url += "/1_H.mp4";
			} else {
				url += "/1.mp4";
			}
		}else{
			url += "/1.mp4";
		}
		boolean isdowanload = dbHelper.isDownloadHave(scrom.getCourse_sco_id());
		// A downloaded item with a stored record plays from its local path; if no record is found,
		// the remote URL is kept.
		if(isdowanload){
			Download_Course course = dbHelper.GetDownloadPath(scrom.getCourse_sco_id());
			if(course!=null){
				url = course.getPath();
			}
		}
		videoURL = url;
		tv_title.setText(scrom.getSco_name());
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
		// The seek comes after start so the video resumes at the saved second.
		mVideoView.seekTo(ScoCurrentTime*1000);	    //从上次记录的位置继续播放
		if(!isdowanload&&mCourse.getDefinition() != 0){
			tv_resolution.setVisibility(View.VISIBLE);
		}else{
			tv_resolution.setVisibility(View.GONE);
		}
		// Schedules the controls to hide after 5 seconds.
		handler.sendEmptyMessage(500);
		iv_play.setImageResource(R.drawable.btn_pause_blue);
		updateProgress(scrom);
	 }

	/**
	 * 播放过程中更新进度条
	 * @param scrom
	 */
	private void updateProgress(final Scorm scrom){
	   // Each call cancels the previous task and schedules a new one on the shared timer, so only
	   // one task sends 987 and adds to session_time every second.
	   if (timer == null) {
		  timer = new Timer();
	   }
	   if (videoProgressTask != null) {
		  videoProgressTask.cancel();
	   }
	    videoProgressTask = new TimerTask() {
		 @Override
		 public void run() {
			// Runs on the Timer thread; view updates go through the handler, while the database
			// write happens here.
			if(mVideoView != null){
				if(mVideoView.isPlaying()){
					handler.sendEmptyMessage(987);
					session_time ++;    //播放时间每增加一秒钟
					// Written on every tick, so the stored session time grows while playback
					// continues.
					dbHelper.updateScoSessionTime(session_time,indexScoID,user_course_id);
				}
			}
		 }
	    };
		timer.scheduleAtFixedRate(videoProgressTask, 0,1000);
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek; the setProgress calls from message 987 are ignored.
		// Progress is in seconds, so it is multiplied by 1000.
		if(fromUser){
			mVideoView.seekTo(progress*1000);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * 初始化视频的相关设置
	 */
	private void initVideoView(){
		// updateProgress reuses this timer and creates one only if it is null.
		timer = new Timer();
		sbar.setOnSeekBarChangeListener(this);
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the VideoView keep handling the touch.
				showMediaControler();
				return false;
			}
		});
        //视频播放准备好之后的事件监听
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				ll_video_cache.setVisibility(View.GONE);
				setVideoStatus();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// PlayVideo for the next item saves this value for the finished one, so a
				// completed item is recorded at second 0.
				scromcurrent_time = 0;   //播放完，将保存的当前时间设置为0
				nextSpeech();
			}
		});
	}

	/**
	 * 播放下一集
	 */
	public void nextSpeech(){
		// Looks at groups first: a group's successor is the next group; a child's successor is its
		// next sibling, else the next group's first child, or that group itself when it has no
		// children; the last item stops with the play icon.
		if(popupWindow!=null&&popupWindow.isShowing()){
			// The catalog is closed because it reflects the item that just ended.
			popupWindow.dismiss();
		}
		List<Directory> directorys = new ArrayList<Directory>();
		// Rebuilt from the database on each call with the same group and child layout as the
		// catalog popup.
		List<Scorm> scroms = dbHelper.getScrom(mCourse.getId(),-1);
		for (int i = 0; i < scroms.size(); i++) {
			Scorm mScorm = scroms.get(i);
			Directory mdirectory = new Directory();
			if (mScorm.getType() == 1) {
				mdirectory.setmScorm(mScorm);
				mdirectory.setmScorms(dbHelper.getChildScrom(mScorm.getCourse_sco_id(), user_course_id));
				directorys.add(mdirectory);
			}
		}
		// If indexScoID matches neither a group nor a child, nothing plays and the icon is left
		// unchanged.
		if (directorys.size() > 0) {
			for (int m = 0; m < directorys.size(); m++) {
				if (indexScoID.equals(directorys.get(m).getmScorm().getCourse_sco_id())) {
					if(m == directorys.size()-1){
						iv_play.setImageResource(R.drawable.btn_play_blue);
						return;
					}else{
						Scorm nextScorm = directorys.get(m + 1).getmScorm();
						setPlayVideo(nextScorm);
						return;
					}
				}
				List<Scorm> childs = directorys.get(m).getmScorms();
				for (int n = 0; n < childs.size(); n++) {
					if (indexScoID.equals(childs.get(n).getCourse_sco_id())) {
						if (n != childs.size() - 1) {
							Scorm nextScorm = childs.get(n + 1);
							setPlayVideo(nextScorm);
							return;
						} else if (n == childs.size() - 1 && m == directorys.size() - 1) {
							iv_play.setImageResource(R.drawable.btn_play_blue);
							return;
						} else if (n == childs.size() - 1 && m != directorys.size() - 1) {
							List<Scorm> nextChilds = directorys.get(m + 1).getmScorms();
							// An empty next group plays the group itself.
							Scorm nextScorm = nextChilds.isEmpty() ? directorys.get(m + 1).getmScorm() : nextChilds.get(0);
							setPlayVideo(nextScorm);
							return;
						}
					}
				}
			}
		}
		
	}
	private void setPlayVideo(final Scorm scrom){
		// A result of 1 plays immediately, and 2 asks first; declining shows the play icon.
		if(netWorkUtil.isMPNetwork()==1){
			PlayVideo(scrom);
			indexScoID = scrom.getCourse_sco_id();
		}else if (netWorkUtil.isMPNetwork() == 2){
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_play);
			builder.setPositiveButton(R.string.Customdialog_rightPlay,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							PlayVideo(scrom);
							indexScoID = scrom.getCourse_sco_id();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.Customdialog_left,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.dismiss();
							iv_play.setImageResource(R.drawable.btn_play_blue);
						}
					});
			builder.create().show();
		}else{
			// With any other result only downloaded items play. An item that is not downloaded
			// becomes current and nextSpeech runs again, so several such items in a row are
			// skipped until a downloaded one or the last item is reached.
			if(dbHelper.isDownloadHave(scrom.getCourse_sco_id())){
				scoID = indexScoID;
				PlayVideo(scrom);
				indexScoID = scrom.getCourse_sco_id();
			}else{
				indexScoID = scrom.getCourse_sco_id();
				nextSpeech();
			}
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Progress is saved only for courseware type 1 and only once a tick has read a non-zero
		// duration.
		if(mCourse!=null&&mCourse.getCourseware_type()==1){
			if(duration != 0){
				dbHelper.updateScormJL(scromcurrent_time, DateUtil.getCurrentTime(), indexScoID, user_course_id);
			    dbHelper.updateSingleLearnTimes(indexScoID, user_course_id);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops the per-second ticks and database writes.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(videoProgressTask!=null){
			videoProgressTask.cancel();
		}

	}
	
	
	/**
	 * PopuWindow dismiss
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			// Clears flag so auto-hide works again, and hides the controls right away.
			flag = false;
			handler.sendEmptyMessage(789);
		}
	}
}
