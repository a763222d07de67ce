/*
 * A PopupWindow menu of class-wide actions. It inflates one layout and shows or hides its rows
 * based on room settings. On a tap it broadcasts a room message through TKRoomManager, changes
 * per-user properties or publish states, or passes the action to an
 * OnTKAllActionItemClickListener. RoomSession's static publishState decides whether the rows look
 * enabled and whether a tap does more than close the popup. Its static playingList is refreshed
 * before each bulk loop and supplies the users to change. Private booleans mirror the switch
 * icons, so each tap flips both together.
 */
package com.zalnotra.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoradManager;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.TkStatisticsManager;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.DoubleShotUtils;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单
 * 全体动作的悬浮窗
 */
public class TKAllActionPopupView extends PopupWindow implements View.OnClickListener {
    private View mView;
    private Context mContext;
    /**
     * Tracks the student-speaker switch. A tap flips it, and setmSwitchSpeaker can overwrite it.
     * When false the switch shows the open icon, and when true the close icon.
     */
    private boolean isOpenSpeaker = false;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public TKAllActionPopupView(Context context) {
        // The order matters: initView must run first, because initWindowView sets mView as the
        // content, and every later step reads the views that initView looks up.
        super(context);
        this.mContext = context;
        initView();
        initWindowView();
        initData();
        initListener();
        setImageDisable();
    }

    /**
     * Refreshes RoomSession's publish-state list, then picks enabled or greyed-out icons and text
     * colours. The choice depends only on whether that list is non-empty. It runs once from the
     * constructor and again on every show, so the look follows the room as it changes.
     */
    private void setImageDisable() {
        RoomSession.getInstance().getUserPublishStateList();
        if (RoomSession.publishState.size() > 0) {
            ivRewardAll.setImageResource(R.drawable.tk_allaction_jiangli_icon);
            tvRewardAll.setTextColor(mContext.getResources().getColor(R.color.color_ff232325));
            tvRewardAllDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p50));

            ivReset.setImageResource(R.drawable.tk_allaction_fuwei_icon);
            tvReset.setTextColor(mContext.getResources().getColor(R.color.color_ff232325));

            tvMicrophone.setTextColor(mContext.getResources().getColor(R.color.color_ff232325));
            tvMicrophoneDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p50));
            mMicrophoneOpenIv.setImageResource(R.drawable.tk_allaction_microphone_open_default);
            mMicrophoneOffIv.setImageResource(R.drawable.tk_allaction_microphone_off_default);

            mBrushOpenIv.setImageResource(R.drawable.tk_allaction_brush_open_default);
            mBrushOffIv.setImageResource(R.drawable.tk_allaction_brush_off_default);

            ivViewCollection.setImageResource(R.drawable.tk_allaction_video_collection_icon);
            tvViewCollection.setTextColor(mContext.getResources().getColor(R.color.color_ff232325));

            tvCoursewaWare.setTextColor(mContext.getResources().getColor(R.color.color_ff232325));
            tvCoursewaWareDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p50));
        } else {
            ivRewardAll.setImageResource(R.drawable.tk_allaction_jiangli_icon_disabled);
            tvRewardAll.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            tvRewardAllDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));

            ivReset.setImageResource(R.drawable.tk_allaction_fuwei_icon_disabled);
            tvReset.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));

            tvMicrophone.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            tvMicrophoneDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            mMicrophoneOpenIv.setImageResource(R.drawable.tk_allaction_microphone_open_default_disabled);
            mMicrophoneOffIv.setImageResource(R.drawable.tk_allaction_microphone_off_default_disabled);

            mBrushOpenIv.setImageResource(R.drawable.tk_allaction_brush_open_default_disabled);
            mBrushOffIv.setImageResource(R.drawable.tk_allaction_brush_off_default_disabled);

            ivViewCollection.setImageResource(R.drawable.tk_allaction_video_collection_icon_disabled);
            tvViewCollection.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));

            tvCoursewaWare.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
            tvCoursewaWareDesc.setTextColor(mContext.getResources().getColor(R.color.color_232325_p30));
        }
        // Clickability is set to true in both branches. An empty publish list only changes the
        // look; onClick is what turns such taps into a plain dismiss. This also undoes any earlier
        // setAllDraw(false) on the brush icons.
        mJiangliLl.setClickable(true);
        mFuweiLl.setClickable(true);
        mMicrophoneOffIv.setClickable(true);
        mMicrophoneOpenIv.setClickable(true);
        mBrushOffIv.setClickable(true);
        mBrushOpenIv.setClickable(true);
        ll_video_collection_click.setClickable(true);
    }

    LinearLayout mJiangliLl; // 奖励
    LinearLayout mFuweiLl; // 复位
    LinearLayout mMicrophoneLl; // 麦克风容器
    ImageView mMicrophoneOffIv; // 全体关麦
    ImageView mMicrophoneOpenIv; // 全体开麦
    LinearLayout mBrushLl; // 画笔容器
    ImageView mBrushOffIv; // 全体关闭画笔
    ImageView mBrushOpenIv; // 全体打开画笔
    LinearLayout mFanyeLl; // 翻页容器
    ImageView mFanyeIv;
    LinearLayout mVideoIsolationLl; // 视频隔离容器
    ImageView mVideoIsolationIv; // 视频隔离
    LinearLayout mAudioIsolationLl; // 音频隔离容器
    ImageView mAudioIsolationIv; // 音频隔离
    ImageView mSwitchPpeaker; // 控台 开关学生扬声器
    LinearLayout mSwitchSpeaker;
    /**
     * Holds the reward and reset containers side by side; show() can switch it to vertical when
     * the reward text is too wide.
     */
    private LinearLayout llyt_layout_top;
    LinearLayout ll_video_collection;
    LinearLayout ll_video_collection_click;
    private ImageView ivRewardAll;
    private ImageView ivReset;
    private TextView tvRewardAll;
    private TextView tvRewardAllDesc;
    private TextView tvReset;
    private TextView tvMicrophone;
    private TextView tvMicrophoneDesc;
    private TextView tvCoursewaWare;
    private TextView tvCoursewaWareDesc;
    private ImageView ivViewCollection;
    private TextView tvViewCollection;

    @SuppressLint("WrongConstant")
    private void initView() {
        // Inflating with a null root means the layout's root LayoutParams are dropped; the popup's
        // size comes from initWindowView and the measurement in show().
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_all_action, null);
        ScreenScale.scaleView(mView);
        mJiangliLl = (LinearLayout) mView.findViewById(R.id.ll_aa_jiangli_container);
        mFuweiLl = (LinearLayout) mView.findViewById(R.id.ll_aa_fuwei_container);
        mSwitchSpeaker = (LinearLayout) mView.findViewById(R.id.ll_switch_speaker);
        llyt_layout_top = (LinearLayout) mView.findViewById(R.id.llyt_layout_top);
        mMicrophoneLl = (LinearLayout) mView.findViewById(R.id.ll_aa_microphone_container);
        ll_video_collection = (LinearLayout) mView.findViewById(R.id.ll_video_collection);
        ll_video_collection_click = (LinearLayout) mView.findViewById(R.id.ll_video_collection_click);
        mMicrophoneOffIv = (ImageView) mView.findViewById(R.id.iv_aa_microphone_off);
        mMicrophoneOpenIv = (ImageView) mView.findViewById(R.id.iv_aa_microphone_open);

        mBrushLl = (LinearLayout) mView.findViewById(R.id.ll_aa_brush_container);
        mBrushOffIv = (ImageView) mView.findViewById(R.id.iv_aa_brush_off);
        mBrushOpenIv = (ImageView) mView.findViewById(R.id.iv_aa_brush_open);
        mSwitchPpeaker = (ImageView) mView.findViewById(R.id.iv_switch_speaker);
        mFanyeLl = (LinearLayout) mView.findViewById(R.id.ll_aa_fanye);
        mFanyeIv = (ImageView) mView.findViewById(R.id.iv_aa_fanye);
        mVideoIsolationLl = (LinearLayout) mView.findViewById(R.id.ll_aa_video_isolation);
        mVideoIsolationIv = (ImageView) mView.findViewById(R.id.iv_aa_video_isolation);

        ivRewardAll = (ImageView) mView.findViewById(R.id.iv_reward_all);
        ivReset = (ImageView) mView.findViewById(R.id.iv_reset);
        tvRewardAll = (TextView) mView.findViewById(R.id.tv_reward_all);
        tvRewardAllDesc = (TextView) mView.findViewById(R.id.tv_reward_all_desc);
        tvReset = (TextView) mView.findViewById(R.id.tv_reset);
        tvMicrophone = (TextView) mView.findViewById(R.id.tv_microphone);
        tvMicrophoneDesc = (TextView) mView.findViewById(R.id.tv_microphone_desc);
        tvCoursewaWare = (TextView) mView.findViewById(R.id.tv_coursewa_ware);
        tvCoursewaWareDesc = (TextView) mView.findViewById(R.id.tv_coursewa_ware_desc);
        ivViewCollection = (ImageView) mView.findViewById(R.id.iv_view_collection);
        tvViewCollection = (TextView) mView.findViewById(R.id.tv_view_collection);

        mAudioIsolationLl = (LinearLayout) mView.findViewById(R.id.ll_aa_audio_isolation);
        mAudioIsolationIv = (ImageView) mView.findViewById(R.id.iv_aa_audio_isolation);
        // The speaker switch row exists only when RoomControler allows controlling student
        // speakers; setmSwitchSpeaker checks the same flag before touching the icon.
        mSwitchSpeaker.setVisibility(RoomControler.isControlStudentSpeakers() ? View.VISIBLE : View.GONE);
        TextView tv_courseware_flip_desc = (TextView) mView.findViewById(R.id.tv_courseware_flip_desc);
        // Caps the flip description width at 298 design units scaled to the screen width, so long
        // text wraps instead of widening the row.
        tv_courseware_flip_desc.setMaxWidth(ScreenScale.getScaleValueByWidth(298));
    }

    private void initListener() {
        mJiangliLl.setOnClickListener(this);
        mFuweiLl.setOnClickListener(this);
        mMicrophoneOffIv.setOnClickListener(this);
        mMicrophoneOpenIv.setOnClickListener(this);
        mBrushOffIv.setOnClickListener(this);
        mBrushOpenIv.setOnClickListener(this);
        // The flip and speaker switches get listeners here but are handled at the top of onClick,
        // before the publish-state check.
        mFanyeIv.setOnClickListener(this);
        mVideoIsolationIv.setOnClickListener(this);
        mAudioIsolationIv.setOnClickListener(this);
        mSwitchPpeaker.setOnClickListener(this);
        ll_video_collection_click.setOnClickListener(this);

    }

    /**
     * The video collection row reads com.talmeno.common.RoomControler, which is a different class
     * from the com.zalnotra.room.RoomControler imported above.
     */
    public void initData() {
        ll_video_collection.setVisibility(com.talmeno.common.RoomControler.isVideoCollection() ? View.VISIBLE : View.GONE);
        // Room type 0 hides the microphone, reward, reset and flip rows and leaves the isolation
        // and brush rows as the layout defines them. Any other type hides both isolation rows and
        // shows the rest.
        if (RoomInfo.getInstance().getRoomType() == 0) {
            mMicrophoneLl.setVisibility(View.GONE);
            mJiangliLl.setVisibility(View.GONE);
            mFuweiLl.setVisibility(View.GONE);
            mFanyeLl.setVisibility(View.GONE);
        } else {
            mVideoIsolationLl.setVisibility(View.GONE); // 视频隔离
            mAudioIsolationLl.setVisibility(View.GONE); // 音频隔离
            mMicrophoneLl.setVisibility(View.VISIBLE);
            mJiangliLl.setVisibility(View.VISIBLE);
            mFuweiLl.setVisibility(View.VISIBLE);
            if (com.talmeno.common.RoomControler.isHiddenPageFlipButton()) {
                mFanyeLl.setVisibility(View.GONE);
            } else {
                mFanyeLl.setVisibility(View.VISIBLE);
            }

            if (RoomControler.isShowAllDraw()) {
                mBrushLl.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the brush row's space, so the rows below do not
                // shift.
                mBrushLl.setVisibility(View.INVISIBLE);
            }
        }
        // The flip switch is synced to the room setting only after class has begun; before that it
        // keeps whatever state it last had.
        if (RoomSession.isClassBegin) {
            if (com.talmeno.common.RoomControler.isStudentCanTurnPage()) {//学生是否可以翻页
                setAllTurnPageState(true);
            } else {
                setAllTurnPageState(false);
            }
        }
    }

    /**
     * Mirrors the flip switch. onClick reads it to decide which way to toggle, so
     * setAllTurnPageState must be used to keep it and the icon in step.
     */
    private boolean isAllTurnPageState;

    public void setAllTurnPageState(boolean allTurnPageState) {
        isAllTurnPageState = allTurnPageState;
        //翻页状态true是开 false是关
        if (isAllTurnPageState) {
            mFanyeIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
        } else {
            mFanyeIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
        }
    }

    private void initWindowView() {
        setContentView(mView);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent background together with setOutsideTouchable lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    public void show(final View parent) {
        // Posting to the parent delays the work until after the parent's current layout pass, so
        // parent.getWidth() is its real width when used below.
        parent.post(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // This x offset is negated in showAsDropDown to move the popup left relative to
                // the anchor. Example: measured width 800, scaled 10 equal to 10, parent width 60.
                // Then (800 − 10) × 3 / 4 = 592 in integer division, and 592 − 60 / 2 = 562, so
                // the popup is shifted 562 pixels left.
                int preWidth = (mView.getMeasuredWidth() - ScreenScale.getScaleValueByWidth(10)) * 3 / 4 - parent.getWidth() / 2;

                // Only a first show lays out and opens the popup; calling show() while it is
                // already open does nothing.
                if (!isShowing()) {
                    Paint p = new Paint();
                    p.setTextSize(tvRewardAllDesc.getTextSize());
                    // Measures the reward description text at the TextView's own text size,
                    // without needing that view to be laid out.
                    float width = p.measureText(tvRewardAllDesc.getText().toString());
                    // If the text needs at least half of the popup width minus 240 scaled units,
                    // the reward and reset rows are stacked. Example: a width of 800 with 240
                    // scaled to 240 gives a threshold of 280, so text 300 wide switches the
                    // layout. Nothing here switches it back, so it stays stacked on later shows.
                    if (width >= (mView.getMeasuredWidth() - ScreenScale.getScaleValueByWidth(240)) / 2) {
                        llyt_layout_top.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mJiangliLl.getLayoutParams();
                        params1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        mJiangliLl.setLayoutParams(params1);
                        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) mFuweiLl.getLayoutParams();
                        params3.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        mFuweiLl.setLayoutParams(params3);
                    }

                    showAsDropDown(parent, -preWidth, ScreenScale.getScaleValueByHeight(14), Gravity.CENTER);
                    if (mView != null) {
                        // Refreshes enabled or disabled styling each time the popup opens, since
                        // publishers may have changed since construction.
                        setImageDisable();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The flip switch works only if VersionJudgeUtil accepts the students' versions for level
        // 3. Otherwise a toast is shown and the method returns early, so the popup stays open.
        if (v.getId() == R.id.iv_aa_fanye) {//全体翻页
            if (!VersionJudgeUtil.allStudentUpdateNewVersion(3)) {
                TKToast.customToastTop(mContext, mContext.getString(R.string.old_version_unuse_tip));
                return;
            }
            if (isAllTurnPageState) {
                isAllTurnPageState = false;
                TKToast.customToastTop(mContext, mContext.getString(R.string.no_flipping));
                allFlipping(false);
                mFanyeIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                // When page turning is switched off and this user can draw, the current document
                // page is re-sent to everyone so all clients show the same page.
                if (TKRoomManager.getInstance().getMySelf().isCanDraw()) {//主板推送翻页数据
                    JSONObject data = Packager.pageSendData(WhiteBoradManager.getInstance().getCurrentFileDoc());
                    TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString(), true, null, null);
                }
                TkStatisticsManager.getInstance().onEventAllControlClick("click_forbid_allpaging", "禁止全体翻页");
            } else {
                isAllTurnPageState = true;
                TKToast.customToastTop(mContext, mContext.getString(R.string.turn_the_page));
                allFlipping(true);
                mFanyeIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                TkStatisticsManager.getInstance().onEventAllControlClick("click_allow_allpaging", "全体翻页");
            }
        } else if (v.getId() == mSwitchPpeaker.getId()) {
            // Switching off removes the ControlStudentSpeakers message, and switching on publishes
            // it, both addressed to the getToExauditor target. The icon mapping matches
            // setmSwitchSpeaker.
            if (isOpenSpeaker) {
                isOpenSpeaker = false;
                mSwitchPpeaker.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                TKRoomManager.getInstance().delMsg("ControlStudentSpeakers", "ControlStudentSpeakers", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
            } else {
                isOpenSpeaker = true;
                mSwitchPpeaker.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                TKRoomManager.getInstance().pubMsg("ControlStudentSpeakers", "ControlStudentSpeakers", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "", true, "", "");
            }
        }
        // Runs for every tap, including the flip and speaker switches above. With no publishers,
        // any tap just closes the popup. Otherwise the switch ids match none of the branches
        // below, so those taps leave the popup open.
        if (RoomSession.publishState.size() == 0) {
            dismiss();
        } else {
            if (v.getId() == R.id.ll_aa_jiangli_container) {//全体奖励
                AliYunBuryingPoint.BuryingPointEvent("android_tool_013");
                if (mItemListener != null) {
                    mItemListener.sendAllGift();
                }
                dismiss();
            } else if (v.getId() == R.id.ll_aa_fuwei_container) {//全体复位
                AliYunBuryingPoint.BuryingPointEvent("android_tool_014");
                TkStatisticsManager.getInstance().onEventAllControlClick("click_allreset", "全体复位");
                TKToast.customToastTop(mContext, mContext.getString(R.string.reset_all_ready));
                // The reset toast appears even when no listener is set; only the callback depends
                // on the listener.
                if (mItemListener != null) {
                    mItemListener.recoveryAll();
                }
                dismiss();
            } else if (v.getId() == R.id.iv_aa_microphone_off) {//全体关麦
                AliYunBuryingPoint.BuryingPointEvent("android_tool_011");
                TkStatisticsManager.getInstance().onEventAllControlClick("click_close_allmic", "全体关麦");
                allMute();
                dismiss();
            } else if (v.getId() == R.id.iv_aa_microphone_open) {//全体开麦
                AliYunBuryingPoint.BuryingPointEvent("android_tool_012");
                TkStatisticsManager.getInstance().onEventAllControlClick("click_open_allmic", "全体开麦");
                allUnmute();
                dismiss();
            } else if (v.getId() == R.id.iv_aa_brush_off) {//全体禁画笔
                allDraw(false);
                dismiss();
            } else if (v.getId() == R.id.iv_aa_brush_open) {//全体开画笔
                allDraw(true);
                dismiss();
            } else if (v.getId() == R.id.iv_aa_video_isolation) {//视频隔离
                // The flag, the icon and setVideoIsolation are updated together; the flag starts
                // false, so the first tap turns isolation on.
                if (isVideoIsolation) {
                    isVideoIsolation = false;
                    mVideoIsolationIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                    setVideoIsolation(false);
                } else {
                    isVideoIsolation = true;
                    mVideoIsolationIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                    setVideoIsolation(true);
                }
            } else if (v.getId() == R.id.iv_aa_audio_isolation) {//音频隔离
                if (isAudioIsolation) {
                    isAudioIsolation = false;
                    mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                    setAudioIsolation(false);
                } else {
                    isAudioIsolation = true;
                    mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                    setAudioIsolation(true);
                }
            } else if (v.getId() == ll_video_collection_click.getId()) {//视频采集
                if (mItemListener != null) {
                    mItemListener.onVideoCollection();
                }
            }
        }
    }

    /**
     * Mirrors the audio isolation switch; flipped by each tap in onClick.
     */
    private boolean isAudioIsolation;

    private void setAudioIsolation(boolean isAudioIsolation) {
        if (mItemListener != null) {

        }
    }

    private boolean isVideoIsolation;

    private void setVideoIsolation(boolean isVideoIsolation) {
        if (mItemListener != null) {

        }
    }

    /**
     * Publishes {"allTurnPage": value} to all users. A JSONException can only come from put, and
     * it is caught and printed, so in that case no message is sent.
     */
    public void allFlipping(boolean allTurnPage) {
        try {
            TKRoomManager.getInstance().pubMsg("allTurnPage", "allTurnPage", RoomPubMsgToIdUtil.getInstance().getToAll(), new JSONObject().put("allTurnPage", allTurnPage).toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes an openGraffiti or closeGraffiti message, then reloads the platform member list so
     * the playingList loop below sees current users.
     */
    private void allDraw(boolean candraw) {
        try {
            JSONObject obj = new JSONObject();
            if (candraw) {
                obj.put("type", "openGraffiti");
            } else {
                obj.put("type", "closeGraffiti");
            }
            TKRoomManager.getInstance().pubMsg("AllGraffitiPermissions", " ", RoomPubMsgToIdUtil.getInstance().getToExauditor(), obj.toString(), false,
                    "AllGraffitiPermissions", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RoomSession.getInstance().getPlatformMemberList();
        for (int i = 0; i < RoomSession.playingList.size(); i++) {
            RoomUser user = RoomSession.playingList.get(i);
            if (candraw) {
                // When enabling, only users whose candraw is missing or not true are changed,
                // which avoids sending redundant property updates. Example: a user whose candraw
                // is already true is skipped.
                if (!user.getProperties().containsKey("candraw") || (user.getProperties().containsKey("candraw") && !Tools.isTure(user.getProperties().get("candraw")))) {
                    TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), "candraw", true);
                }
            } else {
                // When disabling, every role 2 user gets candraw set to false, whatever its
                // current value; users with other roles are left alone.
                if (user.getRole() == 2) {
                    TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), "candraw", false);
                }
            }
        }

        // 推送翻页的消息
        ShareDoc shareDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        JSONObject object = new JSONObject();
        JSONObject data = Packager.pageSendData(shareDoc);
        TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString(), true, null, null);

    }

    /**
     * Publishes {"allMute": true}, then refreshes playingList and changes role 2 users' publish
     * states from 2 to 3 and from 4 to 1. Users in any other state, or with any other role, are
     * left unchanged. Unlike allMute, it does not skip users with totalauthority.
     */
    private void allUnmute() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("allMute", true);
            TKRoomManager.getInstance().pubMsg("allMute", "allMute", RoomPubMsgToIdUtil.getInstance().getToAll(), obj.toString(), true, "allMute", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RoomSession.getInstance().getPlatformMemberList();
        for (int i = 0; i < RoomSession.playingList.size(); i++) {
            RoomUser u = RoomSession.playingList.get(i);
            if (u.getRole() == 2) {
                if (u.getPublishState() == 2) {
                    DoubleShotUtils.getInstance().pushNewState(u, RoomPubMsgToIdUtil.getInstance().getToAll(), 3);
                } else if (u.getPublishState() == 4) {
                    DoubleShotUtils.getInstance().pushNewState(u, RoomPubMsgToIdUtil.getInstance().getToAll(), 1);
                }
            }
        }
    }

    /**
     * Publishes {"allMute": false}, then refreshes playingList and changes role 2 users' publish
     * states from 3 to 2 and from 1 to 4. This is the reverse of allUnmute: a user at 3 goes to 2
     * here and back to 3 there.
     */
    private void allMute() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("allMute", false);
            TKRoomManager.getInstance().pubMsg("allMute", "allMute", RoomPubMsgToIdUtil.getInstance().getToAll(), obj.toString(), true, "allMute", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RoomSession.getInstance().getPlatformMemberList();
        for (int i = 0; i < RoomSession.playingList.size(); i++) {
            RoomUser u = RoomSession.playingList.get(i);
            // Users whose totalauthority property is true are skipped, so their publish state is
            // never changed by this bulk action.
            if (u.getProperties().containsKey("totalauthority") && Tools.isTure(u.getProperties().get("totalauthority"))) {//被授权总控权限的用户跳过
                continue;
            }
            if (u.getRole() == 2) {
                if (u.getPublishState() == 3) {
                    DoubleShotUtils.getInstance().pushNewState(u, RoomPubMsgToIdUtil.getInstance().getToAll(), 2);
                } else if (u.getPublishState() == 1) {
                    DoubleShotUtils.getInstance().pushNewState(u, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                }
            }
        }
    }

    /**
     * Ignored when the speaker row was never enabled by RoomControler. Otherwise it sets the flag
     * and icon together, so the next tap in onClick toggles from this state.
     */
    public void setmSwitchSpeaker(boolean isVisiable) {
        if (mSwitchPpeaker != null && RoomControler.isControlStudentSpeakers()) {
            isOpenSpeaker = isVisiable;
            mSwitchPpeaker.setImageResource(isVisiable == false ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
        }
    }

    /**
     * Only changes clickability; the icons' look is set by setImageDisable, which also makes both
     * icons clickable again on the next show.
     */
    public void setAllDraw(boolean hasDraw) {
        if (hasDraw) {
            if (mBrushOffIv != null && mBrushOpenIv != null) {
                mBrushOffIv.setClickable(true);
                mBrushOpenIv.setClickable(true);
            }
        } else {
            if (mBrushOffIv != null && mBrushOpenIv != null) {
                mBrushOffIv.setClickable(false);
                mBrushOpenIv.setClickable(false);
            }
        }
    }

    /**
     * Optional; every use in onClick and the isolation setters checks it for null first.
     */
    private OnTKAllActionItemClickListener mItemListener;

    public void setTKAllActionItemClickListener(OnTKAllActionItemClickListener listener) {
        this.mItemListener = listener;
    }

    /**
     * 接口监听: 点击每个菜单项的事件
     */
    public interface OnTKAllActionItemClickListener {

        /**
         * 全体复位
         */
        void recoveryAll();

        /**
         * 全体奖励
         */
        void sendAllGift();

        /**
         * Called when the video collection row is tapped while there are publishers; the popup
         * stays open afterwards.
         */
        void onVideoCollection();
    }

}
