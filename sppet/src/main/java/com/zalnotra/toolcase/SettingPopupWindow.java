/*
 * Shows a settings dropdown for the room toolbar from one lazily created shared object.
 * showPopupWindow stores the caller's context and anchor, builds the window through initWindow
 * only when none exists, places the arrow and shows the window under the anchor. initWindow picks
 * which rows appear from the current user's role and room flags, and loads switch states from
 * preferences and the room user. onClick flips switches and pushes device and publish-state
 * changes to the room, or hands off to another shared popup and then calls dissmis, which drops
 * the window so the next show rebuilds it. Closes and camera requests go out through
 * OnDisMissListener.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.view.BasePopupWindow;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

public class SettingPopupWindow implements View.OnClickListener {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile SettingPopupWindow instance;

    /**
     * Throws once the shared instance is set, so getInstance is the only way to obtain one.
     */
    private SettingPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static SettingPopupWindow getInstance() {
        if (instance == null) {
            synchronized (SettingPopupWindow.class) {
                if (instance == null) {
                    instance = new SettingPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Built by initWindow and set back to null by dissmis; a null value is what makes the next
     * showPopupWindow inflate a fresh layout.
     */
    private BasePopupWindow settingPop;
    /**
     * Taken from the latest showPopupWindow call; onClick casts it to Activity for the follow-up
     * popups, so callers must pass an Activity.
     */
    private Context mContext;
    private View contentView;
    private ImageView disable_camera_iv, notification_iv;
    private ImageView disable_audio_iv;
    // 控制是否打开成员进出通知
    private boolean isOpenMemberNotification = false;
    /**
     * Mirrors the room user's video-disabled flag while the camera row is shown; onClick flips it
     * and pushes it to the device and to preferences.
     */
    private boolean disableCamera = false;
    /**
     * Starts false and changes only through the audio switch, so a rebuilt window shows whatever
     * the last toggle on this object left.
     */
    private boolean disableAudio = false;
    private LinearLayout notification_ll;
    private View notification_v;
    private View iv_setting_wifi;
    private View iv_setting_fanyi;
    private LinearLayout ll_setting_buttom;
    private TextView tvSettingBeauty, tvSettingAnim;
    private LinearLayout setting_wifi_ll;
    private LinearLayout setting_fanyi_ll;
    private TextView fanyi_tv;
    private LinearLayout setting_location_ll;
    private View tv_setting_location_icon;
    private TextView location_tv;
    /**
     * The anchor view handed on to the translation, network and location popups.
     */
    private View mView;

    private ImageView upArr;
    /**
     * The arrow image's layout params, kept so showPopupWindow can move the arrow on each show.
     */
    private RelativeLayout.LayoutParams arr;

    /**
     * Returns at once without a context, so showPopupWindow must set mContext first. Inflates the
     * pad or phone layout, wires the clickable rows to onClick, sets row visibility from the
     * user's role and the room settings, and attaches the layout to a new BasePopupWindow.
     */
    private void initWindow() {
        if (mContext == null) {
            return;
        }
        if (Tools.isPad(mContext))
            contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_setting_pop, null);
        else
            contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_setting_pop_phone, null);
        ScreenScale.scaleView(contentView, "SettingPopupWindow");
        upArr = (ImageView) contentView.findViewById(R.id.up_arr);
        ConstraintLayout tools_lin_root = contentView.findViewById(R.id.tools_lin_root);
        RelativeLayout.LayoutParams t = (RelativeLayout.LayoutParams) tools_lin_root.getLayoutParams();
        // A negative top margin of 10 times the screen density; with a density of 3 the content
        // root moves up by 30 px.
        t.topMargin = (int) -(ScreenScale.getAndroiodDensity() * 10);
        tools_lin_root.setLayoutParams(t);
        arr = (RelativeLayout.LayoutParams) upArr.getLayoutParams();
        tvSettingBeauty = contentView.findViewById(R.id.tv_setting_beauty);
        tvSettingAnim = contentView.findViewById(R.id.tv_setting_anim);
        setting_wifi_ll = contentView.findViewById(R.id.setting_wifi_ll);
        iv_setting_wifi = contentView.findViewById(R.id.wifi_line);
        iv_setting_fanyi = contentView.findViewById(R.id.fanyi_line);
        ll_setting_buttom = contentView.findViewById(R.id.ll_setting_buttom);
        setting_fanyi_ll = contentView.findViewById(R.id.setting_fanyi_ll);
        fanyi_tv = contentView.findViewById(R.id.fanyi_tv);
        //上课地点
        setting_location_ll = contentView.findViewById(R.id.setting_location_ll);
        tv_setting_location_icon = contentView.findViewById(R.id.location_line);
        notification_iv = contentView.findViewById(R.id.notification_iv);
        location_tv = contentView.findViewById(R.id.location_tv);
        disable_camera_iv = contentView.findViewById(R.id.disable_camera_iv);
        notification_ll = contentView.findViewById(R.id.notification_ll);
        notification_v = contentView.findViewById(R.id.notification_v);
        disable_audio_iv = contentView.findViewById(R.id.disable_audio_iv);
        //主讲人关闭教室摄像头
        if (RoomControler.isDisablecamera() &&
                (TKRoomManager.getInstance().getMySelf().getRole() == 0
                        || TKRoomManager.getInstance().getMySelf().getRole() == 2
                        || TKRoomManager.getInstance().getMySelf().getRole() == 98)) {
            // The camera switch takes the room user's current video-disabled flag, so reopening
            // the window shows the live state.
            disableCamera = TKRoomManager.getInstance().getMySelf().isDisableVideo();
            disable_camera_iv.setImageResource(disableCamera ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
            // The audio switch icon follows disableAudio, so it matches the audio flag toggled on
            // click.
            disable_audio_iv.setImageResource(disableAudio ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
            // These two views become visible only in this branch; otherwise they keep the
            // visibility the layout gives them.
            contentView.findViewById(R.id.ll_disable_camera).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.view_disable_camera).setVisibility(View.VISIBLE);
        }
        // Same key the notification switch writes in onClick, so the switch state survives a
        // rebuild of the window.
        isOpenMemberNotification = SharePreferenceUtil.getBoolean(mContext, "isOpenMemberNotification", false);
        notification_iv.setImageResource(isOpenMemberNotification ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
        setting_location_ll.setOnClickListener(this);
        setting_fanyi_ll.setOnClickListener(this);
        setting_wifi_ll.setOnClickListener(this);
        tvSettingAnim.setOnClickListener(this);
        tvSettingBeauty.setOnClickListener(this);
        notification_iv.setOnClickListener(this);
        disable_camera_iv.setOnClickListener(this);
        disable_audio_iv.setOnClickListener(this);
        settingPop = new BasePopupWindow(mContext);

        // 隐藏的底部条目数，全部隐藏时隐藏底部栏
        int type = 0;
        // Wifi row: role 2 loses it when the room hides students' wifi status; roles 4, 98 and 6
        // never see it; everyone else, and role 2 otherwise, sees it only once class has begun or
        // the room is released before class. Each hidden row adds one to type.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 2) {
            if (RoomControler.isHideStudentWifiStatus()) {
                setting_wifi_ll.setVisibility(View.GONE);
                iv_setting_wifi.setVisibility(View.GONE);
                type++;
            } else {
                if (RoomSession.isClassBegin
                        || RoomControler.isReleasedBeforeClass()) {
                    setting_wifi_ll.setVisibility(View.VISIBLE);
                    iv_setting_wifi.setVisibility(View.VISIBLE);
                } else {
                    setting_wifi_ll.setVisibility(View.GONE);
                    iv_setting_wifi.setVisibility(View.GONE);
                    type++;
                }
            }
        } else {
            if (TKRoomManager.getInstance().getMySelf().getRole() == 4 || TKRoomManager.getInstance().getMySelf().getRole() == 98
                    || TKRoomManager.getInstance().getMySelf().getRole() == 6) {
                setting_wifi_ll.setVisibility(View.GONE);
                iv_setting_wifi.setVisibility(View.GONE);
                type++;
            } else {
                if (RoomSession.isClassBegin
                        || RoomControler.isReleasedBeforeClass()) {
                    setting_wifi_ll.setVisibility(View.VISIBLE);
                    iv_setting_wifi.setVisibility(View.VISIBLE);
                } else {
                    setting_wifi_ll.setVisibility(View.GONE);
                    iv_setting_wifi.setVisibility(View.GONE);
                    type++;
                }
            }
        }
        // The translation row follows the chat-button flag of the fully qualified RoomControler,
        // not the imported one.
        if (com.talmeno.common.RoomControler.isHideChatButton()) {
            setting_fanyi_ll.setVisibility(View.GONE);
            iv_setting_fanyi.setVisibility(View.GONE);
            type++;
        } else {
            setting_fanyi_ll.setVisibility(View.VISIBLE);
            iv_setting_fanyi.setVisibility(View.VISIBLE);
        }
        // An ip type of 1 hides the location row; a missing room entity leaves it shown.
        if (TKRoomManager.getInstance().getRoomEntity() != null && TKRoomManager.getInstance().getRoomEntity().getIpType() == 1) {
            setting_location_ll.setVisibility(View.GONE);
            tv_setting_location_icon.setVisibility(View.GONE);
            type++;
        } else {
            setting_location_ll.setVisibility(View.VISIBLE);
            tv_setting_location_icon.setVisibility(View.VISIBLE);
            // Only the first address is read, and only when the list is neither null nor empty.
            if (TKRoomManager.getInstance().getAddressList() != null && !TKRoomManager.getInstance().getAddressList().isEmpty()
                    && TKRoomManager.getInstance().getAddressList().get(0) != null) {
                // Country and locality joined by a space, such as "France Paris"; a missing part
                // prints as the text null through string concatenation.
                location_tv.setText(((Address) TKRoomManager.getInstance().getAddressList().get(0)).getCountryName() + " "
                        + ((Address) TKRoomManager.getInstance().getAddressList().get(0)).getLocality());
            }
        }

        // The wifi, translation and location rows each add at most one to type, so 3 means all
        // three are hidden and the empty bottom bar goes as well.
        if (type == 3)
            ll_setting_buttom.setVisibility(View.GONE);

        // An empty stored name falls back to the operating-system-language label.
        String languageName = SharePreferenceUtil.getString(mContext, "languageName", "");
        if (TextUtils.isEmpty(languageName))
            fanyi_tv.setText(mContext.getString(R.string.operating_system_language));
        else fanyi_tv.setText(languageName);


        // The member notification row appears only for role 0.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
            notification_ll.setVisibility(View.VISIBLE);
            notification_v.setVisibility(View.VISIBLE);
        } else {
            notification_ll.setVisibility(View.GONE);
            notification_v.setVisibility(View.GONE);

        }
        contentView.findViewById(R.id.ll_disable_camera).getVisibility();
        // A width of 390 scaled to the screen width by ScreenScale.
        settingPop.setWidth(ScreenScale.getScaleValueByWidth(390));
        settingPop.setContentView(contentView);
        // 设置弹出窗体可点击
        settingPop.setBackgroundDrawable(new BitmapDrawable());
        settingPop.setFocusable(false);
        settingPop.setOutsideTouchable(true);
    }

    /**
     * Records context and anchor on every call but builds only while settingPop is null, which
     * holds on first use or after dissmis; a window closed by an outside tap keeps its old layout
     * and states. viewParent is the anchor, bgView the container used for the arrow margin, and b
     * is not read.
     */
    public void showPopupWindow(Context mContext, View view, View viewParent, View bgView, boolean b) {
        this.mContext = mContext;
        mView = view;

        if (settingPop == null)
            initWindow();

        int width = viewParent.getMeasuredWidth();
        // measure(0, 0) passes unspecified specs so the content has a measured size before it is
        // shown.
        contentView.measure(0, 0);
        // The arrow params are reused across shows, so both rules are cleared before one is added
        // again; a leftover rule would combine centring with right alignment.
        arr.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        arr.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // With more than half the popup width free to the right of the anchor, the arrow is
        // centred; otherwise it is pinned right with a margin of bgView width minus anchor right,
        // plus half the anchor width, minus half the arrow width, plus 20. For bgView 1000, anchor
        // right 960, anchor width 40 and arrow width 24, that gives 40 + 20 - 12 + 20 = 68 px.
        if (((View) viewParent.getParent()).getWidth() - viewParent.getRight() > settingPop.getWidth() / 2) {
            arr.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            arr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arr.setMargins(0, 0, bgView.getMeasuredWidth() - viewParent.getRight() + width / 2 - arr.width / 2 + 20, 0);
        }
        // The x offset centres the popup under the anchor: a 390 px popup and a 40 px anchor give
        // -195 + 20 = -175.
        if (settingPop != null)
            settingPop.showAsDropDown(viewParent, -settingPop.getWidth() / 2 + width / 2, ScreenScale.getScaleValueByHeight(10));
        //窗口关闭时通知外部监听
        settingPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDisMissListener != null) {
                    onDisMissListener.onDisMiss();
                }
            }
        });
    }

    /**
     * Routes by view id. Rows that open another popup pass it mView and the context as an
     * Activity, then call dissmis so this window is rebuilt on its next show.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.notification_iv) {
            isOpenMemberNotification = !isOpenMemberNotification;
            notification_iv.setImageResource(isOpenMemberNotification ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
            // Saved at once so initWindow reads the new value after a rebuild.
            SharePreferenceUtil.putBoolean(mContext, "isOpenMemberNotification", isOpenMemberNotification);

        } else if (v.getId() == R.id.setting_fanyi_ll) {
            TranslationLanguagePopupWindow.getInstance().setViewAndActivity(mView, (Activity) mContext);
            TranslationLanguagePopupWindow.getInstance().showPopupWindow();
            dissmis();
        } else if (v.getId() == R.id.setting_wifi_ll) {
            NetworkStatusPopupWindow.getInstance().setViewAndActivity(mView, (Activity) mContext);
            NetworkStatusPopupWindow.getInstance().showPopupWindow();
            dissmis();
        } else if (v.getId() == R.id.setting_location_ll) {
            LocationMessagePopupWindow.getInstance().setViewAndActivity(mView, (Activity) mContext);
            LocationMessagePopupWindow.getInstance().showPopupWindow();
            dissmis();

        } else if (v.getId() == R.id.disable_camera_iv) {
            disableCamera = !disableCamera;
            disable_camera_iv.setImageResource(disableCamera ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
            // The device change is applied first. The flag is then stored under tk_disablevideo,
            // and commit writes it synchronously.
            TKRoomManager.getInstance().disableVideoDevice(disableCamera);
            SharedPreferences sp = mContext.getSharedPreferences("RoomNuberAndNick", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("tk_disablevideo", disableCamera);
            editor.commit();
            //主讲人关闭教室摄像头
            if ((RoomSession.isClassBegin
                    || RoomControler.isReleasedBeforeClass()) && TKRoomManager.getInstance().getMySelf().getPublishState() > 0
                    && TKRoomManager.getInstance().getMySelf().getRole() != 98) {
                int publishState = TKRoomManager.getInstance().getMySelf().getPublishState();
                if (!disableCamera) {
                    DoubleShotUtils.getInstance().pushNewStateMain(TKRoomManager.getInstance().getMySelf(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(),
                            publishState == 1 ? 3 : publishState == 4 ? 2 : publishState);
                }
            }
            // Before class begins, or in room type 4 with layout 13, the host is asked through
            // openMyVideo to open or close local video, so the listener must be set by then.
            if (!RoomSession.isClassBegin || (RoomInfo.getInstance().getRoomType() == 4
                    && RoomInfo.getInstance().getRoomlayout() == 13)) {
                onDisMissListener.openMyVideo(disableCamera);
            }

        } else if (v.getId() == R.id.disable_audio_iv) {
            disableAudio = !disableAudio;
            disable_audio_iv.setImageResource(disableAudio ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
            // The audio device changes at once; a publish-state update follows only when the user
            // is publishing.
            TKRoomManager.getInstance().disableAudioDevice(disableAudio);
            SharedPreferences sp = mContext.getSharedPreferences("RoomNuberAndNick", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("tk_disablevideo", disableCamera);
            editor.commit();
            if (TKRoomManager.getInstance().getMySelf().getPublishState() > 0) {
                int publishState = TKRoomManager.getInstance().getMySelf().getPublishState();
                // Turning audio off drops it (3 becomes 2, 1 becomes 4), turning it on adds it
                // (2 becomes 3, 4 becomes 1); any other value is kept.
                DoubleShotUtils.getInstance().pushNewStateMain(TKRoomManager.getInstance().getMySelf(),
                        RoomPubMsgToIdUtil.getInstance().getToAll(),
                        disableAudio ? publishState == 3 ? 2 : publishState == 1 ? 4 : publishState
                                : publishState == 2 ? 3 : publishState == 4 ? 1 : publishState);
            }
        }
    }

    /**
     * Resyncs the camera switch with the room user's video flag when the state changes from
     * elsewhere; does nothing before the first inflate or while the switch is hidden.
     */
    public void onUpdateUi() {
        if (disable_camera_iv != null && disable_camera_iv.getVisibility() == View.VISIBLE) {
            disableCamera = TKRoomManager.getInstance().getMySelf().isDisableVideo();
            disable_camera_iv.setImageResource(disableCamera ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
        }
    }

    /**
     * Closes the window if it is showing and always drops it, so the next showPopupWindow inflates
     * a new layout and rereads room state; the view fields point at the old layout until then.
     */
    public void dissmis() {
        if (settingPop != null) {
            if (settingPop.isShowing() && settingPop != null)
                settingPop.dismiss();
        }
        settingPop = null;
    }

    /**
     * Receives close events and camera open requests; it has to be set before the camera switch is
     * used.
     */
    public OnDisMissListener onDisMissListener;

    public void setOnDisMissListener(OnDisMissListener onDisMissListener) {
        this.onDisMissListener = onDisMissListener;
    }

    /**
     * onDisMiss runs whenever the window closes; openMyVideo receives the new camera-disabled
     * flag.
     */
    public interface OnDisMissListener {
        void onDisMiss();

        void openMyVideo(boolean f);
    }

}
