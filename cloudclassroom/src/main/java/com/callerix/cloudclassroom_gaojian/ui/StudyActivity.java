/*
 * Plays a course video beside a paged PDF and keeps the two in step in both directions. While the
 * video plays, a timer posts message 0 each second to handler, which updates the seek bar and time
 * labels, marks the outline entry for the position and turns the PDF pager to the page whose cue
 * time covers it. A user swipe on the pager reverses the flow: the cue time of the chosen page
 * seeks the video. The top nav bar, parsed from course.xml, switches between this video-plus-PDF
 * view and a list view of other PDF documents. Study time, play count and resume position are
 * written through the inherited dbHelper, and records are uploaded on pause when online; onCreate
 * must call parseData before the init methods, because they read its lists and paths.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.ELVMenuAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.OtherPdfAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.PdfListViewAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.ViewPagerPdfAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenu;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenuChild;
import com.callerix.cloudclassroom_gaojian.bean.CourseNav;
import com.callerix.cloudclassroom_gaojian.bean.CourseNavchild;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.bean.Scorm_Sync;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.tools.CustomDialogUtil;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StudyActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Read from the "DownloadType" intent extra; onPause uploads pending study records only when
	 * this is true and the network is available.
	 */
	private  boolean DownloadType;
	/**
	 * Static, so the value outlives the activity instance; onDestroy puts it back to 0, and the
	 * video seek bar sets it to -1 while the user drags.
	 */
	public static int mGroupPosition = 0;
	/**
	 * -1 means no child row of the current group is selected; group clicks, seek-bar drags and
	 * positions past the last outline entry all reset it to -1.
	 */
	public static int mChildPosition = -1;
	@ViewInject(R.id.tv_title_name)TextView tv_title_name;
	@ViewInject(R.id.mVideoView)VideoView mVideoView;
	@ViewInject(R.id.outline)ExpandableListView elv_outline;
	@ViewInject(R.id.lv_pdf_fullscreen)ListView lvPdfFull;
	@ViewInject(R.id.tv_pdf_page)TextView tvPdfPage;
	@ViewInject(R.id.tv_page)TextView tvPdfFullPage;
	@ViewInject(R.id.ll_full_pdf_loading) LinearLayout llFullPdfLoading;
	@ViewInject(R.id.ll_pdf_loading)LinearLayout llPdfLoading;
	@ViewInject(R.id.sb_video_progress)SeekBar sb_video_progress;
	@ViewInject(R.id.sb_volume)SeekBar sb_volume_bottom;
	@ViewInject(R.id.mViewPager)ViewPager mPagerPDF;
	@ViewInject(R.id.lv_other_pdf)ListView mListPDFOther;
	@ViewInject(R.id.tv_Current_PageNum)TextView current_PageNum;
	@ViewInject(R.id.tv_Total_PageNum)TextView total_PageNum;
	@ViewInject(R.id.tv_duration)TextView tv_video_duration;
	@ViewInject(R.id.tv_video_progress)TextView tv_video_progress;
	@ViewInject(R.id.play)ImageView bt_play;
	@ViewInject(R.id.iv_back)ImageView bt_back;
	@ViewInject(R.id.iv_enter_full)ImageView iv_enter_full;
	@ViewInject(R.id.iv_video_enter_full)ImageView iv_video_enter_full;
	@ViewInject(R.id.imageView)ImageView iv_imageView;
	@ViewInject(R.id.video_back)ImageView video_back;
	@ViewInject(R.id.iv_play)ImageView bt_play_bottom;
	@ViewInject(R.id.iv_pre)ImageView page_pre;
	@ViewInject(R.id.iv_next)ImageView page_next;
	@ViewInject(R.id.iv_quit_full)ImageView ivQutiFull;
	@ViewInject(R.id.iv_quit_video_full)ImageView videoQutiFull;
	@ViewInject(R.id.iv_enter_full)ImageView ivEnterFull;
	@ViewInject(R.id.iv_video_enter_full)ImageView videoEnterFull;
	@ViewInject(R.id.iv_volume)ImageView bt_volume_bottom;
	@ViewInject(R.id.main_layout)LinearLayout main_layout;
	@ViewInject(R.id.left_fragment)LinearLayout left_fragment;
	@ViewInject(R.id.title)RelativeLayout title;
	@ViewInject(R.id.controler)RelativeLayout mediaControler;
	@ViewInject(R.id.controler_title)RelativeLayout mediaControlerTitle;
	@ViewInject(R.id.pdf_layout)FrameLayout pdfLayout;
	@ViewInject(R.id.full_pdf_fragment)FrameLayout pdfFullLayout;
	@ViewInject(R.id.video_layout)RelativeLayout videoLayout;
	@ViewInject(R.id.rl_video_layout)RelativeLayout rl_video_layout;
	@ViewInject(R.id.ll_bottom)LinearLayout ll_bottom;
	@ViewInject(R.id.tv_resolution)TextView tv_resolution;
	@ViewInject(R.id.ll_resolution)LinearLayout ll_resolution;
	@ViewInject(R.id.ly_ppt)LinearLayout ly_ppt;
	@ViewInject(R.id.ll_nav)LinearLayout nav_layout;
	@ViewInject(R.id.fl_video_full)FrameLayout videoFullLayout;
	@ViewInject(R.id.outline2)ListView outListView;
	@ViewInject(R.id.videoViewFull)VideoView videoViewFull;
	@ViewInject(R.id.rl_container)RelativeLayout studyLayout;
	@ViewInject(R.id.tv_copyright)TextView tv_copyright;

	
	/**
	 * Created on the main thread as a field, so every message below updates views there. Codes: 0
	 * is the one-second progress tick, 7 ends a user-driven pager phase, 21 hides the media
	 * controls, 23 dismisses the loading dialog, 24 hides the page-number labels.
	 */
	private final Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: //更新播放进度
				// VideoView reports milliseconds; both values are cut to whole seconds because the
				// seek bar range is kept in seconds.
				int totalDuration=mVideoView.getDuration()/1000;
				int position=mVideoView.getCurrentPosition()/1000;
				int MAX=sb_video_progress.getMax();
				// The total label is rebuilt only when the duration differs from the bar's max.
				// Example: 3725 s gives minute 62, hour 1, second 5, then minute 62%60 = 2, shown
				// as "01:02:05".
				if(MAX!=totalDuration)
				{
					sb_video_progress.setMax(totalDuration);
					int minute=totalDuration/60;
					int hour=minute/60;
					int second=totalDuration%60;
					minute%=60;
					tv_video_duration.setText(String.format("%02d:%02d:%02d", hour,minute,second));
				}
				 sb_video_progress.setProgress(position);
				 int minute=position/60;
				 int hour=minute/60;
				 int second=position%60;
				 minute%=60;
				 tv_video_progress.setText(String.format("%02d:%02d:%02d", hour,minute,second));
				 // A new daemon Timer is made on every tick; it is cancelled at once when the
				 // video drives the pager, and otherwise used to post message 7 three seconds
				 // later.
				 final Timer studytimer = new Timer(true); 
				 // flag_outline is set by an outline click and cleared at the end of this tick, so
				 // the tick right after the click leaves the clicked selection as it is.
				 if (flag_outline == false) {
					 setElvSelected(position);
				 }
			     // The video drives the PDF only while the user is not paging it by hand.
			     if(isFromUser==false){
			    	 studytimer.cancel();
			    	//ppt的控制
						int pre_time;
						int next_time;
					    // parserTime holds one cue per PDF page; the loop finds j with cue[j] <=
					    // position < cue[j+1], and takes the last page once position passes the
					    // last cue. Example: cues 0, 30, 75 s; position 40 gives page 1, position
					    // 90 gives page 2. With fewer than two cues no page is chosen.
					    for(int j=0;j<parserTime.size()-1;j++){
							pre_time=DateUtil.getTime(parserTime.get(j));
							next_time=DateUtil.getTime(parserTime.get(j+1));
							if(position>=pre_time&&position<next_time){
								// current_video_time is the target of the last outline or pager
								// jump; a segment starting before it is not shown. Example: after
								// a swipe set it to 30, position 10 falls in segment 0 (start 0),
								// so the page stays put.
								if (pre_time>=current_video_time) {
									setPdfPage(j);
									break;
								}
							}else if(j==parserTime.size()-2&&position>=next_time){
								setPdfPage(j+1);
								break;
							}
						}
				}
			     // After a user swipe or arrow press, isFromUser stays true for three seconds
			     // until message 7 clears it, so the video does not turn the page back meanwhile.
			     if(isFromUser==true){
			      TimerTask studytask=new TimerTask(){
					@Override
					public void run() {
						handler.sendEmptyMessage(7);
					}
				   };
				    studytimer.schedule(studytask,(long)3000);
			      }
			     flag_outline = false;
			     break;
			// Posted from the TimerTask above; once isFromUser is false the next tick resumes
			// video-driven paging.
			case 7:
				isFromUser=false;
				break;
				
			// Posted four seconds after the latest touch by showMediaControler.
			case 21:
				mediaControler.setVisibility(View.GONE);
				mediaControlerTitle.setVisibility(View.GONE);
				break;
			case 23:
				videoLoadingDialog.dismiss();
				break;

			// Posted four seconds after the other-PDF list stops scrolling; a new touch scroll
			// removes it first.
			case 24:
				tvPdfFullPage.setVisibility(View.GONE);
				tvPdfPage.setVisibility(View.GONE);
				break;
			}
			
		};
	};
	/**
	 * Outline groups from data.xml; each group's getPos() is a time string that DateUtil.getTime
	 * turns into seconds.
	 */
	private List<CourseMenu> parserOutline=new ArrayList<CourseMenu>();
	/**
	 * Page cue times from data.xml, index i being the video start of PDF page i, in seconds after
	 * DateUtil.getTime.
	 */
	private List<String> parserTime=new ArrayList<String>();
	/**
	 * Nav entries from course.xml; the one with action "play" is the video-plus-PDF view, the
	 * others open their child PDF list.
	 */
	private List<CourseNav> parsertitle=new ArrayList<CourseNav>();
	private float density;
	private AudioManager am;
	private ELVMenuAdapter elvAdapter;
	/**
	 * Both tasks are created in updateProgress from onResume and cancelled in onPause and in
	 * showVideoErrDialog.
	 */
	private TimerTask videoProgressTask;
	private Timer updateDurationTimer;
	private TimerTask updateDurationTask;
	
	/**
	 * Full path of the src of the nav entry whose action is "play"; initContentPdf opens it in the
	 * main pager.
	 */
	private String vp_Pdf_File;
	private int vp_pdf_index;
	
	/**
	 * Set together with vp_pdf_index in parseData; onResume and onPrepared compare the two before
	 * resuming playback.
	 */
	private  int menuIndex;
	/**
	 * Seconds studied, loaded from the database and raised by one for each second the video plays.
	 */
	private int study_duration;
	private ViewPagerPdfAdapter mPagerAdapter;
	/**
	 * True while the user is paging the PDF: set by a drag or the arrow buttons, cleared by
	 * onPageSelected and by message 7.
	 */
	protected boolean isFromUser;
	/**
	 * First visible row of the other-PDF list, updated on scroll.
	 */
	protected int mCurrentPdfPage;
	private Timer timer;
	/**
	 * Seconds picked on the video seek bar, -1 when none is pending; the play button seeks there
	 * before starting.
	 */
	private int seekbar_video = -1;
	private int volume;
	private int maxVolume;
	private MuPDFCore core;
	private MuPDFCore otherCore;
	private Dialog videoLoadingDialog;
	private PdfListViewAdapter otherPdfAdaptre;
	private String videoPath;
	protected int user_course_id;
	/**
	 * Last ViewPager scroll state; setPdfPage only turns pages while this is 0, the idle state.
	 */
	protected int mPagerState;
	/**
	 * In seconds; a lower bound for video-driven page turns after a jump.
	 */
	protected int current_video_time=0;
	private SharedPreferences.Editor editor;
	private Course mCourse;
	private Scorm mScorm;
	private String courseFile;
	/**
	 * Measured on the first layout pass of pdfLayout, then used by showNormalPdf to restore the
	 * non-full-screen size.
	 */
	private int pdfWidth;
	private int pdfHeight;
	private boolean flag_outline;
	/**
	 * Milliseconds of the saved play position; 0 means none is saved, and the database position is
	 * used instead.
	 */
	protected int	videoPosition=0;
	/**
	 * Size of the other-PDF list on its first layout, restored by showNormalPdf.
	 */
	private int listViewHeight;
	private int listViewWidth;
	/**
	 * Row of the other-PDF list now open; starts at 0, matching the first document a nav click
	 * opens.
	 */
	public int index=0;
	/**
	 * Index of the "play" nav entry while that view is active, else -1; onResume only resumes the
	 * video when it is not -1.
	 */
	private int study=-1;
	/**
	 * Full-screen flags checked by the back key and the back button, which leave full screen
	 * before they finish the activity.
	 */
	private boolean IsPDFFull=false;
	private boolean IsVideoFull=false;
	/**
	 * Sizes taken just before video full screen, in pairs for left_fragment, videoLayout and
	 * rl_video_layout, so showNormalVideo can restore them.
	 */
	private int width1;
	private int height1;
	private int width2;
	private int height2;
	private int width3;
	private int height3;
	/**
	 * Normal size of the study container, computed in initBackgroupImage and restored when leaving
	 * full screen.
	 */
	private int studywidth;
	private int studyheight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		ViewUtils.inject(this);
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		density = metrics.density;
		// The Scorm extra is read under the key "scrom"; the user course id falls back to -1 when
		// the extra is missing.
		mCourse = (Course) getIntent().getSerializableExtra("course");
		mScorm = (Scorm) getIntent().getSerializableExtra("scrom");
		user_course_id=getIntent().getIntExtra("user_course_id", -1);
		DownloadType = getIntent().getBooleanExtra("DownloadType", false);
		// The first path segment of the sco URL names the course's folder: "abc/index.html" gives
		// "abc".
		courseFile=mScorm.getSco_url().split("/")[0];
		mediaControlerTitle.setVisibility(View.GONE);
		tv_title_name.setText(mScorm.getSco_name());
		// Order matters: parseData fills the lists and vp_Pdf_File that the nav bar, outline and
		// PDF setup read, and the duration timer from initStudyRecord must exist before onResume
		// schedules on it.
		parseData();
		initStudyRecord();
		initBackgroupImage();
		initNavBar();
		initOutLine();
		// Open failures are printed here; initContentPdf itself shows a dialog that finishes the
		// activity when no usable document is found.
		try {
			initContentPdf();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The loading dialog stays up until the video is prepared or fails.
		initVideoLoadingDialog();
		initVideoView();
		initVlume();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts new progress and duration tasks on each resume, matching the cancels in onPause.
		updateProgress();
		// Only while the "play" view is active does the video resume, via setPlay(0), which seeks
		// to the saved videoPosition.
		if (study != -1) {
			videoLoadingDialog.show();
			if (vp_pdf_index == menuIndex && videoPosition!=0) {
				setPlay(0);
			}else {
				mVideoView.pause();
			}
		}
		setVideoStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Takes the position from whichever VideoView is on screen, so a later setPlay(0) or
		// onPrepared can return there.
		if (mVideoView.isShown()) {
			videoPosition =mVideoView.getCurrentPosition();
		}else if (videoViewFull.isShown()) {
			videoPosition =videoViewFull.getCurrentPosition();
		}
		// Writes the resume point before the timers stop.
		updateStudyProgress();
		updateDurationTask.cancel();
		videoProgressTask.cancel();
		videoLoadingDialog.dismiss();
		// The upload runs on an AsyncTask only when pending sync rows exist, so no empty request
		// is made.
		if (netWorkUtil.isNetworkAvailable() && DownloadType) {
			List<Scorm_Sync> courseID = dbHelper.getScormSync();
			if (courseID.size()>0) {
				//上传学习记录
				new syncLearningRecordTask().execute();
			}
		}
	}

	/**
	 * 保存退出时的进度数据
	 */
	private void updateStudyProgress() {
		// Stored in whole seconds, with the current time as the record's time.
		int playTime=mVideoView.getCurrentPosition()/1000;
		String currentTime = DateUtil.getCurrentTime();
		// A position of 0 is not written, so a stored resume point is kept when the video has not
		// advanced.
		if (playTime!=0) {
			dbHelper.updateScormJL(playTime, currentTime, mScorm.getCourse_sco_id(),user_course_id);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清空记录音视频播放进度值
		videoPosition=0;
		mGroupPosition= 0;
		mChildPosition = -1;
		// Both MuPDF cores are destroyed and dropped here, as they are not used after the activity
		// ends.
		if (core != null) {
			core.onDestroy();
			core =null;
		}
		if (otherCore != null) {
			otherCore.onDestroy();
			otherCore = null;
		}
	}
	/**
	 *  解析数据
	 */
	public void parseData() {
		//解析目录大纲
		parserOutline = parse.parserOutline(MyApplication.getCoursePathDir(mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0])+"/data.xml");
		//解析音视频的跳转到哪一页
		parserTime=parse.parserTime(MyApplication.getCoursePathDir(mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0])+"/data.xml");
		//解析顶部导航
		parsertitle= parse.parsertitle(MyApplication.getCoursePathDir(mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0])+"/course.xml");
	// When more than one entry has action "play", the last one wins for vp_pdf_index, menuIndex
	// and vp_Pdf_File.
	for (int i = 0; i < parsertitle.size(); i++) {
			//获取PlayIndex
			if (parsertitle.get(i).getAction().equals("play")) {
				 vp_pdf_index = i;
				 menuIndex=vp_pdf_index;
				 String str = parsertitle.get(i).getSrc();
				 vp_Pdf_File = MyApplication.getCoursePathDir(mCourse.getCourse_no(), courseFile)+"/"+str;
			  }
			
			// Entries whose src is "exit" are dropped so initNavBar builds no tab for them.
			if (parsertitle.get(i).getSrc().equals("exit")) {
				parsertitle.remove(i);
			}
		}
	}
	
	/**
	 *  初始化对于视频持续时间的记录
	 */
	private void initStudyRecord() {
		// This timer later runs updateDurationTask, so it must exist before onResume calls
		// updateProgress.
		updateDurationTimer = new Timer();
		study_duration =dbHelper.getSession_time(user_course_id, mScorm.getCourse_sco_id());
		// Each opening of the activity counts as one more study pass for this sco and user course.
		int current_Study_Times = dbHelper.getLearn_times(user_course_id, mScorm.getCourse_sco_id());
		current_Study_Times++;
		dbHelper.updateScorm(mScorm.getCourse_sco_id(), current_Study_Times, user_course_id);
	}
	
	/**
	 *  初始化背景图像
	 */
	private void initBackgroupImage() {
		String studyBG = null;
		String bg_path = MyApplication.getCoursePathDir(mCourse.getCourse_no(), courseFile);
		// Takes the first .jpg file in the listing order of the course folder as the background.
		File[] files = new File(bg_path).listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()&&files[i].getAbsolutePath().endsWith(".jpg")) {
				studyBG = files[i].getAbsolutePath();
				break;
			}
		}
		//设置背景
		studyLayout.setBackgroundDrawable(Drawable.createFromPath(studyBG));
		// Height is the screen height less 45 dp; width keeps a 0.6865 height-to-width ratio.
		// Example: 1200 px tall at density 2 gives 1110, and 1110/0.6865 gives width 1616.
		studyheight = (int) ((MyApplication.getHeight()-45*density));
		studywidth = (int) (studyheight/0.6865);
		LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(studywidth, studyheight);
		// 1 is Gravity.CENTER_HORIZONTAL, centring the container across the screen.
		params.gravity = 1;
		studyLayout.setLayoutParams(params);
	}
	
	/**
	 *  初始化标题导航
	 * */
	private void initNavBar() {
		// Keeps every tab view so a click can reset all labels to white before highlighting the
		// tapped one.
		final ArrayList<View> view_list = new ArrayList<View>();
		for (int i = 0; i < parsertitle.size(); i++) {
			final int indexView = i;
			View navView = LayoutInflater.from(ctx).inflate(R.layout.study_nav_bar, null);
			final TextView tv = (TextView) navView.findViewById(R.id.nav_name);
			RelativeLayout rl_nav = (RelativeLayout) navView.findViewById(R.id.rl_nav);
			view_list.add(navView);
			// On screens UIs.getScreentSize rates under 7, tabs get a fixed 105 x 40 px size.
			if(UIs.getScreentSize(this)<7){
				LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(105, 40);
				rl_nav.setLayoutParams(params);
			}
			//设置播放 为高亮
			final String action = parsertitle.get(i).getAction();
			tv.setText(parsertitle.get(i).getName());
			// study is overwritten on every pass, so after the loop it holds the last tab's index
			// only when that tab is "play", otherwise -1.
			if (action.equals("play")) {
				 study = i;
				tv.setTextColor(getResources().getColor(R.color.yel));
			}else {
				 study = -1;
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams bt_params;
			if (UIs.getScreentSize(this)<7) {
				bt_params = new LinearLayout.LayoutParams(110, 40);
			}else {
				bt_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			//判断MENU长度
			switch (parsertitle.size()) {
			// Margins are set only for 3 or 5 tabs; other counts keep the default placement.
			case 3:
				params.setMargins(getResources().getDimensionPixelOffset(R.dimen.study_nav_menu1_margin_left), getResources().getDimensionPixelOffset(R.dimen.study_nav_menu_margin_top), 0, 0);
				bt_params.setMargins(getResources().getDimensionPixelOffset(R.dimen.study_nav_bt_margin_left), 0, 0, 0);
				break;
			case 5:
				params.setMargins(getResources().getDimensionPixelOffset(R.dimen.study_nav_menu_margin_left), getResources().getDimensionPixelOffset(R.dimen.study_nav_menu_margin_top), 0, 0);
				break;
			default:
				break;
			}
			// nav_layout gets the same params on every pass; only the last assignment counts.
			navView.setLayoutParams(bt_params);
			nav_layout.setLayoutParams(params);
			nav_layout.addView(navView);
			//点击事件
			 rl_nav.setOnClickListener(new View.OnClickListener(){
				 @Override
				 public void onClick(View v) {
					 // Clears all highlights, then marks the tapped tab yellow.
					 for (View view : view_list) {
						 TextView nav_name = (TextView) view.findViewById(R.id.nav_name);
						 nav_name.setTextColor(getResources().getColor(R.color.white));
					}
					 tv.setTextColor(getResources().getColor(R.color.yel));
					 // The "play" tab restores the video and PDF and refreshes the outline; any
					 // other tab swaps in its PDF list.
					 if (action.equals("play")) {  //判断显示PDF 或者 部件
						study = indexView;
						showVideoAndPdfLayout();
						setVideoStatus();
						if (elvAdapter != null) {
							elvAdapter.notifyDataSetChanged();
						}
					 }else{
						 // Saves the resume point before hideVideoAndPdfLayout pauses the video.
						 updateStudyProgress(); //页面信息更新
						 study = -1;
						 List<CourseNavchild> list = parsertitle.get(indexView).getList();
						 hideVideoAndPdfLayout();
						 initOtherOutline(list);
						 // The first child document opens at once; the tab's child list must hold
						 // at least one entry.
						 String src2 = list.get(0).getSrc();
						 openOtherPdf(src2);
					 }
			        }
		      });
		}
	}
	

	/**
	 * 隐藏视频和PDF，显示部件列表
	 */
	private void hideVideoAndPdfLayout() {
		// Position is saved before pausing so the later return through setPlay(0) or onPrepared
		// resumes here.
		videoPosition =mVideoView.getCurrentPosition();
		mVideoView.pause();
		videoLayout.setVisibility(View.GONE);
		ll_bottom.setVisibility(View.GONE);
		elv_outline.setVisibility(View.GONE);
		mPagerPDF.setVisibility(View.GONE);
		outListView.setVisibility(View.VISIBLE);
		mListPDFOther.setVisibility(View.VISIBLE);
		llPdfLoading.setVisibility(View.VISIBLE);
		ivEnterFull.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击了Study 后，显示视频加PDF
	 */
	private void showVideoAndPdfLayout() {
		// The video restarts here only when isMPNetwork() returns 1; setPlay handles the other
		// network cases.
		if (netWorkUtil.isMPNetwork()==1) {
			mVideoView.start();
		}
		videoLayout.setVisibility(View.VISIBLE);
		ll_bottom.setVisibility(View.VISIBLE);
		mPagerPDF.setVisibility(View.VISIBLE);
		elv_outline.setVisibility(View.VISIBLE);
		mListPDFOther.setVisibility(View.GONE);
		llPdfLoading.setVisibility(View.GONE);
		outListView.setVisibility(View.GONE);
		tvPdfPage.setVisibility(View.GONE);
	}

	/**
	 *  初始化下载的资源 导航部件设置
	 */
	private void initOtherOutline(final List<CourseNavchild> list) {
		final OtherPdfAdapter otherPdfAdapter = new OtherPdfAdapter(this, list);
		outListView.setAdapter(otherPdfAdapter);
		outListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping the row already open does nothing, so the same document is not reloaded.
				if (index != arg2) {
					index = arg2;
					otherPdfAdapter.refresh(arg2);
					String src2 = list.get(arg2).getSrc();
					openOtherPdf(src2);
				}
			}
		});
	}

	/**
	 * 打开部件
	 */
	private void openOtherPdf(String src2) {
		String path = MyApplication.getCoursePathDir(mCourse.getCourse_no(), courseFile);
		String pdfFile = path+"/"+src2;
		// The old core is kept until the new adapter is installed, so the list never draws from a
		// destroyed core.
		MuPDFCore previousCore = otherCore;
		try {
			otherCore = new MuPDFCore(this, pdfFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new adapter is built on each open, and otherCore is replaced by the newly opened document.
		otherPdfAdaptre = new PdfListViewAdapter(otherCore, pdfLayout,this,llPdfLoading);
		mListPDFOther.setAdapter(otherPdfAdaptre);
		// If opening the new file threw, otherCore still refers to the previous core; the identity
		// check keeps that core from being destroyed while in use.
		if (previousCore != null && previousCore != otherCore) {
			previousCore.onDestroy();
		}
		// Records the list size only on the first layout pass after this listener is added, for
		// showNormalPdf to restore.
		pdfLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isFirst=true;
			@Override
			public void onGlobalLayout() {
				if(isFirst){
					isFirst=false;
					listViewWidth=mListPDFOther.getWidth();
					listViewHeight=mListPDFOther.getHeight();
				}
			}
		});
		mListPDFOther.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The page label shows while a finger scrolls and hides four seconds after
				// scrolling stops, through message 24.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					tvPdfPage.setVisibility(View.VISIBLE);
					if(handler.hasMessages(24)){
						handler.removeMessages(24);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					handler.sendEmptyMessageDelayed(24, 4000);
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One-based label: first visible row 4 of 20 shows "5/20".
				tvPdfPage.setText((firstVisibleItem+1)+"/"+totalItemCount);
				mCurrentPdfPage=firstVisibleItem;
			}
		});
	}
	/**
	 * 初始化大纲
	 */
	private void initOutLine() {
		// The adapter gets the parsed outline; the click handlers below change the static
		// selection and call notifyDataSetChanged.
		elvAdapter = new ELVMenuAdapter(mInflater, parserOutline);
		elv_outline.setAdapter(elvAdapter);
		
		//一级菜单回调
		elv_outline.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A group click clears the child selection, seeks to the group's time and records
				// it in current_video_time, so video-driven paging does not jump back before it.
				mGroupPosition = groupPosition;
				mChildPosition = -1;
				flag_outline = true;
				// Cue strings become seconds; seekTo needs milliseconds, hence the factor of 1000.
				int pos=DateUtil.getTime(parserOutline.get(groupPosition).getPos());
				current_video_time=pos;
				mVideoView.seekTo(pos*1000);
				if (netWorkUtil.isMPNetwork() == 1) {
					mVideoView.start();
				}else {
					mVideoView.pause();
				}
				elvAdapter.notifyDataSetChanged();
				// Returning false lets ExpandableListView run its default expand or collapse for
				// the group.
				return false;
			}
		});
		//二级菜单回调
		elv_outline.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Same as a group click, but seeks to the child entry's time and selects that
				// child.
				mGroupPosition = groupPosition;
				mChildPosition = childPosition;
				flag_outline = true;
				int pos=DateUtil.getTime(parserOutline.get(groupPosition).getMenu().get(childPosition).getPos()); 
				current_video_time=pos;
				mVideoView.seekTo(pos*1000);
				if (netWorkUtil.isMPNetwork() == 1) {
					mVideoView.start();
				}else {
					mVideoView.pause();
				}
				elvAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}
	/**
	 * 初始化pdf控制
	 */
	private void initContentPdf() throws Exception {
		// getPdfCore also writes core; any exception leaves core null, and the dialog below ends
		// the activity.
		try {
			core = getPdfCore(vp_Pdf_File);
		} catch (Exception e) {
			e.printStackTrace();
			core = null;
		}
		// A document with no pages is treated as not opened.
		if (core != null && core.countPages() == 0) {
			core = null;
		}
		// Without a usable core there is nothing to page, so the only path is a dialog whose
		// confirm button finishes the activity.
		if (core == null) {
			AlertDialog.Builder  mAlertBuilder = new AlertDialog.Builder (this);
			AlertDialog alert = mAlertBuilder.create();
			alert.setTitle(R.string.cannot_open_document);
			alert.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.confirm),  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					StudyActivity.this.finish();
				}
			});
			alert.show();
		}else {
			// Page labels are one-based and start on the first page.
			current_PageNum.setText("1");
			total_PageNum.setText(core.countPages()+"");
			mPagerAdapter = new ViewPagerPdfAdapter(mInflater, core);
			mPagerPDF.setAdapter(mPagerAdapter);
			//绑定滑动事件
			mPagerPDF.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				int  pos;
				@Override
				public void onPageScrollStateChanged(int state) {
					// A drag is the only state that marks a change as user-driven; the arrow
					// buttons set isFromUser themselves.
					mPagerState = state;
					if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						isFromUser = true;
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
				@Override
				public void onPageSelected(int position) {
					// Only a user-driven page change seeks the video; video-driven changes from
					// setPdfPage only update the label.
					if (isFromUser) {
						// A page with its own cue seeks straight to it. A page past the last cue
						// uses that cue, and only when it lies ahead of the video. Example: 8
						// cues, last at 200 s; at 150 s the video seeks to 200 s, at 220 s it
						// stays.
						if (parserTime.size()>position) {
							int pos=DateUtil.getTime(parserTime.get(position)); 
							current_video_time =pos ;
							mVideoView.seekTo(pos*1000);
							videoPosition =pos*1000;
							setPlay(1);
						}else if (!parserTime.isEmpty()) {
							pos=DateUtil.getTime(parserTime.get(parserTime.size()-1)); 
							int currentPosition2 = mVideoView.getCurrentPosition();
							if (pos*1000>=currentPosition2) {
								current_video_time =pos ;
								videoPosition =pos*1000;
								mVideoView.seekTo(pos*1000);
								setPlay(1);
							}
						}
						// Cleared after one selection so later video-driven turns are not taken as
						// user input.
						isFromUser = false;
					}
					// ViewPager positions are zero-based, so 1 is added for the label.
					current_PageNum.setText(position+1+"");
				}
			});
			// Height-to-width ratio of the first page; a 4:3 landscape page gives 0.75.
			final PointF pageSize = core.getPageSize(0);
			final float ratio = pageSize.y/pageSize.x;
			pdfLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				boolean isFirst=true;
				@Override
				public void onGlobalLayout() {
					// Runs once, after the first layout pass, because sizes are zero before
					// layout.
					if(isFirst){
						isFirst=false;
						//布局完成后获取尺寸
						pdfWidth=pdfLayout.getWidth();
						pdfHeight=pdfLayout.getHeight();
						int ll_bottom_height = ll_bottom.getHeight();
						// Pager height for a 4:3 page at this width: 800 px wide gives 600.
						int height = pdfWidth*3/4;
						Log.e("tag", (Math.abs((ratio*100)-75))+"*"+ (pdfHeight-height-ll_bottom_height/2));
						if (Math.abs(ratio*100 - 75) < 2) { //差值小于2，则判定为4:3的页面
							//设置显示的规则
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pdfWidth, height);
							mPagerPDF.setLayoutParams(params);
							tv_copyright.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(pdfWidth, pdfHeight-height-ll_bottom_height/2);
							tv_copyright.setLayoutParams(tvparams);
						}
					}
				}
			});
		}
	}

	/**
	 * 获取pdf视图核心MuPDFCore
	 */
	private MuPDFCore getPdfCore(String path) throws Exception{
		// Exceptions from opening the file reach the caller; a zero-page result is returned as
		// null.
		int lastSlashPos = path.lastIndexOf('/');
		String fileName = new String(lastSlashPos == -1? path: path.substring(lastSlashPos+1));
		// 加载pdf资源文件
		core = new MuPDFCore(this, path);
		if (core != null && core.countPages() == 0) {
			core = null;
		}
		return core;
	}

	/**
	 * 视频加载Dialog 的设置
	 */
	private void initVideoLoadingDialog() {
		// Dismissed in onPrepared, on a video error and in onPause; onResume shows it again while
		// the "play" view is active.
		videoLoadingDialog = new Dialog (this,R.style.mydialog);
		videoLoadingDialog.setContentView(R.layout.dialog_video_loading); 
		// The back key may cancel the dialog; the next line stops taps outside from doing so.
		videoLoadingDialog.setCancelable(true);
		videoLoadingDialog.setCanceledOnTouchOutside(false); // 外部点击不取消
		videoLoadingDialog.show();
	}
	
	/**
	 * 初始化音量设置
	 */
	private void initVlume() {
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The volume bar's range matches the music stream's steps, so progress maps straight to a
		// stream volume.
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		sb_volume_bottom.setMax(maxVolume);
		sb_volume_bottom.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
		sb_volume_bottom.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * 初始化获取路径
	 * */
	private void initVideoView() {
		// Download status 5 plays the local 1.mp4 from the course folder; any other status streams
		// it from HttpUrls.HTTPCOURSE. setPlay uses the same status when offline.
		if (dbHelper.DownloadStatus(mScorm.getCourse_sco_id())==5) {
			videoPath=MyApplication.getCoursePathDir(mCourse.getCourse_no(), courseFile)+"/1.mp4";
		}else {
			videoPath=HttpUrls.HTTPCOURSE+mCourse.getCourse_no()+"/"+courseFile+"/1.mp4";
		}
		System.out.println(videoPath);
		//初始化视频的设置
		int ScoCurrentTime = dbHelper.getScormTime(mScorm.getCourse_sco_id(), user_course_id);
		timer = new Timer();
		mVideoView.setVideoURI(Uri.parse(videoPath));
		// Seeks to the stored seconds at once; onPrepared seeks again once the player is ready.
		mVideoView.seekTo((ScoCurrentTime) * 1000);
		sb_video_progress.setOnSeekBarChangeListener(this);
		
		// Any touch shows the controls; returning false lets the VideoView handle the event as
		// usual.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showMediaControler();
				return false;
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Acts only while the video section is on screen: it prefers the in-memory
				// videoPosition, otherwise the stored seconds.
				if (videoLayout.isShown()) {
					if (videoPosition!=0) {
						mVideoView.seekTo(videoPosition);
					}else {
						int seekTime = dbHelper.getScormTime(mScorm.getCourse_sco_id(), user_course_id);
						mVideoView.seekTo(seekTime*1000);
					}
					// Playback starts through setPlay(1), which checks the network type before
					// starting.
					if (vp_pdf_index == menuIndex) {
						setPlay(1);
					}else {
						mVideoView.pause();
					}
				}
				// Syncs the play icons with the real player state and takes down the loading
				// dialog in every case.
				setVideoStatus();
				videoLoadingDialog.dismiss();
			}
		});
		
		// Returning false means MediaPlayer also calls the completion listener after this error.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showVideoErrDialog();
				return false;
			}
		});
		
		// On completion only the play icons change; the progress tick stops posting because
		// isPlaying is false.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setVideoStatus();		
			}
		});
	}
	
	/**
	 * 根据情况 设置播放按钮状态
	 */
	public void setVideoStatus() {
		// The inline and bottom play buttons always show the same state.
		if(mVideoView.isPlaying()){
			bt_play.setImageResource(R.drawable.btn_pause_blue);
			bt_play_bottom.setImageResource(R.drawable.btn_pause);
		}else{
			bt_play.setImageResource(R.drawable.btn_play_blue);
			bt_play_bottom.setImageResource(R.drawable.btn_play);
		}
	}
	/**
	 * 视频播放错误时以对话框的形式显示
	 */
	private void showVideoErrDialog() {
		// Stops both timer tasks and the player before the dialog, whose button finishes the
		// activity.
		videoLoadingDialog.dismiss();
		updateDurationTask.cancel();
		videoProgressTask.cancel();
		mVideoView.stopPlayback();
		UIs.callDialogMsgPositiveButton(this, R.string.video_paly_err, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StudyActivity.this.finish();
			}
		});
	}
	/**
	 * 显示视频控制条
	 */
	private void showMediaControler() {
		// The title bar of the controls shows only in full-screen video.
		mediaControler.setVisibility(View.VISIBLE);
		if (IsVideoFull) {
			mediaControlerTitle.setVisibility(View.VISIBLE);
		}else {
			mediaControlerTitle.setVisibility(View.GONE);
		}
		// Removing the pending hide first means each touch restarts the four-second countdown.
		if(handler.hasMessages(21)){
			handler.removeMessages(21);
		}
		handler.sendEmptyMessageDelayed(21,4000);
	}
	
	/**
	 *视频开始播放 触发进度监听，每一秒发消息给UI
	 */
	private void updateProgress() {
		// Runs on the Timer thread, so it only posts message 0; all view updates happen in
		// handler.
		videoProgressTask = new TimerTask() {
			@Override
			public void run() {
				if (mVideoView != null && mVideoView.isPlaying()) {
					handler.sendEmptyMessage(0);
				}
			}
		};
		// Counts one second of study for each second the video plays, and writes the total to the
		// database from the timer thread.
		updateDurationTask = new TimerTask() {
			@Override
			public void run() {
				if (mVideoView != null&&mVideoView.isPlaying()) {
					study_duration++;
					dbHelper.updateCurrentStudyDuration(mScorm.getCourse_sco_id(), study_duration,user_course_id);
				}
			}
		};
		// Duration runs with fixed delay after 1 s; the progress tick runs at a fixed rate from 0
		// ms, so the UI updates at once on resume.
		updateDurationTimer.schedule(updateDurationTask, 1000, 1000);
		timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
	}
	
	/**
	 * 更新大纲上当前播放位置的状态
	 */
	private void setElvSelected(int curPos) {
		// The same interval search as the page cues, over group times and then over the children
		// of the matched group. Example: groups at 0, 60, 120 s and position 70 pick group 1;
		// children at 60 and 90 s pick child 0. Past the last group, it is picked with no child.
		// With fewer than two groups the selection is left unchanged.
		for(int i=0; i<parserOutline.size()-1;i++){
			int prePos=DateUtil.getTime(parserOutline.get(i).getPos());
			int nextPos=DateUtil.getTime(parserOutline.get(i+1).getPos());
			if(curPos>=prePos&&curPos<nextPos){
				if (mGroupPosition != i) {
					mGroupPosition = i;
				}
				// A group with no children, or a null list, has no child selected.
				List<CourseMenuChild> childList = parserOutline.get(mGroupPosition).getMenu();
				if (childList!=null&&childList.size()>0) {
					for (int j=0; j<childList.size()-1; j++) {
						int pre_time_child=DateUtil.getTime(childList.get(j).getPos());
						int next_time_child=DateUtil.getTime(childList.get(j+1).getPos());
						if(curPos>=pre_time_child&&curPos<next_time_child){
							mChildPosition = j;
							break;
						}else if(curPos>=next_time_child&&j==childList.size()-2){
							mChildPosition = childList.size()-1;
							break;
						}
					}
				}else{
					mChildPosition = -1;
				}
				break;
			}else if(curPos>=nextPos&&i==parserOutline.size()-2){
				if (mGroupPosition != i+1) {
					mGroupPosition = i+1;
				}
				mChildPosition = -1;
				break;
			}
		}
		// The group opens only when a child matched, so its highlighted row can be seen.
		if (mChildPosition>=0) {
			elv_outline.expandGroup(mGroupPosition);
		}
		elvAdapter.notifyDataSetChanged();
	}
	private void setPdfPage(int item) {
		int currentItem = mPagerPDF.getCurrentItem();
		// Turns the page only when it differs, the pager is idle and the user is not paging, so a
		// swipe in progress is never overridden.
		if(item!=currentItem&&mPagerState==0&&isFromUser==false){
			mPagerPDF.setCurrentItem(item,true);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user moves act here; the setProgress calls from the tick and from setVolumeStatus
		// come with fromUser false.
		if (fromUser) {
			switch (seekBar.getId()) {
			// Dragging clears the outline selection, keeps the seconds for the play button and
			// seeks at once, in milliseconds.
			case R.id.sb_video_progress:
				mGroupPosition=-1;
				mChildPosition = -1;
				seekbar_video = progress;
				int totalDuration=progress;
				int minute=totalDuration/60;
				int hour=minute/60;
				int second=totalDuration%60;
				minute%=60;
				tv_video_progress.setText(String.format("%02d:%02d:%02d", hour,minute,second));
				mVideoView.seekTo(progress*1000);
				break;
			// The volume bar sets the music stream directly and updates the mute icon.
			case R.id.sb_volume:
				setVolumeStatus(progress);
				sb_volume_bottom.setProgress(progress);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Read before the switch; the volume keys set the stream from this value and then update
		// the icon.
		int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(currentVolume <= maxVolume){
				am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume++, 0);
				setVolumeStatus(currentVolume);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(currentVolume >= 0){
				am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume--, 0);
				setVolumeStatus(currentVolume);
			}
			break;
		// Back leaves PDF full screen first, then video full screen, and only then finishes.
		case KeyEvent.KEYCODE_BACK:
			if (IsPDFFull) {
				IsPDFFull = false;
				showNormalPdf();
				iv_enter_full.setImageResource(R.drawable.full_screen);
			}else if(IsVideoFull)
			{
				IsVideoFull = false;
				showNormalVideo();
				iv_video_enter_full.setImageResource(R.drawable.btn_fullsrc_blue);
			}else {
				this.finish();
			}
			break;
		}
		return false;
	}
	
	/**
	 *  根据音量设置状态
	 */
	private void setVolumeStatus(int level) {
		// Zero or below shows the muted icon.
		if(level <= 0){
			bt_volume_bottom.setImageResource(R.drawable.btn_volumemin);
		}else{
			bt_volume_bottom.setImageResource(R.drawable.btn_volumemax);
		}
		sb_volume_bottom.setProgress(level);
		// The maximum is read again so the bar's range matches the stream's current maximum.
		maxVolume=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		sb_volume_bottom.setMax(maxVolume);
	}
	
	/**
	 * 按钮触发事件
	 */

	@OnClick({R.id.iv_back,R.id.iv_play,R.id.play,R.id.iv_pre,R.id.iv_next,R.id.iv_enter_full,R.id.tv_resolution,R.id.ll_resolution,R.id.iv_volume,R.id.iv_video_enter_full,R.id.video_back})
	public void onclick(View v){
		// Bound by the xUtils @OnClick annotation above to the listed view ids.
		switch (v.getId()) {
		case R.id.video_back:
			IsVideoFull = false;
			showNormalVideo();
			iv_video_enter_full.setImageResource(R.drawable.btn_fullsrc_blue);
			break;
		case R.id.iv_video_enter_full://视频全屏显示和非全屏显示的切换
			if (IsVideoFull) {
				IsVideoFull = false;
				showNormalVideo();
				iv_video_enter_full.setImageResource(R.drawable.btn_fullsrc_blue);
			}else {
				// Sizes are taken before showFullVideo changes them, so showNormalVideo can
				// restore them.
				IsVideoFull = true;
				width1 = left_fragment.getWidth();
				height1 = left_fragment.getHeight();
				width2 = videoLayout.getWidth();
				height2 = videoLayout.getHeight();
				width3 = rl_video_layout.getWidth();
				height3 = rl_video_layout.getHeight();
				showFullVideo();
				iv_video_enter_full.setImageResource(R.drawable.btn_closesrc_blue);
			}
			break;
		case R.id.iv_back:
			if(IsPDFFull){
				IsPDFFull=false;
				showNormalPdf();
				iv_enter_full.setImageResource(R.drawable.full_screen);
			}else if(IsVideoFull){
				IsVideoFull=false;
				showNormalVideo();
				iv_video_enter_full.setImageResource(R.drawable.btn_fullsrc_blue);
			}else{
				this.finish();
			}
			break;
		case R.id.ll_resolution:
			ll_resolution.setVisibility(View.GONE);
			break;
		case R.id.tv_resolution:
			ll_resolution.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_enter_full://pdf全屏和非全屏切换
			if(!IsPDFFull){
				showFullPdf();
				IsPDFFull=true;
				iv_enter_full.setImageResource(R.drawable.quit_screen);
			}else{
				IsPDFFull=false;
				showNormalPdf();
				iv_enter_full.setImageResource(R.drawable.full_screen);
			}
			break;
		case R.id.play:
		case R.id.iv_play:
			// Toggles playback; a pending seek-bar position is applied before starting, and only
			// network type 1 starts here.
			if(mVideoView.isPlaying()){
				mVideoView.pause();
			}else{
				if(seekbar_video!=-1){
					mVideoView.seekTo(seekbar_video*1000);
					seekbar_video=-1;
				}
				if (netWorkUtil.isMPNetwork() == 1) {
					mVideoView.start();
				}
			}
			setVideoStatus();
			break;
		case R.id.iv_next:
			isFromUser=true;
			// Sets isFromUser first so onPageSelected seeks the video to the new page's cue.
			if (mPagerPDF.getCurrentItem() + 1 <= mPagerAdapter.getCount()) {
				mPagerPDF.setCurrentItem(mPagerPDF.getCurrentItem() + 1,true);
			}
			break;
		case R.id.iv_pre:
			isFromUser=true;
			if (mPagerPDF.getCurrentItem() >= 1) {
				mPagerPDF.setCurrentItem(mPagerPDF.getCurrentItem() - 1,true);
			}
			break;
		case R.id.iv_volume:
			int current_volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// A mute toggle: the current volume is kept in volume before muting and restored on
			// the next press; before any mute, volume is still 0.
			if(current_volume != 0){
				volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				setVolumeStatus(0);
			}else{
				am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				setVolumeStatus(volume);
			}
			break;
		}
	}
	
	/**
	 * 显示非全屏 布局
	 */
	private void showNormalPdf() {
		// Restores the sizes measured on the first layout passes; otherPdfAdaptre is only set in
		// openOtherPdf, so it must already exist.
		title.setVisibility(View.VISIBLE);
		nav_layout.setVisibility(View.VISIBLE);
		left_fragment.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(studywidth, studyheight);
		params.gravity = 1;
		studyLayout.setLayoutParams(params);
		// Puts the PDF back to the right of the left panel, aligned to its top, with 30 px right
		// and 5 px top margins.
		RelativeLayout.LayoutParams pdfparams = new RelativeLayout.LayoutParams(pdfWidth, pdfHeight);
		pdfparams.addRule(RelativeLayout.ALIGN_TOP, left_fragment.getId());
		pdfparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pdfparams.rightMargin=30;
		pdfparams.topMargin=5;
		pdfLayout.setLayoutParams(pdfparams);
		//刷新
		FrameLayout.LayoutParams listparams = new FrameLayout.LayoutParams(listViewWidth, listViewHeight);
		mListPDFOther.setLayoutParams(listparams);
		otherPdfAdaptre.refresh(pdfLayout);
	}
	
	
	/**
	 * 显示全屏 布局
	 */
	private void showFullPdf() {
		// Fills the screen with the PDF, using the sizes from MyApplication.
		title.setVisibility(View.GONE);
		nav_layout.setVisibility(View.GONE);
		left_fragment.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.getWidth(), MyApplication.getHeight());
		params.gravity = 1;
		studyLayout.setLayoutParams(params);
		RelativeLayout.LayoutParams pdfparams = new RelativeLayout.LayoutParams(MyApplication.getWidth(), MyApplication.getHeight());
		pdfparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pdfLayout.setLayoutParams(pdfparams);
		//刷新
		FrameLayout.LayoutParams listparams = new FrameLayout.LayoutParams(MyApplication.getWidth(), MyApplication.getHeight());
		mListPDFOther.setLayoutParams(listparams);
		otherPdfAdaptre.refresh(pdfLayout);
	}

	/**
	 * 显示全屏 video
	 */
	private void showFullVideo() {
		// The same full-screen params serve both studyLayout and videoLayout; the video frame is
		// centred on a black background.
		mediaControlerTitle.setVisibility(View.VISIBLE);
		pdfLayout.setVisibility(View.INVISIBLE);
		ll_bottom.setVisibility(View.INVISIBLE);
		title.setVisibility(View.GONE);
		iv_imageView.setVisibility(View.INVISIBLE);
		nav_layout.setVisibility(View.INVISIBLE);
		elv_outline.setVisibility(View.INVISIBLE);
		tv_resolution.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.getWidth(), MyApplication.getHeight());
		params.gravity = Gravity.CENTER;
		studyLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams leftparams = new RelativeLayout.LayoutParams(MyApplication.getWidth(), MyApplication.getHeight());
		leftparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		left_fragment.setLayoutParams(leftparams);
		
		videoLayout.setLayoutParams(params);
		videoLayout.setBackgroundColor(getResources().getColor(R.color.black));
		//视频全屏时的布局设置
		RelativeLayout.LayoutParams rl_video = new RelativeLayout.LayoutParams(MyApplication.getWidth(), MyApplication.getHeight());
		rl_video.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl_video_layout.setLayoutParams(rl_video);
	}
	
	/**
	 * 显示非全屏视频布局
	 */
	private void showNormalVideo() {
		// Reverses showFullVideo with the sizes saved by the full-screen button and the dimen
		// margins.
		mediaControlerTitle.setVisibility(View.GONE);
		pdfLayout.setVisibility(View.VISIBLE);
		ll_bottom.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		iv_imageView.setVisibility(View.VISIBLE);
		nav_layout.setVisibility(View.VISIBLE);
		elv_outline.setVisibility(View.VISIBLE);
		tv_resolution.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(studywidth, studyheight);
		params.gravity = 1;
		studyLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams leftparams = new RelativeLayout.LayoutParams(width1, height1);
		leftparams.setMargins(getResources().getDimensionPixelSize(R.dimen.left_fragment_margin_left), getResources().getDimensionPixelSize(R.dimen.left_fragment_margin_top), 0, getResources().getDimensionPixelSize(R.dimen.left_fragment_margin_bottom));
		left_fragment.setLayoutParams(leftparams);
		
		LinearLayout.LayoutParams videoparams = new LinearLayout.LayoutParams(width2, height2);
		videoLayout.setLayoutParams(videoparams);
		videoLayout.setBackgroundResource(R.drawable.gray);
		//视频非全屏时的布局设置
		RelativeLayout.LayoutParams rl_video = new RelativeLayout.LayoutParams(width3, height3);
		rl_video.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl_video_layout.setLayoutParams(rl_video);
	}
	

		/***
		 * 在线播放时根据网络情况弹出提示
		 * */

		public void isNet() {
			// Only a streamed video that is playing is paused for the network prompt; otherwise
			// CustomDialogUtil handles the download prompt.
			if (mVideoView.isPlaying()&&videoPath.contains(HttpUrls.HTTPCOURSE)) {
				mVideoView.pause();
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.Customdialog_title);
				builder.setMessage(R.string.Customdialog_play);
				// Confirming resumes playback and restarts downloads that are waiting.
				builder.setPositiveButton(R.string.Customdialog_rightPlay,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.setMark(0);
						mVideoView.start();
						boolean waitDownload = dbHelper.isWaitDownload();
						if (waitDownload) {
							downloadManager.onNewDownLoad();
						}
						dialog.dismiss();
					}
				});
				// This button cancels the HTTP handler of each course being downloaded and sets
				// its status to 4.
				builder.setNegativeButton(R.string.Customdialog_rightPlay,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MyApplication.setMark(0);
								List<Download_Course> list = dbHelper.getINTODownloadCourse();
								for (int i = 0; i < list.size(); i++) {
									String course_sco_id = list.get(i).getCourse_sco_id();
									HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(course_sco_id);
									if (httpHandler != null) {
										httpHandler.cancel();
									}
									dbHelper.updateDownloadCourseStatus(course_sco_id, 4);
									dialog.dismiss();
								}
							}
						});
				builder.create().show();
			} else {
				// Delegates when nothing is streaming.
				CustomDialogUtil.PopDownDialog(context, dbHelper, downloadManager);
			}
		}

		//播放暂停的切换
		public void setPlay(final int mode){
			// Pauses first and shows the play icons; each branch below that starts playback
			// switches them to pause.
			mVideoView.pause();
			bt_play.setImageResource(R.drawable.btn_play_blue);
			bt_play_bottom.setImageResource(R.drawable.btn_play);
			// Network type 1 starts at once, type 2 asks first, any other type plays only a
			// downloaded video (status 5). Mode 0 seeks to videoPosition; mode 1 uses it when set,
			// else the stored lesson location in seconds.
			if (netWorkUtil.isMPNetwork() == 1) {
				if (mode==0) {
					mVideoView.seekTo(videoPosition);
				}else {
					if (videoPosition!=0) {//有保存的播放位置时定位到该位置
						mVideoView.seekTo(videoPosition);
					}else{
						int seekTime = dbHelper.getLesson_location(user_course_id, mScorm.getCourse_sco_id());
						mVideoView.seekTo(seekTime*1000);
					}
				}
				mVideoView.start();
				bt_play.setImageResource(R.drawable.btn_pause_blue);
				bt_play_bottom.setImageResource(R.drawable.btn_pause);
				
			} else if(netWorkUtil.isMPNetwork() == 2){
				// In the dialog, confirm seeks and starts as for type 1; cancel leaves the video
				// paused.
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle(R.string.Customdialog_title);
				builder.setMessage(R.string.Customdialog_play);
				builder.setPositiveButton(R.string.Customdialog_rightPlay,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mode==0) {
							mVideoView.seekTo(videoPosition);
						}else {
							if (videoPosition!=0) {
								mVideoView.seekTo(videoPosition);
							}else{
								int seekTime = dbHelper.getLesson_location(user_course_id, mScorm.getCourse_sco_id());
								mVideoView.seekTo(seekTime*1000);
							}
						}
						mVideoView.start();
						bt_play.setImageResource(R.drawable.btn_pause_blue);
						bt_play_bottom.setImageResource(R.drawable.btn_pause);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.Customdialog_left,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						mVideoView.pause();
						bt_play.setImageResource(R.drawable.btn_play_blue);
						bt_play_bottom.setImageResource(R.drawable.btn_play);
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else {
				// Without a usable network, only a local file can play; otherwise a toast is
				// shown.
				int status = dbHelper.DownloadStatus(mScorm.getCourse_sco_id());
				if (status != 5) {
					UIs.showToast(ctx, R.string.network_not_available, 0);
				}else {
					if (mode==0) {
						mVideoView.seekTo(videoPosition);
					}else {
						if (videoPosition!=0) {
							mVideoView.seekTo(videoPosition);
						}else{
							int seekTime = dbHelper.getLesson_location(user_course_id, mScorm.getCourse_sco_id());
							mVideoView.seekTo(seekTime*1000);
						}
					}
					mVideoView.start();
					bt_play.setImageResource(R.drawable.btn_pause_blue);
					bt_play_bottom.setImageResource(R.drawable.btn_pause);
				}

			}
		}
		/**
		 *  上传学习记录返回数据
		 */
		private class syncLearningRecordTask extends AsyncTask<String, Integer, String>{
			/**
			 * Returned by doInBackground; nothing assigns it, so the result passed to
			 * onPostExecute is null.
			 */
			String studyRecord=null;
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				// Runs on the AsyncTask worker thread, so the upload does not block the UI.
				netWorkUtil.syncStudyRecord(dbHelper, uuid, user_id);
				return studyRecord;
			}
			@Override
			protected void onPostExecute(String result){
				super.onPostExecute(result);
			}
		}
}
