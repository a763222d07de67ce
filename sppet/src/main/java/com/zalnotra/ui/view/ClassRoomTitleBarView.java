/*
 * A classroom title bar that inflates its own layout, looks up each child view once, and exposes
 * them as fields that outside code wires and changes directly. Callers attach their handlers
 * through initOnClick and then drive the bar with a few operations. Two of these write the same
 * hour, minute and second text fields: a countdown to the room's start time, and a display of the
 * elapsed time stored in RoomOperation. Others hide or show toolbar buttons depending on the local
 * user's role and room properties from TKRoomManager. The countdown timer is the only state kept
 * between calls, and starting a new countdown or calling onStopTime cancels the one already
 * running.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.toolcase.ToolsPopupWindow;
import com.zalnotra.tools.Tools;
import com.velmeren.room.TKRoomManager;

import java.text.DecimalFormat;

public class ClassRoomTitleBarView extends RelativeLayout {
    private Context mContext;

    public ImageView img_back;
    public TextView  tv_statue;
    public View     view_statue;
    public RelativeLayout   title_bar_parent;

    public ImageView   iv_online_number;
    public TextView    tv_online_number;
    public LinearLayout llyt_time_content;
    public LinearLayout llyt_time;
    public LinearLayout ll_online_number;
    public LinearLayout ll_top;
    public LinearLayout llyt_back;

    public TextView txt_hand_up;
    public RelativeLayout rl_hand_up;
    public ImageView iv_hand_up;
    public ImageView ivReportProblem;
    public TextView  txt_class_begin;
    public TextView  txt_go_big_class;
    public TextView  txt_list;
    public TextView  txt_disband;
    public CheckBox  cb_setting;
    public ImageView flipCamera;
    public CheckBox  eye_protection;
    public CheckBox  share;
    public CheckBox  cb_file_person_media_list;
    /**
     * These static fields are written again in initView by every instance, so after several title
     * bars have inflated they point at the views of the last one, and code can reach them through
     * the class alone.
     */
    public  static CheckBox  cb_tool_case;
    public  static CheckBox  cb_control;
    public CheckBox  cb_choose_photo;
    public ImageView playBackList;
    public RelativeLayout rl_member_list;
    public CheckBox  cb_member_list;
    public  static CheckBox  cb_speed_mode;
    public ConstraintLayout  cl_speed_mode;
    public LinearLayout ll_action_bar_container;
    public LinearLayout ll_action_bar_item_notice;
    public View         view_actionbar_item_notice_line;
    public ImageView iv_actionbar_notice;
    public TextView  tv_actionbar_notice;

    //=============倒计时用的===========
    private CountDownTimer countdownToClass;
    /**
     * txt_hour, txt_min and txt_ss are written by both the countdown and updateTime, and
     * getTimeString reads them back.
     */
    public TextView txt_hour;
    public TextView txt_min;
    public TextView txt_ss;
    public TextView txt_mao_01;
    public TextView txt_mao_02;
    //===================================
    public LinearLayout re_top_right;
    public  static LinearLayout ll_group_discussing;
    public  static TextView tv_group_discussing;
    public View member_red_tip;
    /**
     * Pads each time part to at least two digits, so 5 becomes "05", while 100 stays "100".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("00");

    public ClassRoomTitleBarView(Context context) {
        this(context, null);
    }


    public ClassRoomTitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, and the context is kept for inflation and for reading
     * strings in the countdown.
     */
    public ClassRoomTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is attached to this view, so the lookups in initView find its children;
        // inflation has to come first or every lookup returns null.
        LayoutInflater.from(mContext).inflate(R.layout.tk_class_room_title_bar, this, true);
        initView();
        initData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private void initView(){
        txt_hand_up = (TextView) findViewById(R.id.txt_hand_up);
        rl_hand_up = (RelativeLayout) findViewById(R.id.rl_hand_up);
        iv_hand_up = (ImageView) findViewById(R.id.iv_hand_up);
        txt_class_begin = (TextView) findViewById(R.id.txt_class_begin);
        txt_go_big_class = (TextView) findViewById(R.id.txt_go_big_class);
        txt_list = (TextView) findViewById(R.id.txt_list);
        txt_disband = (TextView) findViewById(R.id.txt_disband);
        cb_setting = (CheckBox) findViewById(R.id.cb_setting);
        flipCamera = (ImageView) findViewById(R.id.flip_camera);
        eye_protection = (CheckBox) findViewById(R.id.eye_protection);
        cb_file_person_media_list = (CheckBox) findViewById(R.id.cb_file_person_media_list);
        cb_tool_case = (CheckBox) findViewById(R.id.cb_tool_case);
        cb_control = (CheckBox) findViewById(R.id.cb_control);
        cb_choose_photo = (CheckBox) findViewById(R.id.cb_choose_photo);
        share = (CheckBox) findViewById(R.id.share);
        playBackList = (ImageView) findViewById(R.id.playback_list);
        rl_member_list = (RelativeLayout) findViewById(R.id.rl_member_list);
        cb_member_list = (CheckBox) findViewById(R.id.cb_member_list);
        cb_speed_mode = (CheckBox) findViewById(R.id.cb_speed_mode);
        cl_speed_mode = (ConstraintLayout) findViewById(R.id.cl_speed_mode);
        ll_action_bar_container = (LinearLayout) findViewById(R.id.ll_action_bar_container);
        ll_action_bar_item_notice = (LinearLayout) findViewById(R.id.ll_action_bar_item_notice);
        view_actionbar_item_notice_line =findViewById(R.id.view_actionbar_item_notice_line);
        ivReportProblem = (ImageView) findViewById(R.id.iv_report_problem);
        iv_actionbar_notice = (ImageView) findViewById(R.id.iv_actionbar_notice);
        tv_actionbar_notice = (TextView) findViewById(R.id.tv_actionbar_notice);
        re_top_right = (LinearLayout) findViewById(R.id.re_top_right);

        /*
        * 倒计时
         */
        txt_mao_01 = (TextView) findViewById(R.id.txt_mao_01);
        txt_mao_02 = (TextView) findViewById(R.id.txt_mao_02);
        txt_hour = (TextView) findViewById(R.id.txt_hour);
        txt_min = (TextView) findViewById(R.id.txt_min);
        txt_ss = (TextView) findViewById(R.id.txt_ss);

        //上课状态
        tv_statue = (TextView) findViewById(R.id.tv_statue);
        view_statue = findViewById(R.id.view_statue);

        ll_online_number = (LinearLayout) findViewById(R.id.ll_online_number);
        tv_online_number = (TextView) findViewById(R.id.tv_online_number);
        iv_online_number = (ImageView) findViewById(R.id.iv_online_number);

        llyt_time = (LinearLayout) findViewById(R.id.llyt_time);
        llyt_time_content = (LinearLayout) findViewById(R.id.llyt_time_content);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        img_back= (ImageView) findViewById(R.id.img_back);
        llyt_back= (LinearLayout) findViewById(R.id.llyt_back);
        ll_group_discussing= (LinearLayout) findViewById(R.id.ll_group_discussing);
        tv_group_discussing= (TextView) findViewById(R.id.tv_group_discussing);

        member_red_tip = findViewById(R.id.member_red_tip);

        title_bar_parent = (RelativeLayout) findViewById(R.id.title_bar_parent);
    }

    private void initData(){

    }

    /**
     * Call this only after inflation has finished, because every field it touches is set in
     * initView and is null before that. A single click listener and a single checked-change
     * listener are shared by all the wired views.
     */
    public void initOnClick(View.OnClickListener l,CompoundButton.OnCheckedChangeListener SCheckedChangef){
        txt_class_begin.setOnClickListener(l);
        llyt_back.setOnClickListener(l);
        flipCamera.setOnClickListener(l);
        llyt_time.setOnClickListener(l);
        cb_choose_photo.setOnCheckedChangeListener(SCheckedChangef);
        cb_control.setOnCheckedChangeListener(SCheckedChangef);
        cb_setting.setOnCheckedChangeListener(SCheckedChangef);
        cb_file_person_media_list.setOnCheckedChangeListener(SCheckedChangef);
        cb_tool_case.setOnCheckedChangeListener(SCheckedChangef);
        cb_member_list.setOnCheckedChangeListener(SCheckedChangef);
        cb_speed_mode.setOnCheckedChangeListener(SCheckedChangef);
        txt_go_big_class.setOnClickListener(l);
        txt_list.setOnClickListener(l);
        txt_disband.setOnClickListener(l);
        ivReportProblem.setOnClickListener(l);
        rl_hand_up.setOnClickListener(l);
        eye_protection.setOnCheckedChangeListener(SCheckedChangef);
        share.setOnCheckedChangeListener(SCheckedChangef);
        playBackList.setOnClickListener(l);
        ll_action_bar_item_notice.setOnClickListener(l);

    }

    /*
   * 获取当前时间
    */
    public String getTimeString() {
        // Joins whatever the three fields show at this moment, e.g. "01:02:05", so the result
        // comes from the countdown or from updateTime, whichever wrote last.
        return txt_hour.getText().toString() + ":" + txt_min.getText().toString() + ":" + txt_ss.getText().toString();
    }

    public void onStartNoInClassTime(long time) {
        // 距离开课时间的倒计时
        long sec = RoomInfo.getInstance().starttime - time;
        // The previous timer is cancelled before a new one is made, so only one timer ever writes
        // to the shared time fields.
        if (countdownToClass != null) {
            countdownToClass.cancel();
            countdownToClass.onFinish();
            countdownToClass = null;
        }

        txt_hour.setVisibility(View.VISIBLE);
        txt_min.setVisibility(View.VISIBLE);
        txt_mao_01.setVisibility(View.VISIBLE);
        txt_mao_02.setVisibility(View.VISIBLE);
        txt_ss.setVisibility(View.VISIBLE);

        // Ticks once a second until the start time is reached, while onFinish does nothing, so the
        // fields keep their last values when the countdown ends.
        countdownToClass = new CountDownTimer(sec * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 90061000 ms gives second 90061, minute 1501, hour 25 and day 1, which
                // makes s 1, m 1 and h 1, shown as 01:01:01 with one day added in the status text.
                long second = millisUntilFinished / 1000;
                long minute = second / 60;
                long hour = minute / 60;
                long day = hour / 24;

                long s = 0;
                long m = 0;
                long h = 0;
                // When at least a day remains, whole days are removed from the hours so h stays
                // below 24; otherwise every remaining hour is shown, e.g. 5 hours as 05.
                if (day > 0) {
                    s = second - (minute * 60);
                    m = minute - (hour * 60);
                    h = hour - (day * 24);
                } else {
                    s = second - (minute * 60);
                    m = minute - (hour * 60);
                    h = hour;
                }

                String strHour = decimalFormat.format(h);
                String strMin = decimalFormat.format(m);
                String strSs = decimalFormat.format(s);

                txt_hour.setText(strHour);
                txt_min.setText(strMin);
                txt_ss.setText(strSs);
                String showTime = mContext.getString(R.string.tk_countdown_to_class);
                // On a pad the status text shows the countdown label, plus the day count when
                // there is at least one day left; on other devices it is cleared on every tick.
                if(Tools.isPad(mContext)){
                    if (day > 0) {
                        showTime+=mContext.getString(R.string.tk_countdown_to_class_in_day,String.valueOf(day));
                    }
                }else{
                    showTime="";
                }
                tv_statue.setText(showTime);
            }

            @Override
            public void onFinish() {

            }
        };

        // The time fields were made visible just above, before the first tick fills them in.
        countdownToClass.start();
    }


    /**
     * Stops any running countdown and drops the reference, so calling it again, or with no
     * countdown running, does nothing.
     */
    public void onStopTime() {
        if (countdownToClass != null) {
            countdownToClass.cancel();
            countdownToClass.onFinish();
            countdownToClass = null;
        }
    }

    public void onShareScreenTabbarUi(boolean isSharing) {
        // 分享屏幕时隐藏添加文件
        if (TKRoomManager.getInstance().getMySelf().getRole() == 0 || TKRoomManager.getInstance().getMySelf().getRole() == 4) {
            cb_file_person_media_list.setVisibility(isSharing?View.GONE:View.VISIBLE);
        }else {
            onImageUpload(!isSharing);
        }

        // The tools popup is told about the screen share on every call, whatever the role.
        ToolsPopupWindow.getInstance().screenShare();
    }

    public void onImageUpload(boolean show) {

        // Any role other than 2 leaves the photo button untouched.
        if (TKRoomManager.getInstance().getMySelf().getRole() != 2)
            return;

        cb_choose_photo.setVisibility(show?View.VISIBLE:View.GONE);


        // The show flag is applied first, and the checks below can only hide the button, never
        // show it. If the user has a "canupload" property, a value that Tools.isTure does not
        // accept hides the button; if the property is absent, the room setting from RoomControler
        // decides.
        if (TKRoomManager.getInstance().getMySelf().getProperties().containsKey("canupload")){
            if (!Tools.isTure(TKRoomManager.getInstance().getMySelf().getProperties().get("canupload"))){
                cb_choose_photo.setVisibility(View.GONE);
            }
        }else {
            if (!RoomControler.isShowUploadImageCourse() || TKRoomManager.getInstance().getMySelf().getRole() == 6)
                cb_choose_photo.setVisibility(View.GONE);
        }
    }


    public void updateTime(boolean refreshZero){
        if(refreshZero){
            txt_hour.setText("00");
            txt_min.setText("00");
            txt_ss.setText("00");
        }else{
            // localTime is read as a count of seconds, e.g. 3725 gives minute 62 and hour 1, shown
            // as 01:02:05.
            long time = RoomOperation.localTime;
            long minute = time / 60;
            long hour = minute / 60;

            String strHour = decimalFormat.format(hour);
            String strMin = decimalFormat.format(minute - (hour * 60));
            String strSs = decimalFormat.format(time - (minute * 60));

            txt_hour.setText(strHour);
            txt_min.setText(strMin);
            txt_ss.setText(strSs);
        }
    }

    /**
     * The cast only holds while the parent gives this view RelativeLayout parameters.
     */
    public RelativeLayout.LayoutParams getTitleBarLayoutParams(){
        return (RelativeLayout.LayoutParams) getLayoutParams();
    }


    /**
     * 隐藏道具箱并用 tag 记住，以便之后恢复显示
     */
    public void hideToolView(boolean hideView) {
        // The tag records that this call hid a visible button, so a button that was already hidden
        // stays hidden when the tool view is restored.
        if (hideView) {
            if (cb_tool_case.getVisibility() == VISIBLE) {
                cb_tool_case.setTag(true);
                cb_tool_case.setVisibility(GONE);
            }
        } else if (cb_tool_case.getTag() != null) {
            cb_tool_case.setTag(null);
            cb_tool_case.setVisibility(VISIBLE);
        }
    }
}
