/*
 * Binds each room user to a row showing the nickname, an on/off stage label and three buttons
 * (stage, audio, pen), then wires those buttons to change that user's publish state and
 * properties. onBindData picks each icon and enabled flag from the publish state, the "candraw"
 * property and istotalauthority. It then disables all three buttons while
 * StartGroupingDataUtil.isDiscussioning is set. initOnClick attaches listeners that read static
 * RoomSession state (isClassBegin, publishState). Changes go out through
 * DoubleShotUtils.pushNewState and TKRoomManager.changeUserProperty, always with the target from
 * RoomPubMsgToIdUtil.getToAll().
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.common.RoomControler;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.List;

/**
 * The view fields below hold only the row bound most recently; each bind overwrites them before
 * they are read.
 */
public class TeacherRaseHandAdapter extends BaseRecyclerViewAdapter<RoomUser> {
    private Context context;
    private List<RoomUser> data;
    private TextView status;
    private TextView name;
    private ImageView up;// 上讲台
    private ImageView pen;// 画笔授权
    private ImageView audio;// 声音
    /**
     * Overwritten on every bind, so when the grouping block reads this.roomUser it is the same
     * object as the roomUser parameter.
     */
    private RoomUser roomUser;

    public TeacherRaseHandAdapter(Context mContext, List<RoomUser> mItemList, int layout) {
        super(mContext, mItemList, layout);
        this.context = mContext;
        this.data = mItemList;
    }

    @Override
    protected void onBindData(final RecyclerViewHolder viewHolder, final RoomUser roomUser, int position) {
        this.roomUser = roomUser;
        status = viewHolder.getTextView(R.id.teacher_rase_hand_adapter_status);
        name = viewHolder.getTextView(R.id.teacher_rase_hand_adapter_name);
        up = viewHolder.getImageView(R.id.teacher_rase_hand_adapter_up);
        pen = viewHolder.getImageView(R.id.teacher_rase_hand_adapter_pen);
        audio = viewHolder.getImageView(R.id.teacher_rase_hand_adapter_adiuo);

        name.setText(roomUser.getNickName());
        // Any publish state other than 0 and 5 counts as on stage. For example, state 4 gets the
        // on-stage label and the green background, while state 5 is treated as off stage.
        if (roomUser.getPublishState() != 0 && roomUser.getPublishState() != 5) {
            // A user with totalauthority keeps the same icon in its disabled form and cannot be
            // clicked. The same pattern repeats for the pen button below.
            if (istotalauthority(roomUser)) {
                up.setImageResource(R.drawable.tk_button_shangjiangtai_disable);
                up.setEnabled(false);
            } else {
                up.setImageResource(R.drawable.tk_button_shangjiangtai);
                up.setEnabled(true);
            }
            status.setText(R.string.on_the_stage);
            status.setBackground(context.getResources().getDrawable(R.drawable.bg_53bc70_4));
        } else {
            if (istotalauthority(roomUser)) {
                up.setImageResource(R.drawable.tk_button_xiajiangtai_disable);
                up.setEnabled(false);
            } else {
                up.setImageResource(R.drawable.tk_button_xiajiangtai);
                up.setEnabled(true);
            }
            status.setText(R.string.off_the_stage);
            status.setTextColor(context.getResources().getColor(R.color.white));
            status.setBackground(context.getResources().getDrawable(R.drawable.bg_3997f8_4));
        }

        // Audio shows as open for every state except 0, 2 and 4. For example, state 3 shows open
        // and state 2 shows closed; state 5 also shows open.
        if (roomUser.getPublishState() != 0 && roomUser.getPublishState() != 2 && roomUser.getPublishState() != 4) {
            audio.setImageResource(R.drawable.tk_button_open_audio);
        } else {
            audio.setImageResource(R.drawable.tk_button_close_audio);
        }

        // A missing "candraw" key is handled the same way as a false value: the closed pen icon,
        // disabled only for totalauthority users.
        if (roomUser.getProperties().containsKey("candraw")) {
            if (Tools.isTure(roomUser.getProperties().get("candraw"))) {
                if (istotalauthority(roomUser)) {
                    pen.setImageResource(R.drawable.tk_button_open_draw_disable);
                    pen.setEnabled(false);
                } else {
                    pen.setImageResource(R.drawable.tk_button_open_draw);
                    pen.setEnabled(true);
                }
            } else {
                if (istotalauthority(roomUser)) {
                    pen.setImageResource(R.drawable.tk_button_close_draw_disable);
                    pen.setEnabled(false);
                } else {
                    pen.setImageResource(R.drawable.tk_button_close_draw);
                    pen.setEnabled(true);
                }
            }
        } else {
            if (istotalauthority(roomUser)) {
                pen.setImageResource(R.drawable.tk_button_close_draw_disable);
                pen.setEnabled(false);
            } else {
                pen.setImageResource(R.drawable.tk_button_close_draw);
                pen.setEnabled(true);
            }
        }

        // The loop body does not use i, so it applies the same overrides memberList.size() times.
        // With an empty memberList, nothing is disabled even while a discussion is running.
        if (StartGroupingDataUtil.isDiscussioning) {
            for (int i = 0; i < RoomSession.memberList.size(); i++) {
                pen.setImageResource(R.drawable.tk_button_close_draw_disable);
                pen.setEnabled(false);
                // Here only states 1 and 3 get the open-audio icon, so state 5 shows closed while
                // disabled.
                if (this.roomUser.getPublishState() == 1 || this.roomUser.getPublishState() == 3) {
                    audio.setImageResource(R.drawable.tk_button_open_audio_disable);
                } else {
                    audio.setImageResource(R.drawable.tk_button_close_audio_disable);
                }
                audio.setEnabled(false);
                if (this.roomUser.getPublishState() == 0 || this.roomUser.getPublishState() == 5) {
                    up.setImageResource(R.drawable.tk_button_xiajiangtai_disable);
                } else {
                    up.setImageResource(R.drawable.tk_button_shangjiangtai_disable);
                }
                up.setEnabled(false);
            }
        }
        // Listeners are set again on every bind, so a recycled row's buttons act on the user it
        // was bound to last.
        initOnClick(roomUser, up, audio, pen);
    }

    /**
     * True only when the key exists and Tools.isTure accepts its value; a missing key gives false.
     */
    private boolean istotalauthority(RoomUser roomUser) {
        if (roomUser.getProperties().containsKey("totalauthority") && Tools.isTure(roomUser.getProperties().get("totalauthority"))) {
            return true;
        }
        return false;
    }

    private void initOnClick(final RoomUser roomUser, ImageView up, ImageView audio, ImageView pen) {
        up.setOnClickListener(new View.OnClickListener() {//上下讲台
            @Override
            public void onClick(View v) {
                // Clicks before the class begins are ignored without feedback.
                if (!RoomSession.isClassBegin) {
                    return;
                }
                // Refreshes RoomSession.publishState before the size check. Once the count reaches
                // getMaxVideo, users in states 0 or 5 (off stage) are refused; users on stage can
                // still be taken down.
                RoomSession.getInstance().getUserPublishStateList();
                if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo()) {
                    if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 5) {
                        TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // A role-1 user can be moved on or off stage only when
                // RoomControler.isShowAssistantAV() allows it.
                if (roomUser.getRole() == 1 && !RoomControler.isShowAssistantAV()) {//助教不能上下讲台
                    return;
                }
                // Only state 0 is checked here, so a user flagged in the background while in state
                // 5 is not stopped by this check.
                if (roomUser.getPublishState() == 0 && roomUser.getProperties().containsKey("isInBackGround") && Tools.isTure(roomUser.getProperties().get("isInBackGround"))) {
                    TKToast.showToast(context, roomUser.getNickName() + context.getResources().getString(R.string.select_back_hint), Toast.LENGTH_LONG);
                    return;
                }
                // Any state of 1 or above other than 5 is taken as on stage here, so the click
                // takes the user down to 0. For role 2, drawing is revoked as well.
                if (roomUser.getPublishState() >= 1 && roomUser.getPublishState() != 5) {
                    // 下讲台
                    DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 0);
                    // Role 2 also loses drawing when taken off stage; other roles keep their
                    // "candraw" value.
                    if (roomUser.getRole() == 2) {
                        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", false);
                    }
                    // The user goes back to the raised-hand list after being taken down.
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", true);
                } else {
                    // 上麦
                    DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), !RoomSession.isOnliyAudioRoom && !com.zalnotra.room.RoomControler.isTeaClosecamera() ? 3 : 1);
                    // The state pushed just above is 3 when the room is neither audio-only nor has
                    // the teacher camera closed, and 1 otherwise. The raised hand is then cleared.
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
                }

            }
        });
        audio.setOnClickListener(new View.OnClickListener() {//音频

            @Override
            public void onClick(View v) {
                // At capacity, any user in state 1 or below gets the overload toast. This covers a
                // user already in state 1, not only a user in state 0.
                RoomSession.getInstance().getUserPublishStateList();
                if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo()) {
                    if (roomUser.getPublishState() <= 1) {
                        TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // The checks below map the current state as 0 or 4 to 1, 1 to 4, 2 to 3 and 3 to
                // 2. Each check reads getPublishState() again rather than using one saved value.
                if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 4) {
                    DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 1);
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
                }

                // 关麦
                if (roomUser.getPublishState() == 1) {
                    DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                }

                // 开麦
                if (roomUser.getPublishState() == 2) {
                    DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 3);
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
                }

                //关麦
                if (roomUser.getPublishState() == 3) {
                    DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 2);
                }

            }
        });
        pen.setOnClickListener(new View.OnClickListener() {//画笔

            @Override
            public void onClick(View v) {
                // On an older client version, a tip is shown but the click still goes on to change
                // the drawing property.
                if (!VersionJudgeUtil.versionTip(roomUser, "3")) {//旧版本，上下台、翻页无效
                    TKToast.showToast(context, R.string.old_version_up_and_page_tip, Toast.LENGTH_LONG);
                }

                // When "candraw" is true, the click revokes drawing and puts the hand back up. The
                // capacity check applies only to the granting path.
                if (roomUser.getProperties().containsKey("candraw")) {
                    if (Tools.isTure(roomUser.getProperties().get("candraw"))) {
                        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", false);
                        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", true);
                    } else {
                        // The same capacity rule as the audio button: at capacity, users in state
                        // 1 or below are refused.
                        RoomSession.getInstance().getUserPublishStateList();
                        if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo()) {
                            if (roomUser.getPublishState() <= 1) {
                                TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
                                return;
                            }
                        }

                        // A user in state 0 is first pushed to state 4 unless
                        // RoomControler.isOnlyCanDraw() is set.
                        if (roomUser.getPublishState() == 0) {
                            if (!com.zalnotra.room.RoomControler.isOnlyCanDraw()) {
                                DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                            }

                            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", true);
                        }
                        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", true);
                        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", true);
                    }
                } else {
                    // With no "candraw" key, the click follows the same granting path as a false
                    // value: capacity check, optional push to 4, then raisehand and candraw set to
                    // true.
                    RoomSession.getInstance().getUserPublishStateList();
                    if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo()) {
                        if (roomUser.getPublishState() <= 1) {
                            TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
                            return;
                        }
                    }

                    if (roomUser.getPublishState() == 0 && !com.zalnotra.room.RoomControler.isOnlyCanDraw()) {
                        DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                    }
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", true);
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", true);
                }
            }
        });
    }
}
