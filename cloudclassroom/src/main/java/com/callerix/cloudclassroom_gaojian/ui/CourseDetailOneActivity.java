/*
 * Runs the detail screen for one course: a video player area on top and a four-page tab pager
 * below (intro, directory, evaluate, notes), plus join/leave and exam buttons. onCreate gets the
 * course from the server, or from the local database when offline. It then downloads and parses
 * imsmanifest.xml into SCO rows, and showUI builds the tabs and picks a starting SCO. PlayVideo
 * loads a SCO, resumes from its stored position in seconds and starts a one-second ticker that
 * posts handler messages for progress and writes session time. Shared state is kept in fields:
 * indexScoID and scoID track the current and previous SCO, scromcurrent_time holds seconds and
 * seekbar_video milliseconds. Next and previous navigation rebuild the directory from the database
 * on every call.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.FragmentAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.PopupListAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.CourseBean;
import com.callerix.cloudclassroom_gaojian.bean.Directory;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.bean.Scorm_Sync;
import com.callerix.cloudclassroom_gaojian.bean.User_Course;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_gaojian.ui.fragment.EvaluateFragmentOne;
import com.callerix.cloudclassroom_gaojian.ui.fragment.IntroFragment;
import com.callerix.cloudclassroom_gaojian.ui.fragment.NotesFragment;
import com.callerix.cloudclassroom_gaojian.tools.CustomDialogUtil;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.tools.DensityUtil;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;
import com.callerix.cloudclassroom_gaojian.view.MyViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CourseDetailOneActivity
 * @Description: 课程详情
 */
public class CourseDetailOneActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * The step is in dp and is converted with DensityUtil.dip2px in onScroll, so the pixel
     * threshold grows with screen density.
     */
    private final static float STEP_VOLUME = 2f;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
    // 播放暂停
    @ViewInject(R.id.bg_play)
    ImageView bg_play;
    /**
     * Cover image over the player. It is hidden together with bg_play when PlayVideo starts a SCO,
     * and shown again when the course is left or a downloaded video is paused while the header is
     * visible.
     */
    @ViewInject(R.id.bg_video)
    ImageView bg_video;
    // 播放视图
    @ViewInject(R.id.mvideo)
    VideoView mVideoView;
    /**
     * Both the range and the progress are whole seconds. Message 987 sets both on every tick, and
     * a drag by the user seeks to progress × 1000 ms.
     */
    @ViewInject(R.id.sb_video_progress)
    SeekBar sbar;
    /**
     * tv_current_time is visible in fullscreen and tv_time outside it. Message 987 writes the same
     * "mm:ss/mm:ss" text into both, so switching modes never shows a stale value.
     */
    @ViewInject(R.id.tv_current_time)
    TextView tv_current_time;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    // 切换全屏
    @ViewInject(R.id.iv_zoom)
    ImageView iv_zoom;
    // 播放
    @ViewInject(R.id.iv_play)
    ImageView iv_play;
    // 个人考试
    @ViewInject(R.id.iv_exam)
    ImageView iv_exam;
    // 清晰
    @ViewInject(R.id.tv_resolution)
    TextView tv_resolution;
    // topBar
    @ViewInject(R.id.rl_title)
    RelativeLayout rl_title;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.rl_top)
    LinearLayout rl_top;
    @ViewInject(R.id.rl_main)
    RelativeLayout rl_main;

    @ViewInject(R.id.bg_view)
    View bg_view;
    // full_orientation
    @ViewInject(R.id.rl_full_title)
    RelativeLayout rl_full_title;
    @ViewInject(R.id.tv_full_speech)
    TextView tv_full_speech;
    @ViewInject(R.id.tv_full_before_speech)
    TextView tv_full_before_speech;
    @ViewInject(R.id.iv_full_back)
    ImageView iv_full_back;
    @ViewInject(R.id.tv_full_title)
    TextView tv_full_title;
    /**
     * The player controls. Any touch on the video shows them, and message 789 hides them again
     * unless the chapter popup is open.
     */
    @ViewInject(R.id.rlController)
    RelativeLayout mediaControler;
    /**
     * Opens the chapter popup, which lists every group and child SCO and highlights the one now
     * playing.
     */
    @ViewInject(R.id.iv_allcourse)
    ImageView iv_allcourse;
    /**
     * Video header area. It is visible only for courseware type 1, and selecting the notes page
     * shows it again for that type if it was hidden.
     */
    @ViewInject(R.id.ll_top)
    LinearLayout ll_top;
    // 中间视图
    @ViewInject(R.id.llView)
    LinearLayout llView;
    // 底部
    @ViewInject(R.id.other_course_detail)
    LinearLayout course_other_detail;
    @ViewInject(R.id.other_rb)
    RatingBar other_rb;
    @ViewInject(R.id.person_other_num)
    TextView person_other_num;
    @ViewInject(R.id.tv_other_num)
    TextView tv_other_num;
    @ViewInject(R.id.tv_other_course_name)
    TextView tv_other_course_name;
    // 按钮
    @ViewInject(R.id.tv)
    TextView tv;
    /**
     * Its visibility is never changed in this class.
     */
    @ViewInject(R.id.sc_ll)
    LinearLayout sc_ll;
    /**
     * In portrait the video frame is 16:9 at two fifths of the screen width. In fullscreen it
     * takes the full width and height reported by MyApplication.
     */
    @ViewInject(R.id.ll_video)
    FrameLayout ll_video;
    /**
     * Buffering overlay. It is shown whenever a new source is set, by PlayVideo or by the
     * resolution switcher in fullscreen, and hidden in onPrepared.
     */
    @ViewInject(R.id.ll_video_cache)
    LinearLayout ll_video_cache;
    // 刷新控件
    @ViewInject(R.id.sc)
    public PullToRefreshScrollView mPullScrollView;
    /**
     * The ScrollView inside the pull-to-refresh wrapper. showUI gives it a touch listener, and
     * onPageSelected scrolls it to the top.
     */
    private ScrollView mScrollView;
    // ViewPage 容器
    @ViewInject(R.id.id_page_vp)
    public MyViewPager mPageVp;
    // Tab显示内容TextView
    @ViewInject(R.id.id_intro_tv)
    TextView mTabIntroTv;
    @ViewInject(R.id.id_directory_tv)
    TextView mTabDirectoryTv;
    @ViewInject(R.id.id_evaluate_tv)
    TextView mTabEvaluateTv;
    @ViewInject(R.id.id_notes_tv)
    TextView mTabNotesTv;
    // Tab的那个引导线
    @ViewInject(R.id.id_tab_line_iv)
    ImageView mTabLineIv;
    @ViewInject(R.id.ll_tab)
    LinearLayout ll_tab;
    @ViewInject(R.id.video_right)
    LinearLayout video_right;
    // 分辨率
    @ViewInject(R.id.ll_resolution)
    LinearLayout ll_resolution;
    @ViewInject(R.id.radioGroup)
    RadioGroup radioGroup;
    @ViewInject(R.id.rb01)
    RadioButton rb01;
    @ViewInject(R.id.rb02)
    RadioButton rb02;
    @ViewInject(R.id.rb03)
    RadioButton rb03;
    /**
     * showTitle, hideTitle and the oneH, twoH, threeH and fourH methods set its height, normally
     * to a content height plus the tab bar height.
     */
    @ViewInject(R.id.ll_detail)
    LinearLayout ll_detail;// Viewpage容器
    /**
     * Touches on this layout feed gestureDetector, which turns vertical swipes into volume
     * changes.
     */
    @ViewInject(R.id.rl)
    RelativeLayout rl;// 滑动事件

    // Fragment容器
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    // ViewPage适配器
    private FragmentAdapter mFragmentAdapter;
    /**
     * The four pages are kept in fields so that calls to the adapter's getItemPosition can target
     * one of them: the directory for row highlighting and evaluate for pull-up refresh.
     */
    private IntroFragment mIntroFg;
    private DirectoryFragment mDirectoryFg;
    private EvaluateFragmentOne mEvaluateFg;
    private NotesFragment mNotesFg;

    /**
     * onPageScrolled reads it to place the tab line, and onPageSelected updates it last, after the
     * switch has run.
     */
    private int currentIndex;// 当前页位置
    /**
     * Both tab clicks and onPageSelected set it. setHeight uses it to pick which height rule to
     * apply again, and onPageSelected reads the old value before changing it.
     */
    private int itemCurrent;// 当前选中的条目
    /**
     * Set in initTabLineWidth to two fifths of the screen width. A quarter of it is the width of
     * one tab and one step of the tab line.
     */
    private int sWitdth;// 标签栏的宽度
    private int screenWidth;// 屏幕的宽度
    private int screenHeight;// 屏幕的高度
    /**
     * Null until getCourse's callback or the offline database lookup fills it. showUI, the
     * navigation methods and the popup all call methods on it.
     */
    public Course mCourse;// 课程
    private List<Course> list;
    /**
     * Local path of imsmanifest.xml in the course folder. When the network or the download fails,
     * a file already at this path is parsed instead.
     */
    private String courseFile;
    /**
     * Read from the intent with a default of 1. It decides how mUser_CourseID is found, whether
     * the course always counts as joined (2), and whether assign_id is sent when joining (-1).
     */
    private int courseType;

    /**
     * Set only through OnMainListener(...).
     */
    private OnMainListener mainListener;

    /**
     * Callback shape carrying a shown flag, a page index and a height.
     */
    public interface OnMainListener {
        void onMainAction(boolean isShown, int page, int height);
    }

    /**
     * A new adapter is built every time the chapter popup is opened, from a freshly rebuilt
     * directory.
     */
    private PopupListAdapter elvAdapter;
    /**
     * Starts true, so showMediaControler schedules no delayed hide until the popup's dismiss
     * listener clears it. Message 500 from PlayVideo still hides the controller after five
     * seconds.
     */
    private boolean flag = true;
    /**
     * Content heights reported through setHeight for each page. They stay 0 until that page
     * reports, and then the measured middle height wins in the max comparisons.
     */
    int oneH = 0;
    int twoH = 0;
    int threeH = 0;
    int fourH = 0;
    /**
     * Writes the "key" resolution preference that showUI and PlayVideo read. It is created in
     * onCreate before the radio group listener is attached.
     */
    private SharedPreferences.Editor editor;
    /**
     * Height of llView, measured 300 ms after showUI. It is 0 before that, which affects any
     * height rule applied earlier.
     */
    private int mPageVpheight;
    private int mPageVpl_tabheight;
    /**
     * Null until the chapter popup is first opened. Message 789 and nextSpeech check it before
     * use.
     */
    public PopupWindow popupWindow;
    /**
     * Set in onCreate from the database and changed by netWorkCourse. The button handlers query
     * the database again instead of reading it.
     */
    private boolean userCourseHave;

    /**
     * Created on the main thread, so timer tasks send messages here to get UI work onto that
     * thread. It is also registered with MyApplication, so messages 998 and 999 can come from
     * outside this class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    bg_view.setVisibility(View.GONE);
                    break;
                case 987:
                    // Duration and position are converted from milliseconds to whole seconds,
                    // because the seek bar range and progress are both in seconds.
                    duration = mVideoView.getDuration() / 1000;
                    current_time = mVideoView.getCurrentPosition() / 1000;
                    // scromcurrent_time holds the last reported position, in seconds. It is
                    // written to the database when the user switches SCO or the screen stops.
                    scromcurrent_time = current_time;
                    int mMax_progress = sbar.getMax();
                    sbar.setProgress(current_time);
                    // The maximum is reset only when it differs, so setMax() is not called again
                    // on every one-second tick.
                    if (mMax_progress != duration) {
                        sbar.setMax(duration);
                    }
                    // The minute field wraps at 60, so a video of one hour or more shows only the
                    // remainder. For example, 3725 s is shown as 02:05.
                    int duration_mim = duration / 60 % 60;
                    int duration_s = duration % 60;
                    int current_min = current_time / 60 % 60;
                    int current_s = current_time % 60;
                    tv_current_time.setText(String.format("%02d:%02d", current_min, current_s) + "/" + String.format("%02d:%02d", duration_mim, duration_s));
                    tv_time.setText(String.format("%02d:%02d", current_min, current_s) + "/" + String.format("%02d:%02d", duration_mim, duration_s));
                    // Updates the play/pause icon on every tick, so it follows the real player
                    // state even after the player stops by itself.
                    setVideoStatus();
                    break;
                case 789:
                    // The controller stays visible while the chapter popup is open. The check also
                    // guards against a null mediaControler.
                    if (popupWindow != null && popupWindow.isShowing() || mediaControler == null)
                        return;
                    mediaControler.setVisibility(View.GONE);
                    rl_full_title.setVisibility(View.GONE);
                    break;

                // Arrives through the handler shared with the application. isNet chooses between
                // the mobile data prompt for streamed video and the download dialog.
                case 999:
                    isNet();
                    break;
                // Also arrives through the shared handler. Nothing happens unless a video is
                // playing.
                case 998:
                    if (mVideoView.isPlaying()) {
                        // This pauses only streamed playback; a path from the download table does
                        // not contain HTTPCOURSE.
                        if (videoURL.contains(HttpUrls.HTTPCOURSE)) {
                            videoPause();
                        }
                    }
                    break;
                case 500:
                    // Every message 500 creates a new Timer that fires once. removeMessages(789)
                    // in showMediaControler removes only a 789 already queued, not one these
                    // timers have yet to send.
                    Timer singleController = new Timer();
                    singleController.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            handler.sendEmptyMessage(789);
                        }
                    }, 5000);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Seconds of playback counted for the current SCO. PlayVideo loads it from the database, and
     * each ticker tick adds one and writes it back.
     */
    private int session_time;
    /**
     * The task of the most recent ticker. onStop cancels it together with timer.
     */
    private TimerTask videoProgressTask;
    /**
     * Stored resume position of the current SCO, in seconds, read in PlayVideo and used for the
     * seek after start().
     */
    private int ScoCurrentTime;

    private AudioManager audiomanager;// 声音管理器
    private int maxVolume, currentVolume;// 最大音量和当前音量

    /**
     * The SCO whose folder the resolution switcher uses to rebuild the stream URL. showUI sets it
     * first, and PlayVideo replaces it on every call.
     */
    private Scorm ongoingScorm;
    /**
     * Null until PlayVideo first runs. It holds either a server URL containing HTTPCOURSE or a
     * local download path.
     */
    private String videoURL;

    /**
     * Created in onCreate with this activity as its listener, and fed only by touches on rl.
     */
    private GestureDetector gestureDetector;
    /**
     * Names the course folder both in the server path and in MyApplication.getCourseDir.
     */
    public String course_no;// 课程no
    /**
     * Type 1 is the courseware that shows the video header. A server value of 6 is stored as 3
     * before it ever reaches this field.
     */
    public int courseware_type = 0;// 课程类型
    /**
     * Whole seconds. duration stays 0 until the first tick of message 987, and onStop uses that to
     * skip saving progress for a video that was never timed.
     */
    private int duration = 0;
    private int current_time = 0;
    /**
     * Also set in the resolution listener and reset to 0 on completion. PlayVideo, setPlayVideo
     * and onStop write it to the database as the SCO position.
     */
    private int scromcurrent_time = 0;
    /**
     * Numeric course id from the intent. course_id holds the same value as a string.
     */
    public int ID;// 课程Id
    public String course_id;// 课程Id
    /**
     * -1 means the user has not joined. It comes from the intent, the database or the join reply,
     * and nearly every database query uses it so that progress rows belong to this user course.
     */
    public int mUser_CourseID;// userCourseId
    /**
     * Computed once on the first layout of ll_tab as the screen height minus the header, title,
     * button and tab bar heights. For example, 1920 − (400 + 120 + 100) − 90 = 1210.
     */
    public int ohterHeight = 0;
    public int otherHeightTop = 0;
    /**
     * Used only to hide the soft keyboard when the page changes.
     */
    private InputMethodManager imm;
    /**
     * Daemon timer used once in showUI to dismiss the loading dialog.
     */
    private Timer timer1 = new Timer(true);

    /**
     * Id remembered for resume checks. PlayVideo sets it to the new id, and setPlayVideo briefly
     * sets it to the old id before a downloaded SCO plays. videoStart compares it with indexScoID.
     */
    private String scoID;
    /**
     * Id of the SCO now loaded. Directory highlighting, popup selection, session time writes and
     * next/previous navigation all key on it.
     */
    private String indexScoID;
    /**
     * Read from the intent with a default of 0. It is passed to the user course lookups and sent
     * when joining a course of type -1.
     */
    public int mAssign_id;
    private int current_index = 0;
    /**
     * True while the player fills the screen. It changes the back key, the rl_detail tap, the
     * resolution picker and whether a quality change reloads the video.
     */
    private boolean fullscreen = false;
    /**
     * Set by onDown on every new gesture and cleared after the first onScroll.
     */
    private boolean firstScroll = false;
    /**
     * 1 while a gesture is in volume mode. onScroll sets it and onTouch clears it on ACTION_UP.
     */
    private int GESTURE_FLAG = 0;
    /**
     * Pending resume position in milliseconds, where -1 means none. videoPause and seek bar
     * changes write it, and videoStart and onRestart use it once and reset it.
     */
    private int seekbar_video;

    /**
     * Holds the progress Timer. initVideoView creates a first one, updateProgress replaces it for
     * each prepared video, and onStop cancels it.
     */
    private Timer timer;

    /**
     * Builds the layout, reads the intent and starts loading the course. Everything that needs the
     * course data runs later, in showUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_course_detail);
        // Binds every @ViewInject field and the @OnClick handler. All view fields are null before
        // this call.
        ViewUtils.inject(this);
        // 初始化刷新控件
        mPullScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        // Kept so that showUI can attach its touch listener and onPageSelected can scroll it to
        // the top.
        mScrollView = mPullScrollView.getRefreshableView();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The button, header and middle area stay hidden until showUI has data to fill them.
        tv.setVisibility(View.INVISIBLE);
        ll_top.setVisibility(View.INVISIBLE);
        llView.setVisibility(View.INVISIBLE);

        // In portrait layout the player column is two fifths of the screen width, and the video is
        // 16:9. A width of 1080 gives a 432 × 243 video.
        int rl_height = MyApplication.getHeight();
        int rl_width = (MyApplication.getWidth() * 2) / 5;
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(rl_width, rl_height);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rl_main.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rl_width, (rl_width * 9) / 16);
        ll_video.setLayoutParams(lp);

        // A missing course_id becomes 0. user_course_id defaults to -1, assign_id to 0 and
        // courseType to 1.
        ID = getIntent().getIntExtra("course_id", 0);
        mUser_CourseID = getIntent().getIntExtra("user_course_id", -1);
        mAssign_id = getIntent().getIntExtra("assign_id", 0);
        courseType = getIntent().getIntExtra("courseType", 1);
        course_id = ID + "";

        // The course name is first set to the id. showUI replaces it with the real name once the
        // course has loaded.
        MyApplication.setCourse_name(course_id);
        // Type 1 looks the user course id up locally, type -1 forces -1, and other types keep the
        // extra from the intent.
        if (courseType == 1) {
            mUser_CourseID = dbHelper.getUserCourseId(Integer.parseInt(course_id), mAssign_id);
        } else if (courseType == -1) {
            mUser_CourseID = -1;
        }
        tv_title.setText("课程信息");
        // Decides the first button text. The click handlers ask the database again when pressed.
        userCourseHave = dbHelper.isUserCourseHave(ID, mUser_CourseID, mAssign_id);
        if (userCourseHave) {
            tv.setText("退选该课程");
        } else {
            tv.setText("参加该课程");
        }
        // Lets other parts of the app post messages such as 998 and 999 to this screen.
        MyApplication.setStudyhandler(handler);
        gestureDetector = new GestureDetector(this, this);
        // onDown returns false, so the listener does not consume ACTION_DOWN. Being long-clickable
        // makes rl consume it itself, so the later MOVE events still reach the detector's
        // onScroll.
        rl.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        rl.setOnTouchListener(this);

        // onScroll rereads the current volume on every event, so this value only seeds the field.
        audiomanager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audiomanager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // When online, the course is fetched first and the manifest follows in the callback. When
        // offline, only a cached course with an existing manifest file can be shown.
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            getCourse(ID);
        } else {
            mCourse = dbHelper.findCourseById(ID);
            if (mCourse != null) {
                MyApplication.setmCourse(mCourse);
                MyApplication.setUserCourseID(mUser_CourseID);
                courseware_type = mCourse.getCourseware_type();
                course_no = mCourse.getCourse_no();
                courseFile = MyApplication.getCourseDir(course_no) + "/" + "imsmanifest.xml";
                // This network check repeats the one above within the offline branch.
                if (netWorkUtil.isNetworkAvailable()) {
                    getImsmanifest();
                } else {
                    dialog_loading.show();
                    if (FileUtil.fileIsExists(courseFile)) {
                        parse.getManifestList(mCourse, courseFile, mUser_CourseID);
                        showUI();
                    } else {
                        dialog_loading.dismiss();
                        UIs.showToast_bottom(ctx, R.string.network_not_available);
                    }
                }
            } else {
                UIs.showToast_bottom(ctx, R.string.network_not_available);
            }
        }
        // Created after the offline path may already have run showUI. The editor is only used
        // later, from radio group callbacks.
        editor = sp.edit();
        // Attaches the seek bar, touch, prepared and completion listeners. The first PlayVideo
        // call can only come after onCreate returns.
        initVideoView();
        // Attached after showUI may already have checked a radio button offline, so that
        // preselection does not reload the video or write "key".
        radioGroupCheckedChange();
    }

    /**
     * Brings the play icon in line with the player each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setVideoStatus();
    }

    /**
     * In the usual flow onPause has already paused the video, so isPlaying is false here and the
     * stored position waits for videoStart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A stored position is applied again on restart only if the video is already playing, and
        // it is then cleared to -1.
        if (mVideoView.isPlaying() && seekbar_video != -1) {
            mVideoView.seekTo(seekbar_video);
            seekbar_video = -1;
        }
        setVideoStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always pauses the video and saves its position in milliseconds in
        // seekbar_video.
        videoPause();
    }

    /**
     * Posts course_id and saves the reply as oneCourse.json in the user's JSON folder. On status 1
     * the course rows are replaced in the database and the manifest download follows. Every other
     * outcome dismisses the loading dialog and shows the network toast.
     */
    private void getCourse(int course_id) {
        // The file is overwritten by each fetch, so it always holds the latest reply.
        final String target = MyApplication.getUserJsonDir() + "/oneCourse.json";
        RequestParams params = new RequestParams();
        params.addBodyParameter("course_id", course_id+"");
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.learning.example/tm/device/course.do", target, params, false, true, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        // The reply is read back from the saved file, not from the response
                        // object, and must pass FileUtil.isJson before Gson parses it.
                        String json = FileUtil.ReadTxtFile(target);
                        if (FileUtil.isJson(json)) {
                            Gson gson = new Gson();
                            CourseBean mBean = gson.fromJson(json, CourseBean.class);
                            if (mBean.getStatus() == 1) {
                                List<Course> course = mBean.getCourse();
                                // Courseware type 6 is stored as type 3. Existing rows for each id
                                // are deleted before saveAll, so repeated fetches leave a single
                                // row.
                                for (int i = 0; i < course.size(); i++) {
                                    if (course.get(i).getCourseware_type() == 6) {
                                        course.get(i).setCourseware_type(3);
                                    }
                                    dbHelper.deleteCourseById(course.get(i).getId());
                                }
                                try {
                                    // saveAll runs inside a transaction. A DbException is only
                                    // logged, and the flow goes on with the list in memory.
                                    dbUtil.configAllowTransaction(true);
                                    dbUtil.saveAll(course);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // get(0) assumes a status of 1 comes with at least one course.
                                mCourse = course.get(0);
                                course_no = mCourse.getCourse_no();
                                courseware_type = mCourse.getCourseware_type();
                                getImsmanifest();
                            } else {
                                dialog_loading.dismiss();
                                UIs.showToast_bottom(ctx, R.string.network_not_available);
                            }
                        } else {
                            dialog_loading.dismiss();
                            UIs.showToast_bottom(ctx, R.string.network_not_available);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog_loading.dismiss();
                        UIs.showToast_bottom(ctx, R.string.network_not_available);
                    }
                });
    }

    /**
     * Downloads the manifest into courseFile. parse.getManifestList then fills the SCO rows for
     * mCourse and mUser_CourseID before showUI reads them, so course_no and mCourse must already
     * be set.
     */
    public void getImsmanifest() {
        // The dialog is shown here as well because callers may or may not have opened it already,
        // and it must not be shown twice.
        if (!dialog_loading.isShowing()) {
            dialog_loading.show();
        }

        // Server path and local path share the same course_no folder and file name.
        String url = HttpUrls.HTTPCOURSE + course_no + "/" + "imsmanifest.xml";
        courseFile = MyApplication.getCourseDir(course_no) + "/" + "imsmanifest.xml";
        netWorkUtil.getHttp().download(url, courseFile, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                parse.getManifestList(mCourse, courseFile, mUser_CourseID);
                showUI();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // If the manifest download fails, an earlier copy on disk is parsed so the course
                // can still open.
                if (FileUtil.fileIsExists(courseFile)) {
                    parse.getManifestList(mCourse, courseFile, mUser_CourseID);
                    showUI();
                } else {
                    dialog_loading.dismiss();
                    UIs.showToast_bottom(ctx, R.string.network_not_available);
                }
            }
        });
    }

    /**
     * Fills the screen once mCourse and its SCO rows exist. It has to follow the manifest parse,
     * because getScormList reads the rows for this course and user course.
     */
    public void showUI() {
        MyApplication.setCourse_name(mCourse.getCourse_name());
        // The list is read with the current mUser_CourseID. A user who has not joined has it set
        // to -1.
        List<Scorm> scormList = dbHelper.getScormList(mCourse.getId(), mUser_CourseID);

        // When the first row is a type-1 group and more rows exist, the second row is taken as the
        // SCO to play. Otherwise the first row is used. An empty list leaves ongoingScorm
        // unchanged.
        if (scormList.size() > 1 && (scormList.get(0).getType() == 1)) {
            ongoingScorm = scormList.get(1);
        } else if (scormList.size() > 0) {
            ongoingScorm = scormList.get(0);
        }
        // 获取分辨率
        int key = sp.getInt("key", 2);
        // The resolution radio buttons are only preselected for courses with definition 1. The
        // default key of 2 selects the middle option.
        if (mCourse.getDefinition() == 1) {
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
        // The loading dialog is dismissed by a timer after 2000 ms rather than when layout
        // finishes.
        timer1.schedule(new TimerTask() {

            @Override
            public void run() {
                if (dialog_loading.isShowing()) {
                    dialog_loading.dismiss();
                }
            }
        }, 2000);

        // The exam button appears for any nonzero is_test. Whether it opens anything is decided on
        // click.
        if (mCourse.getIs_test() != 0) {
            iv_exam.setVisibility(View.VISIBLE);
        }
        // Only courseware type 1 keeps the video header. For the others the middle area starts
        // right under the title.
        if (courseware_type != 1) {
            ll_top.setVisibility(View.GONE);
        } else {
            ll_top.setVisibility(View.VISIBLE);
        }
        tv.setVisibility(View.VISIBLE);
        llView.setVisibility(View.VISIBLE);

		/* 适应屏幕宽高 */
        ll_tab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // isFirst limits the measurement to the first layout pass, although the listener stays
            // registered.
            boolean isFirst = true;

            @Override
            public void onGlobalLayout() {
                if (isFirst == true) {
                    isFirst = false;
                    ohterHeight = ll_top.getHeight() + rl_title.getHeight() + tv.getHeight();
                    // ohterHeight is the space left for the tab content after the header, title,
                    // button and tab bar.
                    ohterHeight = MyApplication.getHeight() - ohterHeight - ll_tab.getHeight();
                }
            }
        });
        // Publishes the course and user course id in the application state, where other screens
        // and fragments can read them.
        MyApplication.setmCourse(mCourse);
        MyApplication.setUserCourseID(mUser_CourseID);

        tv_other_course_name.setText(mCourse.getCourse_name());
        // Rounds the score half up to whole stars. For example, 3.5 becomes 4 and 3.49 becomes 3.
        BigDecimal setScale = new BigDecimal(mCourse.getComment_score()).setScale(0, BigDecimal.ROUND_HALF_UP);
        other_rb.setRating(setScale.intValue());
        tv_other_num.setText("" + "(" + mCourse.getComment_count() + ")");
        person_other_num.setText(mCourse.getElective_count() + "人在学");

        // The 300 ms delay lets llView lay out before its height is read. Until then mPageVpheight
        // stays 0, and the oneH()/twoH() family falls back to content heights.
        llView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPageVpheight = llView.getHeight();// 中间容器高
                mPageVpl_tabheight = ll_tab.getHeight();// 标题容器高
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight);
                ll_detail.setLayoutParams(ll);

            }
        }, 300);
        // The scroll view listener never consumes events (it always returns false), so scrolling
        // still works.
        mScrollView.setOnTouchListener(new TouchListenerImpl());
        // The tab line setup follows init so that it matches the first page, 1.
        init();
        initTabLineWidth();
    }

    /**
     * Only restores visibility. hideTitle also resets the height of ll_detail.
     */
    public void showTitle() {
        ll_tab.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the tab bar and sets ll_detail to the measured middle height without adding the tab
     * bar height.
     */
    public void hideTitle() {
        ll_tab.setVisibility(View.GONE);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight);
        ll_detail.setLayoutParams(ll);
    }

    /**
     * Builds the pager with intro, directory, evaluate and notes pages in that order, so page
     * index and tab index always match.
     */
    private void init() {
        mIntroFg = new IntroFragment();
        mDirectoryFg = new DirectoryFragment();
        mEvaluateFg = new EvaluateFragmentOne();
        mNotesFg = new NotesFragment();
        mFragmentList.add(mIntroFg);
        mFragmentList.add(mDirectoryFg);
        mFragmentList.add(mEvaluateFg);
        mFragmentList.add(mNotesFg);
        // With an offscreen limit of 1 and four tabs, pages more than one step from the current
        // page can be destroyed and recreated.
        mPageVp.setOffscreenPageLimit(1);
        mFragmentAdapter = new FragmentAdapter(
                getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        resetTextView();
        mTabDirectoryTv.setTextColor(getResources().getColor(R.color.blue1));
        // The directory tab (index 1) is the initial page, and itemCurrent is kept in step by
        // hand.
        mPageVp.setCurrentItem(1);
        itemCurrent = 1;
        // Page changes drive three things: the tab line position, the tab text colors and the
        // height and refresh mode of the container.
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            // positionOffset表示滑动的百分比，positionOffsetPixels表示滑动的像素点
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
                        .getLayoutParams();
                if (currentIndex == 0 && position == 0) {// 从首页面滑动到第二个页面
                    // The indicator line moves a quarter of the tab strip per page. For example,
                    // with sWitdth 400 and a swipe from page 0 that is half done, the left margin
                    // is 0.5 × 100 + 0 = 50.
                    lp.leftMargin = (int) (positionOffset * (sWitdth * 1.0 / 4) + currentIndex
                            * (sWitdth / 4));
                } else if (currentIndex == 1 && position == 0) {// 从第二个页面滑动到首页面
                    // When swiping back, the offset is counted from the current index. With
                    // currentIndex 1 and positionOffset 0.25, the margin is -(0.75) × 100 + 100 =
                    // 25.
                    lp.leftMargin = (int) (-(1 - positionOffset)
                            * (sWitdth * 1.0 / 4) + currentIndex * (sWitdth / 4));
                } else if (currentIndex == 1 && position == 1) {// 从第二个页面滑动到第三个页面
                    // Same formula as the first forward case. With sWitdth 400, a swipe from page
                    // 1 that is half done gives 0.5 × 100 + 100 = 150.
                    lp.leftMargin = (int) (positionOffset * (sWitdth * 1.0 / 4) + currentIndex
                            * (sWitdth / 4));
                } else if (currentIndex == 2 && position == 1) {// 从第三个页面滑动到第二个页面
                    lp.leftMargin = (int) (-(1 - positionOffset)
                            * (sWitdth * 1.0 / 4) + currentIndex * (sWitdth / 4));
                } else if (currentIndex == 2 && position == 2) {// 从第三个页面滑动到第四个页面
                    lp.leftMargin = (int) (positionOffset * (sWitdth * 1.0 / 4) + currentIndex
                            * (sWitdth / 4));
                } else if (currentIndex == 3 && position == 2) {// 从第四个页面滑动到第三个页面
                    lp.leftMargin = (int) (-(1 - positionOffset)
                            * (sWitdth * 1.0 / 4) + currentIndex * (sWitdth / 4));
                }
                // Pairs of currentIndex and position not listed above leave leftMargin unchanged,
                // and the params are set back as they were.
                mTabLineIv.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(final int position) {
                // On the notes tab the hidden video header is shown again, and the cover images
                // reflect the play state.
                if (position == 3 && ll_top.getVisibility() == View.GONE && courseware_type == 1) {
                    ll_top.setVisibility(View.VISIBLE);
                    if (mVideoView.isPlaying()) {
                        bg_play.setVisibility(View.GONE);
                        bg_video.setVisibility(View.GONE);
                    } else {
                        bg_play.setVisibility(View.VISIBLE);
                        bg_video.setVisibility(View.VISIBLE);
                    }
                    // itemCurrent still holds the page being left here, because the switch below
                    // sets the new value.
                    if (itemCurrent != 2) {
                        ll_tab.setVisibility(View.VISIBLE);
                    } else {

                        // The scroll to the top is posted so it runs after the visibility change
                        // has been laid out.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (itemCurrent == 2)
                                    mScrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        });
                    }
                } else {
                    // Every selection except the one handled above hides the soft keyboard.
                    imm.hideSoftInputFromWindow(mPageVp.getWindowToken(), 0);
                }
                resetTextView();
                switch (position) {
                    case 0:
                        mTabIntroTv.setTextColor(getResources().getColor(
                                R.color.blue1));
                        itemCurrent = 0;
                        ll_tab.setVisibility(View.VISIBLE);
                        noRefresh();
                        oneH();
                        break;
                    case 1:
                        mTabDirectoryTv.setTextColor(getResources().getColor(
                                R.color.blue1));
                        itemCurrent = 1;
                        ll_tab.setVisibility(View.VISIBLE);
                        noRefresh();
                        twoH();
                        break;
                    case 2:
                        mTabEvaluateTv.setTextColor(getResources().getColor(
                                R.color.blue1));
                        itemCurrent = 2;
                        threeH();
                        // Only the evaluate tab enables pull-up refresh; every other tab disables
                        // it.
                        onRefresh();
                        break;
                    case 3:
                        mTabNotesTv.setTextColor(getResources().getColor(
                                R.color.blue1));
                        ll_tab.setVisibility(View.VISIBLE);
                        itemCurrent = 3;
                        noRefresh();
                        fourH();
                        break;
                }
                // Updated only after the switch, so the branches above still see the page being
                // left.
                currentIndex = position;
            }
        });
    }

    /**
     * Every tab is turned dark gray before the selected one is colored blue.
     */
    private void resetTextView() {
        mTabIntroTv.setTextColor(Color.DKGRAY);
        mTabDirectoryTv.setTextColor(Color.DKGRAY);
        mTabEvaluateTv.setTextColor(Color.DKGRAY);
        mTabNotesTv.setTextColor(Color.DKGRAY);
    }

    /**
     * Sizes and places the tab indicator line. It must run after the pager is set to page 1.
     */
    private void initTabLineWidth() {
        // Uses the window's display metrics, while the player sizes come from
        // MyApplication.getWidth and getHeight.
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        // The tab strip width is two fifths of the screen. The integer division runs first, so a
        // width of 1080 gives 1080 / 5 × 2 = 432, and each quarter is 108.
        sWitdth = screenWidth / 5 * 2;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        lp.width = sWitdth / 4;
        // The line starts under the second tab, matching the initial page of 1.
        lp.leftMargin = sWitdth / 4;
        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * A single handler for every annotated view, wired by ViewUtils.inject.
     */
    @OnClick({R.id.rl_video, R.id.rl_detail, R.id.iv_exam, R.id.iv_zoom, R.id.tv, R.id.iv_play, R.id.iv_full_back,
            R.id.tv_resolution, R.id.bg_play, R.id.iv_allcourse,
            R.id.ll_resolution, R.id.tv_full_before_speech, R.id.tv_full_speech, R.id.id_intro_tv,
            R.id.id_directory_tv, R.id.id_evaluate_tv, R.id.id_notes_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the screen outside fullscreen. In fullscreen this tap does nothing.
            case R.id.rl_detail:
                if (!fullscreen) {
                    finish();
                }
                break;
            case R.id.iv_exam:
                // The exam opens only at a progress of exactly 1.0 and with a network connection.
                if (dbHelper.getprogress(mUser_CourseID) == 1.0 && netWorkUtil.isNetworkAvailable()) {
                    Intent intent_exam = new Intent(CourseDetailOneActivity.this,
                            LocalWebActivity.class);
                    intent_exam.putExtra("name", "课程考试");
                    intent_exam.putExtra("course_id", course_id);
                    intent_exam.putExtra("user_course_id", mUser_CourseID);
                    startActivity(intent_exam);
                } else if (!netWorkUtil.isNetworkAvailable()) {
                    UIs.showToast(ctx, R.string.network_not_available,
                            0);
                } else {
                    UIs.showToast(ctx, "如需考试，请学完本课程！",
                            0);
                }
                break;
            case R.id.tv: {
                // Course type 2 always counts as joined, so the button offers to leave the course.
                boolean userCourseHave = dbHelper.isUserCourseHave(Integer.parseInt(course_id), mUser_CourseID, mAssign_id);
                if (courseType == 2) {
                    userCourseHave = true;
                }
                if (userCourseHave) {
                    new AlertDialog.Builder(ctx)
                            .setMessage("是否退选该课程")
                            .setCancelable(false)
                            .setPositiveButton(
                                    ctx.getResources().getString(
                                            R.string.sure),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog_loading.show();
                                            // true means the user is leaving, so netWorkCourse
                                            // sends the leave request.
                                            netWorkCourse(true);
                                        }
                                    })
                            .setNegativeButton(
                                    ctx.getResources().getString(
                                            R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                        }
                                    }).show();

                } else {
                    // Joining needs no confirmation and goes straight to the request.
                    dialog_loading.show();
                    netWorkCourse(false);
                }
                break;
            }
            case R.id.iv_full_back:
                exitFullScreen();
                break;
            case R.id.tv_full_before_speech:
                beforeSpeech();
                break;
            case R.id.tv_full_speech:
                nextSpeech();
                break;
            case R.id.iv_play:
                if (mVideoView.isPlaying()) {
                    videoPause();
                } else {
                    // A result of 1 plays directly and 2 asks first. Any other value still calls
                    // videoStart, which checks for a downloaded copy itself.
                    if (netWorkUtil.isMPNetwork() == 1) {
                        videoStart();
                    } else if (netWorkUtil.isMPNetwork() == 2) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(
                                context);
                        builder.setTitle(R.string.Customdialog_title);
                        builder.setMessage(R.string.Customdialog_play);
                        builder.setPositiveButton(R.string.Customdialog_rightPlay,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        videoStart();
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(R.string.Customdialog_left,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } else {
                        videoStart();
                    }
                }
                break;
            // The picker closes when a quality is chosen or when ll_resolution itself is tapped.
            case R.id.tv_resolution:
                ll_resolution.setVisibility(View.VISIBLE);
                break;
            // Fullscreen here only resizes views to MyApplication's width and height and swaps
            // which controls are visible.
            case R.id.iv_zoom:
                if (!fullscreen) {
                    rl_title.setVisibility(View.GONE);
                    tv.setVisibility(View.GONE);
                    int rl_height = MyApplication.getHeight();
                    int rl_width = MyApplication.getWidth();
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(rl_width, rl_height);
                    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    rl_main.setLayoutParams(lp1);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rl_width, rl_height);
                    ll_video.setLayoutParams(lp);
                    iv_zoom.setImageResource(R.drawable.btn_closesrc_blue);
                    rl_full_title.setVisibility(View.VISIBLE);
                    mediaControler.setVisibility(View.VISIBLE);
                    tv_current_time.setVisibility(View.VISIBLE);
                    tv_time.setVisibility(View.GONE);
                    llView.setVisibility(View.GONE);
                    // The resolution picker is shown in fullscreen only for streamed SCOs of
                    // courses whose definition is not 0.
                    if (!dbHelper.isDownloadHave(ongoingScorm.getCourse_sco_id()) && mCourse.getDefinition() != 0) {
                        tv_resolution.setVisibility(View.VISIBLE);
                    } else {
                        tv_resolution.setVisibility(View.GONE);
                    }
                    fullscreen = true;
                } else {
                    // Same steps as exitFullScreen apart from the centering rule, so a change to
                    // one usually belongs in the other as well.
                    ll_resolution.setVisibility(View.GONE);
                    rl_title.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.VISIBLE);
                    int top_height = MyApplication.getHeight();
                    rl_full_title.setVisibility(View.GONE);
                    int rl_height = MyApplication.getHeight();
                    int rl_width = (MyApplication.getWidth() * 2) / 5;
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(rl_width, rl_height);
                    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    rl_main.setLayoutParams(lp1);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rl_width, (rl_width * 9) / 16);
                    ll_video.setLayoutParams(lp);
                    iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
                    fullscreen = false;
                    tv_current_time.setVisibility(View.GONE);
                    tv_time.setVisibility(View.VISIBLE);
                    llView.setVisibility(View.VISIBLE);
                    tv_resolution.setVisibility(View.GONE);
                }
                break;
            case R.id.bg_play:
                // Joining is decided by userHave from the database, and course type 2 always
                // counts as joined.
                boolean userHave = dbHelper.isUserCourseHave(Integer.parseInt(course_id), mUser_CourseID, mAssign_id);
                if (courseType == 2) {
                    userHave = true;
                }
                if (userHave) {
                    // The directory is rebuilt from getScrom. Only rows of type 1 become groups,
                    // and each group gets its children from getChildScrom.
                    ArrayList<Directory> elist = new ArrayList<Directory>();
                    List<Scorm> listsco = dbHelper.getScrom(mCourse.getId(), mUser_CourseID);
                    for (int i = 0; i < listsco.size(); i++) {
                        Scorm mScorm = listsco.get(i);
                        Directory directory = new Directory();
                        if (mScorm.getType() == 1) {
                            directory.setmScorm(mScorm);
                            List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), mUser_CourseID);
                            directory.setmScorms(childScrom);
                            elist.add(directory);
                        }
                    }
                    // Playback starts from the first child of the first group, or from the group
                    // itself if it has no children.
                    if (elist.size() > 0) {
                        List<Scorm> childmScorms = elist.get(0).getmScorms();
                        if (childmScorms.size() > 0) {
                            // Type 0 marks a play the user started, so with no usable network only
                            // a downloaded SCO plays.
                            setPlayVideo(childmScorms.get(0), 0);
                        } else {
                            setPlayVideo(elist.get(0).getmScorm(), 0);
                        }
                    }
                } else {
                    UIs.showToast(ctx, R.string.tv_jion_course, 0);
                }
                break;
            case R.id.ll_resolution:
                ll_resolution.setVisibility(View.GONE);
                break;
            case R.id.iv_allcourse:
                View view = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
                // The popup is three tenths of the screen wide and tall enough to fill the gap
                // between the controller and the full title.
                popupWindow = new PopupWindow(view, MyApplication.getWidth() / 10 * 3,
                        MyApplication.getHeight() - mediaControler.getHeight() - rl_full_title.getHeight(), false);
                // The list belongs to the popup's own layout, not to the activity.
                final ExpandableListView list = (ExpandableListView) view.findViewById(R.id.pop_list);
                popupWindow.setFocusable(true);
                // A background is set so that touches outside the popup can dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.PopuAnimation);
                popupWindow.setOnDismissListener(new poponDismissListener());
                // The popup opens under the next-item button in the fullscreen title.
                popupWindow.showAsDropDown(tv_full_speech);
                // Any touch inside the popup content dismisses it, which also clears flag through
                // the dismiss listener.
                popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                        return false;
                    }
                });
                ArrayList<Directory> elist = new ArrayList<Directory>();
                List<Scorm> listsco = dbHelper.getScrom(mCourse.getId(), mUser_CourseID);
                for (int i = 0; i < listsco.size(); i++) {
                    Scorm mScorm = listsco.get(i);
                    Directory directory = new Directory();
                    if (mScorm.getType() == 1) {
                        directory.setmScorm(mScorm);
                        List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), mUser_CourseID);
                        directory.setmScorms(childScrom);
                        elist.add(directory);
                    }
                }
                // The adapter receives indexScoID so it can mark the current row.
                elvAdapter = new PopupListAdapter(this, ctx, mInflater, elist, indexScoID);
                list.setAdapter(elvAdapter);

                // All groups start collapsed, so getCount equals the number of groups. Each one is
                // then expanded.
                int groupCount = list.getCount();
                for (int m = 0; m < groupCount; m++) {
                    list.expandGroup(m);
                }
                // Selects the row whose id matches indexScoID, either a group row or a child. If
                // nothing matches, nothing is selected.
                for (int i = 0; i < elist.size(); i++) {
                    if (elist.get(i).getmScorm().getCourse_sco_id().equals(indexScoID)) {
                        list.setSelectedGroup(i);
                    }
                    List<Scorm> mChildScorms = elist.get(i).getmScorms();
                    for (int j = 0; j < mChildScorms.size(); j++) {
                        if (mChildScorms.get(j).getCourse_sco_id()
                                .equals(indexScoID)) {
                            list.setSelectedChild(i, j, true);
                        }
                    }
                }
                list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Returning true stops clicks from collapsing the groups, which were all
                        // expanded above.
                        return true;
                    }
                });
                // While the popup is open, flag is raised so the controller is not hidden
                // automatically.
                if (popupWindow != null && popupWindow.isShowing()) {
                    flag = true;
                    showMediaControler();
                }
                break;
            // The click sets itemCurrent and the height directly. setCurrentItem also calls
            // onPageSelected when the page changes, which repeats this work.
            case R.id.id_intro_tv:
                itemCurrent = 0;
                mPageVp.setCurrentItem(0);
                noRefresh();
                oneH();
                break;
            case R.id.id_directory_tv:
                itemCurrent = 1;
                mPageVp.setCurrentItem(1);
                noRefresh();
                twoH();
                break;
            case R.id.id_evaluate_tv:
                itemCurrent = 2;
                mPageVp.setCurrentItem(2);
                onRefresh();
                threeH();
                break;
            case R.id.id_notes_tv:
                itemCurrent = 3;
                mPageVp.setCurrentItem(3);
                noRefresh();
                // The click applies threeH here, and the onPageSelected call that follows for page
                // 3 applies fourH.
                threeH();
                break;
            default:
                break;

        }
    }

    /**
     * Restarts the one-second progress ticker for the SCO now loaded.
     */
    private void updateProgress(final Scorm mScorm) {
        videoProgressTask = new TimerTask() {

            // This runs on the timer thread. UI work is passed to the handler through message 987,
            // while the session counter and its database write happen right here, once per second
            // of actual playback.
            @Override
            public void run() {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    handler.sendEmptyMessage(987);
                    session_time++;
                    dbHelper.updateScoSessionTime(session_time,
                            indexScoID, mUser_CourseID);
                }
            }
        };
        // Cancelling the previous Timer first keeps a single ticker running, so session_time gains
        // one second per second and not more.
        if (timer != null)
            timer.cancel();
        // A daemon Timer does not keep the process alive once the app's other threads have ended.
        timer = new Timer(true);
        // The task starts immediately and repeats every 1000 ms. Each tick adds one second of
        // session time only while the video is playing.
        timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
    }

    /**
     * Loads a SCO into the player, saving the position and learn count of the SCO being left
     * first. Callers set indexScoID again afterwards, to the same value.
     */
    public void PlayVideo(final Scorm mScorm) {
        // Set even when the reload is skipped, so the resolution switcher always works on the SCO
        // that was asked for.
        ongoingScorm = mScorm;
        // The reload is skipped only when the same SCO is already playing. A different SCO, no
        // current SCO, or a paused player all cause a reload.
        if (TextUtils.isEmpty(indexScoID)
                || !mScorm.getCourse_sco_id().equals(indexScoID)
                || !mVideoView.isPlaying()) {
            ll_video_cache.setVisibility(View.VISIBLE);
            // Before indexScoID moves on, the position and learn count of the SCO being left are
            // saved. This has to happen before indexScoID is overwritten below.
            if (!TextUtils.isEmpty(indexScoID)
                    && !mScorm.getCourse_sco_id().equals(indexScoID)) {
                dbHelper.updateScormJL(scromcurrent_time, DateUtil.getCurrentTime(), indexScoID, mUser_CourseID);
                dbHelper.updateSingleLearnTimes(indexScoID, mUser_CourseID);
            }
            // From here the new SCO is current: the directory highlight, the stored position, the
            // learn count and the session time all use the new id.
            indexScoID = mScorm.getCourse_sco_id();
            scoID = indexScoID;
            refreshCatalogue(indexScoID);
            ScoCurrentTime = dbHelper.getScormTime(indexScoID, mUser_CourseID);
            // The learn count is increased every time a SCO is loaded, not once per session.
            dbHelper.updateLearnTimes(mScorm, mUser_CourseID);
            // Loaded before the ticker starts, so the first tick continues from the stored count.
            // For example, 40 becomes 41.
            session_time = dbHelper.getSession_time(mUser_CourseID, mScorm.getCourse_sco_id());
            bg_play.setVisibility(View.GONE);
            bg_video.setVisibility(View.GONE);
            // Only the first path segment of the sco_url is used; the file name is then chosen by
            // definition and the stored "key". For example, a sco_url of "c1/index.html" with key
            // 3 gives HTTPCOURSE + course_no + "/c1/1_H.mp4".
            String url = HttpUrls.HTTPCOURSE + mCourse.getCourse_no() + "/"
                    + mScorm.getSco_url().split("/")[0];
            // The "key" preference is 1 for the _L file, 3 for the _H file, and 2 or anything else
            // for the plain 1.mp4. It applies only when definition is 1.
            int key = sp.getInt("key", 2);
            if (mCourse.getDefinition() == 1) {
                if (key == 1) {
                    url += "/1_L.mp4";
                } else if (key == 3) {
                    url += "/1_H.mp4";
                } else {
                    url += "/1.mp4";
                }
            } else {
                url += "/1.mp4";
            }

            boolean mDownloadHave = dbHelper.isDownloadHave(mScorm.getCourse_sco_id());
            // A downloaded copy replaces the network URL, so videoURL no longer contains
            // HTTPCOURSE. Messages 998 and 999 rely on that to leave local playback alone.
            if (mDownloadHave) {
                Download_Course DownloadPath = dbHelper.GetDownloadPath(mScorm.getCourse_sco_id());
                if (DownloadPath != null)
                    url = DownloadPath.getPath();
            }
            // Kept for messages 998 and 999 and for isNet, which check whether playback is
            // streamed.
            videoURL = url;
            tv_full_title.setText(mScorm.getSco_name());
            // Setting the URI replaces any previous source. onPrepared then hides the buffering
            // overlay and starts the ticker.
            mVideoView.setVideoURI(Uri.parse(url));
            mVideoView.start();
            // The seek follows start() so playback resumes at the stored SCO position, which is
            // kept in seconds; for example, a stored 125 becomes a seek to 125000 ms.
            mVideoView.seekTo(ScoCurrentTime * 1000);
            if (!mDownloadHave && mCourse.getDefinition() != 0 && fullscreen) {
                tv_resolution.setVisibility(View.VISIBLE);
            } else {
                tv_resolution.setVisibility(View.GONE);
            }
            // Message 500 starts a one-shot 5000 ms timer that sends message 789, which hides the
            // controller.
            handler.sendEmptyMessage(500);
            iv_play.setImageResource(R.drawable.btn_pause_blue);
        }
    }

    /**
     * Sets the listeners once. The Timer created here is replaced by updateProgress before the
     * first tick.
     */
    private void initVideoView() {
        timer = new Timer();
        sbar.setOnSeekBarChangeListener(this);
        // Returns false so the VideoView still handles the touch itself.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showMediaControler();
                return false;
            }
        });
        // Runs for every prepared source, including a new resolution set by the radio listener.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // This Timer and its task are separate from the field timer. After 300 ms it sends
                // message 100, which hides bg_view.
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        handler.sendEmptyMessage(100);
                    }
                }, 300);
                ll_video_cache.setVisibility(View.GONE);
                setVideoStatus();
                // The progress task is created each time the video is prepared. onStop() cancels
                // only the most recent timer and task held in the fields.
                updateProgress(ongoingScorm);
            }
        });
        // Reaching the end of a SCO moves on automatically through nextSpeech.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Reset before moving on, so the finished SCO is saved with position 0 and later
                // starts from the beginning.
                scromcurrent_time = 0;
                nextSpeech();
            }
        });
    }

    /**
     * Shows the controls and restarts the hide countdown. The title row is shown only in
     * fullscreen.
     */
    private void showMediaControler() {
        mediaControler.setVisibility(View.VISIBLE);
        if (fullscreen) {
            rl_full_title.setVisibility(View.VISIBLE);
        }
        // Any pending hide is removed first, so every touch restarts the five-second countdown
        // instead of stacking several hides.
        if (handler.hasMessages(789)) {
            handler.removeMessages(789);
        }
        // flag is true while the chapter popup is open, so no auto-hide is scheduled. The popup's
        // dismiss listener clears flag and hides the controller at once.
        if (!flag)
            handler.sendEmptyMessageDelayed(789, 5000);
    }

    /**
     * Called from every tick, onStart, onRestart, onPrepared and after play or pause, so the icon
     * follows the player state.
     */
    public void setVideoStatus() {
        if (mVideoView.isPlaying()) {
            if (!iv_play.getDrawable().equals(
                    getResources().getDrawable(R.drawable.btn_pause_blue))) {
                iv_play.setImageResource(R.drawable.btn_pause_blue);
            }
        } else {
            if (!iv_play.getDrawable().equals(
                    getResources().getDrawable(R.drawable.btn_play_blue))) {
                iv_play.setImageResource(R.drawable.btn_play_blue);
            }
        }
    }

    /**
     * Pausing saves the position, and pending learning records are then uploaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy(), but the views are still there to pause.
        videoPause();
        // Pending Scorm_Sync rows are uploaded on destroy only when the network is available;
        // otherwise they stay in the database.
        if (netWorkUtil.isNetworkAvailable()) {
            List<Scorm_Sync> courseID = dbHelper.getScormSync();
            if (courseID.size() > 0) {
                new syncLearningRecordTask().execute();
            }
        }
    }

    /**
     * Stops the ticker and saves the current SCO's position and learn count.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Both the timer and its task are cancelled so no progress ticks or session-time writes
        // run while the screen is not visible.
        if (timer != null)
            timer.cancel();
        if (videoProgressTask != null)
            videoProgressTask.cancel();
        // Progress is saved only for video courseware whose duration has been read at least once.
        if (mCourse != null && mCourse.getCourseware_type() == 1 && duration != 0) {
            dbHelper.updateScormJL(scromcurrent_time, DateUtil.getCurrentTime(), indexScoID, mUser_CourseID);
            dbHelper.updateSingleLearnTimes(indexScoID, mUser_CourseID);
        }

    }

    /**
     * Fires both for user drags and for setProgress from message 987. The message sent below calls
     * setProgress with the same value, which triggers no further callback, so the loop ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. A tick-driven change leaves playback alone.
        if (fromUser) {
            mVideoView.seekTo(progress * 1000);
        }
        // seekbar_video is kept in milliseconds, matching getCurrentPosition() in videoPause().
        // The seek bar itself counts seconds, so 90 on the bar is stored as 90000.
        seekbar_video = progress * 1000;
        handler.sendEmptyMessage(987);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void OnMainListener(OnMainListener buttonClickedListener) {
        mainListener = buttonClickedListener;
    }

    /**
     * Sends a join request when isUserHave is false and a leave request when it is true. The
     * callback updates the database, the button, the elective count and the directory page.
     */
    public void netWorkCourse(final boolean isUserHave) {
        RequestParams params = new RequestParams();
        String url;
        if (!isUserHave) {
            params.addBodyParameter("user_id", user_id);
            params.addBodyParameter("course_id", course_id);
            // assign_id is sent only for assigned courses, courseType -1.
            if (courseType == -1) {
                params.addBodyParameter("assign_id", mAssign_id + "");
            }
            url = "http://www.learning.example/tm/device/course!elective.do";
        } else {
            // When leaving, the user course id is looked up again unless courseType is 2, which
            // uses the field as it is.
            int userCourseId = 0;
            if (courseType != 2) {
                userCourseId = dbHelper.getUserCourseId(Integer.parseInt(course_id), mAssign_id);
            } else {
                userCourseId = mUser_CourseID;
            }
            params.addBodyParameter("user_id", user_id);
            params.addBodyParameter("user_course_id", userCourseId + "");
            url = "http://www.learning.example/tm/device/course!unelective.do";
        }
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // The dialog is dismissed before parsing, so a reply that is not JSON
                        // still leaves no spinner behind.
                        dialog_loading.dismiss();
                        String json = arg0.result;
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // A response that is not JSON ends the callback above.
                        int status = jsonObj.optInt("status");
                        String message = jsonObj.optString("message");
                        int elective_count = jsonObj.optInt("elective_count");
                        int user_course_id = jsonObj.optInt("user_course_id");
                        if (status == 1) {
                            if (isUserHave) {
                                // Read with the old mUser_CourseID, which is only set to -1 below.
                                List<Scorm> scormList = dbHelper.getScormList(mCourse.getId(), mUser_CourseID);
                                for (int i = 0; i < scormList.size(); i++) {
                                    // When leaving a course, running downloads of all its SCOs are
                                    // cancelled before the local records are removed.
                                    HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(scormList.get(i).getCourse_sco_id());
                                    if (httpHandler != null) {
                                        httpHandler.cancel();
                                    }
                                }
                                // Restarts the download queue after the course's handlers have
                                // been cancelled.
                                downloadManager.onNewDownLoad();
                                // Removes the user course locally and resets its SCO rows, using
                                // the user course id the course had before leaving.
                                dbHelper.unelectiveCourse(Integer.parseInt(course_id), mCourse.getCourse_no(), mUser_CourseID);
                                dbHelper.updateScorm(course_id, mUser_CourseID);
                                // -1 marks "no user course" both here and in the application
                                // state.
                                mUser_CourseID = -1;
                                MyApplication.setUserCourseID(-1);
                                if (courseware_type == 1) {
                                    if (ll_top.getVisibility() == View.VISIBLE) {
                                        bg_play.setVisibility(View.VISIBLE);
                                        bg_video.setVisibility(View.VISIBLE);
                                    } else {
                                        bg_play.setVisibility(View.GONE);
                                        bg_video.setVisibility(View.GONE);
                                    }
                                    videoPause();
                                }
                                tv.setText("参加该课程");
                                userCourseHave = false;
                            } else {
                                // The id from the reply becomes the current user course. It is
                                // saved locally so the database lookups that follow can find it.
                                mUser_CourseID = user_course_id;
                                User_Course user_Course = new User_Course();
                                user_Course.setCourse_id(Integer.parseInt(course_id));
                                user_Course.setUser_course_id(user_course_id);
                                user_Course.setAssign_id(mAssign_id);
                                // mAssign_id cannot equal both -1 and 0, so this condition is
                                // always false and type 0 is always stored.
                                if (mAssign_id == -1 && mAssign_id == 0) {
                                    user_Course.setType(1);
                                } else {
                                    user_Course.setType(0);
                                }
                                user_Course.setElective_time(DateUtil.getCurrentTime());
                                // A DbException in save skips the two steps after it, but the
                                // button text and the rest of the UI are still updated.
                                try {
                                    dbHelper.getDbUtils().save(user_Course);
                                    dbHelper.updateElectiveScorm(course_id, user_course_id);
                                    dbHelper.deleteAssignCourse(course_id, mAssign_id);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                tv.setText("退选该课程");
                            }
                            // The count from the reply is stored locally as well as shown.
                            dbHelper.updateCourseElectiveCount(Integer.parseInt(course_id), elective_count);
                            person_other_num.setText(elective_count + "人在学");
                            // Switches to the directory page so the refreshed list is visible.
                            mPageVp.setCurrentItem(1);
                            // userCourseHave is set to true after both joining and leaving, which
                            // overrides the false set in the leave branch.
                            userCourseHave = true;
                            MyApplication.setUserCourseID(mUser_CourseID);
                            // The directory fragment is refreshed with -1, -1, meaning no row is
                            // selected.
                            mFragmentAdapter.getItemPosition(mDirectoryFg, isUserHave, -1, -1);
                            UIs.showToast(ctx, message, 0);
                        } else {
                            UIs.showToast(ctx, message, 0);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog_loading.dismiss();
                        UIs.showToast(ctx, "请检查网络连接！", 0);
                    }
                });
    }

    /**
     * Only downloaded video SCOs are paused here.
     */
    public void onVideoPause() {
        // Looks up the downloaded copy of the current SCO by indexScoID.
        boolean mDownloadHave = dbHelper.isDownloadHave(indexScoID);
        if (courseware_type == 1) {
            if (mDownloadHave) {
                if (ll_top.getVisibility() == View.VISIBLE) {
                    bg_play.setVisibility(View.VISIBLE);
                    bg_video.setVisibility(View.VISIBLE);
                } else {
                    bg_play.setVisibility(View.GONE);
                    bg_video.setVisibility(View.GONE);
                }
                videoPause();
            }
        }
    }

    /**
     * Moves to the item after indexScoID in directory order: a group row, then its children, then
     * the next group. Each case reports the new (group, child) highlight before calling
     * setPlayVideo with type 1.
     */
    public void nextSpeech() {
        // The chapter popup is closed first, which also clears flag through its dismiss listener.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        ArrayList<Directory> elist = new ArrayList<Directory>();
        List<Scorm> listsco = dbHelper.getScrom(mCourse.getId(), mUser_CourseID);
        for (int i = 0; i < listsco.size(); i++) {
            Scorm mScorm = listsco.get(i);
            Directory directory = new Directory();
            if (mScorm.getType() == 1) {
                directory.setmScorm(mScorm);
                List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), mUser_CourseID);
                directory.setmScorms(childScrom);
                elist.add(directory);
            }
        }
        if (elist.size() > 0) {
            for (int i = 0; i < elist.size(); i++) {
                // The directory is rebuilt from the database on every call. Only scorm rows of
                // type 1 become groups, each with its child list.
                if (indexScoID.equals(elist.get(i).getmScorm().getCourse_sco_id())) {
                    // When the current item is the last group, playback stops at the end of the
                    // course and only the play icon is reset.
                    if (i == elist.size() - 1) {
                        iv_play.setImageResource(R.drawable.btn_play_blue);
                        return;
                    }
                    // The directory fragment is told which row to highlight before playback
                    // switches, using (group, child). A child of -1 means the group row itself.
                    mFragmentAdapter.getItemPosition(mDirectoryFg, true, i + 1, -1);
                    // From a group row the next group row itself plays, not its first child.
                    setPlayVideo(elist.get(i + 1).getmScorm(), 1);
                    return;
                } else {
                    List<Scorm> childmScorms = elist.get(i).getmScorms();
                    for (int j = 0; j < childmScorms.size(); j++) {
                        if (indexScoID.equals(childmScorms.get(j).getCourse_sco_id())) {
                            // With groups A (a1, a2) and B (b1), finishing a1 plays a2 at (0, 1),
                            // and finishing a2 plays b1 at (1, 0).
                            if (j != childmScorms.size() - 1) {
                                mFragmentAdapter.getItemPosition(mDirectoryFg, true, i, j + 1);
                                setPlayVideo(childmScorms.get(j + 1), 1);
                                return;
                            } else if (j == childmScorms.size() - 1 && i == elist.size() - 1) {
                                iv_play
                                        .setImageResource(R.drawable.btn_play_blue);
                                return;
                            } else if (j == childmScorms.size() - 1 && i != elist.size() - 1) {
                                // The next group itself is played when it has no children.
                                if (elist.get(i + 1).getmScorms().size() > 0) {
                                    mFragmentAdapter.getItemPosition(mDirectoryFg, true, i + 1, 0);
                                    setPlayVideo(elist.get(i + 1).getmScorms().get(0), 1);
                                } else {
                                    mFragmentAdapter.getItemPosition(mDirectoryFg, true, i + 1, -1);
                                    setPlayVideo(elist.get(i + 1).getmScorm(), 1);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Steps back in directory order. Unlike nextSpeech it calls PlayVideo directly, so there is no
     * network check and no mobile data prompt.
     */
    public void beforeSpeech() {
        ArrayList<Directory> elist = new ArrayList<Directory>();
        List<Scorm> listsco = dbHelper.getScrom(mCourse.getId(), mUser_CourseID);
        for (int i = 0; i < listsco.size(); i++) {
            Scorm mScorm = listsco.get(i);
            Directory directory = new Directory();
            if (mScorm.getType() == 1) {
                directory.setmScorm(mScorm);
                List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), mUser_CourseID);
                directory.setmScorms(childScrom);
                elist.add(directory);
            }
        }
        if (elist.size() > 0) {
            for (int i = 0; i < elist.size(); i++) {
                if (indexScoID.equals(elist.get(i).getmScorm().getCourse_sco_id())) {
                    // On the first group, nothing is played and the method returns.
                    if (i != 0) {
                        PlayVideo(elist.get(i - 1).getmScorm());
                        // indexScoID is set again after PlayVideo, which has already set it to the
                        // same id.
                        indexScoID = elist.get(i - 1).getmScorm().getCourse_sco_id();
                        mFragmentAdapter.getItemPosition(mDirectoryFg, true, i - 1, -1);
                    }
                    return;
                } else {
                    List<Scorm> childmScorms = elist.get(i).getmScorms();
                    for (int j = 0; j < childmScorms.size(); j++) {
                        if (indexScoID.equals(childmScorms.get(j).getCourse_sco_id())) {
                            // From any child except the first, the previous child in the same
                            // group plays.
                            if (j != 0) {
                                PlayVideo(childmScorms.get(j - 1));
                                indexScoID = childmScorms.get(j - 1).getCourse_sco_id();
                                mFragmentAdapter.getItemPosition(mDirectoryFg, true, i, j - 1);
                            } else if (j == 0 && i == 0) {
                                iv_play
                                        .setImageResource(R.drawable.btn_play_blue);
                                return;
                            } else if (j == 0 && i != 0) {
                                // Stepping back from a group's first child goes to the last child
                                // of the previous group.
                                PlayVideo(elist.get(i - 1).getmScorms().get(
                                        elist.get(i - 1).getmScorms().size() - 1));
                                indexScoID = elist.get(i - 1).getmScorms()
                                        .get(elist.get(i - 1).getmScorms().size() - 1)
                                        .getCourse_sco_id();
                                mFragmentAdapter.getItemPosition(mDirectoryFg, true, i - 1, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a page's reported content height and then applies the height rule for the page now
     * shown.
     */
    public void setHeight(int page, int height) {
        // Pages 1 and 5 both store their height in oneH. After any report, the height for the
        // currently shown tab is applied again.
        if (page == 1 || page == 5) {
            oneH = height;
        } else if (page == 2) {
            twoH = height;
        } else if (page == 3) {
            threeH = height;
        } else if (page == 4) {
            fourH = height;
        }
        if (itemCurrent == 2) {
            threeH();
        } else if (itemCurrent == 1) {
            twoH();
        } else if (itemCurrent == 0) {
            if (page == 1) {
                oneH();
            } else {
                oneH();
            }
        } else if (itemCurrent == 3) {
            fourH();
        }
    }

    /**
     * Both courseware branches apply the same rule: the larger of the intro content height and the
     * middle height, plus the tab bar.
     */
    public void oneH() {

        if (courseware_type != 1) {
            if (mPageVpheight < oneH) {
                // The container uses whichever is larger, the reported content height or the
                // measured middle height, and adds the tab bar height. For example, content 900,
                // middle 600 and tab 80 give 980.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, oneH + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            } else {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            }
        } else {
            if (mPageVpheight < oneH) {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, oneH + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            } else {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            }
        }
    }

    public void fourH() {
        // The notes tab is resized only for courseware type 1; otherwise the last height set
        // stays.
        if (courseware_type == 1) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight + mPageVpl_tabheight);
            ll_detail.setLayoutParams(ll);
        }
    }

    /**
     * Height rule for the directory page. Only courseware type 1 takes the larger of content and
     * middle height.
     */
    public void twoH() {
        if (courseware_type != 1) {
            // For courseware that is not type 1, the directory height follows the content height
            // alone, even when it is smaller than the middle area.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, twoH + mPageVpl_tabheight);
            ll_detail.setLayoutParams(ll);

        } else {
            if (mPageVpheight < twoH) {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, twoH + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            } else {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            }
        }
    }

    /**
     * Height rule for the evaluate page. Both branches take the larger of the content height and
     * the middle height, then add the tab bar.
     */
    public void threeH() {
        if (courseware_type != 1) {
            if (mPageVpheight < threeH) {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, threeH + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            } else {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            }

        } else {
            if (mPageVpheight < threeH) {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, threeH + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            } else {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPageVpheight + mPageVpl_tabheight);
                ll_detail.setLayoutParams(ll);
            }
        }
    }

    /**
     * Listener for the inner ScrollView. It never consumes an event.
     */
    private class TouchListenerImpl implements View.OnTouchListener {
        @Override

        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    int scrollY = view.getScrollY();

                    int height = view.getHeight();

                    int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                    if (scrollY + height == scrollViewMeasuredHeight && itemCurrent == 2) {
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Clears flag and hides the controller as soon as the popup closes, whether by a touch on its
     * content, by nextSpeech or by a touch outside.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            flag = false;
            handler.sendEmptyMessage(789);
        }
    }

    /**
     * Marks the start of a gesture so that the next onScroll enters volume mode.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        firstScroll = true;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            final float distanceX, final float distanceY) {
        // Only the first scroll of a gesture turns on volume mode. GESTURE_FLAG stays 1 until
        // ACTION_UP resets it in onTouch.
        if (firstScroll)// 首次滑动时进入音量调节
        {
            GESTURE_FLAG = 1;
        }
        if (GESTURE_FLAG == 1) {
            // The level is reread from the system on every event, so changes made with the
            // hardware keys are picked up. At density 3 the step is 6 px, so a 10 px upward move
            // raises the level by one.
            currentVolume = audiomanager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // 纵向的变化大则调整音量
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // The volume changes one step per scroll event only when the vertical movement is
                // at least STEP_VOLUME dp. This keeps small moves from changing it too fast.
                if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) // 音量调大,注意横屏时的坐标体系,尽管左上角是原点，但横向向上滑动时distanceY为正
                {
                    if (currentVolume < maxVolume) {
                        currentVolume++;
                        audiomanager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI);
                    }
                } else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME))// 音量调小
                {
                    if (currentVolume > 0) {
                        currentVolume--;
                        audiomanager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
                    }
                }
                int percentage = (currentVolume * 100) / maxVolume;
                // After the step adjustment, the same level is set again with no flags, keeping
                // the stream at the counted value.
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume, 0);
            }
        }
        firstScroll = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * Resets volume mode when the finger lifts, then passes every event to the detector and
     * returns its result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GESTURE_FLAG = 0;
        }
        return gestureDetector.onTouchEvent(event);
    }

    // 分辨率选择事件
    public void radioGroupCheckedChange() {
        // Saves the chosen quality and, in fullscreen, reloads the current SCO at the same
        // position. The file names match PlayVideo: rb01 gives _L, rb02 the plain file and rb03
        // _H.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int id) {
                        // The position is saved in seconds before the source is replaced, so the
                        // new quality resumes at the same point.
                        scromcurrent_time = mVideoView.getCurrentPosition() / 1000;
                        String url = "";
                        switch (id) {
                            case R.id.rb01:
                                tv_resolution.setText(rb01.getText().toString());
                                ll_resolution.setVisibility(View.GONE);
                                // Saved under "key", the same preference that showUI uses to
                                // preselect and PlayVideo uses to pick the file.
                                editor.putInt("key", 1);
                                editor.commit();
                                url = HttpUrls.HTTPCOURSE
                                        + mCourse.getCourse_no()
                                        + "/"
                                        + ongoingScorm.getSco_url().split("/")[0]
                                        + "/1_L.mp4";
                                break;
                            case R.id.rb02:
                                tv_resolution.setText(rb02.getText().toString());
                                ll_resolution.setVisibility(View.GONE);
                                editor.putInt("key", 2);
                                editor.commit();
                                url = HttpUrls.HTTPCOURSE
                                        + mCourse.getCourse_no()
                                        + "/"
                                        + ongoingScorm.getSco_url().split("/")[0]
                                        + "/1.mp4";
                                break;
                            case R.id.rb03:
                                tv_resolution.setText(rb03.getText().toString());
                                ll_resolution.setVisibility(View.GONE);
                                editor.putInt("key", 3);
                                editor.commit();
                                url = HttpUrls.HTTPCOURSE
                                        + mCourse.getCourse_no()
                                        + "/"
                                        + ongoingScorm.getSco_url().split("/")[0]
                                        + "/1_H.mp4";
                                break;
                        }
                        // Outside fullscreen, the choice is only saved and takes effect the next
                        // time PlayVideo runs.
                        if (fullscreen) {
                            ll_video_cache.setVisibility(View.VISIBLE);
                            mVideoView.setVideoURI(Uri.parse(url));
                            // The seek uses the seconds saved above, times 1000. For example, 95 s
                            // becomes 95000 ms.
                            mVideoView.seekTo(scromcurrent_time * 1000);
                        }
                    }
                });
    }

    // 播放视频前判断网络
    private void setPlayVideo(final Scorm scorm, int type) {
        // isMPNetwork() is compared with 1 (play directly), 2 (ask before playing), and anything
        // else (no usable network). In the last case only a downloaded SCO, or a request with type
        // 1, goes further.
        if (netWorkUtil.isMPNetwork() == 1) {
            // The network check happens before PlayVideo, so PlayVideo itself never asks about the
            // network.
            PlayVideo(scorm);
            indexScoID = scorm.getCourse_sco_id();
        } else if (netWorkUtil.isMPNetwork() == 2) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle(R.string.Customdialog_title);
            builder.setMessage(R.string.Customdialog_play);
            builder.setPositiveButton(R.string.Customdialog_rightPlay,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PlayVideo(scorm);
                            indexScoID = scorm.getCourse_sco_id();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.Customdialog_left,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining resets the icon to play, because nothing was started.
                            iv_play.setImageResource(R.drawable.btn_play_blue);
                        }
                    });
            builder.create().show();
        } else {
            // A downloaded copy can play with no network at all.
            boolean downloadHave = dbHelper.isDownloadHave(scorm.getCourse_sco_id());
            // With type 1 and no downloaded copy, the current SCO's progress is saved, indexScoID
            // is moved to the target, and nextSpeech() is called. That skips ahead to the next
            // item after the one that could not play.
            if (type == 1 || downloadHave) {
                if (downloadHave) {
                    // scoID is set to the old indexScoID before PlayVideo, which overwrites both.
                    // videoStart() later compares the two ids.
                    scoID = indexScoID;
                    PlayVideo(scorm);
                    indexScoID = scorm.getCourse_sco_id();
                } else {
                    if (!TextUtils.isEmpty(indexScoID)
                            && !scorm.getCourse_sco_id().equals(indexScoID)) {
                        dbHelper.updateScormJL(scromcurrent_time, DateUtil.getCurrentTime(), indexScoID, mUser_CourseID);
                        dbHelper.updateSingleLearnTimes(indexScoID, mUser_CourseID);
                    }
                    indexScoID = scorm.getCourse_sco_id();
                    nextSpeech();
                }
            } else {
                UIs.showToast(ctx, R.string.network_not_available, 0);
                iv_play.setImageResource(R.drawable.btn_play_blue);
            }
        }
    }

    /**
     * Runs when message 999 arrives through the handler shared with the application.
     */
    public void isNet() {
        // The mobile-network prompt applies only to streamed video that is playing. In every other
        // case the download dialog helper is shown instead.
        if (mVideoView.isPlaying() && videoURL.contains(HttpUrls.HTTPCOURSE)) {
            videoPause();
            CustomDialog.Builder builder = new CustomDialog.Builder(
                    context);
            builder.setTitle(R.string.Customdialog_title);
            builder.setMessage(R.string.Customdialog_play);
            builder.setPositiveButton(
                    R.string.Customdialog_rightPlay,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            // Both answers set the application mark to 1. Accepting resumes the
                            // video and any waiting downloads; declining cancels in-progress
                            // downloads and sets their status to 4.
                            MyApplication.setMark(1);
                            videoStart();
                            boolean waitDownload = dbHelper.isWaitDownload();
                            if (waitDownload) {
                                downloadManager.onNewDownLoad();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    R.string.Customdialog_left,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            MyApplication.setMark(1);
                            // Lists the downloads now in progress so that each handler can be
                            // cancelled.
                            List<Download_Course> list = dbHelper.getINTODownloadCourse();
                            for (int i = 0; i < list.size(); i++) {
                                String course_sco_id = list.get(i).getCourse_sco_id();
                                HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(course_sco_id);
                                if (httpHandler != null) {
                                    httpHandler.cancel();
                                }
                                dbHelper.updateDownloadCourseStatus(course_sco_id, 4);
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
     * Back is always consumed, and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first leaves fullscreen and closes the screen only when not in fullscreen.
            if (fullscreen) {
                exitFullScreen();
            } else {
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Restores the portrait sizes computed in onCreate and hides the fullscreen title and the
     * resolution picker.
     */
    public void exitFullScreen() {
        ll_resolution.setVisibility(View.GONE);
        rl_title.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        rl_full_title.setVisibility(View.GONE);
        int rl_height = MyApplication.getHeight();
        int rl_width = (MyApplication.getWidth() * 2) / 5;
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(rl_width, rl_height);
        // Leaving fullscreen here centers rl_main in its parent, while the iv_zoom path centers it
        // horizontally only.
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rl_main.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rl_width, (rl_width * 9) / 16);
        ll_video.setLayoutParams(lp);
        iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
        fullscreen = false;
        tv_current_time.setVisibility(View.GONE);
        tv_time.setVisibility(View.VISIBLE);
        llView.setVisibility(View.VISIBLE);
        tv_resolution.setVisibility(View.GONE);
    }

    /**
     * Tells the directory page which row holds the given id, as (group, -1) for a group row or
     * (group, child) for a child. If no row matches, no call is made.
     */
    private void refreshCatalogue(String indexScoID) {
        ArrayList<Directory> elist = new ArrayList<Directory>();
        List<Scorm> listsco = dbHelper.getScrom(mCourse.getId(), mUser_CourseID);
        for (int i = 0; i < listsco.size(); i++) {
            Scorm mScorm = listsco.get(i);
            Directory directory = new Directory();
            if (mScorm.getType() == 1) {
                directory.setmScorm(mScorm);
                List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(), mUser_CourseID);
                directory.setmScorms(childScrom);
                elist.add(directory);
            }
        }
        if (elist.size() > 0) {
            for (int i = 0; i < elist.size(); i++) {
                if (indexScoID.equals(elist.get(i).getmScorm().getCourse_sco_id())) {
                    mFragmentAdapter.getItemPosition(mDirectoryFg, true, i, -1);
                } else {
                    List<Scorm> childmScorms = elist.get(i).getmScorms();
                    for (int j = 0; j < childmScorms.size(); j++) {
                        if (indexScoID.equals(childmScorms.get(j).getCourse_sco_id())) {
                            mFragmentAdapter.getItemPosition(mDirectoryFg, true, i, j);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the position in milliseconds and then pauses.
     */
    public void videoPause() {
        // The position is stored in milliseconds before pausing, so videoStart() can seek back to
        // it.
        seekbar_video = mVideoView.getCurrentPosition();
        mVideoView.pause();
        setVideoStatus();
    }

    /**
     * Resumes the paused SCO, or moves on when indexScoID has changed since scoID was saved.
     */
    public void videoStart() {
        // Play only resumes in place when scoID still ends with the current indexScoID. Otherwise
        // indexScoID is rolled back to scoID, and nextSpeech() picks the item after it in the
        // directory.
        if (scoID == null) {
            setVideoStatus();
            return;
        }
        if (scoID.endsWith(indexScoID)) {
            boolean downloadHave = dbHelper.isDownloadHave(indexScoID);
            // A downloaded copy plays without a network. A streamed one needs isMPNetwork to
            // return 1 or 2.
            if (downloadHave || netWorkUtil.isMPNetwork() == 1 || netWorkUtil.isMPNetwork() == 2) {
                mVideoView.start();
                // A value of -1 in seekbar_video means there is no pending resume position. It is
                // cleared after one use so a later start does not jump back to the same spot.
                if (seekbar_video != -1) {
                    mVideoView.seekTo(seekbar_video);
                    seekbar_video = -1;
                }
                setVideoStatus();
            } else {
                UIs.showToast(ctx, R.string.network_not_available, 0);
            }
        } else {
            indexScoID = scoID;
            nextSpeech();
            setVideoStatus();
        }
    }

    /**
     * Switches the pull-to-refresh to pull-up only and replaces its listener each time the
     * evaluate page is chosen.
     */
    public void onRefresh() {
        mPullScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // The pull-up refresh sends -30 as the group argument to the adapter's
                // getItemPosition for the evaluate fragment.
                mFragmentAdapter.getItemPosition(mEvaluateFg, true, -30, 0);
            }
        });
    }

    /**
     * Every page except evaluate turns pull-to-refresh off completely.
     */
    public void noRefresh() {
        mPullScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Uploads pending learning records away from the main thread when the screen is destroyed.
     */
    private class syncLearningRecordTask extends AsyncTask<String, Integer, String> {
        String studyRecord = null;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Passes the database helper, uuid and user_id to the network helper, which does the
            // upload.
            netWorkUtil.syncStudyRecord(dbHelper, uuid, user_id);

            return studyRecord;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
