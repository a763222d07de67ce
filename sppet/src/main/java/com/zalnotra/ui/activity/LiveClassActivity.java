/*
 * Adds a live-stream view (LargeClassLiveView) on top of the large-class room screen and keeps it
 * in step with the room and the Android lifecycle. onResume creates the view lazily for users with
 * role 98, 4 or 6 and inserts it below the title bar. Room callbacks then drive it: joining shows
 * the view, a published "ClassBegin" starts live playback and deleting it ends the class. A
 * property change that leaves this user unpublished resets the layout, sets the role to 98 and
 * shows the view again. onLiveState maps pause, resume and release onto the view, and the chat
 * panel lin_bottom_chat moves between the live view and rel_control_layout as the user goes on or
 * off stage.
 */
package com.zalnotra.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.SettingPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.LargeClassLiveView;
import com.zalnotra.utils.ActivityManagerUtil;
import com.zalnotra.viewutils.OnetoManyLayoutUtil;
import com.zalnotra.viewutils.UploadPhotoPopupWindowUtils;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.obnovex.functiondomain.TKPluginsManager;

import java.util.Map;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

/**
 * @ Describe 直播课堂
 */

public class LiveClassActivity extends LargeClassRoomActivity {
    /**
     * Null until onResume builds it for role 98, 4 or 6, and never built for other roles; each
     * method here that uses it checks for null first.
     */
    public LargeClassLiveView largeClassLiveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRoomJoin() {
        // If the view already exists at join time it is shown and given the chat panel before the
        // chat slide and the base join handling run.
        if (largeClassLiveView != null) {
            largeClassLiveView.setVisibility(View.VISIBLE);
            largeClassLiveView.setImView(mRootHolder.lin_bottom_chat);
            largeClassLiveView.onRoomJoin();
        }
        this.onImSlide();

        // Only roles 98 and 6 start playback here, and only when class has already begun;
        // onPlayLive gets false here, while liveStartClass passes true after setting the
        // class-begin flag on the view.
        if (largeClassLiveView != null && RoomSession.isClassBegin) {
            if (TKRoomManager.getInstance().getMySelf().getRole() == 98 ||
                    TKRoomManager.getInstance().getMySelf().getRole() == 6) {
                largeClassLiveView.onPlayLive(RoomInfo.getInstance().getLiveRtmp(), false);
            }
        }

        // The base join runs after the live view is prepared; afterwards, for roles 98, 4 and 6,
        // hideView lays out the root holder with the screen width and a height of hid less
        // toolBarHeight.
        super.onRoomJoin();

        if (TKRoomManager.getInstance().getMySelf().getRole() == 98
                || TKRoomManager.getInstance().getMySelf().getRole() == 4
                || TKRoomManager.getInstance().getMySelf().getRole() == 6) {
            OnetoManyLayoutUtil.hideView(mRootHolder, mScreenValueWidth, hid - toolBarHeight);
            if (TKRoomManager.getInstance().getMySelf().getRole() == 6) {
                titleBarView.rl_hand_up.setVisibility(View.GONE);
            }
        }
    }

    // 大班课聊天滑动
    private void onImSlide() {
        // When mLayoutState is 4 all checks are skipped and the slide is set up. Otherwise role 98
        // gets it only in room layout 13, role 6 never does, and on a pad in layout state 0 or 1
        // the slide listener is cleared instead. Example: role 98, layout 13, state 2 on a pad
        // passes every check and reaches initChatSlide.
        if (mLayoutState != 4) {
            if (TKRoomManager.getInstance().getMySelf().getRole() == 98
                    && RoomInfo.getInstance().getRoomlayout() != 13) {
                return;
            } else if (TKRoomManager.getInstance().getMySelf().getRole() == 6) {
                return;
            } else if ((mLayoutState == 0 || mLayoutState == 1) && Tools.isPad(this)) {
                mRootHolder.lv_chat_list.setOnSlideListener(null);
                return;
            }
        }
        this.initChatSlide();
    }

    @Override
    public void initData() {
        super.initData();
        // The settings popup calls back here when it closes, unchecking the settings toggle if
        // that toggle is visible, and when this user turns their own camera on or off.
        SettingPopupWindow.getInstance().setOnDisMissListener(new SettingPopupWindow.OnDisMissListener() {
            @Override
            public void onDisMiss() {
                if (titleBarView.cb_setting.getVisibility() == View.VISIBLE)
                    titleBarView.cb_setting.setChecked(false);
            }

            @Override
            public void openMyVideo(boolean flag) {
                // Role 2 handles the camera in the video grid: the loop finds the item whose peer
                // id equals this user's. A flag of true stops playback and shows the
                // disabled-camera image. False hides the image and plays again into sf_video with
                // aspect-balanced scaling. It returns after the first match, and nothing happens
                // if no item matches. Other roles forward to the live view, but only in room
                // layout 13.
                if (TKRoomManager.getInstance().getMySelf().getRole() == 2) {
                    for (VideoItemToMany videoItemToMany : videoItems) {
                        if (videoItemToMany.getPeerid().equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
                            if (flag) {
                                TKRoomManager.getInstance().unPlayVideo(videoItemToMany.getPeerid());
                                videoItemToMany.sf_video.setVisibility(View.GONE);
                                videoItemToMany.img_video_back.setVisibility(View.VISIBLE);
                                videoItemToMany.img_video_back.setImageResource(R.drawable.tk_icon_disable_camera);
                            } else {
                                videoItemToMany.img_video_back.setVisibility(View.GONE);
                                videoItemToMany.img_video_back.setImageResource(R.drawable.tk_icon_camera_close);
                                TKRoomManager.getInstance().playVideo(videoItemToMany.getPeerid(), videoItemToMany.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                                videoItemToMany.sf_video.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                    }
                } else {
                    if (RoomInfo.getInstance().getRoomlayout() != 13 || largeClassLiveView == null) {
                        return;
                    }
                    largeClassLiveView.openMyVideo(flag);
                }
            }
        });
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts,
                               Object data, boolean inlist, String gsid) {
        super.onRemotePubMsg(id, name, ts, data, inlist, gsid);
        // Handled after the base class has processed the message; only "ClassBegin" does anything
        // here.
        switch (name) {
            case "ClassBegin":
                liveStartClass();
                break;
        }
    }

    @Override
    public void onRemoteDelMsg(String name, Object data, boolean byServer,
                               long ts, String gsid) {
        super.onRemoteDelMsg(name, data, byServer, ts, gsid);

        // Removing the "ClassBegin" message ends the live class.
        switch (name) {
            case "ClassBegin":
                liveStopClass();
                break;
        }
    }

    @Override
    public void onMessageReceived(RoomUser fromUser, JSONObject msgObj) {
        super.onMessageReceived(fromUser, msgObj);
    }

    @Override
    public void onUserPropertyChanged(RoomUser roomUser,
                                      Map<String, Object> map, String s) {
        // The reset runs when the map carries publishstate, or udpstate equal to 1; the cast needs
        // that value to be an Integer.
        super.onUserPropertyChanged(roomUser, map, s);

        /**
         * 自己停止发布后重新布局
         */
        if (map.containsKey("publishstate")
                || (map.containsKey("udpstate") && ((int) map.get("udpstate") == 1))) {
            // Only this user's own change to publish state 0 resets the screen. doUnPlay runs on
            // every video item before videoItems is cleared, and do1vsnStudentVideoLayout then
            // lays out the now empty list.
            if (roomUser.getPublishState() == 0 && roomUser.getPeerId().equals(TKRoomManager.getInstance().getMySelf().getPeerId())) {
                hidePopupWindow(false);
                UploadPhotoPopupWindowUtils.getInstance().setDismiss();
                /** 隐藏上传图片*/
                titleBarView.cb_choose_photo.setVisibility(View.GONE);
                for (int i = 0; i < videoItems.size(); i++) {
                    doUnPlay(videoItems.get(i));
                }
                initChatSlide();
                videoItems.clear();
                do1vsnStudentVideoLayout();
                // At most one shared-content fragment is torn down, checked in the order screen,
                // file, media; the container is hidden either way.
                if (mRootHolder.fl_share_screen.getVisibility() == View.VISIBLE) {
                    if (screenFragment != null) {
                        TKRoomManager.getInstance().unPlayScreen(screenFragment.getPeerIdScreen());
                        this.removeScreenFragment();
                    } else if (videofragment != null) {
                        TKRoomManager.getInstance().unPlayFile(videofragment.getPeerIdScreen());
                        this.removeVideoFragment();
                    } else if (null != movieFragment) {
                        TKRoomManager.getInstance().unPlayMedia(movieFragment.getMediaId());
                        this.removeMovieFragment();
                    }

                    mRootHolder.fl_share_screen.setVisibility(View.GONE);
                }
                OnetoManyLayoutUtil.hideView(mRootHolder, mScreenValueWidth, hid - toolBarHeight);
                /** 隐藏上传图片*/
                titleBarView.cb_choose_photo.setVisibility(View.GONE);
                if (ToolCaseMgr.getInstance().lotteryVideoView != null) {
                    ToolCaseMgr.getInstance().lotteryVideoView.setVisibility(View.GONE);
                }
                ToolCaseMgr.getInstance().cleanData(true);
                // The role is set to 98 locally and then sent to everyone as the "role" property,
                // so the role checks in onResume and elsewhere in this class treat this user as
                // role 98 from here on.
                TKRoomManager.getInstance().getMySelf().setRole(98);
                TKRoomManager.getInstance().changeUserProperty(
                        TKRoomManager.getInstance().getMySelf().getPeerId(),
                        RoomPubMsgToIdUtil.getInstance().getToAll(),
                        "role", 98);
                // The playback list button appears unless the function set hides it or the room
                // uses layout 13; the share button appears only when sharing is enabled and the
                // share plugin agrees.
                if (!FunctionSetManage.getInstance().isHideLiveBigRoomPlayBackButton()
                        && RoomInfo.getInstance().getRoomlayout() != 13) {
                    titleBarView.playBackList.setVisibility(View.VISIBLE);
                }
                if (FunctionSetManage.getInstance().isOpenUmengShare()) {
                    if (TKPluginsManager.getInstance().getShareApi().isShowShareButton(this))
                        titleBarView.share.setVisibility(View.VISIBLE);
                }
                // With isZoom true this calls setWhiteBoradNarrow(false).
                if (isZoom) {
                    setWhiteBoradNarrow(!isZoom);
                }
                // The live view is shown again but resumed only if class has begun, then it gets
                // the chat panel back.
                onLargeClassLiveView(true);
                if (RoomSession.isClassBegin) {
                    onLiveState(LargeClassLiveView.LiveState.resume);
                }
                setImView(mRootHolder.lin_bottom_chat);
            }
        }

    }

    @Override
    public void onUserVideoStatus(String peerId, final int status, String extra) {
        super.onUserVideoStatus(peerId, status, extra);

    }

    @Override
    public void onClickExitActivity() {
        super.onClickExitActivity();
        // The player is released after the base exit handling has run.
        onLiveState(LargeClassLiveView.LiveState.release);
    }

    @Override
    public void onStageMyself() {// 上台
        super.onStageMyself();
        // Going on stage hides and pauses the live view, then moves the chat panel. It must leave
        // its current parent first, because Android's addView throws when the child already has a
        // parent. Phones add it to rel_control_layout, and pads hand both layouts to the live
        // view.
        onLargeClassLiveView(false);
        ViewGroup viewGroup = (ViewGroup) mRootHolder.lin_bottom_chat.getParent();
        if (viewGroup != null && viewGroup instanceof ViewGroup) {
            viewGroup.removeView(mRootHolder.lin_bottom_chat);
        }

        if (!Tools.isPad(this)) {
            mRootHolder.rel_control_layout.addView(mRootHolder.lin_bottom_chat);
        } else {
            setUpStageChatQaView(mRootHolder.rel_control_layout, mRootHolder.lin_bottom_chat);
        }

    }

    /**
     * True only makes the view visible and does not resume playback, so callers resume separately,
     * as onUserPropertyChanged does; false hides the view and pauses the stream.
     */
    public void onLargeClassLiveView(boolean state) {
        if (largeClassLiveView != null) {
            largeClassLiveView.setVisibility(state ? View.VISIBLE : View.GONE);
            if (!state) {
                onLiveState(LargeClassLiveView.LiveState.pause);
            }
        }
    }

    /***
     * 设置 播放 暂停 释放
     */
    public void onLiveState(LargeClassLiveView.LiveState state) {
        // A no-op without a view, so lifecycle callbacks such as onStop can call this before
        // onResume has created it.
        if (largeClassLiveView == null) {
            return;
        }
        switch (state) {
            case pause:
                largeClassLiveView.onPauseLive();
                break;
            case resume:
                largeClassLiveView.onResumeLive();
                break;
            case release:
                largeClassLiveView.onRelease();
                break;
        }
    }

    /**
     * 直播开始课
     */
    public void liveStartClass() {

        // For role 4 at class start, layout state 0 or 1 restores the video area with ShowView.
        // The live view is then hidden and paused, and the chat panel moves to rel_control_layout.
        // Unlike onStageMyself, there is no pad branch here.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
            if (mLayoutState == 0 || mLayoutState == 1) {
                OnetoManyLayoutUtil.ShowView(mRootHolder);
            }
            onLargeClassLiveView(false);
            ViewGroup viewGroup = (ViewGroup) mRootHolder.lin_bottom_chat.getParent();
            if (viewGroup != null && viewGroup instanceof ViewGroup) {
                viewGroup.removeView(mRootHolder.lin_bottom_chat);
            }
            mRootHolder.rel_control_layout.addView(mRootHolder.lin_bottom_chat);
        }

        // Playback restarts only if the view is visible and this activity is the current one. Role
        // 4 has just hidden the view above, so for that role this branch is skipped.
        if (largeClassLiveView != null && largeClassLiveView.getVisibility() == View.VISIBLE
                && ActivityManagerUtil.getInstance().getCurrentActivityName(this).equals(LiveClassActivity.class.getName())) {
            largeClassLiveView.setOnClickClassBegin(true);
            largeClassLiveView.onPlayLive(RoomInfo.getInstance().getLiveRtmp(), true);
            largeClassLiveView.onClassOver(false);
        }
    }

    /**
     * 直播下课
     */
    public void liveStopClass() {
        // A hidden view, for example after going on stage or as role 4, is made visible again and
        // gets the chat panel back. Its player is released, its live state and status are set to
        // false, and then the class-over signaling runs. A visible view is only told that class is
        // over.
        if (largeClassLiveView != null && largeClassLiveView.getVisibility() != View.VISIBLE) {
            largeClassLiveView.setVisibility(View.VISIBLE);
            largeClassLiveView.setImView(mRootHolder.lin_bottom_chat);
            largeClassLiveView.onRelease();
            largeClassLiveView.onLiveViewState(false);
            largeClassLiveView.onStatus(false);
            this.acceptSignalingClassOver();
        } else if (largeClassLiveView != null && largeClassLiveView.getVisibility() == View.VISIBLE) {
            largeClassLiveView.onClassOver(true);
        }
    }

    /**
     * 平板上台时布局
     */
    public void setUpStageChatQaView(RelativeLayout secondView, RelativeLayout qaView) {
        if (largeClassLiveView != null) {
            largeClassLiveView.setUpStageChatQaView(secondView, qaView);
        }
    }

    /**
     * 设置聊天视图
     */
    public void setImView(RelativeLayout imView) {
        // Forwards to the live view; does nothing before the view exists.
        if (largeClassLiveView != null) {
            largeClassLiveView.setImView(imView);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // While isPhotoClick is set, stopping does not pause the stream, and onResume below does
        // nothing beyond the base class.
        if (!isPhotoClick) {
            onLiveState(LargeClassLiveView.LiveState.pause);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isPhotoClick) {
            if (TKRoomManager.getInstance().getMySelf().getRole() == 98
                    || TKRoomManager.getInstance().getMySelf().getRole() == 4
                    || TKRoomManager.getInstance().getMySelf().getRole() == 6) {
                // The first qualifying resume builds the view, inserting it three positions before
                // the end of tk_rel_parent's children. The layout params are read after addView
                // because the parent assigns them there, and RelativeLayout supplies
                // RelativeLayout.LayoutParams, so the cast holds. The view gets a width-scaled top
                // margin of 10 and sits below title_bar.
                if (largeClassLiveView == null) {
                    largeClassLiveView = new LargeClassLiveView(this);
                    largeClassLiveView.setActivity(this, RoomInfo.getInstance().getRoomlayout(), heightStatusBar);
                    mRootHolder.tk_rel_parent.addView(largeClassLiveView, mRootHolder.tk_rel_parent.getChildCount() - 3);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) largeClassLiveView.getLayoutParams();
                    layoutParams.topMargin = ScreenScale.getScaleValueByWidth(10);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
                    largeClassLiveView.setImView(mRootHolder.lin_bottom_chat);
                    // the audience entering a class under way: the join found no view to play in
                    if (RoomSession.isClassBegin && (TKRoomManager.getInstance().getMySelf().getRole() == 98
                            || TKRoomManager.getInstance().getMySelf().getRole() == 6)) {
                        largeClassLiveView.onPlayLive(RoomInfo.getInstance().getLiveRtmp(), false);
                    }
                } else if (largeClassLiveView.getVisibility() == View.VISIBLE && RoomSession.isClassBegin &&
                        (TKRoomManager.getInstance().getMySelf().getRole() == 98
                                || TKRoomManager.getInstance().getMySelf().getRole() == 6)) {
                    // On later resumes a visible view is resumed only for roles 98 and 6 while
                    // class is running; role 4 is not resumed here.
                    largeClassLiveView.onResumeLive();
                }
            } else {
                if (largeClassLiveView != null) {
                    // For any other role an existing view is only hidden, not released.
                    largeClassLiveView.setVisibility(View.GONE);
                }
            }
        }
    }
}
