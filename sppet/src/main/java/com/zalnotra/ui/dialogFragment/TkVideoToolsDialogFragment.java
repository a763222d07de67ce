/*
 * Builds and runs a popup of per-video actions for one room user's video tile. setBundle packs the
 * tile's state, position and ids, and resolveBundle reads them back into fields. initData resets
 * the visibility table and calls onViewShow, which picks which of eleven control rows appear from
 * the target's role, the local user's role, room type, layout and camera. onViewShow then
 * refreshes each visible row's icon and label, and initData places the pointer arrow. initData
 * needs initView to have filled controls and arrs first. onClick runs one action, mostly by
 * changing user properties through TKRoomManager or calling the listener, then dismisses unless
 * the action asks to stay open.
 */
package com.zalnotra.ui.dialogFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoradManager;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.TkStatisticsManager;
import com.zalnotra.entity.Trophy;
import com.zalnotra.interfaces.OnVideoClickCallbackListener;
import com.zalnotra.message.SendingSignalling;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.DoubleShotUtils;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TkVideoToolsDialogFragment extends BaseFragmentDialog {

    /**
     * Bundle keys written by setBundle and read back in resolveBundle. KEY_ROOMUSER holds the bare
     * peer id, while KEY_USERVIDEOPEERID keeps the full video id, which may carry a ':' camera
     * suffix.
     */
    public static final String KEY_USERVIDEO = "key_user_video";
    public static final String KEY_USERVIDEOPEERID = "key_user_video_peerid";
    public static final String KEY_LAYOUT = "key_layout";
    public static final String KEY_ROOMUSER = "key_room_user";
    public static final String KEY_VIDEOHEIGHT = "key_video_height";
    public static final String KEY_X = "key_x";
    public static final String KEY_Y = "key_Y";
    public static final String KEY_GRAVITY = "key_gravity";


    /**
     * Falls back to VideoState.defult when the bundle carries none. Any other state lets
     * onViewShow show the single-video reset row.
     */
    private VideoItemToMany.VideoState videoState;
    /**
     * Full id of the clicked video. A ':' in it marks a camera-specific stream and switches audio,
     * video and UI logic to the per-camera "publishstate:<camera>" properties.
     */
    private String videoPeerid;

    /**
     * Pointer arrows in the order up, down, right, left. initData repositions only the first
     * visible one.
     */
    private View[] arrs;
    /**
     * Control rows whose indices match controlVisibility and the onClick dispatch. Each row is a
     * LinearLayout whose child 0 is an ImageView and child 1 a TextView, and every *UI method
     * relies on that.
     */
    private View[] controls;
    /**
     * Layout code from the bundle, 0 when absent. Value 2 enables video exchange; for a teacher
     * target, values 2 and 3 suppress the reset rows.
     */
    private int mLayoutState;
    private RoomUser roomUser;
    private int videoHeight;
    /**
     * Distance in pixels from the bottom edge of the video to the bottom of the screen, used when
     * the control list would overflow the screen.
     */
    private int videoBottom;
    /**
     * initData replaces this with the same defaults before each computation, so stale flags from
     * an earlier user never carry over.
     */
    private int[] controlVisibility = new int[]{View.GONE, View.VISIBLE, View.VISIBLE,
            View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
            View.GONE, View.GONE}; // 分别是画笔授权、禁止音效、视频控制、上下台、赠送奖杯、减少奖杯、单个视频复位、视频交换、桌面共享、翻页、所有视频复位
    private OnVideoClickCallbackListener onCallbackListener; //回调

    /**
     * For a ':' video id, resolveBundle blanks the camera name that did not match, so at most one
     * of these two is non-empty. Both stay null for a plain id.
     */
    private String tk_maincamera;
    private String tk_vicecamera;

    @Override
    protected int getLayoutResId() {
        return R.layout.tk_dialog_video_tools;
    }

    @Override
    protected void initView(View view) {
        // Sizes and slot order must match the index layout of controlVisibility and the
        // comparisons in onClick.
        arrs = new View[4];
        controls = new View[11];
        arrs[0] = view.findViewById(R.id.up_arr);
        arrs[1] = view.findViewById(R.id.down_arr);
        arrs[2] = view.findViewById(R.id.right_arr);
        arrs[3] = view.findViewById(R.id.left_arr);
        controls[0] = view.findViewById(R.id.lin_candraw);
        controls[1] = view.findViewById(R.id.lin_audio);
        controls[2] = view.findViewById(R.id.lin_video_control);
        controls[3] = view.findViewById(R.id.lin_up_sd);
        controls[4] = view.findViewById(R.id.lin_gift);
        controls[5] = view.findViewById(R.id.lin_gift_del);
        controls[6] = view.findViewById(R.id.lin_single_fuwe);
        controls[7] = view.findViewById(R.id.lin_change);
        controls[8] = view.findViewById(R.id.lin_share);
        controls[9] = view.findViewById(R.id.lin_page_flip);
        controls[10] = view.findViewById(R.id.lin_all_fuwe);

        // Every row routes to onClick, which tells rows apart by comparing view ids.
        for (View onclick : controls) {
            onclick.setOnClickListener(this);
        }
    }

    /**
     * 依据角色显示控制图标
     */
    private void onViewShow(RoomUser user) {
        // Role 0 is the teacher per the existing comment. In a room of type 0 with assistant video
        // hidden, only video exchange (layout 2) is added. Otherwise, outside layouts 2 and 3, the
        // all-reset row is added, plus single reset when the video is not in its default state.
        if (user.getRole() == 0) {//老师
            if (RoomInfo.getInstance().getRoomType() == 0 && !RoomControler.isShowAssistantAV()) {
                if (mLayoutState == 2) {
                    controlVisibility[7] = View.VISIBLE;
                }
            } else {
                if (mLayoutState != 2 && mLayoutState != 3) {
                    if (videoState != VideoItemToMany.VideoState.defult) {
                        controlVisibility[6] = View.VISIBLE;
                    }
                    controlVisibility[10] = View.VISIBLE;
                }
                if (mLayoutState == 2) {
                    controlVisibility[7] = View.VISIBLE;
                }
            }
        } else if (user.getRole() == 2) {// 学生
            // A vice-camera tile skips the student rules and only hides the audio row, leaving
            // video control visible. Plain and main-camera tiles get the full onOneStudent rules.
            if (TextUtils.isEmpty(tk_vicecamera)) {
                if (RoomInfo.getInstance().getRoomType() == 0 && !RoomControler.isShowAssistantAV()) {
                    onOneStudent(user);
                    if (mLayoutState == 2) {
                        controlVisibility[7] = View.VISIBLE;
                    }
                } else {
                    onOneStudent(user);
                    // Single-video reset is offered only to a local teacher, and only when the
                    // tile is out of its default state.
                    if (TKRoomManager.getInstance().getMySelf().getRole() == 0 && videoState != VideoItemToMany.VideoState.defult) {
                        controlVisibility[6] = View.VISIBLE;
                    }
                }
            } else {
                controlVisibility[1] = View.GONE;
            }
        } else if (user.getRole() == 1) {
            // Role 1 gets the shared student rules regardless of camera or room type.
            onOneStudent(user);
            if (TKRoomManager.getInstance().getMySelf().getRole() == 0 && videoState != VideoItemToMany.VideoState.defult) {
                controlVisibility[6] = View.VISIBLE;
            }
        }

        // Visibility has to be applied before the *UI calls below, because each of them returns
        // early when its row is GONE.
        for (int i = 0; i < controls.length; i++) {
            controls[i].setVisibility(controlVisibility[i]);
        }

        onCandrawUI();
        onAudiooControlUI();
        onVideoControlUI();
        onDownUpUI();
        onGiftDelUI();
        onPageFlipUI();
        onDesktopShareUI();
        // gravity, like showX and showY, is an inherited field. With RIGHT|TOP, the left arrow is
        // swapped for the right one.
        if (gravity == (Gravity.RIGHT | Gravity.TOP)) {
            arrs[3].setVisibility(View.GONE);
            arrs[2].setVisibility(View.VISIBLE);
        }
    }

    private void onOneStudent(RoomUser user) {
        // Pen authorization is hidden when the local user is a student; up/down is shown only to a
        // local teacher.
        controlVisibility[0] = TKRoomManager.getInstance().getMySelf().getRole() == 2 ? View.GONE : View.VISIBLE;
        controlVisibility[3] = TKRoomManager.getInstance().getMySelf().getRole() == 0 ? View.VISIBLE : View.GONE;
        String type = user.getDeviceType();
        // Screen-share control appears only for the four listed desktop device types, and only
        // once class has begun and the student-share switch is on.
        if ((type.equals("WindowClient") || type.equals("WindowPC") || type.equals("MacClient") || type.equals("MacPC")) && RoomSession.isClassBegin && RoomControler.isSetStudentShareScreen()) {
            controlVisibility[8] = View.VISIBLE;
        }
        // Audio starts visible. For a local student, the audio and video rows then follow the
        // room's close-audio and close-video permissions.
        controlVisibility[1] = View.VISIBLE;//只有老师和学生手机
        if (TKRoomManager.getInstance().getMySelf().getRole() == 2) { //学生端显示
            controlVisibility[1] = com.talmeno.common.RoomControler.isAlowdCloseAudio() ? View.VISIBLE : View.GONE;
            controlVisibility[2] = com.talmeno.common.RoomControler.isAlowdCloseVideo() ? View.VISIBLE : View.GONE;
        }
        // Trophy reduction requires a local teacher, a student target whose numeric version string
        // is greater than 1, and class in progress.
        if (user.getRole() == 2
                && TKRoomManager.getInstance().getMySelf().getRole() == 0
                && !TextUtils.isEmpty(user.getTkVersion())
                && Integer.parseInt(user.getTkVersion()) > 1
                && RoomSession.isClassBegin) {
            controlVisibility[5] = View.VISIBLE;// 减少奖杯
        }
        if (mLayoutState == 2) { //主讲人模式下才显示
            controlVisibility[7] = View.VISIBLE;
        }
        // Trophy giving is offered for any target that is not role 1 and is not the local user.
        if (user.getRole() != 1 && !user.getPeerId().equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
            controlVisibility[4] = View.VISIBLE;// 赠送奖杯
        }
        // Page flip is shown to non-student local users when the flip button is not hidden and the
        // room type is 0.
        if (TKRoomManager.getInstance().getMySelf().getRole() != 2 &&//单个仅学生有 不显示 小班课隐藏翻页按钮 开关默认被动模式也不显示
                !com.talmeno.common.RoomControler.isHiddenPageFlipButton() && RoomInfo.getInstance().getRoomType() == 0) {
            controlVisibility[9] = View.VISIBLE;
        }
    }

    @Override
    protected void resolveBundle(Bundle bundle) {
        mLayoutState = bundle.getInt(KEY_LAYOUT, 0); //默认值
        String peerId = bundle.getString(KEY_ROOMUSER);
        // The user is looked up by bare peer id. A null result makes initData stop after resetting
        // visibility.
        roomUser = TKRoomManager.getInstance().getUser(peerId);
        videoState = bundle.getParcelable(KEY_USERVIDEO);
        if (videoState == null) {
            videoState = VideoItemToMany.VideoState.defult;
        }
        videoPeerid = bundle.getString(KEY_USERVIDEOPEERID);
        tk_maincamera = null;
        tk_vicecamera = null;
        // Example: with videoPeerid "u1:camA" and tk_maincamera "camA", tk_vicecamera becomes ""
        // and the dialog acts on the main camera. If the suffix does not contain the main camera's
        // name, tk_maincamera is blanked instead.
        if (videoPeerid.contains(":") && roomUser != null) {
            tk_maincamera = (String) roomUser.getProperties().get("tk_maincamera");
            tk_vicecamera = (String) roomUser.getProperties().get("tk_vicecamera");
            if (videoPeerid.contains(tk_maincamera)) { //点击主摄像头
                tk_vicecamera = "";
            } else {
                tk_maincamera = "";
            }
        }
        videoHeight = bundle.getInt(KEY_VIDEOHEIGHT, 0);
        showX = bundle.getInt(KEY_X, 0);
        showY = bundle.getInt(KEY_Y, 0);
        gravity = bundle.getInt(KEY_GRAVITY, 0);
        // Example: screen height 1920, showY 600, videoHeight 300 gives videoBottom 1020.
        videoBottom = ScreenScale.getScreenHeight() - showY - videoHeight;
    }

    @Override
    protected void initData() {
        // Reset on every call so visibility computed for an earlier user or state never leaks into
        // this one.
        controlVisibility = new int[]{View.GONE, View.VISIBLE, View.VISIBLE,
                View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
                View.GONE, View.GONE};
        if (roomUser == null)
            return;
        onViewShow(roomUser);
        // Counts every row that is not GONE; onViewShow only sets GONE or VISIBLE here, so this is
        // the number of rows shown.
        int length = 0;
        for (int visibility : controlVisibility) {
            if (visibility != View.GONE)
                length++;
        }
        // Padding of 14dp plus 34dp per row. Example: 5 rows give 14 + 170 = 184dp, then converted
        // to pixels.
        int controlHeight = ScreenScale.getdptopx(14 + length * 34); // 每个控件的高度 是 34dp 根据长度变化
        // Only the first visible arrow is adjusted, thanks to the break below, and CENTER_VERTICAL
        // is cleared so topMargin can take effect.
        for (View view : arrs) {
            if (view.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) view.getLayoutParams();
                lay.removeRule(RelativeLayout.CENTER_VERTICAL);
                // Overflow case, where the list would run past the screen bottom. Example in px:
                // controlHeight 500, videoBottom 200, 14dp = 42, videoHeight 300 gives topMargin
                // 500 - 200 - 42 - 150 = 108.
                if (showY + controlHeight > ScreenScale.getScreenHeight()) { // 超过显示屏下栏 线要在视频的中线  小三角要在控件列表中线
                    lay.topMargin = controlHeight - videoBottom - ScreenScale.getdptopx(14) - videoHeight / 2;
                } else {
                    // A video shorter than the list puts the arrow at half the video's height from
                    // the top. Otherwise the arrow stays centered on the list.
                    if (videoHeight < controlHeight) {
                        lay.topMargin = videoHeight / 2;
                    } else {
                        lay.addRule(RelativeLayout.CENTER_VERTICAL);
                    }
                }
                view.setLayoutParams(lay);
                break;
            }
        }
    }

    /**
     * Actions that return true, meaning blocked by an audio-only room or an old client version,
     * skip the dismiss at the end. Every other path closes the dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == controls[0].getId()) { // 画笔授权
            onCandraw();
        } else if (v.getId() == controls[1].getId()) { //音效控制
            onAudioControl();
            // The listener is notified after the property change. It must have been set through
            // setOnCallbackListener before any click that reaches it.
            onCallbackListener.onAudioClick();
        } else if (v.getId() == controls[2].getId()) { // 视频控制
            if (onVideoControl()) return;
        } else if (v.getId() == controls[3].getId()) { //上下台
            onDownUp();
        } else if (v.getId() == controls[4].getId()) { //赠送奖杯
            onSendGift();
        } else if (v.getId() == controls[5].getId()) { //减少奖杯
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_reduce_awardcup", "减少奖杯");
            AliYunBuryingPoint.BuryingPointEvent("android_tool_030");
            //移除奖杯传入一个
            HashMap<String, RoomUser> peoples = new HashMap<>();
            peoples.put(roomUser.getPeerId(), roomUser);
            RoomOperation.getInstance().delGift(peoples, null, getActivity());
        } else if (v.getId() == controls[6].getId()) { //单个视频复位
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_videoreset", "单个视频复位");
            // In split-screen state, a recovery signal is broadcast for this peer before the
            // listener handles the local reset.
            if (videoState == VideoItemToMany.VideoState.SplitScreen) {
                SendingSignalling.getInstance().sendDoubleClickVideoRecovery(roomUser.getPeerId());
            }
            onCallbackListener.onFuweClick();
        } else if (v.getId() == controls[7].getId()) { //视频交换
            // Same condition as in onViewShow: in a type-0 room with assistant video hidden, the
            // listener handles the swap; otherwise a broadcast message does.
            if (RoomInfo.getInstance().getRoomType() == 0 && !RoomControler.isShowAssistantAV()) {
                onCallbackListener.onVideoChange(videoPeerid);
            } else {
                onChangeVideoLoca();
            }
        } else if (v.getId() == controls[8].getId()) { //学生桌面共享
            if (onDesktopShare()) return;
        } else if (v.getId() == controls[9].getId()) { //翻页操作
            if (onPageFlip()) return;
        } else if (v.getId() == controls[10].getId()) { //所有视频复位
            onCallbackListener.onAllFuweClick();
        }
        dismiss();
    }

    /**
     * 音效控制
     */
    private void onAudioControl() {
        AliYunBuryingPoint.BuryingPointEvent("android_tool_027");
        // Publish states 0, 2 and 4 take the branch that clears raisehand and logs the "open"
        // event. The same set picks the icon in onAudiooControlUI.
        if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 2 || roomUser.getPublishState() == 4) {
            TKRoomManager.getInstance().changeUserProperty(((roomUser).getPeerId()), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_mic_authorizatio", "打开麦克风");
        } else {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_mic_authorizatio", "关闭麦克风");
        }
        int state = 0;
        if (videoPeerid.contains(":")) {
            if (!TextUtils.isEmpty(tk_maincamera)) {//关闭主摄像头的音效
                // For the main camera, the new value comes from the camera's own publish state,
                // while the direction follows the user's overall state.
                int audioState = (int) roomUser.getProperties().get("publishstate:" + tk_maincamera);
                if (roomUser.getPublishState() != 0 && roomUser.getPublishState() != 2 && roomUser.getPublishState() != 4) {
                    // Example: camera state 3 becomes 2 and any other becomes 4 here. In the else
                    // branch, 0 or 4 become 1 and the rest become 3.
                    state = audioState == 3 ? 2 : 4;
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), state);
                } else {
                    state = audioState == 0 || audioState == 4 ? 1 : 3;
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), state);
                }
            } else if (!TextUtils.isEmpty(tk_vicecamera)) {
            }
        } else {
            // Plain stream: state 3 becomes 2; 1 becomes 4; 0 or 4 become 1; 2 becomes 3. The
            // result is pushed through DoubleShotUtils.
            state = roomUser.getPublishState();
            if (roomUser.getPublishState() != 0 && roomUser.getPublishState() != 2 && roomUser.getPublishState() != 4) {
                state = state == 3 ? 2 : 4;
                DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), state);
            } else {
                state = state == 0 || state == 4 ? 1 : 3;
                DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), state);
            }
        }
    }

    /**
     * @return boolean 是否停止操作
     */
    private boolean onVideoControl() {
        if (RoomSession.isOnliyAudioRoom) return true;
        AliYunBuryingPoint.BuryingPointEvent("android_tool_028");
        int state = 0;
        // When the camera-disable switch is on and the target's video is disabled, a local teacher
        // acting on a non-teacher in a state other than 2 or 3 sets waitingPublish to 2 and
        // returns without toggling.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 0 && roomUser.getRole() != 0) { //如果是老师自己不用判断
            if (RoomControler.isDisablecamera() && roomUser.isDisableVideo()) {
                if (roomUser.getPublishState() != 2 && roomUser.getPublishState() != 3) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "waitingPublish", 2);
                    return false;
                }
            }
        }
        // Clears the disabled-video flag: re-enables the video device through the room manager,
        // resets waitingPublish to 0, and stores tk_disablevideo false in the "RoomNuberAndNick"
        // preferences.
        if (roomUser.isDisableVideo()) {
            TKRoomManager.getInstance().disableVideoDevice(false);
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "waitingPublish", 0);
            SharedPreferences share = mContext.getSharedPreferences("RoomNuberAndNick", 0);
            SharedPreferences.Editor ed = share.edit();
            ed.putBoolean("tk_disablevideo", false);
            ed.commit();
        }
        if (videoPeerid.contains(":")) {
            if (!TextUtils.isEmpty(tk_maincamera)) {//主摄像头
                state = (int) roomUser.getProperties().get("publishstate:" + tk_maincamera);
                // States 2 and 3 map to 4 and 1 respectively; 0 or 4 map to 2, and 1 maps to 3.
                // The main camera goes through DoubleShotUtils, the vice camera through a direct
                // property change.
                if (state != 0 && state != 1 && state != 4) {//关闭
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), state == 2 ? 4 : 1);
                } else {
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), state == 0 || state == 4 ? 2 : 3);
                }
            } else if (!TextUtils.isEmpty(tk_vicecamera)) {
                state = (int) roomUser.getProperties().get("publishstate:" + tk_vicecamera);
                if (state != 0 && state != 1 && state != 4) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate:" + tk_vicecamera, state == 2 ? 4 : 1);
                } else {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate:" + tk_vicecamera, state == 0 || state == 4 ? 2 : 3);
                }
            } else {
                // A ':' id with neither camera name set falls back to the overall publishstate
                // property.
                state = roomUser.getPublishState();
                if (state != 0 && state != 1 && state != 4) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", roomUser.getPublishState() == 2 ? 4 : 1);
                } else {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", roomUser.getPublishState() == 0 || roomUser.getPublishState() == 4 ? 2 : 3);
                }
            }
        } else {
            state = roomUser.getPublishState();
            if (state != 0 && state != 1 && state != 4) {
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", roomUser.getPublishState() == 2 ? 4 : 1);
            } else {
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", roomUser.getPublishState() == 0 || roomUser.getPublishState() == 4 ? 2 : 3);
            }
        }
        // The statistics label uses the state read before the toggle, which in the camera branches
        // is that camera's state.
        if (state == 0 || state == 1 || state == 4) {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_camera_authorizatio", "打开摄像头");
        } else {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_camera_authorizatio", "关闭摄像头");
        }
        return false;
    }

    /**
     * 上下台操作
     */
    private void onDownUp() {
        AliYunBuryingPoint.BuryingPointEvent("android_tool_026");
        // Any positive publish state counts as on stage. Taking the user down pushes state 0 and,
        // except for role 1, also revokes pen authorization.
        if (roomUser.getPublishState() > 0) { // 下台
            DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 0);
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_updownfloor", "下台");
            if (roomUser.getRole() != 1)
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", false);
        } else {
            // Bringing a user up pushes 3 unless the teacher-close-camera switch is on and
            // open-camera is off, in which case it pushes 1. raisehand is cleared either way.
            DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), !RoomControler.isTeaClosecamera() || RoomControler.isOpenmcamera() ? 3 : 1);
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_updownfloor", "上台");
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
        }
    }

    /**
     * 画笔授权显示设置
     */
    private void onCandrawUI() {
        // A missing candraw property counts as not authorized, so the row offers to grant.
        if (controls[0].getVisibility() == View.GONE) {
            return;
        }
        boolean canDraw = false;
        if (roomUser.getProperties().containsKey("candraw")) {
            canDraw = Tools.isTure(roomUser.getProperties().get("candraw"));
        }
        ((ImageView) ((LinearLayout) controls[0]).getChildAt(0)).setImageResource(canDraw ? R.drawable.tk_button_open_draw : R.drawable.tk_button_close_draw);
        ((TextView) ((LinearLayout) controls[0]).getChildAt(1)).setText(canDraw ? R.string.no_candraw : R.string.candraw);
    }

    /**
     * 音效控制显示设置
     */
    private void onAudiooControlUI() {
        if (controls[1].getVisibility() == View.GONE) {
            return;
        }
        // Uses the user's overall publish state even for camera-specific tiles.
        int audioState = roomUser.getPublishState();
        ((ImageView) ((LinearLayout) controls[1]).getChildAt(0)).setImageResource((audioState == 0 || audioState == 2 || audioState == 4) ? R.drawable.tk_button_close_audio : R.drawable.tk_button_open_audio);
        ((TextView) ((LinearLayout) controls[1]).getChildAt(1)).setText((audioState == 0 || audioState == 2 || audioState == 4) ? R.string.open_audio : R.string.close_audio);
    }

    /**
     * 视频控制设置
     */
    private void onVideoControlUI() {
        if (controls[2].getVisibility() == View.GONE) {
            return;
        }
        // Local shadow of the videoState field: the publish state of the stream this tile shows,
        // picked the same way as in onVideoControl.
        int videoState = 0;
        if (videoPeerid.contains(":")) {
            if (!TextUtils.isEmpty(tk_maincamera)) {//主摄像头
                videoState = (int) roomUser.getProperties().get("publishstate:" + tk_maincamera);
            } else if (!TextUtils.isEmpty(tk_vicecamera)) {
                videoState = (int) roomUser.getProperties().get("publishstate:" + tk_vicecamera);
            } else {
                videoState = roomUser.getPublishState();
            }
        } else {
            videoState = roomUser.getPublishState();
        }
        int waitingPublish = 0;
        if (roomUser.getProperties().get("waitingPublish") != null) {
            // Parsed through toString so any numeric type stored in the property is accepted.
            waitingPublish = Integer.parseInt(roomUser.getProperties().get("waitingPublish").toString());
        }
        // The row is disabled while waitingPublish is 2 or 3, when the user has no video, or when
        // a local teacher targets someone else while teacher-close-camera is on and open-camera is
        // off. The disabled branch changes only icon and text color, keeping the existing label.
        if (waitingPublish == 2 || waitingPublish == 3 || !roomUser.isHasVideo() || (!roomUser.getPeerId().equals(TKRoomManager.getInstance().getMySelf().getPeerId()) // 不是自己，执行后面的
                && TKRoomManager.getInstance().getMySelf().getRole() == 0 && RoomControler.isTeaClosecamera() && !RoomControler.isOpenmcamera())) {// 教师，老师禁用了摄像头，禁止老师打开教室摄像头的权限没有打开
            controls[2].setEnabled(false);
            ((ImageView) ((LinearLayout) controls[2]).getChildAt(0)).setImageResource(R.drawable.tk_button_close_video_disable);
            ((TextView) ((LinearLayout) controls[2]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
        } else {
            ((ImageView) ((LinearLayout) controls[2]).getChildAt(0)).setImageResource((videoState == 0 || videoState == 1 || videoState == 4) ? R.drawable.tk_button_close_video : R.drawable.tk_button_open_video);
            ((TextView) ((LinearLayout) controls[2]).getChildAt(1)).setText((videoState == 0 || videoState == 1 || videoState == 4) ? R.string.video_on : R.string.video_off);

        }


    }

    /**
     * 上下台显示控制
     */
    private void onDownUpUI() {
        if (controls[3].getVisibility() == View.GONE) {
            return;
        }
        // Any positive state shows the take-down label; 0 shows the bring-up label.
        int state = roomUser.getPublishState();
        ((ImageView) ((LinearLayout) controls[3]).getChildAt(0)).setImageResource(state > 0 ? R.drawable.tk_button_shangjiangtai : R.drawable.tk_button_xiajiangtai);
        ((TextView) ((LinearLayout) controls[3]).getChildAt(1)).setText(state > 0 ? R.string.down_std : R.string.up_std);
    }

    /**
     * 减少奖杯显示
     */
    private void onGiftDelUI() {
        if (controls[5].getVisibility() == View.GONE) {
            return;
        }
        // giftnumber may arrive as Integer or Long, so both are widened to long. A missing key
        // counts as zero.
        long gifCount = 0;
        if (roomUser.getProperties().containsKey("giftnumber")) {
            if (roomUser.getProperties().get("giftnumber") instanceof Integer) {
                gifCount = (int) roomUser.getProperties().get("giftnumber");
            } else {
                gifCount = (long) roomUser.getProperties().get("giftnumber");
            }
        }

        // With zero or fewer trophies the row is disabled and greyed, since there is nothing to
        // remove.
        if (gifCount <= 0) {
            ((ImageView) ((LinearLayout) controls[5]).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
            controls[5].setEnabled(false);
            ((TextView) ((LinearLayout) controls[5]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
        } else {
            ((ImageView) ((LinearLayout) controls[5]).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy));
            controls[5].setEnabled(true);
            ((TextView) ((LinearLayout) controls[5]).getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 桌面共享设置
     */
    private void onDesktopShareUI() {
        if (controls[8].getVisibility() == View.GONE) {
            return;
        }
        // canshare is read leniently through Tools.isTure here, unlike the direct cast in
        // onDesktopShare.
        boolean canShare = Tools.isTure(roomUser.getProperties().get("canshare"));
        // When the user's client fails the version check against "3", the row is greyed and always
        // shows the allow-sharing text, whatever canshare holds.
        if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
            ((TextView) ((LinearLayout) controls[8]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
            ((ImageView) ((LinearLayout) controls[8]).getChildAt(0)).setImageResource(R.drawable.allow_desktop_sharing_click_black_disable);
            ((TextView) ((LinearLayout) controls[8]).getChildAt(1)).setText(R.string.can_esktop_sharing);
        } else {
            ((ImageView) ((LinearLayout) controls[8]).getChildAt(0)).setImageResource(canShare ? R.drawable.allow_desktop_sharing_click : R.drawable.disable_desktop_sharing_click);
            ((TextView) ((LinearLayout) controls[8]).getChildAt(1)).setText(canShare ? R.string.prohibit_esktop_sharing : R.string.can_esktop_sharing);
        }
    }

    /**
     * 翻页操作显示
     */
    private void onPageFlipUI() {
        if (controls[9].getVisibility() == View.GONE) {
            return;
        }
        // An explicit canTurnPage property wins. Without it, the label follows the room's
        // allowed-flip switch.
        if (roomUser.getProperties().containsKey("canTurnPage")) { //改变过翻页权限
            boolean isCanTurnPage = Tools.isTure(roomUser.getProperties().get("canTurnPage"));
            ((ImageView) ((LinearLayout) controls[9]).getChildAt(0)).setImageResource(isCanTurnPage ? R.drawable.tk_no_turn_pages : R.drawable.tk_turn_page);
            ((TextView) ((LinearLayout) controls[9]).getChildAt(1)).setText(isCanTurnPage ? R.string.forbid_page_flip : R.string.allow_page_flip);
        } else { // 没改变过则与开关一致
            ((ImageView) ((LinearLayout) controls[9]).getChildAt(0)).setImageResource(com.talmeno.common.RoomControler.isAllowedFlipButton() ? R.drawable.tk_no_turn_pages : R.drawable.tk_turn_page);
            ((TextView) ((LinearLayout) controls[9]).getChildAt(1)).setText(com.talmeno.common.RoomControler.isAllowedFlipButton() ? R.string.forbid_page_flip : R.string.allow_page_flip);
        }
    }

    /**
     * 画笔授权操作
     */
    private void onCandraw() {
        AliYunBuryingPoint.BuryingPointEvent("android_tool_025");
        boolean candraw = false;
        // Same default as onCandrawUI: no candraw property means the user cannot draw yet.
        if (roomUser.getProperties().containsKey("candraw")) {
            candraw = Tools.isTure(roomUser.getProperties().get("candraw"));
        }
        if (candraw) {
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", false);
            TkStatisticsManager.getInstance().onEventVideoListClick("pencil_authorization", "取消画笔授权");
        } else {
            // An old client gets a toast but is still granted. The current page is synced before
            // candraw is set to true.
            if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
                TKToast.showToast(getActivity(), R.string.old_version_up_and_page_tip, 1);
            }
            synchronizationShowPage();
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", true);

            TkStatisticsManager.getInstance().onEventVideoListClick("pencil_authorization", "画笔授权");

        }
    }

    /**
     * 学生翻页操作
     */
    private boolean onPageFlip() {
        // An old client is refused with a toast, and true keeps the dialog open.
        if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
            TKToast.showToast(getActivity(), R.string.old_version_speaker_tip, 1);
            return true;
        }

        boolean isCanTurnPage = false;
        if (roomUser.getProperties().containsKey("canTurnPage")) {
            isCanTurnPage = Tools.isTure(roomUser.getProperties().get("canTurnPage"));
        } else {
            isCanTurnPage = com.talmeno.common.RoomControler.isAllowedFlipButton();
        }
        // The current state is toggled. Revoking first syncs the page, and both changes go to the
        // ExAuditor target rather than to everyone.
        if (isCanTurnPage) { // 只发送给拥有ExDevice权限的人
            synchronizationShowPage();
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), "canTurnPage", false);//学生单次翻页权限
        } else {
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), "canTurnPage", true);//学生单次翻页权限
        }
        return false;
    }

    /**
     * 赠送奖杯
     */
    private void onSendGift() {
        TkStatisticsManager.getInstance().onEventVideoListClick("click_video_add_awardcup", "奖励奖杯");
        AliYunBuryingPoint.BuryingPointEvent("android_tool_029");
        //传入一个发送
        HashMap<String, RoomUser> peoples = new HashMap<>();
        peoples.put(roomUser.getPeerId(), roomUser);
        // One trophy is sent directly in mode 0; several go to the listener in mode 1 with the
        // first trophy passed. An empty list falls back to RoomOperation.sendGift.
        int ListSize = RoomInfo.getInstance().getTrophyList().size();
        if (ListSize == 1) { //直接送给这个人
            onCallbackListener.onSendGift(0, (Trophy) RoomInfo.getInstance().getTrophyList().get(0), peoples, false);
        } else if (ListSize > 1) { //选择奖杯后送给这个人
            onCallbackListener.onSendGift(1, (Trophy) RoomInfo.getInstance().getTrophyList().get(0), peoples, false);
        } else {
            RoomOperation.getInstance().sendGift(peoples, null, getActivity());
        }
    }

    /**
     * 视频交换
     */
    private void onChangeVideoLoca() {
        TkStatisticsManager.getInstance().onEventVideoListClick("click_video_videochange", "视频交换");
        try {
            // The payload names the user as doubleId. The message is published with the
            // "ClassBegin" association, and a JSON failure is only printed.
            JSONObject tos = new JSONObject();
            tos.put("doubleId", roomUser.getPeerId());
            TKRoomManager.getInstance().pubMsg("MainPeopleExchangeVideo", "MainPeopleExchangeVideo",
                    RoomPubMsgToIdUtil.getInstance().getToAll(), tos.toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 学生桌面Share
     *
     * @return 版本过低，无法设置
     */
    private boolean onDesktopShare() {
        if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
            TKToast.showToast(getActivity(), R.string.old_version_speaker_tip, 1);
            return true;
        }
        AliYunBuryingPoint.BuryingPointEvent("android_tool_009");
        boolean isCanShare = false;
        try {
            // A canshare value that is not a Boolean throws on the cast and is caught, leaving
            // isCanShare false, so the click grants sharing.
            if (roomUser.getProperties().containsKey("canshare")) {
                isCanShare = (boolean) roomUser.getProperties().get("canshare");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isCanShare) { // 反显禁止桌面共享
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canshare", false);
        } else {
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canshare", true);
        }
        return false;
    }

    /**
     * 同步翻页
     */
    public void synchronizationShowPage() { // 同步翻页
        // Does nothing when no document is current. Otherwise it broadcasts the current document's
        // page data so viewers are on the same page before rights change.
        ShareDoc shareDoc = WhiteBoradManager.getInstance().getCurrentFileDoc();
        if (shareDoc != null) {
            JSONObject showpage = Packager.pageSendData(shareDoc);
            TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage",
                    RoomPubMsgToIdUtil.getInstance().getToAll(), showpage.toString(), true, null, null);
        }
    }

    /**
     * 获取Bundle
     */
    public Bundle setBundle(VideoItemToMany.VideoState videostate, int layout, int x, int y, int H, int gravity, String roomUser) {
        // Example: a roomUser of "u1:camA" stores "u1" under KEY_ROOMUSER for the user lookup, and
        // the full "u1:camA" under KEY_USERVIDEOPEERID. The bundle is returned, not attached to
        // the fragment.
        String russer;
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USERVIDEO, videostate);
        bundle.putInt(KEY_LAYOUT, layout);
        bundle.putInt(KEY_X, x);
        bundle.putInt(KEY_Y, y);
        bundle.putInt(KEY_VIDEOHEIGHT, H);
        bundle.putInt(KEY_GRAVITY, gravity);
        if (roomUser.contains(":")) {
            russer = roomUser.substring(0, roomUser.indexOf(":"));
        } else {
            russer = roomUser;
        }
        bundle.putString(KEY_ROOMUSER, russer);
        bundle.putString(KEY_USERVIDEOPEERID, roomUser);
        return bundle;
    }

    public void setOnCallbackListener(OnVideoClickCallbackListener callbackListener) {
        // Must be set before any click that calls the listener: audio, single or all reset, the
        // type-0 exchange, and trophy giving with a non-empty list.
        this.onCallbackListener = callbackListener;
    }

}
