/*
 * Plays a course unit's audio track next to its slide PDF, keeps the two in step, and records
 * study time and play position in the local database. onCreate parses the unit's data.xml and
 * course.xml, builds the thumbnail, outline and menu popups, sizes the slide pager, and starts the
 * audio from a local file or the course server. Once a second an executor posts message 11 to the
 * handler, which turns the pager to match the audio unless the user has just paged, and highlights
 * the current outline entry. User paging, thumbnail and outline clicks and the seek bar work the
 * other way and seek the audio. Timers refresh the seek bar and the stored study duration, onPause
 * saves the play position, and the handler hides the control bars five seconds after they appear.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.ELVMenuAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.ListViewPdfAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.MenuAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.OtherPdfAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.ViewPagerPdfAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenu;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenuChild;
import com.callerix.cloudclassroom_gaojian.bean.CourseNav;
import com.callerix.cloudclassroom_gaojian.bean.CourseNavchild;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.tools.CustomDialogUtil;
import com.callerix.cloudclassroom_gaojian.tools.DensityUtil;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;
import com.callerix.cloudclassroom_gaojian.view.MyGesture;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own seek bar, gesture and touch listener: seek bar moves seek the audio, and
 * touches on the pager and the root view go to gestureDetector, which turns vertical drags into
 * volume steps.
 */
@SuppressLint("HandlerLeak")
public class StudyCourseActivity extends BaseActivity implements
        OnSeekBarChangeListener, OnGestureListener, OnTouchListener {
    /**
     * Root layout; the three popups are shown against it, and its touches go to onTouch.
     */
    @ViewInject(R.id.root_view)
    RelativeLayout ll_main;
    @ViewInject(R.id.ll_left_layout)
    LinearLayout ll_left_layout;
    @ViewInject(R.id.ll_right_layout)
    LinearLayout ll_right_layout;
    @ViewInject(R.id.controller)
    LinearLayout mController;
    @ViewInject(R.id.ffwd)
    ImageView iv_ffwd;// 上一页
    @ViewInject(R.id.rew)
    ImageView iv_rew;// 下一页
    /**
     * Plays the unit's 1.mp3 track; its position in milliseconds drives page sync, the seek bar,
     * the outline highlight and the stored progress.
     */
    @ViewInject(R.id.mvideo)
    VideoView mVideoView;
    @ViewInject(R.id.iv_thumb)
    ImageView iv_thumb;// 缩略图
    @ViewInject(R.id.tv_pdf)
    TextView tv_pdf;
    @ViewInject(R.id.iv_list)
    ImageView iv_list;// 目录
    @ViewInject(R.id.iv_back)
    ImageView iv_back;// 返回
    @ViewInject(R.id.iv_menu)
    ImageView iv_menu;// 侧边栏菜单
    /**
     * One page per page of the played PDF; page i is matched to the time string parserTime.get(i).
     */
    @ViewInject(R.id.vp_pdf)
    ViewPager mViewPager;
    /**
     * Holds the slide pager; initPPTLayout sizes it to the first page's aspect ratio, and it is
     * hidden while a secondary PDF is shown.
     */
    @ViewInject(R.id.fl_main)
    FrameLayout fl_main;
    @ViewInject(R.id.tv_courseName)
    TextView tv_courseName;
    @ViewInject(R.id.pause)
    ImageView iv_pause_start;
    @ViewInject(R.id.time)
    TextView tv_time;// 总时间
    @ViewInject(R.id.time_current)
    TextView tv_time_current;// 当前播放时间
    /**
     * Max and progress are whole seconds: case 0 of the handler sets max to the duration and
     * progress to the current position.
     */
    @ViewInject(R.id.mediacontroller_progress)
    SeekBar controller_bar;

    /*
     * 滑动响应布局block
     */
    @ViewInject(R.id.rl_other_pdf)
    RelativeLayout rl_other_pdf;
    /**
     * Title bar; its visibility is what every tap toggle checks to decide between showing and
     * hiding the bars.
     */
    @ViewInject(R.id.rl_title)
    RelativeLayout rl_title;// 头标题栏
    /**
     * Shows the pages of the secondary PDF opened by openOtherPdf.
     */
    @ViewInject(R.id.lv_other_pdf)
    ListView lv_other_pdf;
    /**
     * Sits in the list popup and lists the child files of a selected non-played menu entry; its
     * visibility alternates with elvList.
     */
    private ListView otherList;
    private Course mCourse;
    private Scorm mScorm;
    // util
    private GestureDetector gestureDetector;
    private AudioManager audiomanager;
    /**
     * Music stream volume limits, read once in onCreate; currentVolume is read again at each
     * volume scroll.
     */
    private int maxVolume, currentVolume;
    // data
    private PopupWindow mMenuPopup;
    private PopupWindow mListPopup;
    private PopupWindow mThumbPopup;
    private MenuAdapter menuAdapter;
    private ListViewPdfAdapter listViewAdapter, thumbAdapter;
    private ELVMenuAdapter elvAdapter;
    /**
     * Outline groups from data.xml, each with a start time in pos and an optional child list;
     * setElvSelected assumes the times ascend.
     */
    private List<CourseMenu> parserOutline;
    /**
     * One time string per slide page from data.xml; its index matches the pager item index.
     */
    private List<String> parserTime;
    /**
     * vp_Pdf_File is the full path of the played PDF; courseFile is the first path segment of the
     * unit's sco_url.
     */
    private String vp_Pdf_File, courseFile;
    private ExpandableListView elvList;
    private ListView thumbList;
    /**
     * Loaded in initStudyRecord and raised by one for each second updateDurationTask sees the
     * audio playing.
     */
    private int study_duration;// 已学习时间,秒
    /**
     * Both hold the same path; videoURL is tested for the server prefix to tell online playback
     * from local playback.
     */
    private String videoURL, videoPath;
    /**
     * Last scroll state reported by the pager; 0 is ViewPager's idle state, so auto page turns
     * only happen while it is 0.
     */
    public int mPagerState;
    public int total_PageNum;// pdf总页数
    /**
     * Direction flags passed to MyGesture for the popups; FROMLEFT is also compared with
     * mPagerState as the idle value 0.
     */
    public static final int FROMLEFT = 0;
    public static final int FROMRIGHT = 1;
    /**
     * Public static, so one copy is shared by all instances of the activity and can be read from
     * other classes; -1 means no child entry is highlighted.
     */
    public static int mChildPosition = -1;
    public static int mGroupPosition;
    /**
     * Set to the last course.xml entry whose action is play; menuIndex equal to it means the
     * synced slides are on screen.
     */
    public int vp_pdf_index;// course.xml中播放项的index
    /**
     * Core of the secondary PDF last opened by openOtherPdf.
     */
    private MuPDFCore core;// pdf解析
    private List<CourseNav> parsertitle;// pdf的名字，路径
    /**
     * One-based; onPageSelected sets it to the pager position plus 1.
     */
    public int current_PageNum = 1;// 当前pdf页数
    /**
     * Seconds of the last user seek; case 11 of the handler skips pages that start before this
     * time.
     */
    public int current_video_time = 0;
    private TimerTask videoProgressTask;// 播放视视频更新
    private TimerTask updateDurationTask;// 更新学习时间
    /**
     * Created once in initStudyRecord; each onResume schedules a fresh duration task on it.
     */
    private Timer updateDurationTimer;
    private AudioManager am;
    private AudioManager mAudioManager;
    /**
     * -1 when the intent carries no user_course_id extra.
     */
    private int user_course_id;
    /**
     * Latest five-second hide timer from message 4; manual hides cancel it so a pending hide does
     * not fire after the bars are shown again.
     */
    Timer singleController; // 单击屏幕隐藏控制条延时
    /**
     * Position of the menu entry now selected in the side menu.
     */
    public int menuIndex; // 当前目录下的index
    /**
     * Set by user paging; while true, setPdfPage and case 11 do not move the pager, until message
     * 7 clears it.
     */
    private boolean isFromUser;// 是否从用户触发
    /**
     * Selected row in otherList, reset to 0 when a new menu entry is chosen.
     */
    public int index = 0;

    /**
     * Reads the course, unit and user course id from the intent, parses the course XML, and
     * records a new study session. It then builds the popups and slide layout, wires gestures, and
     * starts audio and the auto-hide timer.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_course);
        ViewUtils.inject(this);
        mCourse = (Course) getIntent().getSerializableExtra("course");
        mScorm = (Scorm) getIntent().getSerializableExtra("scrom");
        user_course_id = getIntent().getIntExtra("user_course_id", -1);
        // For a sco_url such as "abc/index.html" this gives "abc", the folder that holds the
        // unit's XML, PDFs and audio.
        courseFile = mScorm.getSco_url().split("/")[0];
        tv_courseName.setText(mScorm.getSco_name());
        // Must run before the popups and layout are built, because they read parserOutline,
        // parsertitle and vp_Pdf_File.
        parseData();
        initStudyRecord();
        // Any failure while building the popups or the slide layout is only printed, and the
        // activity carries on; onClick checks each popup for null before using it.
        try {
        	initThumbPopup();
            initMenuPopWindow();
            initListPopWindow();
            initPPTLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        gestureDetector = new GestureDetector(this,this);
        // Long-clickable views consume ACTION_DOWN in their own onTouchEvent, so a listener that
        // returns false still gets the MOVE events the gesture detector needs.
        mViewPager.setLongClickable(true);
        ll_main.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        mViewPager.setOnTouchListener(this);
        ll_main.setOnTouchListener(this);
        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        initMediaPlayer();
        initVlume();
        // Starts the five-second timer that hides the bars first shown on entry.
        handler.sendEmptyMessage(4);
    }

    /**
     * Stores the audio service in am.
     */
    private void initVlume() {
        am = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Moves the pager to index with a smooth scroll only when it differs from the current item,
     * the pager is idle and the user has not just paged, so auto turning never fights a drag.
     */
    private void setPdfPage(int index) {
        if (index != mViewPager.getCurrentItem()) {
            if (mPagerState != 0)// 不移动pdf
                return;
            if (isFromUser)
                return;
            mViewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Finds the outline group, and the child within it, whose time span holds current_position in
     * seconds. Example: group times 0:00, 1:00 and 2:30 with current_position 100 give group 1,
     * since 60 <= 100 < 150; 200 gives group 2 through the last-group branch.
     */
    private void setElvSelected(int current_position) {
        // The loop compares each group with the next, so it stops one short of the end; the last
        // group is matched by the else-if below.
        for (int i = 0; i < parserOutline.size() - 1; i++) {
            int startTime = getTime(parserOutline.get(i).getPos());
            int endTime = getTime(parserOutline.get(i + 1).getPos());
            if (current_position >= startTime && current_position < endTime) {
                if (mGroupPosition != i) {
                    mGroupPosition = i;
                }
                // Children are matched the same way, each span running up to the next child's
                // start.
                List<CourseMenuChild> childList = parserOutline.get(mGroupPosition).getMenu();
                if (childList != null && childList.size() > 0) {
                    for (int j = 0; j < childList.size() - 1; j++) {
                        int startTimeChild = getTime(childList.get(j).getPos());
                        int endTimeChild = getTime(childList.get(j + 1)
                                .getPos());
                        if (current_position >= startTimeChild
                                && current_position < endTimeChild) {
                            mChildPosition = j;
                            break;
                        } else if (j == childList.size() - 2
                                && current_position >= endTimeChild) {
                            mChildPosition = childList.size() - 1;
                            break;
                        }
                    }
                } else {
                    // A group without children clears the child highlight.
                    mChildPosition = -1;
                }
                break;
            } else if (i == parserOutline.size() - 2 && current_position >= endTime) {
                if (mGroupPosition != i + 1) {
                    mGroupPosition = i + 1;
                }
                mChildPosition = -1;
                break;
            }
        }
        // Expands the group only when a child was matched, then redraws so the adapter shows the
        // new positions.
        if (mChildPosition >= 0)
            elvList.expandGroup(mGroupPosition);
        elvAdapter.notifyDataSetChanged();
    }

    /**
     * On return with the played slides selected and a saved position, resumes playback there;
     * otherwise stays paused. Progress timers are restarted in both cases.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // videoPosition is 0 on the first resume, so playback is left to onPrepared, which calls
        // setPlay(1).
        if (vp_pdf_index == menuIndex && videoPosition != 0) {
            setPlay(0);
        } else {
            mVideoView.pause();
        }
        // onPause cancelled the previous tasks, so fresh ones are scheduled here.
        updateProgress();
        setVideoStatus();
    }

    /**
     * Playback position in milliseconds saved in onPause or set by user page changes; 0 tells
     * setPlay to use the stored lesson location instead.
     */
    private int videoPosition = 0;// 视频进度快退快进暂存跳转位置

    /**
     * Saves the position in memory and in the database and stops the per-second tasks before
     * pausing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        videoPosition = mVideoView.getCurrentPosition();
        // Stops the per-second study duration counting while the activity is in the background.
        updateDurationTask.cancel();
        videoProgressTask.cancel();
        updateStudyProgress();
        mVideoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
	public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds new tasks on each call because a cancelled TimerTask cannot be scheduled again. The
     * progress task posts message 0 every second from the start; the duration task adds one second
     * and writes it, starting after one second, only while playing.
     */
    private void updateProgress() {
        videoProgressTask = new TimerTask() {
            @Override
            public void run() {
                if (mVideoView != null) {
                    if (mVideoView.isPlaying()) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };
        updateDurationTask = new TimerTask() {
            @Override
            public void run() {
                if (mVideoView != null) {
                    if (mVideoView.isPlaying()) {
                        study_duration += 1;
                        dbHelper.updateCurrentStudyDuration(mScorm.getCourse_sco_id(),
                                study_duration, user_course_id);
                    }
                }
            }
        };
        updateDurationTimer.schedule(updateDurationTask, 1000, 1000);
        // A new Timer on each call; only the task, not this timer, is cancelled in onPause.
        Timer videoTimer = new Timer();
        videoTimer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
    }

    /**
     * Picks the local audio file or the server URL, starts playback at the stored lesson location,
     * and wires the touch, prepared, error and completion listeners. It also starts the one-second
     * executor that drives page sync.
     */
    private void initMediaPlayer() {
        // 已下载则播放本地文件
        if (dbHelper.DownloadStatus(mScorm.getCourse_sco_id()) == 5) {
            // Local path under the unit folder, for example <course dir>/abc/1.mp3.
            videoPath = MyApplication.getCoursePathDir(mCourse.getCourse_no(),
                    courseFile) + "/1.mp3";
        } else {
            // Streams the same file from the course server path HTTPCOURSE +
            // course_no/courseFile/1.mp3.
            videoPath = HttpUrls.HTTPCOURSE + mCourse.getCourse_no()
                    + "/" + courseFile + "/1.mp3";
        }
        videoURL = videoPath;
        mVideoView.setVideoURI(Uri.parse(videoPath));
        mVideoView.start();

        int lesson_location = dbHelper.getLesson_location(user_course_id,
                mScorm.getCourse_sco_id());
        // The stored lesson location is in seconds and seekTo takes milliseconds; onPrepared seeks
        // again once the player is ready.
        mVideoView.seekTo(lesson_location * 1000);

        // The loading dialog stays up until onPrepared or an error dismisses it.
        if (dialog_loading != null && !dialog_loading.isShowing()
                && !isFinishing())
            dialog_loading.show();
        controller_bar.setOnSeekBarChangeListener(this);
        mVideoView.requestFocus();
        // A tap on the player shows all bars and schedules their hiding, or hides them and cancels
        // the pending hide; returning false leaves the event to the view.
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                if (rl_title.getVisibility() == View.GONE) {
                    rl_title.setVisibility(View.VISIBLE);
                    mController.setVisibility(View.VISIBLE);
                    ll_left_layout.setVisibility(View.VISIBLE);
                    ll_right_layout.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(4);
                } else {
                    if (singleController != null) {
                        singleController.cancel();
                    }
                    rl_title.setVisibility(View.GONE);
                    ll_left_layout.setVisibility(View.GONE);
                    ll_right_layout.setVisibility(View.GONE);
                    mController.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Prefers the position saved in memory over the stored lesson location.
                if (videoPosition != 0) {
                    mVideoView.seekTo(videoPosition);
                } else {
                    int lesson_location = dbHelper.getLesson_location(user_course_id,
                            mScorm.getCourse_sco_id());
                    mVideoView.seekTo(lesson_location * 1000);
                }
                // Autoplays only when the synced slides are on screen, not while a secondary PDF
                // is shown.
                if (vp_pdf_index == menuIndex)
                    setPlay(1);
                if (dialog_loading != null && dialog_loading.isShowing()
                        && !isFinishing())
                    dialog_loading.dismiss();
            }
        });
        // Returning true marks the error handled, so VideoView shows no error dialog of its own
        // and the completion listener is not called.
        mVideoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showVideoErrDialog();
                return true;
            }
        });
        // At the end of the track only the play or pause icon is refreshed.
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setVideoStatus();
            }
        });
        // audio
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Posts message 11 every second on the handler; shut down in onDestroy.
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(progressTask, 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Shows the stop icon while playing and the play icon otherwise.
     */
    public void setVideoStatus() {
        if (mVideoView.isPlaying()) {
            iv_pause_start.setImageResource(R.drawable.button_stop);
        } else {
            iv_pause_start.setImageResource(R.drawable.button_play);
        }
    }

    /**
     * Clears the loading dialog, stops the duration counting and playback, and tells the user the
     * audio failed.
     */
    private void showVideoErrDialog() {
        if (dialog_loading != null && dialog_loading.isShowing() && !isFinishing())
            dialog_loading.dismiss();
        updateDurationTask.cancel();
        updateDurationTask.cancel();
        mVideoView.stopPlayback();
        UIs.showToast(StudyCourseActivity.this, R.string.audio_paly_err,
                0);
    }

    /**
     * Creates the duration timer, loads the study seconds already stored, and raises the unit's
     * learn count by one for each opening.
     */
    private void initStudyRecord() {
        updateDurationTimer = new Timer();
        study_duration = dbHelper.getSession_time(user_course_id,
                mScorm.getCourse_sco_id());
        int learn_times = dbHelper.getLearn_times(user_course_id,
                mScorm.getCourse_sco_id());
        learn_times += 1;
        dbHelper.updateScorm(mScorm.getCourse_sco_id(), learn_times,
                user_course_id);
    }

    @OnClick({ 2131296472, 2131296493, 2131296515, 2131296494, 2131296725, 2131296942, 2131296593, 2131296398,
            2131296640, 2131296684 })
    public void onClick(View item) {
        switch (item.getId()) {
        case R.id.iv_back:
            finish();
            break;
        // Toggles the outline popup; on opening it redraws the outline so the current highlight
        // shows, and hides the bars so they do not cover it.
        case R.id.iv_list:
            if (mListPopup != null) {
                if (mListPopup.isShowing()) {
                    mListPopup.dismiss();
                } else {
                    mListPopup.showAtLocation(ll_main, Gravity.LEFT, 0, 0);
                    elvAdapter.notifyDataSetChanged();
                    rl_title.setVisibility(View.GONE);
                    mController.setVisibility(View.GONE);
                    ll_left_layout.setVisibility(View.GONE);
                    ll_right_layout.setVisibility(View.GONE);
                }
            }
            break;
        case R.id.iv_menu:
            if (mMenuPopup != null) {
                if (mMenuPopup.isShowing()) {
                    mMenuPopup.dismiss();
                } else {
                    mMenuPopup.showAtLocation(ll_main, Gravity.RIGHT, 0, 0);
                    rl_title.setVisibility(View.GONE);
                    mController.setVisibility(View.GONE);
                    ll_left_layout.setVisibility(View.GONE);
                    ll_right_layout.setVisibility(View.GONE);
                }
            }
            break;
        // Opens the thumbnail popup scrolled to the current page; current_PageNum is one-based and
        // list rows are zero-based, so page 3 selects row 2.
        case R.id.iv_thumb:
            if (mThumbPopup != null) {
                if (mThumbPopup.isShowing()) {
                    mThumbPopup.dismiss();
                } else {
                    mThumbPopup.showAtLocation(ll_main, Gravity.LEFT, 0, 0);
                    rl_title.setVisibility(View.GONE);
                    mController.setVisibility(View.GONE);
                    ll_left_layout.setVisibility(View.GONE);
                    ll_right_layout.setVisibility(View.GONE);
                    // Any exception from the selection closes the activity.
                    try {
                        thumbList.setSelection(current_PageNum - 1);
                    } catch (Exception e) {
                        finish();
                    }
                }
            }
            break;
        // Steps back one page; isFromUser makes onPageSelected seek the audio to that page's time.
        case R.id.ffwd:
            if (mViewPager.getCurrentItem() > 0) {
                isFromUser = true;
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
            break;
        // Steps forward one page with the same audio seek as above.
        case R.id.rew:
            if (mViewPager.getCurrentItem() < total_PageNum) {
                isFromUser = true;
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
            break;
        // Toggles playback; resuming goes through setPlay so the network check applies.
        case R.id.pause:
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                iv_pause_start.setImageResource(R.drawable.button_play);
            } else {
                // 播放
                setPlay(1);
            }
            // Restarts the five-second hide so the bars stay up after the button press.
            if (singleController != null) {
                singleController.cancel();
            }
            // 延时隐藏
            handler.sendEmptyMessage(4);
            break;
        // With the synced slides shown, a tap shows the title, controller and side bars; otherwise
        // the controller stays hidden since the secondary PDF has no audio. Hiding here only hides
        // the title and controller.
        case R.id.root_view:
            if (vp_pdf_index == menuIndex) {
                if (rl_title.getVisibility() == View.GONE) {
                    rl_title.setVisibility(View.VISIBLE);
                    mController.setVisibility(View.VISIBLE);
                    ll_left_layout.setVisibility(View.VISIBLE);
                    ll_right_layout.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(4);// 延时消失
                } else {
					if (singleController != null) {
						singleController.cancel();
					}
                    rl_title.setVisibility(View.GONE);
                    mController.setVisibility(View.GONE);
                }
            } else {
                if (rl_title.getVisibility() == View.GONE) {
                    rl_title.setVisibility(View.VISIBLE);
                    ll_left_layout.setVisibility(View.VISIBLE);
                    ll_right_layout.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(4);// 延时消失
                } else {
					if (singleController != null) {
						singleController.cancel();
					}
                    rl_title.setVisibility(View.GONE);
                    mController.setVisibility(View.GONE);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Parses the outline and page times from data.xml and the menu entries from course.xml under
     * the unit folder, then picks the played PDF. If either list is empty the activity is
     * finished.
     */
    public void parseData() {
        parserOutline = parse.parserOutline(MyApplication
                .getCoursePathDir(mCourse.getCourse_no(), mScorm
                        .getSco_url().split("/")[0]) + "/data.xml");
        parserTime = parse.parserTime(MyApplication.getCoursePathDir(
                mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0])
                + "/data.xml");// 解析第ppt页
        parsertitle = parse.parsertitle(MyApplication.getCoursePathDir(
                mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0])
                + "/course.xml");// 解析第pdf名字
        if (parsertitle.size() > 0 && parserTime.size() > 0) {
            for (int i = 0; i < parsertitle.size(); i++) {
                // Each entry with action play overwrites the indexes and PDF path, so the last
                // such entry wins.
                if (parsertitle.get(i).getAction().equals("play")) {
                    vp_pdf_index = i;
                    menuIndex = vp_pdf_index;
                    String pdfPath = parsertitle.get(i).getSrc();
                    vp_Pdf_File = MyApplication.getCoursePathDir(mCourse.getCourse_no(),
                            courseFile) + "/" + pdfPath;
                }
                // 去掉src为exit的项
                if (parsertitle.get(i).getSrc().equals("exit")) {
                    // Entries whose src is exit are removed so they do not appear in the side
                    // menu.
                    parsertitle.remove(i);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Builds the side menu popup at a quarter of the screen width; onClick shows it against the
     * right edge.
     */
    private void initMenuPopWindow() throws DbException {
        int width = mWidth / 4;
        View view = mInflater.inflate(R.layout.popup_menu, null);
        mMenuPopup = new PopupWindow(view, width,
                LayoutParams.MATCH_PARENT);
        mMenuPopup.setFocusable(true);
        mMenuPopup.setAnimationStyle(R.style.menuPopupAnimation);
        // A background drawable, here fully transparent, lets the focusable popup close on outside
        // touches and Back on older platform versions.
        mMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        final GestureDetector detector = new GestureDetector(context, new MyGesture(
                mMenuPopup, width, StudyCourseActivity.FROMLEFT));
        // Feeds every touch to the MyGesture detector and returns false so the list still receives
        // it.
        mMenuPopup.setTouchInterceptor(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
        ListView list = (ListView) view.findViewById(R.id.mListMenu);
        // The adapter gets vp_pdf_index as its first highlighted row.
        menuAdapter = new MenuAdapter(ctx, parsertitle, vp_pdf_index);
        list.setAdapter(menuAdapter);
        list.setOnItemClickListener(new OnItemClickListener() {
            private OtherPdfAdapter otherPdfAdapter;
            private List<CourseNavchild> list;
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    final int position, long id) {
                // Marks the chosen row, records it as menuIndex, and resets the secondary file
                // selection.
                menuAdapter.refreshList(position);
                menuIndex = position;
                index = 0;
                // A non-played entry hides the slides, controller and outline, pauses the audio,
                // and shows its child files.
                if (vp_pdf_index != position) {
                    iv_thumb
                            .setImageResource(R.drawable.button_ppt_enable);
                    iv_thumb.setClickable(false);
                    iv_thumb.setVisibility(View.GONE);
                    fl_main.setVisibility(View.INVISIBLE);
                	rl_other_pdf.setVisibility(View.VISIBLE);
                	mController.setVisibility(View.GONE);
                	otherList.setVisibility(View.VISIBLE);
                	hidenPPTElvList();
                    // Opens the first child file at once; the entry must have at least one child,
                    // or get(0) throws.
                    list = parsertitle.get(position).getList();
                	String pathpdf = list.get(0).getSrc();
                    openOtherPdf(pathpdf);
                    otherPdfAdapter = new OtherPdfAdapter(StudyCourseActivity.this, list);
                	otherList.setAdapter(otherPdfAdapter);
                	// Picking another child file opens it and moves the highlight; picking the
                	// current one does nothing.
                	otherList.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> otherParent,
								View otherView, int otherPosition, long otherId) {
							if(index!=otherPosition){
								index=otherPosition;
								otherPdfAdapter.refresh(otherPosition);
                    		String pathpdf = list.get(otherPosition).getSrc();
                    		openOtherPdf(pathpdf);
							}
						}
					});
                } else {
                    // The played entry restores the thumbnail button, slides, controller, side
                    // bars and outline, and resumes playback.
                    iv_thumb.setImageResource(R.drawable.button_ppt);
                    iv_thumb.setClickable(true);
                    iv_thumb.setVisibility(View.VISIBLE);
                    fl_main.setVisibility(View.VISIBLE);
                	rl_other_pdf.setVisibility(View.GONE);
                	mController.setVisibility(View.VISIBLE);
                	ll_left_layout.setVisibility(View.VISIBLE);
                	ll_right_layout.setVisibility(View.VISIBLE);
                    showPPTElvList();
                    elvList.setAdapter(elvAdapter);
                    setPlay(1);
                }
            }
        });
    }
    private void showListPopup() {
        if (mListPopup != null) {
            mListPopup.showAtLocation(ll_main, Gravity.LEFT, 0, 0);
        }
    }

    /**
     * pptElv
     */
    private void hidenPPTElvList() {
        // Swaps the outline for the file list and pauses the audio.
        elvList.setVisibility(View.GONE);
        mVideoView.pause();
        otherList.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the file list back for the outline and resumes playback through setPlay.
     */
    private void showPPTElvList() {
        elvList.setVisibility(View.VISIBLE);
        otherList.setVisibility(View.GONE);
        setPlay(1);
    }

    /**
     * Builds the thumbnail popup at a third of the screen width, listing the played PDF's pages at
     * that width. A thumbnail click pages the slides like a user swipe, so the audio follows.
     */
    private void initThumbPopup() throws Exception {
        int width = mWidth / 3;
        View view = mInflater.inflate(R.layout.popu_thumb, null);
        thumbList = (ListView) view.findViewById(R.id.lv_thumb);
        mThumbPopup = new PopupWindow(view, width,
                LayoutParams.MATCH_PARENT);
        mThumbPopup.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        mThumbPopup.setFocusable(true);
        mThumbPopup.setTouchable(true);
        mThumbPopup.setOutsideTouchable(true);
        mThumbPopup.setAnimationStyle(R.style.listPopupAnimation);
        final GestureDetector detector = new GestureDetector(context, new MyGesture(
                mThumbPopup, width, StudyCourseActivity.FROMRIGHT));
        mThumbPopup.setTouchInterceptor(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
        MuPDFCore core = getPdfCore(vp_Pdf_File);
        thumbAdapter = new ListViewPdfAdapter(mInflater, core, width);
        thumbList.setAdapter(thumbAdapter);
        thumbList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                // Flags the change as the user's so onPageSelected seeks the audio.
                isFromUser = true;
                mViewPager.setCurrentItem(position, true);
            }
        });
    }

    /**
     * Builds the outline popup at a third of the screen width, holding both the outline and the
     * secondary file list, and routes its touches to a MyGesture detector.
     */
    private void initListPopWindow() throws DbException {
        int width = mWidth / 3;
        View view = mInflater.inflate(R.layout.popup_list, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        elvList = (ExpandableListView) view.findViewById(R.id.elv_list);
        otherList = (ListView) view.findViewById(R.id.other_list);
        elvList.setLayoutParams(params);
        mListPopup = new PopupWindow(view, width,
                LayoutParams.MATCH_PARENT);
        mListPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mListPopup.setFocusable(true);
        mListPopup.setTouchable(true);
        mListPopup.setOutsideTouchable(true);
        mListPopup.setAnimationStyle(R.style.listPopupAnimation);
        final GestureDetector detector = new GestureDetector(context, new MyGesture(
                mListPopup, width, StudyCourseActivity.FROMRIGHT));
        mListPopup.setTouchInterceptor(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
        initList();
    };

    /**
     * Binds the outline to its adapter. A group or child click makes it the highlight and seeks
     * the audio to its start; returning false keeps the default expand and collapse.
     */
    private void initList() {
        elvAdapter = new ELVMenuAdapter(mInflater, parserOutline);
        elvList.setAdapter(elvAdapter);
        elvList.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                StudyCourseActivity.mGroupPosition = groupPosition;
                StudyCourseActivity.mChildPosition = -1;
                // A group pos of "1:30" seeks to 90 s, passed to seekTo as 90000 ms.
                int time = getTime(parserOutline.get(groupPosition).getPos());
                current_video_time = time;
                mVideoView.seekTo(time * 1000);
                elvAdapter.notifyDataSetChanged();
                return false;
            }
        });
        elvList.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                StudyCourseActivity.mGroupPosition = groupPosition;
                StudyCourseActivity.mChildPosition = childPosition;
                // Child times come from the clicked group's child list.
                int time = getTime(parserOutline.get(groupPosition).getMenu().get(childPosition).getPos());
                current_video_time = time;
                mVideoView.seekTo(time * 1000);
                elvAdapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * Sizes the slide frame to the first page's aspect ratio at full screen height and fills the
     * pager from the played PDF. Page changes then seek the audio.
     */
    private void initPPTLayout() throws Exception {
        MuPDFCore pdfCore = getPdfCore(vp_Pdf_File);
        int screen_height = MyApplication.getHeight();
        PointF page_pt = pdfCore.getPageSize(0);
        // Example: height 720 and a 595 x 842 page give a width of 720 * 595 / 842 = 508 after
        // truncation.
        int screen_width = (int) (screen_height * page_pt.x / page_pt.y);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                screen_width, screen_height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fl_main.setLayoutParams(layoutParams);
        ViewPagerPdfAdapter pagerAdapter = new ViewPagerPdfAdapter(this, mInflater,
                pdfCore);
        total_PageNum = pdfCore.countPages();
        tv_pdf.setText("1/" + total_PageNum);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state, so a drag marks the coming page change as
                // the user's.
                mPagerState = state;
                if (state == 1) {
                    isFromUser = true;
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
			@Override
            public void onPageSelected(int position) {
                if (isFromUser == true) {
                    // A page with its own time entry seeks the audio to that time and plays from
                    // it.
                    if (parserTime.size() > position) {
                        int time = getTime(parserTime.get(position));
                        current_video_time = time;
                        mVideoView.seekTo(time * 1000);
                        videoPosition = time*1000;
                        setPlay(1);
                    } else {
                        // Pages beyond the time list use the last time, and only seek when that
                        // time is not behind the current position: with a last time of 600 s and
                        // playback at 650000 ms, nothing changes.
                        int time = getTime(parserTime.get(parserTime.size() - 1));
                        int update_time_position = mVideoView.getCurrentPosition();
                        if (time * 1000 >= update_time_position) {
                            current_video_time = time;
                            videoPosition = time*1000;
                            mVideoView.seekTo(time * 1000);
                            setPlay(1);
                        }
                    }
                }
                // Updates the page counter for every page change, user driven or not.
                current_PageNum = position + 1;
                tv_pdf.setText(current_PageNum + "/" + total_PageNum);
            }
        });
        total_PageNum = pdfCore.countPages();
        // Treats a touch whose up point is within 50 px of its down point on both axes as a tap,
        // which toggles the title, controller and side bars; returns false so the pager still
        // swipes.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            private float DownX;
            private float DownY;
            boolean ismove = true;
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DownX = event.getX();
                    DownY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float x = event.getX() - DownX;
                    float y = event.getY() - DownY;

                    if (Math.abs(x) > 50 || Math.abs(y) > 50) {
                        ismove = true;
                    } else {
                        ismove = false;
                    }
                    // 不移动判断为点击
                    if (!ismove) {
                        if (rl_title.getVisibility() == View.GONE) {
                            rl_title.setVisibility(View.VISIBLE);
                            mController.setVisibility(View.VISIBLE);
                            ll_left_layout.setVisibility(View.VISIBLE);
                            ll_right_layout.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessage(4);
                        } else {
							if (singleController != null) {
								singleController.cancel();
							}
                            rl_title.setVisibility(View.GONE);
                            mController.setVisibility(View.GONE);
                            ll_left_layout.setVisibility(View.GONE);
                            ll_right_layout.setVisibility(View.GONE);
                        }
                        ismove = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                }
                return false;
            };
        });
    }

    /**
     * Opens the PDF at path and returns null when it has no pages.
     */
    private MuPDFCore getPdfCore(String path) throws Exception {
        MuPDFCore core = new MuPDFCore(this, path);
        if (core != null && core.countPages() == 0) {
            core = null;
        }
        return core;
    }

    /**
     * Opens a secondary PDF under the unit folder in lv_other_pdf at full screen width. A null
     * core or any exception shows an error toast.
     */
    private void openOtherPdf(String filepath) {
        String path = MyApplication.getCoursePathDir(mCourse.getCourse_no(), courseFile)
                + "/" + filepath;
        try {
            core = getPdfCore(path);
            if (core == null) {
                UIs.showToast(ctx, "解析文件错误1!", 0);
            } else {
                listViewAdapter = new ListViewPdfAdapter(mInflater, core,
                        MyApplication.getWidth());
                lv_other_pdf.setAdapter(listViewAdapter);
                // Same 50 px tap test as the slide pager, but the controller stays hidden since
                // the secondary PDF has no audio.
                lv_other_pdf.setOnTouchListener(new OnTouchListener() {
                    private float DownX;
                    private float DownY;
                    boolean ismove = true;

                    @SuppressLint("ClickableViewAccessibility")
					@Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            DownX = event.getX();
                            DownY = event.getY();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            float x = event.getX() - DownX;
                            float y = event.getY() - DownY;
                            if (Math.abs(x) > 50 || Math.abs(y) > 50) {
                                ismove = true;
                            } else {
                                ismove = false;
                            }
                            if (ismove == false) {
                                if (rl_title.getVisibility() == View.GONE) {
                                    rl_title.setVisibility(View.VISIBLE);
                                    mController.setVisibility(View.GONE);
                                    ll_left_layout.setVisibility(View.VISIBLE);
                                    ll_right_layout.setVisibility(View.VISIBLE);
                                    handler.sendEmptyMessage(4);
                                } else {
									if (singleController != null) {
										singleController.cancel();
									}
                                    rl_title.setVisibility(View.GONE);
                                    mController.setVisibility(View.GONE);
                                    ll_left_layout.setVisibility(View.GONE);
                                    ll_right_layout.setVisibility(View.GONE);
                                }
                                ismove = false;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        }
                        return false;
                    };
                });
            }
        	// Runs whenever no exception occurs, even if the core was null, so the slide frame is
        	// hidden.
        	hidenPPTLayout();
        } catch (Exception e) {
            UIs.showToast(ctx, "解析文件错误2!", 0);
        }
    }

	/*
     * other
     */
    private void hidenPPTLayout() {
        fl_main.setVisibility(View.GONE);
        rl_other_pdf.setVisibility(View.VISIBLE);
    }
    /**
     * Converts "mm:ss" or "hh:mm:ss" to seconds after stripping spaces: "01:30" gives 90 and
     * "1:02:03" gives 3723. A bad seconds field counts as 0, but a bad hour or minute throws
     * NumberFormatException. A string with no colon reaches parm[1] and throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getTime(String tim) {
        int t = 0;
        int startMin = 0;
        int startHour = 0;
        int startSec = 0;
        String[] parm = tim.split(":");
        if (parm.length == 2) {
            startMin = Integer.valueOf(parm[0].replace(" ", ""));
            try {
                startSec = Integer.valueOf(parm[1].replace(" ", ""));
            } catch (Exception e) {
                startSec = 0;
            }
        } else {
            startHour = Integer.valueOf(parm[0].replace(" ", ""));
            startMin = Integer.valueOf(parm[1].replace(" ", ""));
            try {
                startSec = Integer.valueOf(parm[2].replace(" ", ""));
            } catch (Exception e) {
                startSec = 0;
            }
        }
        t = startHour * 3600 + startMin * 60 + startSec;
        return t;
    }

    /**
     * Only user drags seek; progress is seconds. Example: 3725 gives current_time 62, then 1 hour,
     * 2 minutes and 5 seconds, shown as 01:02:05.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int current_time = progress / 60;
            int conHr = current_time / 60;
            int conMin = current_time % 60;
            int conSec = progress % 60;
            tv_time_current.setText(String.format("%02d:%02d:%02d", conHr, conMin, conSec));
            current_video_time = progress;
            mVideoView.seekTo(progress * 1000);
        }
    }

    /**
     * Keeps the bars up while the thumb is dragged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
		if (singleController != null) {
			singleController.cancel();
		}
    }

    /**
     * Starts the hide timer again when the drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.sendEmptyMessage(4);
    }

    /**
     * Stores the current play position in whole seconds and the current time for the unit.
     */
    private void updateStudyProgress() {
        int current_progress = mVideoView.getCurrentPosition() / 1000;
        String currentTime = FileUtil.getCurrentTime();
        if(current_progress == 0){//小于一秒时不提交
        	return;
        }else{
        	dbHelper.updateScormJL(current_progress, currentTime, mScorm.getCourse_sco_id(),
                    user_course_id);
        }
    }
    /**
     * Stops playback, the duration task and the sync executor, and clears the saved position.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.pause();
        if (updateDurationTask != null)
            updateDurationTask.cancel();
        if (executor != null)
            executor.shutdownNow();
        videoPosition = 0;
    }

    /**
     * Set on each finger down so the first scroll of a gesture can set GESTURE_FLAG.
     */
    private boolean firstScroll = false;
    /**
     * Smallest vertical scroll, in dp, that counts as one volume step.
     */
    private static final float STEP_VOLUME = 2f;// 协调音量滑动时的步长
    /**
     * 1 once a gesture has started scrolling, so its later scroll events adjust the volume; reset
     * to 0 on finger up.
     */
    private int GESTURE_FLAG = 0;
    /**
     * Feeds pager and root view touches to gestureDetector, clearing the gesture flag on finger up
     * so the next gesture starts fresh.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GESTURE_FLAG = 0;
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        firstScroll = true;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Maps vertical scrolls to music volume one step per event. distanceY is the previous point
     * minus the current one, so a positive value means the finger moved up.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        if (firstScroll) {
            GESTURE_FLAG = 1;
        }
        if (GESTURE_FLAG == 1) {
            currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Mostly vertical scrolls only; horizontal swipes are left to the pager.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {
                    // 上滑，增大音量
                    if (currentVolume < maxVolume) {
                        currentVolume++;
                        audiomanager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FX_FOCUS_NAVIGATION_UP);
                    }
                } else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME)) {
                    // 下滑，减小音量
                    if (currentVolume > 0) {
                        currentVolume--;
                        audiomanager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER,
                                AudioManager.FX_FOCUS_NAVIGATION_UP);
                    }
                }
                // Writes currentVolume back to the stream after the adjustment, with no flags.
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        }
        firstScroll = false;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    /**
     * Pauses, then resumes from the saved position when flag is 0; otherwise from the saved
     * position, or the stored lesson location if none is saved. Wi-Fi plays at once, a mobile
     * network asks first, and offline plays only if the unit is downloaded.
     */
    public void setPlay(final int flag) {
        mVideoView.pause();
        iv_pause_start.setImageResource(R.drawable.button_play);
        //wifi网络则继续播放
        if (netWorkUtil.isMPNetwork() == 1) {
            if (flag == 0) {
                mVideoView.seekTo(videoPosition);
            } else {
                if (videoPosition == 0) {
                    int lesson_location = dbHelper.getLesson_location(user_course_id,
                            mScorm.getCourse_sco_id());
                    mVideoView.seekTo(lesson_location * 1000);
                } else {
                    mVideoView.seekTo(videoPosition);
                }
            }
            mVideoView.start();
            iv_pause_start.setImageResource(R.drawable.button_stop);
            //手机网络弹出提示框
        } else if (netWorkUtil.isMPNetwork() == 2) {
            // On a mobile network the user confirms before playback; declining keeps it paused.
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(R.string.Customdialog_title);
            builder.setMessage(R.string.Customdialog_play);
            builder.setPositiveButton(R.string.Customdialog_rightPlay,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (flag == 0) {
                                mVideoView.seekTo(videoPosition);
                            } else {
                                if (videoPosition == 0) {
                                    int lesson_location = dbHelper.getLesson_location(user_course_id,
                                            mScorm.getCourse_sco_id());
                                    mVideoView.seekTo(lesson_location * 1000);
                                } else {
                                    mVideoView.seekTo(videoPosition);
                                }
                            }
                            mVideoView.start();
                            iv_pause_start.setImageResource(R.drawable.button_stop);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.Customdialog_left,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mVideoView.pause();
                            iv_pause_start
                                    .setImageResource(R.drawable.button_play);
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
            //离线课程则继续播放
        } else if (dbHelper.DownloadStatus(mScorm.getCourse_sco_id()) == 5) {
            // Without a usable network, a unit with download status 5 plays from its local file.
            if (flag == 0) {
                mVideoView.seekTo(videoPosition);
            } else {
                if (videoPosition == 0) {
                    int lesson_location = dbHelper.getLesson_location(user_course_id,
                            mScorm.getCourse_sco_id());
                    mVideoView.seekTo(lesson_location * 1000);
                } else {
                    mVideoView.seekTo(videoPosition);
                }
            }
            mVideoView.start();
            iv_pause_start.setImageResource(R.drawable.button_stop);
        } else {
            // No network and no downloaded unit: playback stays paused.
            UIs.showToast(ctx, R.string.network_not_available, 0);
        }
    }

    /**
     * During online playback, pauses and asks whether to continue on this network. Continuing
     * resumes playback and waiting downloads; declining cancels the active download handlers and
     * marks each such course with status 4. Otherwise the shared download dialog is shown.
     */
    public void isNet() {
    	// 在线播放时暂停并弹框提示
        if (mVideoView.isPlaying() && videoURL.contains(HttpUrls.HTTPCOURSE)) {
            mVideoView.pause();
            iv_pause_start.setImageResource(R.drawable.button_play);
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(R.string.Customdialog_title);
            builder.setMessage(R.string.Customdialog_play);
            builder.setPositiveButton(R.string.Customdialog_rightPlay,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both answers reset the application mark to 0.
                            MyApplication.setMark(0);
                            mVideoView.start();
                            iv_pause_start.setImageResource(R.drawable.button_stop);
                            if (dbHelper.isWaitDownload()) {
                                downloadManager.onNewDownLoad();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.Customdialog_left,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.setMark(0);
                            List<Download_Course> courseList = dbHelper
                                    .getINTODownloadCourse();
                            for (int i = 0; i < courseList.size(); i++) {
                                String course_sco_id = courseList.get(i)
                                        .getCourse_sco_id();
                                HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
                                        .get(course_sco_id);
                                if (httpHandler != null) {
                                    httpHandler.cancel();
                                }
                                dbHelper.updateDownloadCourseStatus(
                                        course_sco_id, 4);
                            }
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            CustomDialogUtil.PopDownDialog(context, dbHelper, downloadManager);
        }
    }

    /**
     * Same tap toggle as the root view click: the controller is shown only with the synced slides,
     * and hiding only hides the title and controller.
     */
    public void showController() {
		if (vp_pdf_index == menuIndex) {
			if (rl_title.getVisibility() == View.GONE) {
				rl_title.setVisibility(View.VISIBLE);
				mController.setVisibility(View.VISIBLE);
				ll_left_layout.setVisibility(View.VISIBLE);
				ll_right_layout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(4);
			} else {
				if (singleController != null) {
					singleController.cancel();
				}
				rl_title.setVisibility(View.GONE);
				mController.setVisibility(View.GONE);
			}

		} else {
			if (rl_title.getVisibility() == View.GONE) {
				rl_title.setVisibility(View.VISIBLE);
				ll_left_layout.setVisibility(View.VISIBLE);
				ll_right_layout.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(4);
			} else {
				if (singleController != null) {
					singleController.cancel();
				}
				rl_title.setVisibility(View.GONE);
				mController.setVisibility(View.GONE);
			}
		}
    }

	/**
	 * Runs on the main thread and receives messages from the timers and executor: 0 updates the
	 * time display, 4 and 5 hide the bars, 7 ends a user paging hold, 11 syncs pages and outline,
	 * and 998 and 999 react to the network.
	 */
	private Handler handler = new Handler() {
        // Timer that posts message 7 to end a user paging hold; created lazily and cancelled by
        // the next automatic sync tick.
        Timer studytimer;
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // Example: a duration of 3725 s sets max 3725 and shows 01:02:05.
                    int duration = mVideoView.getDuration() / 1000;// seconds 总时间
                    int current = mVideoView.getCurrentPosition() / 1000;// 当前时间
                    // The total label is rebuilt only when the duration changes.
                    if (controller_bar.getMax() != duration) {
                        controller_bar.setMax(duration);
                        int tempmin = duration / 60;
                        int tempsec = duration % 60;
                        int temphour = tempmin / 60;
                        tempmin = tempmin % 60;
                        tv_time.setText(String.format("%02d:%02d:%02d", temphour,
                                tempmin, tempsec));
                    }
                    controller_bar.setProgress(current);
                    int conMin = current / 60;
                    int conHr = conMin / 60;
                    conMin = conMin % 60;
                    int conSec = current % 60;
                    tv_time_current.setText(String.format("%02d:%02d:%02d", conHr,
                            conMin, conSec));
                    break;
                }
                case 4:// 隐藏控制条
                    // A new timer on each message; after 5 s it posts message 5 only if the title
                    // is still visible.
                    singleController = new Timer();
                    singleController.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer执行的方法
                            if (rl_title.getVisibility() == View.VISIBLE) {
                                handler.sendEmptyMessage(5);
                            }
                        }
                    }, 5000);// 设定指定的时间time,此处为5000毫秒
                    break;
                case 5:// 隐藏控制条
                    // The null check only guards the controller; the other bars are hidden
                    // unconditionally.
                    rl_title.setVisibility(View.GONE);
                    ll_left_layout.setVisibility(View.GONE);
                    ll_right_layout.setVisibility(View.GONE);
                    if (mController != null) {
                        mController.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    isFromUser = false;
                    break;
                // Runs every second while playing: refreshes the outline highlight when the pager
                // is idle and the outline is open, then turns the slides to match the audio unless
                // the user just paged.
                case 11:
                    if (studytimer == null) {
                        studytimer = new Timer(true);
                    }
                    if (mVideoView.isPlaying()) {
                        int current_position = mVideoView.getCurrentPosition() / 1000;
                        // FROMLEFT equals 0, the pager's idle state.
                        if (mPagerState == StudyCourseActivity.FROMLEFT) {// 正常播放模式(ELV选中)
                            if (mListPopup != null && mListPopup.isShowing()) {
                                setElvSelected(current_position);
                            }
                        }
                        // Cancelling the timer also drops any queued hold-ending tasks.
                        if (isFromUser == false) {// 非手势触发
                            studytimer.cancel();
                            studytimer.purge();
                            studytimer = null;
                            for (int i = 0; i < parserTime.size() - 1; i++) {
                                int startTime = getTime(parserTime.get(i));
                                int endTime = getTime(parserTime.get(i + 1));
                                // Picks the page whose span holds the position, skipping pages
                                // that start before the last user seek. Times 0:00, 0:30 and 1:10
                                // with position 45 s and no seek select page 1.
                                if (current_position > startTime
                                        && current_position <= endTime&&startTime>=current_video_time) {
                                    setPdfPage(i);
                                    break;
                                }
                            }
                            // Past the last page's start: moves to the last timed page.
                            if (current_position > getTime(parserTime.get(parserTime.size() - 1))
                                    && mViewPager.getCurrentItem() < parserTime.size()) {
                                setPdfPage(parserTime.size() - 1);
                            }
                        }
                        // Each tick during a hold queues another 2 s task; the first to fire
                        // clears isFromUser through message 7.
                        if (isFromUser == true) {
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    handler.sendEmptyMessage(7);// handler主线程中处理消息
                                }
                            };
                            if (studytimer != null) {
                                studytimer.schedule(task, 2000);// 2秒后恢复自动翻页
                            } else {
                                studytimer = new Timer(true);
                                studytimer.schedule(task, 2000);// 2秒后恢复自动翻页
                            }
                        }
                    }
                    break;
                case 998:
                    // Pauses only online playback; local files keep playing.
                    if (mVideoView.isPlaying() && videoURL.contains(HttpUrls.HTTPCOURSE)) {
                        mVideoView.pause();
                        iv_pause_start.setImageResource(R.drawable.button_play);
                    }
                    break;
                case 999:
                    // Shows the network prompt or the download dialog.
                    isNet();
                    break;
            }
        }
    };
    /**
     * Single thread that runs progressTask every second from initMediaPlayer until onDestroy.
     */
    private ScheduledExecutorService executor;
    /**
     * Posts message 11 so page and outline sync runs on the main thread.
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage(11);
            handler.sendMessage(msg);
        }
    };
}
