/*
 * Builds the shared class room screen and keeps it in step with the room. onCreate makes the
 * views, the chat adapter and the whiteboard fragment, then hands over to initData, which
 * subclasses extend. onPostCreate registers for room callbacks and replays what the room already
 * holds. Users' publish state adds and removes tiles in videoItems, and every change ends in
 * layoutVideos, which subclasses may override. Messages published to the room are dispatched by
 * name to the shared tools. The class clock is a runnable on the main handler that advances the
 * static counters in RoomOperation once a second, from classBegin until the class ends, the user
 * leaves, or the screen is destroyed.
 */
package com.zalnotra.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.talmeno.Constant;
import com.talmeno.fragment.WBFragment;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.utils.NotificationCenter;
import com.talmeno.utils.WhiteBoardChangeBgUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerObserver;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.interfaces.IBaseClassRoomView;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.entity.DownNetWorkBean;
import com.zalnotra.toolcase.NetworkStatusPopupWindow;
import com.zalnotra.toolcase.SettingPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.ui.synchronousediting.TKSyncEditView;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.SharePreferenceUtil;
import com.zalnotra.utils.SignalingStatusUtil;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.WeiQiAndroidToJsUtil;
import com.zalnotra.viewutils.WeiQiWebViewUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.view.LotteryVideoView;
import com.zalnotra.ui.dialogFragment.TkVideoToolsDialogFragment;
import com.zalnotra.interfaces.OnVideoClickCallbackListener;
import com.zalnotra.message.SendingSignalling;
import com.zalnotra.tools.VideoTtemTouchEvent;
import com.zalnotra.toolcase.SpeedModePopupWindow;
import com.zalnotra.ui.view.TKAVIsolationPopupView;
import com.zalnotra.utils.SpeedModeUtil;
import com.zalnotra.viewutils.FullScreenControlUtil;
import com.zalnotra.viewutils.OneToManyFreeLayoutUtil;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.ui.view.PagesViewTemp;
import com.zalnotra.ui.view.TKAllActionPopupView;
import com.zalnotra.ui.view.ToolsView;
import com.zalnotra.ui.view.TouchEventRelativeLayout;
import com.zalnotra.utils.ActivityManagerUtil;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.viewutils.InputWindowPop;
import com.zalnotra.viewutils.MemberListPopupWindowUtils;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The room screen the class room activities share (layout tk_activity_one_to_many): the title bar
 * with the class state and clock and the people in the room, a video tile for each user on stage,
 * the whiteboard, the chat. It watches the room from its start, and first replays what the room
 * session saw before it opened (the join, the users, the kept messages).
 */
public abstract class TKBaseActivity extends FragmentActivity implements TKRoomManagerObserver, IBaseClassRoomView {
    /** The room's screen shares, files and media shown over the whiteboard. */
    public static class StreamFragment extends Fragment {
        /**
         * Starts empty, and the one id answers both getters, so a fragment whose peer was never
         * set reports "" as both its peer and its media id.
         */
        private String peerId = "";

        public void setPeerIdScreen(String peerId) {
            this.peerId = peerId;
        }

        public String getPeerIdScreen() {
            return peerId;
        }

        public String getMediaId() {
            return peerId;
        }
    }

    /**
     * Set in onCreate to four width-scaled units; it is the gap before the first tile of the row
     * and, in the one-to-one column, the gap between tiles.
     */
    public int allMargin;
    /** 0 the videos beside the whiteboard, 1 over it, 2 the speaker alone, 4 the videos only (the room's layout). */
    public int mLayoutState;
    public int heightStatusBar;
    public boolean isHaiping;
    public int toolBarHeight;
    public boolean isBackGround;
    public int mSelectImageType;
    public InputWindowPop mInputWindowPop;
    public MemberListPopupWindowUtils memberListPopupWindowUtils;
    public Dialog reportProblemDialog;
    public OneToManyRootHolder mRootHolder;
    /** The tiles of the users on stage, in the order shown. */
    public ArrayList<VideoItemToMany> videoItems = new ArrayList<>();
    public StreamFragment screenFragment;
    public StreamFragment videofragment;
    public StreamFragment movieFragment;
    public boolean isZoom;
    public int mScreenValueWidth;
    public int hid;

    /**
     * Bound to the main looper, so the class clock and the double-tap timer run on the UI thread;
     * they can be cancelled only through this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public WebView weiQiView;
    /**
     * Filled only by onMessageReceived; each add redraws the chat list this adapter backs.
     */
    private ArrayAdapter<ChatLine> chatAdapter;

    /** A line of the chat: its text, and for a picture message (type 1) the picture's path on the room's file server. */
    static final class ChatLine {
        final String text;
        final String picture;

        ChatLine(String text, String picture) {
            this.text = text;
            this.picture = picture;
        }

        /**
         * ArrayAdapter writes an item's toString into R.id.txt_chat, so the row shows only the
         * text; the picture is bound separately in getView.
         */
        @Override
        public String toString() {
            return text;
        }
    }
    /**
     * Runs once a second between classBegin and the removeCallbacks in class over, leave, exit and
     * destroy. localTime counts the seconds since the class began; serviceTime, a clock in
     * seconds, advances here only while RoomOperation.timerAddTime is null.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            RoomOperation.localTime++;
            if (RoomOperation.timerAddTime == null) {
                RoomOperation.serviceTime++;
            }
            if (mRootHolder != null) {
                mRootHolder.rel_tool_bar.updateTime(false);
                classEndTimeUpdate(mRootHolder.rel_tool_bar.txt_class_begin);
            }
            // Reposting itself keeps the chain going; classBegin removes any running chain before
            // starting one, so the clock never advances twice in a second.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tk_activity_one_to_many);
        mScreenValueWidth = ScreenScale.getScreenWidth();
        hid = ScreenScale.getScreenHeight();
        allMargin = ScreenScale.getScaleValueByWidth(4);
        // The platform's status bar dimension, looked up by name; if the device has none, the
        // height is 0.
        int sb = getResources().getIdentifier("status_bar_height", "dimen", "android");
        heightStatusBar = sb > 0 ? getResources().getDimensionPixelSize(sb) : 0;
        // one to many: the videos' row above the board (5); one to one: the videos beside it (0)
        mLayoutState = RoomInfo.getInstance().getRoomlayout() == 3 ? 2 : this instanceof OneToManyActivity ? 5 : 0;
        mRootHolder = new OneToManyRootHolder(findViewById(android.R.id.content));
        // The same value is written to Constant.toolBarHeight for code that reads it from there.
        toolBarHeight = Constant.toolBarHeight = ScreenScale.getScaleValueByWidth(50);
        memberListPopupWindowUtils = new MemberListPopupWindowUtils(this);
        // Paired with the removal in onDestroy, so the shared manager stops calling this screen
        // once it is destroyed.
        com.talmeno.manage.WhiteBoradManager.getInstance().addFullScreenListener(fullScreen);
        // The chosen item's index names the event sent, so the third item sends android_problem_2.
        reportProblemDialog = new AlertDialog.Builder(this).setTitle(R.string.tk_report_problem)
                .setItems(R.array.tk_report_problems, (d, which) -> AliYunBuryingPoint.BuryingPointEvent("android_problem_" + which))
                .create();
        // Rows are recycled, so every bind sets the picture's visibility for both cases; a picture
        // line loads the document server address followed by the line's path.
        chatAdapter = new ArrayAdapter<ChatLine>(this, R.layout.tk_item_chat, R.id.txt_chat) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ImageView picture = row.findViewById(R.id.img_chat);
                String path = getItem(position).picture;
                picture.setVisibility(path == null ? View.GONE : View.VISIBLE);
                if (path != null) {
                    com.bumptech.glide.Glide.with(TKBaseActivity.this).load(SharePadMgr.getInstance().getDocServerAddr() + path).into(picture);
                }
                return row;
            }
        };
        mRootHolder.lv_chat_list.setAdapter(chatAdapter);
        // commitNow adds the fragment immediately, so wbFragment points to an added fragment
        // before the tools, pages and initData below use it. The casts require every concrete
        // screen to extend BaseClassRoomActivity, or they throw ClassCastException.
        WBFragment wb = new WBFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.rel_wb, wb).commitNow();
        ((BaseClassRoomActivity) this).wbFragment = wb;
        ((BaseClassRoomActivity) this).shareBean = com.zalnotra.room.RoomClient.getInstance().getCheckRoomBean().getShare();
        initTitleBarView(mRootHolder.rel_tool_bar);
        initToolsView((ToolsView) findViewById(R.id.tools_view));
        initPagesView((PagesViewTemp) findViewById(R.id.pages_view));
        // with the mouse tool, a zoomed board is moved by the finger
        ((TouchEventRelativeLayout) mRootHolder.rel_wb).setPageTools((PagesViewTemp) findViewById(R.id.pages_view), (ToolsView) findViewById(R.id.tools_view));
        // lastX and lastY update on every event, so the first move after a press is measured from
        // the press point. Returning true keeps the whole gesture here, and panBoard stops the
        // board at its zoomed edges.
        mRootHolder.rel_wb.setOnTouchListener(new View.OnTouchListener() {
            private float lastX, lastY;

            @Override
            public boolean onTouch(View v, android.view.MotionEvent e) {
                if (e.getActionMasked() == android.view.MotionEvent.ACTION_MOVE) {
                    panBoard(e.getRawX() - lastX, e.getRawY() - lastY);
                }
                lastX = e.getRawX();
                lastY = e.getRawY();
                return true;
            }
        });
        // The teacher's whole-class popup actions go to AllActionListener: laying out the row
        // again, gifts for every student, and gathering the tiles.
        initTitleControlView(new AllActionListener());
        ToolCaseMgr.getInstance().syncEditView = new TKSyncEditView(this);
        ToolCaseMgr.getInstance().syncEditView.setRootView(mRootHolder.rel_wb_container, mRootHolder.rel_parent);
        // Runs last, once every view above exists; subclasses override initData and call super
        // first so these views are ready for them.
        initData();
    }

    /** The screen's own settings, after its views are made. */
    public void initData() {
        final ClassRoomTitleBarView bar = mRootHolder.rel_tool_bar;
        bar.tv_statue.setText(RoomInfo.getInstance().getRoomName());
        // the big class's commands, for the teacher of a sub-room (one with a parentSerial)
        int big = TKRoomManager.getInstance().getMySelf().getRole() == 0 && !RoomInfo.getInstance().parentSerial.isEmpty() ? View.VISIBLE : View.GONE;
        bar.txt_go_big_class.setVisibility(big);
        bar.txt_list.setVisibility(big);
        bar.txt_disband.setVisibility(big);
        // speed mode and isolation where the room's configuration allows either
        bar.cl_speed_mode.setVisibility(!com.talmeno.common.RoomControler.isStudentVideoIsolation()
                || com.zalnotra.room.RoomControler.isAudioIsolation() ? View.VISIBLE : View.GONE);
        // a student's hand goes up (and down) with a tap
        bar.rl_hand_up.setOnClickListener(v -> {
            RoomUser me = TKRoomManager.getInstance().getMySelf();
            Map<String, Object> hand = new java.util.HashMap<>();
            // Sends the opposite of the current flag with a timestamp in seconds. The button's
            // text changes in updateMyControls, which onUserPropertyChanged runs for this user's
            // own changes.
            hand.put("raisehand", !me.isRaiseHand());
            hand.put("raisehand_ts", System.currentTimeMillis() / 1000);
            TKRoomManager.getInstance().changeUserProperty(me.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), hand);
        });
        mRootHolder.txt_chat_input.setOnClickListener(v -> {
            // A user whose disablechat property is true gets only a toast, and no input popup
            // opens.
            if (Tools.isTure(TKRoomManager.getInstance().getMySelf().getProperties().get("disablechat"))) {
                TKToast.showToast(this, R.string.popup_student_name_title_forbidden_speak);
                return;
            }
            mInputWindowPop = new InputWindowPop(this, RoomSession.chatList, 0);
            // The popup is six tenths of the screen wide, 768 pixels on a 1280 wide screen; the
            // image-selection listener is passed only when the subclass implements it.
            mInputWindowPop.showInputPopupWindow(mScreenValueWidth * 6 / 10, hid, mRootHolder.rel_parent, v, 0, true,
                    this instanceof InputWindowPop.InputSelectImageListener ? (InputWindowPop.InputSelectImageListener) this : null);
        });
        SettingPopupWindow.getInstance().setOnDisMissListener(new SettingPopupWindow.OnDisMissListener() {
            @Override
            public void onDisMiss() {
                // Unticking the setting box when the popup closes lets the next tap open it again,
                // since onClickSetting opens it only when the box becomes checked.
                bar.cb_setting.setChecked(false);
            }

            @Override
            public void openMyVideo(boolean disable) {
                // Only this user's own tile swaps between the disabled-camera picture and its live
                // video.
                for (VideoItemToMany v : videoItems) {
                    if (v.peerid.equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
                        v.img_video_back.setImageResource(R.drawable.tk_icon_disable_camera);
                        v.img_video_back.setVisibility(disable ? View.VISIBLE : View.GONE);
                        v.sf_video.setVisibility(disable ? View.GONE : View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registered here, after onCreate and initData have built every view the callbacks touch.
        TKRoomManager.getInstance().registerRoomObserver(this);
        // When the room was joined before this screen opened, its state is replayed through the
        // same callbacks that live events use.
        if (RoomSession.isInRoom) {
            onRoomJoin();
            String me = TKRoomManager.getInstance().getMySelf().getPeerId();
            // Iterates a copy of the users, so changes to the map during the replay cannot disturb
            // the loop; this user is skipped, and inList true keeps the join toasts quiet.
            for (RoomUser u : new ArrayList<>(TKRoomManager.getInstance().getUsers().values())) {
                if (!u.getPeerId().equals(me)) {
                    onUserJoined(u, true);
                }
            }
            // This user's own tile is added separately because the loop above skips this user.
            if (TKRoomManager.getInstance().getMySelf().getPublishState() > 0) {
                showVideo(TKRoomManager.getInstance().getMySelf());
            }
            // Each kept message is an array of id, name, timestamp, data and sender, in
            // onRemotePubMsg's parameter order; any other type at those positions throws
            // ClassCastException. Replaying ClassBegin restarts the clock through classBegin.
            for (Object[] m : RoomSession.getInstance().getKeptMessages()) {
                onRemotePubMsg((String) m[0], (String) m[1], (Long) m[2], m[3], true, (String) m[4]);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManagerUtil.getInstance().onResumed(this);
        // Only a return from the background is reported to the room manager, and the flag is
        // cleared so it is reported once.
        if (isBackGround) {
            isBackGround = false;
            TKRoomManager.getInstance().setInBackGround(false);
        }
    }

    @Override
    protected void onPause() {
        ActivityManagerUtil.getInstance().onPaused(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The full-screen listener, the clock and the room observer are removed before the views
        // and popups go, so no callback reaches a screen being torn down.
        com.talmeno.manage.WhiteBoradManager.getInstance().removeFullScreenListener(fullScreen);
        handler.removeCallbacks(tick);
        TKRoomManager.getInstance().unregisterRoomObserver(this);
        openWeiQi(false);
        // These popups and tools are shared instances that outlive the screen, so each is
        // dismissed or emptied here.
        NetworkStatusPopupWindow.getInstance().dismissPop();
        SettingPopupWindow.getInstance().dissmis();
        com.zalnotra.toolcase.TimeStatuePopupwindow.getInstance().recycle();
        com.zalnotra.toolcase.groups.RandomGroupingDetailsPopupWindow.getInstance().dismiss();
        com.zalnotra.toolcase.groups.ManualGroupingDetailsPopupWindow.getInstance().dismiss();
        com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(com.zalnotra.toolcase.minimize.ToolsMinimizeType.group_random);
        com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(com.zalnotra.toolcase.minimize.ToolsMinimizeType.group_manual);
        // Cleared so the next screen's lottery() builds a wheel in its own views.
        ToolCaseMgr.getInstance().lotteryVideoView = null;
        if (ToolCaseMgr.getInstance().syncEditView != null) {
            ToolCaseMgr.getInstance().syncEditView.onDestroy();
            ToolCaseMgr.getInstance().syncEditView = null;
        }
        // Every tile's video stops before the list is emptied.
        for (VideoItemToMany v : videoItems) {
            TKRoomManager.getInstance().unPlayVideo(v.peerid);
        }
        videoItems.clear();
        if (memberListPopupWindowUtils != null) {
            memberListPopupWindowUtils.dismissPopupWindow();
        }
        super.onDestroy();
    }

    // ---- the room ----

    @Override
    public void onRoomJoin() {
        ClassRoomTitleBarView bar = mRootHolder.rel_tool_bar;
        int role = TKRoomManager.getInstance().getMySelf().getRole();
        // The start button and the file and media list are the teacher's (role 0); the tool case
        // also needs the class to have begun.
        bar.txt_class_begin.setVisibility(role == 0 ? View.VISIBLE : View.GONE);
        bar.txt_class_begin.setText(RoomSession.isClassBegin ? R.string.classroom_dismiss : R.string.classroom_start);
        bar.cb_tool_case.setVisibility(role == 0 && RoomSession.isClassBegin ? View.VISIBLE : View.GONE);
        bar.cb_file_person_media_list.setVisibility(role == 0 ? View.VISIBLE : View.GONE);
        bar.updateTime(true);
        if (role == 0 && !TKRoomManager.getInstance().getMySelf().isCanDraw()) {
            // the teacher holds the pen (turns pages and changes documents for the class)
            TKRoomManager.getInstance().changeUserProperty(TKRoomManager.getInstance().getMySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", true);
        }
        // The online count and this user's own controls are set as the room is joined; later
        // changes reach them through the user callbacks.
        updateOnline();
        updateMyControls();
        // the board starts on the blank whiteboard (its page bar too, once laid out) until the room shows another page
        findViewById(R.id.pages_view).post(() -> {
            if (SharePadMgr.getInstance().mCurrentShareDoc == null) {
                SharePadMgr.getInstance().showCourseSelectPage(com.talmeno.bean.ShowPageBean.of(com.talmeno.manage.WhiteBoradManager.getInstance().getmBlankShareDoc()), false);
            }
        });
    }

    @Override
    public void onRoomLeave() {
        // The clock stops before the screen finishes, so no tick touches its views afterwards.
        handler.removeCallbacks(tick);
        finish();
    }

    @Override
    public void onKickedOut(int reason) {
        TKToast.showToast(this, R.string.kick_out, android.widget.Toast.LENGTH_LONG);
        TKRoomManager.getInstance().leaveRoom();
    }

    @Override
    public void onConnectionLost() {
        TKToast.showToast(this, R.string.connect_lost, android.widget.Toast.LENGTH_LONG);
    }

    @Override
    public void onUserJoined(RoomUser user, boolean inList) {
        updateOnline();
        // inList is true for users already present during the replay, so only newcomers bring a
        // toast, and only while the member notification setting is on; it defaults to off.
        if (!inList && SharePreferenceUtil.getBoolean(this, "isOpenMemberNotification", false)) {
            TKToast.customToast(this, user.getNickName() + getString(R.string.tk_user_in));
        }
        // Only users who are publishing get a tile on joining; the rest appear later through a
        // publishstate change.
        if (user.getPublishState() > 0) {
            showVideo(user);
        }
    }

    @Override
    public void onUserLeft(RoomUser user) {
        // The tile goes first, so the tile and the online count reflect the departure together.
        removeVideo(user.getPeerId());
        updateOnline();
        if (SharePreferenceUtil.getBoolean(this, "isOpenMemberNotification", false)) {
            TKToast.customToast(this, user.getNickName() + getString(R.string.tk_user_out));
        }
    }

    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> changed, String fromId) {
        // the room library's parts that watch the room through the notification centre
        NotificationCenter.getInstance().postNotificationName(7, user, changed, fromId);
        // For this user's own changes a second notification follows, and losing the pen adds a
        // third that carries only the user.
        if (user.getPeerId().equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
            NotificationCenter.getInstance().postNotificationName(1, user, changed, fromId);
            if (changed.containsKey("candraw") && !user.isCanDraw()) {
                NotificationCenter.getInstance().postNotificationName(24, user);
            }
        }
        // A positive publish state puts the user on stage, and showVideo returns at once if the
        // tile already exists; 0 takes the tile away. For this user, each change to a positive
        // state calls onStageMyself.
        if (changed.containsKey("publishstate")) {
            if (user.getPublishState() > 0) {
                showVideo(user);
                if (user.getPeerId().equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
                    onStageMyself();
                }
            } else {
                removeVideo(user.getPeerId());
            }
        }
        // The new gift count shows on the user's tile, along with its gift badge.
        if (changed.containsKey("giftnumber")) {
            for (VideoItemToMany v : videoItems) {
                if (v.peerid.equals(user.getPeerId())) {
                    v.txt_gift_num.setText(String.valueOf(changed.get("giftnumber")));
                    v.lin_gift.setVisibility(View.VISIBLE);
                }
            }
        }
        if (changed.containsKey("candraw")) {
            for (VideoItemToMany v : videoItems) {
                if (v.peerid.equals(user.getPeerId())) {
                    v.bg_img_pen.setVisibility(user.isCanDraw() ? View.VISIBLE : View.GONE);
                }
            }
        }
        // This user's own changes refresh their controls. For others, a toast appears only when a
        // hand goes up, not down, and only while the member notification setting is on.
        if (user.getPeerId().equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
            updateMyControls();
        } else if (changed.containsKey("raisehand") && Tools.isTure(changed.get("raisehand"))
                && SharePreferenceUtil.getBoolean(this, "isOpenMemberNotification", false)) {
            TKToast.customToast(this, user.getNickName() + getString(R.string.tk_raise_hand));
        }
        // The member list refreshes for every property change, whoever it concerns.
        memberListPopupWindowUtils.refresh();
    }

    /** This user's controls as its properties and the class say: hand, tools, camera switch, chat. */
    private void updateMyControls() {
        ClassRoomTitleBarView bar = mRootHolder.rel_tool_bar;
        RoomUser me = TKRoomManager.getInstance().getMySelf();
        // The hand button is a student's (role 2) and shows only while the class runs.
        bar.rl_hand_up.setVisibility(me.getRole() == 2 && RoomSession.isClassBegin ? View.VISIBLE : View.GONE);
        bar.txt_hand_up.setText(me.isRaiseHand() ? R.string.tk_hand_down : R.string.tk_hand_up);
        // The camera switch shows only for publish states 2 and 3.
        bar.flipCamera.setVisibility(me.getPublishState() == 2 || me.getPublishState() == 3 ? View.VISIBLE : View.GONE);
        if (me.getRole() == 2) {
            bar.onImageUpload(me.getPublishState() > 0);
        }
        ToolsView tools = findViewById(R.id.tools_view);
        // The drawing tools need the class to have begun and either the teacher's role or the pen.
        tools.showTools(RoomSession.isClassBegin && (me.getRole() == 0 || me.isCanDraw()));
        boolean mute = Tools.isTure(me.getProperties().get("disablechat"));
        mRootHolder.txt_chat_input.setText(mute ? R.string.popup_student_name_title_forbidden_speak : R.string.tk_say_something);
    }

    /** A stream's traffic for the network status panel: this user's own is the upstream, the others' the downstream. */
    @Override
    public void onStreamStatus(String peerId, Map<String, Object> status) {
        // The map must hold bitsPerSecond and totalPackets as numbers, and packetsLost in any form
        // whose text parses as a long; a missing entry throws before anything is shown.
        long bits = ((Number) status.get("bitsPerSecond")).longValue();
        long lost = Long.parseLong(String.valueOf(status.get("packetsLost")));
        long total = ((Number) status.get("totalPackets")).longValue();
        // this user's upstream overloaded (the processor, or packets lost) while speed mode is off: it is suggested
        if (Boolean.TRUE.equals(status.get("up")) && !SpeedModeUtil.isShowSpeedPop(this, total, lost)) {
            SpeedModePopupWindow.getInstance().showPopupWindow(this, mRootHolder.rel_tool_bar.cl_speed_mode);
        }
        NetworkStatusPopupWindow panel = NetworkStatusPopupWindow.getInstance();
        // With the panel closed nothing below runs, so RoomSession.downListData is not updated
        // either.
        if (!panel.isShowing()) {
            return;
        }
        if (Boolean.TRUE.equals(status.get("up"))) {
            try {
                // This user's upstream goes to the panel keyed by peer id, with the delay fixed at
                // 0 and the video width 0 when the status has none.
                panel.setUpData(new JSONObject().put(peerId, new JSONObject().put("bitsPerSecond", bits).put("packetsLost", lost)
                        .put("totalPackets", total).put("currentDelay", 0).put("videoWidth", status.containsKey("videoWidth") ? status.get("videoWidth") : 0)));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        // Finds the peer's entry in the shared downstream list (the last one if several match) or
        // appends a new entry, then updates it in place.
        DownNetWorkBean down = null;
        for (DownNetWorkBean d : RoomSession.downListData) {
            if (d.getPeerId().equals(peerId)) {
                down = d;
            }
        }
        if (down == null) {
            down = new DownNetWorkBean();
            down.setPeerId(peerId);
            RoomSession.downListData.add(down);
        }
        down.setBitsPerSecond(bits);
        down.setPacketsLost(lost);
        down.setTotalPackets(total);
        // Passed null; the downstream figures are read from RoomSession.downListData rather than
        // from this call.
        panel.setUpData(null);
    }

    @Override
    public void onMessageReceived(RoomUser fromUser, JSONObject message) {
        // A missing sender gives an empty name, so the line begins with ": ".
        String name = fromUser == null ? "" : fromUser.getNickName();
        boolean picture = message.optInt("type") == 1;
        // For a picture (type 1) msg holds the picture's path: the text is just "name: " and the
        // path goes to getView. Type 0 with msg "hi" from a user named Teacher reads "Teacher:
        // hi".
        chatAdapter.add(new ChatLine(name + ": " + (picture ? "" : message.optString("msg")), picture ? message.optString("msg") : null));
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
        // Every message goes to the notification centre first, with false in the place where
        // onRemoteDelMsg passes true.
        NotificationCenter.getInstance().postNotificationName(11, id, name, ts, data, false, fromId);
        if (name.startsWith("CoopEditor")) {
            NotificationCenter.getInstance().postNotificationName(103, true, id, name, ts, data, inList, fromId, "", "", null);
        }
        // From here on only the first matching name acts; the group messages act only on a
        // one-to-many screen.
        if ("ClassBegin".equals(name)) {
            classBegin(ts);
        } else if ("Question".equals(name)) {
            AnswerPopupWindow answer = AnswerPopupWindow.getInstance();
            answer.setActivity(this);
            answer.showPopupWindow(mRootHolder.rel_parent);
            // The data goes through json(), so unreadable data gives the popup an empty object
            // rather than an exception.
            answer.setStartData(json(data), ts, inList);
        } else if ("PublishResult".equals(name)) {
            AnswerPopupWindow.getInstance().setEndData(json(data), inList);
        } else if ("DivideIntoGroup".equals(name) && this instanceof OneToManyActivity) {
            StartGroupingDataUtil.remoteGroupingPubMsg(String.valueOf(data), (OneToManyActivity) this, mRootHolder.rel_parent,
                    isMe(fromId), code -> {
            });
        } else if ("SynchronizeTeacherAV".equals(name) && this instanceof OneToManyActivity) {
            StartGroupingDataUtil.synchronizeTeacherAV(String.valueOf(data), isMe(fromId), (OneToManyActivity) this);
        } else if ("DiscussionOrView".equals(name) && this instanceof OneToManyActivity) {
            StartGroupingDataUtil.discussionOrView(String.valueOf(data), isMe(fromId), (OneToManyActivity) this, true);
        } else if ("AddIntoGroup".equals(name)) {
            StartGroupingDataUtil.remoteAddIntoGroupPubMsg(String.valueOf(data), false);
        } else if ("ShowPage".equals(name) || "WBPageCount".equals(name) || name.startsWith("WBShape_")
                || ("whiteboardMarkTool".equals(name) && !isMe(fromId))) {
            // Page, page-count and shape messages go to the shared pad; this user's own mark-tool
            // messages are left out.
            SharePadMgr.getInstance().onRoomMessage(name, data);
        } else if ("ChangeWbBg".equals(name)) {
            // The background changes first, then the pad redraws over it.
            WhiteBoardChangeBgUtil.changeBg(mRootHolder.rel_wb_container, String.valueOf(data));
            SharePadMgr.getInstance().refresh();
        } else if ("videoDraghandle".equals(name) || "VideoChangeSize".equals(name) || "doubleClickVideo".equals(name)) {
            // Dragging, sizing and double-click messages all go through arrangeVideos, which
            // finishes with layoutVideos.
            arrangeVideos(name, json(data));
        } else if ("videoDisk".equals(name)) {
            // lottery() opens the wheel on every screen that gets the message, then it turns to
            // the peer id in the data.
            lottery().onLotteryAnim(json(data).optString("peerid"), inList);
        } else if ("WeiQi".equals(name)) {
            openWeiQi(true);
        } else if (name.startsWith("WeiQi_")) {
            // Each WeiQi_play is kept under its own message id, so every move stays separate,
            // while any other WeiQi_ name keeps only its latest data. They reach the page only
            // once it has finished loading; until then MSGMAP holds them.
            WeiQiWebViewUtil.MSGMAP.put("WeiQi_play".equals(name) ? id : name, String.valueOf(data));
            if (WeiQiWebViewUtil.WEBVIEWPAGEFINSH) {
                WeiQiAndroidToJsUtil.remoteMsg(String.valueOf(data), name, true);
            }
        } else if ("FullScreen".equals(name) && isBoardFullScreen(data, fromId)) {
            // Only a courseware_file full screen sent by another user changes this screen.
            com.talmeno.manage.WhiteBoradManager.getInstance().fullScreenToLc(true, true);
        } else if ("allTurnPage".equals(name)) {
            // The static flag is shared with other code. Students without the pen get the page bar
            // set to 0 when everyone may turn pages, and to 1 otherwise.
            SignalingStatusUtil.ALLTURNPAGE = json(data).optBoolean("allTurnPage");
            PagesViewTemp pages = findViewById(R.id.pages_view);
            RoomUser me = TKRoomManager.getInstance().getMySelf();
            if (me.getRole() == 2 && !me.isCanDraw()) {
                pages.initStudentCanPage(SignalingStatusUtil.ALLTURNPAGE ? 0 : 1);
            }
        }
    }

    /** Whether a message came from this user. */
    private static boolean isMe(String fromId) {
        // A null sender id compares false, so such a message counts as another user's.
        return TKRoomManager.getInstance().getMySelf().getPeerId().equals(fromId);
    }

    /** Another user's (the teacher's) FullScreen of the board's document. */
    static boolean isBoardFullScreen(Object data, String fromId) {
        // This user's own FullScreen messages are ignored here, and so is any other full-screen
        // type.
        return "courseware_file".equals(json(data).optString("fullScreenType")) && !isMe(fromId);
    }

    /**
     * The board full screen (the page bar's button, or the teacher's FullScreen for the class): the
     * video row gives way to it; the teacher's own choice goes to the class during class.
     */
    private final com.talmeno.manage.WhiteBoradManager.FullScreenListener fullScreen = (full, byRemote) -> {
        PagesViewTemp pages = findViewById(R.id.pages_view);
        // The page bar's full-screen state follows the board's, and the video area is hidden while
        // the board is full screen.
        pages.setfull(full, false);
        showVideosArea(!full);
        // Only the teacher's own change during class is published; a change that came from another
        // user (byRemote) is not sent again, so one full screen does not bounce between screens.
        if (!byRemote && TKRoomManager.getInstance().getMySelf().getRole() == 0 && RoomSession.isClassBegin) {
            try {
                JSONObject what = new JSONObject().put("fullScreenType", "courseware_file");
                if (full) {
                    TKRoomManager.getInstance().pubMsg("FullScreen", "FullScreen", RoomPubMsgToIdUtil.getInstance().getToAll(), what.toString(), true, "ClassBegin", null);
                } else {
                    // Leaving full screen deletes the FullScreen message for everyone instead of
                    // publishing a second one.
                    TKRoomManager.getInstance().delMsg("FullScreen", "FullScreen", RoomPubMsgToIdUtil.getInstance().getToAll(), what.toString());
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    /**
     * Passes a JSONObject through unchanged and parses anything else from its text. Null becomes
     * "null", which fails to parse and gives an empty object, so callers' opt reads fall back to
     * their defaults.
     */
    static JSONObject json(Object data) {
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        try {
            return new JSONObject(String.valueOf(data));
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public void onRemoteDelMsg(String name, Object data, boolean byServer, long ts, String fromId) {
        // Mirrors onRemotePubMsg: every deletion goes to the notification centre first, this time
        // with an empty id and true.
        NotificationCenter.getInstance().postNotificationName(11, "", name, ts, data, true, fromId);
        if (name.startsWith("CoopEditor")) {
            NotificationCenter.getInstance().postNotificationName(103, false, "", name, ts, data, false, fromId, "", "", null);
        }
        if ("ClassBegin".equals(name)) {
            // The teacher's own dismiss dialog ends the class on this screen through this same
            // path.
            acceptSignalingClassOver();
        } else if ("Question".equals(name)) {
            AnswerPopupWindow.getInstance().dismiss();
        } else if (name.startsWith("WBShape_")) {
            // The deleted shape is removed by the message's name, which identifies it.
            SharePadMgr.getInstance().removeShape(name);
        } else if ("DivideIntoGroup".equals(name)) {
            StartGroupingDataUtil.delGroupingPubMsg();
        } else if ("SynchronizeTeacherAV".equals(name) && this instanceof OneToManyActivity) {
            StartGroupingDataUtil.synchronizeTeacherAV("", isMe(fromId), (OneToManyActivity) this);
        } else if ("DiscussionOrView".equals(name) && this instanceof OneToManyActivity) {
            StartGroupingDataUtil.discussionOrView("", isMe(fromId), (OneToManyActivity) this, false);
        } else if ("AddIntoGroup".equals(name)) {
            StartGroupingDataUtil.remoteAddIntoGroupDelMsg();
        } else if ("FullScreen".equals(name) && isBoardFullScreen(data, fromId)) {
            com.talmeno.manage.WhiteBoradManager.getInstance().fullScreenToLc(false, true);
        } else if ("allTurnPage".equals(name)) {
            SignalingStatusUtil.ALLTURNPAGE = false;
        } else if ("videoDisk".equals(name) && ToolCaseMgr.getInstance().lotteryVideoView != null) {
            // Hiding only when a wheel exists; a deletion that arrives before any wheel was shown
            // does nothing.
            hideLottery(ToolCaseMgr.getInstance().lotteryVideoView);
        } else if ("WeiQi".equals(name)) {
            openWeiQi(false);
        } else if ("WeiQi_play".equals(name)) {
            WeiQiAndroidToJsUtil.remoteMsg(String.valueOf(data), name, false);
        }
    }

    /** The teacher's latest placement of the tiles over the whiteboard (videoDraghandle), kept for her resizing them. */
    private JSONObject dragged = new JSONObject();

    /**
     * The teacher's arrangement of the tiles: dragged ones over the whiteboard at their share of its free room
     * (videoDraghandle), their size as a share of the size a dragged tile takes (VideoChangeSize, placed again), one back in
     * the row or its full screen over (doubleClickVideo).
     */
    private void arrangeVideos(String name, JSONObject data) {
        if ("videoDraghandle".equals(name)) {
            // A videoDraghandle replaces the whole kept arrangement; one without otherVideoStyle
            // clears it, so later size changes find no placement.
            dragged = data.optJSONObject("otherVideoStyle") == null ? new JSONObject() : data.optJSONObject("otherVideoStyle");
        }
        // Sizes exist only for VideoChangeSize, so for other messages each tile falls to the
        // double-click or drag branch.
        JSONObject sizes = "VideoChangeSize".equals(name) ? data.optJSONObject("ScaleVideoData") : null;
        for (VideoItemToMany v : videoItems) {
            JSONObject size = sizes == null ? null : sizes.optJSONObject(v.peerid);
            JSONObject one = dragged.optJSONObject(v.peerid);
            if ("doubleClickVideo".equals(name) && v.peerid.equals(data.optString("doubleId"))) {
                // back in the row, unless this ends its full screen (then the tile stays where it was)
                if (!data.optBoolean("isScreen") && findViewById(R.id.rel_fullscreen_video).getVisibility() != View.VISIBLE) {
                    v.videoState = VideoItemToMany.VideoState.defult;
                }
                // mine is false, so a double click received from the room is not sent back out.
                fullScreenVideo(v.peerid, data.optBoolean("isScreen"), false);
            } else if (size != null) {
                // The new height is the dragged-tile base times the scale, and the width is 4:3.
                // Base 240 with scale 1.5 gives 360 by 480; a missing scale keeps 1.
                double base = this instanceof OneToManyActivity ? ((OneToManyActivity) this).printHeight : rowHeight();
                int h = (int) (base * size.optDouble("scale", 1));
                OneToManyFreeLayoutUtil.getInstance().doLayout(h * 4 / 3, h, v, -1, -1, allMargin);
                placeOverBoard(v, one);
            } else if (one != null && "videoDraghandle".equals(name)) {
                // isDrag chooses whether the tile leaves the row (Move) or returns to it.
                v.videoState = one.optBoolean("isDrag") ? VideoItemToMany.VideoState.Move : VideoItemToMany.VideoState.defult;
                placeOverBoard(v, one);
            }
        }
        // Every tile not in Move state goes back to its slot in the row.
        layoutVideos();
    }

    /** A dragged tile over the whiteboard (in the videos' area, drawn over the board) at its share of the board's free room. */
    private void placeOverBoard(VideoItemToMany v, JSONObject one) {
        // Only tiles in Move state that have a kept placement are placed over the board.
        if (one == null || v.videoState != VideoItemToMany.VideoState.Move) {
            return;
        }
        RelativeLayout board = mRootHolder.rel_wb_container;
        if (!board.isLaidOut()) { // the arrangement replayed as this user comes in: placed once the board has its size
            board.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View b, int l, int t, int r, int bottom, int oldL, int oldT, int oldR, int oldBottom) {
                    // The listener removes itself, so the tile is placed once, at the board's
                    // first layout.
                    b.removeOnLayoutChangeListener(this);
                    placeOverBoard(v, one);
                }
            });
            return;
        }
        // The tile's current parameters are taken before the move so it keeps its size; moveTile
        // adds the view back with those same parameters.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.parent.getLayoutParams();
        moveTile(v, mRootHolder.rel_students);
        int[] at = new int[2];
        int[] area = new int[2];
        board.getLocationInWindow(at);
        mRootHolder.rel_students.getLocationInWindow(area);
        // The offset from the videos' area to the board, plus the given share of the room the tile
        // leaves free. With the board 100 pixels right of the area, 900 wide, a 300 wide tile and
        // percentLeft 0.5, the margin is 100 + 300 = 400. A tile wider than the board gets no
        // share.
        lp.leftMargin = at[0] - area[0] + (int) (one.optDouble("percentLeft") * Math.max(0, board.getWidth() - lp.width));
        lp.topMargin = at[1] - area[1] + (int) (one.optDouble("percentTop") * Math.max(0, board.getHeight() - lp.height));
        v.parent.setLayoutParams(lp);
    }

    /** Puts the tile's view into another container. */
    private static void moveTile(VideoItemToMany v, android.view.ViewGroup to) {
        // A view can have only one parent, and addView throws IllegalStateException for a view
        // still attached, so the tile is detached first; a tile already in that container is left
        // alone.
        if (v.parent.getParent() != to) {
            TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(v.parent);
            to.addView(v.parent);
        }
    }

    /** A tile's width in the row: a quarter of the screen, or less when more tiles share it. */
    private int tileWidth() {
        // The screen width less two margins, split among at least four tiles. At 1280 pixels with
        // margin 4 that is 1272 / 4 = 318; six tiles give 212 each.
        return Math.max(1, mScreenValueWidth - allMargin * 2) / Math.max(videoItems.size(), 4);
    }

    private int rowHeight() {
        // A 4:3 tile: 318 wide gives 238 high, with integer division.
        return tileWidth() * 3 / 4;
    }

    /** The teacher opens the lottery wheel from the tool case. */
    public void openLottery() {
        // Opening and showing the wheel are the same step, so lottery() does both.
        lottery();
    }

    /** The lottery wheel over the room, turning to the students' tiles. */
    private LotteryVideoView lottery() {
        ToolCaseMgr tools = ToolCaseMgr.getInstance();
        // Built once and kept in ToolCaseMgr until onDestroy clears it; it is added over the whole
        // room screen.
        if (tools.lotteryVideoView == null) {
            final LotteryVideoView wheel = new LotteryVideoView(this);
            wheel.setCallBack(() -> hideLottery(wheel));
            tools.lotteryVideoView = wheel;
            mRootHolder.rel_parent.addView(wheel);
        }
        // Every call gives the wheel a fresh copy of the current tiles, so later changes to
        // videoItems do not alter the wheel's list.
        tools.lotteryVideoView.setMoveVideo(new ArrayList<>(videoItems));
        tools.lotteryVideoView.setVisibility(View.VISIBLE);
        tools.lotteryVideoView.onShowView(true);
        return tools.lotteryVideoView;
    }

    private static void hideLottery(LotteryVideoView wheel) {
        wheel.onShowView(false);
        wheel.setVisibility(View.GONE);
    }

    /** The Go board's page over the whiteboard (open), or away with the moves it kept. */
    public void openWeiQi(boolean open) {
        // The shared flag is set even when nothing else changes, for example when opening a board
        // that is already open.
        WeiQiWebViewUtil.WEIQISHOESTATE = open;
        if (open && weiQiView == null) {
            weiQiView = new WebView(this);
            mRootHolder.rel_wb_container.addView(weiQiView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            WeiQiWebViewUtil.onWebInit(this, weiQiView);
        } else if (!open && weiQiView != null) {
            mRootHolder.rel_wb_container.removeView(weiQiView);
            weiQiView.destroy();
            weiQiView = null;
            // The kept moves and the page-loaded flag are cleared, so the next open waits for its
            // new page before forwarding messages.
            WeiQiWebViewUtil.MSGMAP.clear();
            WeiQiWebViewUtil.WEBVIEWPAGEFINSH = false;
        }
    }

    /** The class began at ts (seconds): the clock runs from then, the teacher goes on stage. */
    private void classBegin(long ts) {
        // Without a timer offset, the clock takes the device's current time in seconds.
        if (RoomOperation.timerAddTime == null) {
            RoomOperation.serviceTime = System.currentTimeMillis() / 1000;
        }
        // Seconds since the class began, never below 0: a class that began at 1000 with the clock
        // at 1090 shows 90.
        RoomOperation.localTime = Math.max(0, RoomOperation.serviceTime - ts);
        ClassRoomTitleBarView bar = mRootHolder.rel_tool_bar;
        bar.onStopTime();
        bar.updateTime(false);
        bar.txt_class_begin.setText(R.string.classroom_dismiss);
        RoomUser me = TKRoomManager.getInstance().getMySelf();
        if (me.getRole() == 0) {
            bar.cb_tool_case.setVisibility(View.VISIBLE);
            // A teacher who is not publishing goes on stage with publish state 3.
            if (me.getPublishState() == 0) {
                TKRoomManager.getInstance().changeUserProperty(me.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 3);
            }
        }
        // Removing first means a replayed or repeated ClassBegin restarts the single tick chain
        // rather than adding a second one.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
        updateMyControls();
        memberListPopupWindowUtils.refresh();
    }

    /** The class is over: the clock stops and this user leaves the stage. */
    public void acceptSignalingClassOver() {
        // The clock stops first, and the bar shows its reset time.
        handler.removeCallbacks(tick);
        ClassRoomTitleBarView bar = mRootHolder.rel_tool_bar;
        bar.updateTime(true);
        bar.txt_class_begin.setText(R.string.classroom_start);
        bar.cb_tool_case.setVisibility(View.GONE);
        RoomUser me = TKRoomManager.getInstance().getMySelf();
        // A user on stage is taken off for everyone with publish state 0.
        if (me.getPublishState() > 0) {
            TKRoomManager.getInstance().changeUserProperty(me.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 0);
        }
        TKToast.showToast(this, R.string.class_closeed, android.widget.Toast.LENGTH_LONG);
        // A raised hand is lowered for everyone when the class ends.
        if (me.isRaiseHand()) {
            TKRoomManager.getInstance().changeUserProperty(me.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
        }
        updateMyControls();
        memberListPopupWindowUtils.refresh();
    }

    /** This user went on stage. */
    public void onStageMyself() {
    }

    /** Called each second of the class with the view its reminders point at. */
    public void classEndTimeUpdate(View view) {
    }

    private void updateOnline() {
        // The count is the size of the room manager's user map.
        mRootHolder.rel_tool_bar.tv_online_number.setText(String.valueOf(TKRoomManager.getInstance().getUsers().size()));
        memberListPopupWindowUtils.refresh();
    }

    // ---- the video tiles ----

    /** A tile for the user (if it has none) playing the user's video. */
    public void showVideo(RoomUser user) {
        // A user who already has a tile gets nothing new, so repeated publish-state changes are
        // harmless.
        for (VideoItemToMany v : videoItems) {
            if (v.peerid.equals(user.getPeerId())) {
                return;
            }
        }
        VideoItemToMany item = new VideoItemToMany(this);
        item.peerid = user.getPeerId();
        item.role = user.getRole();
        item.txt_name.setText(user.getNickName());
        item.bg_img_pen.setVisibility(user.isCanDraw() ? View.VISIBLE : View.GONE);
        item.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(this, user.getPeerId());
        // Inserted at index 1 of rel_group, which must already hold at least one child; the
        // renderer comes from the cache, keyed by peer id.
        item.rel_group.addView(item.sf_video, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The teacher's tile goes first, so it takes the row's first slot.
        if (user.getRole() == 0) {
            videoItems.add(0, item);
        } else {
            videoItems.add(item);
        }
        mRootHolder.rel_students.addView(item.parent);
        // A video status of 1 shows the video; anything else shows the camera-off picture, the
        // same test that onUserVideoStatus applies.
        showCamera(item, user.videoStatus(null) == 1);
        item.parent.setOnClickListener(v -> onTileTap(item));
        // Only the teacher, on a one-to-many screen, gets drag and pinch handling, with the tile's
        // index at the moment it was added.
        if (VideoTtemTouchEvent.isTeacherMyself() && this instanceof OneToManyActivity) {
            // the teacher arranges the tiles for the class: a long press drags one over the board, two fingers size it
            VideoTtemTouchEvent.eventProcess(videoItems, item, mRootHolder.rel_students, mRootHolder.rel_wb_container,
                    ((OneToManyActivity) this).printWidth, ((OneToManyActivity) this).printHeight, new ArrayList<>(), this,
                    toolBarHeight, videoItems.indexOf(item), mRootHolder.vpVideolist);
        }
        // Video and audio start only after the tile is in place; layoutVideos then places it.
        TKRoomManager.getInstance().playVideo(user.getPeerId(), item.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        TKRoomManager.getInstance().playAudio(user.getPeerId());
        layoutVideos();
    }

    /**
     * A single pending tap is shared by every tile and by the full-screen view.
     */
    private Runnable pendingTap;

    /**
     * A tap on a tile opens its tools; where the room puts videos full screen, the teacher's second tap
     * soon after (a double tap) puts the tile's video full screen instead, for the class too.
     */
    private void onTileTap(VideoItemToMany item) {
        // Students, and teachers in rooms without video full screen, get the tools at once with no
        // double-tap wait.
        if (TKRoomManager.getInstance().getMySelf().getRole() != 0 || !com.talmeno.common.RoomControler.isFullScreenVideo()) {
            showVideoTools(item);
        } else {
            tap(() -> showVideoTools(item), () -> fullScreenVideo(item.peerid, true, true));
        }
    }

    /** A tap: once runs when no second tap follows within the double-tap time, twice runs on the second tap instead. */
    private void tap(Runnable once, Runnable twice) {
        // A second tap inside the timeout cancels the waiting single action and runs the double
        // action; otherwise the single action runs when the timeout ends.
        if (pendingTap != null) {
            handler.removeCallbacks(pendingTap);
            pendingTap = null;
            twice.run();
        } else {
            pendingTap = () -> {
                pendingTap = null;
                once.run();
            };
            handler.postDelayed(pendingTap, android.view.ViewConfiguration.getDoubleTapTimeout());
        }
    }

    /** The user's video full screen (or back); the teacher's own choice goes to the class (doubleClickVideo). */
    private void fullScreenVideo(String peerId, boolean full, boolean mine) {
        // A user who has left gives null to the full-screen helper.
        RoomUser user = peerId.equals(TKRoomManager.getInstance().getMySelf().getPeerId()) ? TKRoomManager.getInstance().getMySelf()
                : TKRoomManager.getInstance().getUser(peerId);
        RelativeLayout screen = findViewById(R.id.rel_fullscreen_video);
        FullScreenControlUtil.changeFullSreenSate(this, screen, user, full);
        // full screen over, the tile plays the video again
        for (VideoItemToMany v : videoItems) {
            // Leaving full screen starts the video again in the user's tile.
            if (!full && v.peerid.equals(peerId)) {
                TKRoomManager.getInstance().playVideo(peerId, v.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            }
        }
        // a double tap on the full screen video brings it back
        screen.setOnClickListener(full && mine ? v -> tap(() -> {
        }, () -> fullScreenVideo(peerId, false, true)) : null);
        // Only this user's own choice is sent; full-screen changes that arrive through
        // arrangeVideos pass false.
        if (mine) {
            SendingSignalling.getInstance().sendDoubleClickVideo(peerId, full);
        }
    }

    /** The tile shows the user's video, or its camera-off background while the user sends none. */
    private static void showCamera(VideoItemToMany item, boolean video) {
        // INVISIBLE rather than GONE keeps the renderer laid out at the tile's size while the
        // picture covers it.
        item.img_video_back.setImageResource(R.drawable.tk_icon_camera_close);
        item.img_video_back.setVisibility(video ? View.GONE : View.VISIBLE);
        item.sf_video.setVisibility(video ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onUserVideoStatus(String peerId, int status, String extra) {
        // Every tile of that peer follows its video status.
        for (VideoItemToMany v : videoItems) {
            if (v.peerid.equals(peerId)) {
                showCamera(v, status == 1);
            }
        }
    }

    /** During the class a tap on a tile opens its tools below it (which of them, the tools decide by role). */
    private void showVideoTools(VideoItemToMany item) {
        // Outside class, or once the user DoubleShotUtils resolves for the tile has left, a tap
        // does nothing.
        if (!RoomSession.isClassBegin || TKRoomManager.getInstance().getUser(DoubleShotUtils.getInstance().getUserId(item, true)) == null) {
            return;
        }
        int[] at = new int[2];
        item.parent.getLocationOnScreen(at);
        TkVideoToolsDialogFragment tools = new TkVideoToolsDialogFragment();
        // The tools open just below the tile: at its left edge on screen, at the tile's bottom.
        tools.setArguments(tools.setBundle(item.videoState, mLayoutState, at[0], at[1] + item.parent.getHeight(),
                item.parent.getHeight(), android.view.Gravity.LEFT | android.view.Gravity.TOP, item.peerid));
        tools.setOnCallbackListener(new VideoToolsListener(item));
        tools.show(getSupportFragmentManager(), TkVideoToolsDialogFragment.class.getName());
    }

    /** What the tile's tools leave to the room screen: putting tiles back, trophies. */
    private class VideoToolsListener implements OnVideoClickCallbackListener {
        private final VideoItemToMany item;

        VideoToolsListener(VideoItemToMany item) {
            this.item = item;
        }

        @Override
        public void onAllFuweClick() {
            // Every moved tile is sent back with one recovery message each; the row is laid out
            // and the arrangement sent only once, after all of them.
            for (VideoItemToMany v : videoItems) {
                if (v.videoState != VideoItemToMany.VideoState.defult) {
                    putBack(v);
                }
            }
            putBackDone();
        }

        /** The tile back in the row, for everyone. */
        private void putBack(VideoItemToMany v) {
            SendingSignalling.getInstance().sendDoubleClickVideoRecovery(v.peerid);
            v.videoState = VideoItemToMany.VideoState.defult;
        }

        /** The row laid out again; the arrangement sent once and kept, for who comes in later. */
        private void putBackDone() {
            layoutVideos();
            // Sent with false after tiles are put back, so users who join later get the current
            // arrangement.
            SendingSignalling.getInstance().sendStudentMove(videoItems, false, mRootHolder.rel_wb_container);
        }

        @Override
        public void onAudioClick() {
        }

        @Override
        public void onFuweClick() {
            putBack(item);
            putBackDone();
        }

        @Override
        public void onSendGift(int count, com.zalnotra.entity.Trophy trophy, java.util.HashMap<String, RoomUser> users, boolean all) {
            // The trophy's name and image are sent only when a trophy was chosen.
            Map<String, Object> named = new java.util.HashMap<>();
            if (trophy != null) {
                named.put("trophyname", trophy.getTrophyname());
                named.put("trophyimg", trophy.getTrophyimg());
            }
            RoomOperation.getInstance().sendGift(users, named, TKBaseActivity.this);
        }

        @Override
        public void onVideoChange(String peerId) {
        }
    }

    public void removeVideo(String peerId) {
        // The iterator lets tiles be removed during the loop; every tile with that id goes, and
        // the row is laid out once afterwards.
        for (Iterator<VideoItemToMany> it = videoItems.iterator(); it.hasNext(); ) {
            VideoItemToMany v = it.next();
            if (v.peerid.equals(peerId)) {
                doUnPlay(v);
                it.remove();
            }
        }
        layoutVideos();
    }

    /** Stops the tile's video and audio and takes it off the screen. */
    public void doUnPlay(VideoItemToMany item) {
        // Both streams stop before the renderer is cleared and the tile leaves the screen.
        TKRoomManager.getInstance().unPlayVideo(item.peerid);
        TKRoomManager.getInstance().unPlayAudio(item.peerid);
        if (item.sf_video != null) {
            TkVideoViewCatchUtils.getmInstance().onClearSurfaceViewPeerid(item.sf_video);
        }
        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(item.parent);
    }

    /** The tiles in a row at the top of the videos' area (over the screen), 4:3 each; those the teacher moved over the whiteboard stay there. */
    public void layoutVideos() {
        int w = tileWidth();
        int h = rowHeight();
        View row = findViewById(R.id.v_students_row); // the row's room above the board
        row.getLayoutParams().height = h;
        row.requestLayout();
        // Moved tiles are skipped but still count in the index, so their slots stay empty in the
        // row.
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoItems.get(i).videoState == VideoItemToMany.VideoState.Move) {
                continue;
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            // Left margin plus one tile width per slot: with width 318 and margin 4, the third
            // tile starts at 640.
            lp.leftMargin = allMargin + i * w;
            moveTile(videoItems.get(i), mRootHolder.rel_students);
            videoItems.get(i).parent.setLayoutParams(lp);
            // rel_group is reset to fill the tile at its row size.
            videoItems.get(i).rel_group.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // The placeholder shows only when no tile exists at all.
        mRootHolder.speak_rl_zw.setVisibility(videoItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The tiles as the room's layout wants them after a change on stage. */
    public void do1vsnStudentVideoLayout() {
        layoutVideos();
    }

    // ---- what the screen's controls do ----

    public void hidePopupWindow(boolean isTouch) {
        // The member list closes whatever isTouch says.
        memberListPopupWindowUtils.dismissPopupWindow();
    }

    public void cameraLostResume() {
        TKRoomManager.getInstance().resumeLocalCamera();
    }

    public void onClickExitActivity() {
        // Stops the class clock for this screen.
        handler.removeCallbacks(tick);
    }

    public void onClickFileList() {
    }

    public void onClickMemberList(boolean isChecked) {
        if (isChecked) {
            memberListPopupWindowUtils.showPopupWindow(mRootHolder.rel_tool_bar.cb_member_list);
        }
    }

    public void onClickNotice() {
    }

    public void onClickSetting(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            SettingPopupWindow.getInstance().showPopupWindow(this, mRootHolder.rel_parent, view, mRootHolder.rel_tool_bar, false);
        }
    }

    private TKAVIsolationPopupView isolationPopup;

    /**
     * The speed-mode toggle: video isolation (speed mode, kept as "speedmode") closes the others' video
     * here and opens it again; audio isolation is the room screen's own choice.
     */
    public void onClickSpeedMode(boolean isChecked) {
        // Unticking closes any open popup and stops there.
        if (!isChecked) {
            if (isolationPopup != null) isolationPopup.dismiss();
            return;
        }
        // Each tick builds a new popup from the stored speed mode preference and the current audio
        // isolation: the one-to-many field when there is one, otherwise the room setting.
        isolationPopup = new TKAVIsolationPopupView(this, ClassRoomTitleBarView.cb_speed_mode, SharePreferenceUtil.getBoolean(this, "speedmode", false),
                this instanceof OneToManyActivity ? ((OneToManyActivity) this).isAudioIsolation : com.zalnotra.room.RoomControler.isAudioIsolation(),
                new TKAVIsolationPopupView.OnTKAVItemClickListener() {
                    @Override
                    public void setVideoIsolation(boolean isVideoIsolation) {
                        // The choice is stored first, then speed mode is switched on or off.
                        SharePreferenceUtil.putBoolean(TKBaseActivity.this, "speedmode", isVideoIsolation);
                        if (isVideoIsolation) {
                            SpeedModeUtil.openSpeedModeStatus();
                        } else {
                            SpeedModeUtil.closeSpeedModeStatus();
                        }
                    }

                    @Override
                    public void setAudioIsolation(boolean isAudioIsolation) {
                        // Only a one-to-many screen keeps this choice; doUnPlayAudio reads it
                        // there.
                        if (TKBaseActivity.this instanceof OneToManyActivity) {
                            ((OneToManyActivity) TKBaseActivity.this).isAudioIsolation = isAudioIsolation;
                        }
                    }
                });
        isolationPopup.show(mRootHolder.rel_tool_bar.cl_speed_mode);
    }

    public void onClickStartClass() {
    }

    public void onClickToolCase(boolean isChecked) {
    }

    public void onClickUploadFile(boolean isChecked) {
    }

    /** Asks the teacher to end the class: the ClassBegin message is deleted for all. */
    public void showClassDissMissDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(R.string.make_sure_class_dissmiss)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, (d, w) -> {
                    try {
                        // recordchat true goes with the deletion of ClassBegin. This screen's
                        // clock and controls reset in acceptSignalingClassOver, which
                        // onRemoteDelMsg runs for that deletion.
                        TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", RoomPubMsgToIdUtil.getInstance().getToAll(),
                                new JSONObject().put("recordchat", true).toString());
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    RoomClient.getInstance().onClassDismiss();
                }).show();
    }

    /** The class's scheduled end is still ahead: the teacher is told so before ending it. */
    public void showRemindClassEndDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.remind).setMessage(R.string.remind_class_end)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, (d, w) -> showClassDissMissDialog()).show();
    }

    // the page bar, the tools and the remarks

    public void changePPtRemark(String remark) {
    }

    /** The page bar's zoom: the board drawn larger (1 to 3 times). */
    public void onScaleWhiteBoard(float scaleType) {
        com.talmeno.fragment.WBFragment wb = ((BaseClassRoomActivity) this).wbFragment;
        // Without a board, zooming does nothing.
        if (wb != null && wb.getBoard() != null) {
            wb.getBoard().setScaleX(scaleType);
            wb.getBoard().setScaleY(scaleType);
            ((TouchEventRelativeLayout) mRootHolder.rel_wb).setItemScale(scaleType);
            // Panning by 0 re-clamps the existing offset to the new bounds: going from 3 times
            // back to 1 leaves no room, so the board snaps back to 0.
            panBoard(0, 0);
        }
    }

    /** The zoomed board moved by dx, dy, no further than its edges show. */
    private void panBoard(float dx, float dy) {
        View board = ((BaseClassRoomActivity) this).wbFragment.getBoard();
        // Half the extra size on each side. A 1000 wide board at scale 2 may move 500 pixels
        // either way, and at scale 1 it cannot move.
        float roomX = (board.getScaleX() - 1) * board.getWidth() / 2;
        float roomY = (board.getScaleY() - 1) * board.getHeight() / 2;
        board.setTranslationX(Math.max(-roomX, Math.min(roomX, board.getTranslationX() + dx)));
        board.setTranslationY(Math.max(-roomY, Math.min(roomY, board.getTranslationY() + dy)));
    }

    public void showRemark() {
    }

    public void hideRemark() {
    }

    public void onCourseScreenshots(View view) {
    }

    public void onCourseScreenshotsFinish(File file) {
    }

    /** The tool bar's mouse (isMouse) or a drawing tool: with the mouse, the board's touches move it. */
    public void onSeledted(boolean isMouse) {
        ((TouchEventRelativeLayout) mRootHolder.rel_wb).setSeledtedDefautl(isMouse);
    }

    public void removeScreenFragment() {
        // Cleared afterwards, so a second call finds nothing to remove.
        removeStream(screenFragment);
        screenFragment = null;
    }

    public void removeVideoFragment() {
        removeStream(videofragment);
        videofragment = null;
    }

    public void removeMovieFragment() {
        removeStream(movieFragment);
        movieFragment = null;
    }

    private void removeStream(Fragment f) {
        if (f != null) {
            // commitAllowingStateLoss does not throw after the state has been saved; the removal
            // is then simply not kept in saved state.
            getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    /** The whiteboard back to its place (false) or over the whole screen. */
    public void setWhiteBoradNarrow(boolean zoom) {
        // Zoomed true gives the board the screen; false brings the videos back.
        isZoom = zoom;
        showVideosArea(!zoom);
    }

    /** The videos' area and the row's room above the board, shown or given to the board. */
    private void showVideosArea(boolean show) {
        // Both the tiles' area and the row's room above the board change together, and the row is
        // laid out again afterwards.
        mRootHolder.rel_students.setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.v_students_row).setVisibility(show ? View.VISIBLE : View.GONE);
        layoutVideos();
    }

    /** The whole-class actions of the teacher's control popup. */
    private class AllActionListener implements TKAllActionPopupView.OnTKAllActionItemClickListener {
        @Override
        public void recoveryAll() {
            // Only lays the tiles out again; moved tiles keep their Move state and stay over the
            // board.
            layoutVideos();
        }

        @Override
        public void sendAllGift() {
            // Only students (role 2) receive the gift, with no trophy named.
            Map<String, RoomUser> students = new java.util.HashMap<>();
            for (RoomUser u : TKRoomManager.getInstance().getUsers().values()) {
                if (u.getRole() == 2) {
                    students.put(u.getPeerId(), u);
                }
            }
            RoomOperation.getInstance().sendGift(students, null, TKBaseActivity.this);
        }

        @Override
        public void onVideoCollection() {
            // The gathering works on a copy of the current tiles.
            com.zalnotra.viewutils.VideoCollectionUtil.getInstance().onPubmsgVideoCollection(new ArrayList<>(videoItems), TKBaseActivity.this,
                    com.zalnotra.viewutils.VideoCollectionUtil.getInstance().getVideoTemp());
        }
    }
}
