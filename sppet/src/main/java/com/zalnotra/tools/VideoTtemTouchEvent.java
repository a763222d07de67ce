/*
 * Installs touch listeners that let users drag classroom video tiles with one finger and resize
 * them with two. touchMove serves a pair of tiles, one teacher item and one student item. The
 * dragged tile follows the finger through its margins, and on release setCancle snaps it to the
 * corner that matches its position relative to the other tile. eventProcess serves one-to-many
 * tiles: a 400 ms press armed by setCanMovieStatus enables dragging, and ACTION_UP decides whether
 * the tile was dropped on the whiteboard or goes back to its row or pager slot. The teacher then
 * broadcasts the result through SendingSignalling. Every listener shares the static mode, pinch
 * lengths and mLayoutState, so gestures on different tiles read and write one mode value.
 */
package com.zalnotra.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.message.SendingSignalling;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItem;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.videoViewPage.NoScrollViewPager;
import com.zalnotra.ui.view.videoViewPage.VideoViewPagerManager;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.viewutils.LayoutZoomOrIn;
import com.zalnotra.viewutils.OneToManyFreeLayoutUtil;
import com.zalnotra.viewutils.OnetoManyLayoutUtil;
import com.zalnotra.viewutils.VideoCollectionUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;

/**
 * Holds only static fields and static methods; all per-gesture state that is not static lives in
 * the anonymous listeners it installs.
 */
public class VideoTtemTouchEvent {

    // 无
    private static int NONE = 0;
    // 拖动
    private static int DRAG = 1;
    // 缩放
    private static int ZOOM = 2;

    /**
     * Current gesture: NONE, DRAG or ZOOM. ACTION_DOWN or ACTION_POINTER_DOWN sets it and the end
     * of a gesture resets it to NONE. The delayed runnable from setCanMovieStatus also reads it to
     * tell whether a press is still in progress.
     */
    private static int mode = NONE;
    /**
     * Finger spacing at the last applied pinch step, from Tools.spacing; it is replaced after each
     * rescale, so every scale factor is relative to the previous step rather than to the start of
     * the pinch.
     */
    private static float beforeLenght;
    /**
     * Finger spacing at the current ACTION_MOVE of a pinch; it becomes the new beforeLenght once a
     * step is applied.
     */
    private static float afterLenght;
    private static int imageSize;
    private static double biLi;

    /**
     * Has no initializer here, so it must be assigned before eventProcess handles a drag while a
     * whiteboard video limit is set, because its size is read then to count tiles already moved.
     */
    public static ArrayList<VideoItemToMany> movedVideoItems;// 保存已移动的视频项滞空集合

    /**
     * Layout mode read by both listeners. touchMove acts only for values other than 0, 1 and 3,
     * and eventProcess refuses gestures at 2 or 3. It also picks the teacher tile height formula
     * and is passed to zoomMouldVideoItem. The whiteboard drop tests read the activity's own
     * mLayoutState instead.
     */
    public static int mLayoutState = 0;

    /**
     * 拖动视频。
     */

    @SuppressLint("ClickableViewAccessibility")
    public static void touchMove(final boolean isTeacher, final VideoItem teacherItem, final VideoItem stu_in_sd,
                                 final int tabbarH , final Activity mContext, final RoomUser roomUser, final int heightStatusBar) {

        // The dragged tile is chosen once, when the listener is installed; both items are still
        // read afterwards, because the drag range is the size difference between them.
        final VideoItem videoItem = isTeacher ? teacherItem : stu_in_sd;
        videoItem.parent.setOnTouchListener(new View.OnTouchListener() {

            // Stays true until a movement of at least one pixel is seen; on ACTION_UP it is
            // combined with a 15 px tolerance to decide whether to fire performClick.
            boolean isClick = true;

            // Touch position inside the tile at ACTION_DOWN; subtracting it from the raw screen
            // position keeps the tile at the same offset under the finger while it moves.
            private float eventX;
            private float eventY;
            private float evenRawX;
            private float eventRawY;
            // Captured once when the listener is created and handed to setCancle, which fetches
            // fresh params from both views itself.
            RelativeLayout.LayoutParams ter_par_menu = ((RelativeLayout.LayoutParams) teacherItem.parent.getLayoutParams());
            RelativeLayout.LayoutParams stu_par_menu = ((RelativeLayout.LayoutParams) stu_in_sd.parent.getLayoutParams());

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Dragging applies only in layout states other than 0, 1 and 3; returning false
                // leaves the event unconsumed.
                if (mLayoutState == 0 || mLayoutState == 1 || mLayoutState ==3) {
                    return false;
                }
                // The tile can be dragged only while one of its retract handles or its close
                // button is showing. Touches outside rel_video_label are ignored unless a drag is
                // already under way, so a finger that slides off the label mid-drag keeps moving
                // the tile.
                if (videoItem.ll_retract.getVisibility() == View.VISIBLE
                        || videoItem.ll_r_retract.getVisibility() == View.VISIBLE
                        || videoItem.img_close.getVisibility() == View.VISIBLE ) {
                    if (!Tools.isInView(event, videoItem.rel_video_label)) {
                        if (mode != DRAG) {
                            return false;
                        }
                    }
                    // 是否收缩
                    if (videoItem.isClose) {
                        return false;
                    }
                } else {
                    // With no handle and no close button visible, the touch is not consumed.
                    return false;
                }

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // 设置拖拉模式
                        mode = DRAG;
                        isClick = true;
                        // Local coordinates fix the finger's offset inside the tile for placement,
                        // and raw coordinates are kept to detect movement for the tap test.
                        eventX = event.getX();
                        eventY = event.getY();
                        evenRawX = event.getRawX();
                        eventRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            // Moving one pixel or more on either axis turns the gesture from a tap
                            // into a drag.
                            if (Math.abs(event.getRawY() - eventRawY) >= 1 || Math.abs(event.getRawX() - evenRawX) >= 1) {
                                isClick = false;
                            }
                            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoItem.parent
                                    .getLayoutParams();
                            // The alignment rules set by an earlier setCancle are removed so that
                            // the plain margins below decide the position during the drag.
                            OnetoManyLayoutUtil.removeRules(videoParams);
                            // Top margin is the raw Y minus the touch offset inside the tile minus
                            // the tab bar height. Example: rawY 500, eventY 40 and tabbarH 60 give
                            // toTop 400; any negative result is pinned to 0.
                            int toTop = (int) (event.getRawY() - eventY - tabbarH);
                            if (toTop < 0) {
                                videoParams.topMargin = 0;
                            } else {
                                // The vertical range is the height difference between the two
                                // tiles. Once toTop reaches it, the event is consumed before
                                // setLayoutParams. Example: heights 600 and 200 allow only toTop
                                // below 400.
                                if ((toTop)  >= Math.abs(teacherItem.parent.getMeasuredHeight() - stu_in_sd.parent.getMeasuredHeight())) {
                                    return true;
                                }
                                videoParams.topMargin = toTop;
                            }

                            int toLeft = (int) (event.getRawX() - eventX);
                            // The left limit is the status bar height plus two allMargin, lowered
                            // by a width-scaled 20 when ll_retract is INVISIBLE. Below that limit
                            // the margin is pinned to 0, or to minus that scaled value, so the
                            // tile can tuck its hidden handle past the edge.
                            if (toLeft < heightStatusBar + ((TKBaseActivity) mContext).allMargin * 2 - (videoItem.ll_retract.getVisibility() == View.INVISIBLE
                                    ? ScreenScale.getScaleValueByWidth(20) : 0)) {
                                videoParams.leftMargin = -(videoItem.ll_retract.getVisibility() == View.INVISIBLE
                                        ? ScreenScale.getScaleValueByWidth(20) : 0);
                            } else {
                                // The right limit adds the width difference between the tiles to
                                // the same origin; reaching it consumes the event without calling
                                // setLayoutParams, so the tile stays where the last accepted move
                                // left it.
                                if ( toLeft >= heightStatusBar + ((TKBaseActivity) mContext).allMargin * 2
                                        + Math.abs(teacherItem.parent.getMeasuredWidth() - stu_in_sd.parent.getMeasuredWidth())) {
                                    return true;
                                }
                                // Same origin as the limit test, so a toLeft just above the limit
                                // gives a margin near 0. Example: rawX 300, eventX 50, status bar
                                // 24 and allMargin 8 give 300 - 50 - 24 - 16 = 210.
                                videoParams.leftMargin = (int) (event.getRawX() - eventX) - heightStatusBar - ((TKBaseActivity) mContext).allMargin * 2;
                            }
                            videoItem.parent.setLayoutParams(videoParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        /**设置终点*/
                        setCancle(stu_par_menu,ter_par_menu,isTeacher,teacherItem,stu_in_sd , mContext);
                        // A tap needs no one-pixel move during the gesture and a release within 15
                        // px of the press, both measured in local coordinates.
                        if (isClick && Math.abs(event.getX() - eventX) < 15
                                && Math.abs(event.getY() - eventY) < 15) {
                            view.performClick();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Snaps the dragged tile to one corner of its RelativeLayout parent. The corner comes from
     * comparing the tile's centre with the other tile's centre in window coordinates. The retract
     * handle on the side facing into the screen is left INVISIBLE so it keeps its space, and the
     * one on the outer side is made GONE.
     */
    public static void setCancle(RelativeLayout.LayoutParams stu_par_menu,RelativeLayout.LayoutParams ter_par_menu,boolean isTeacher,VideoItem teacherItem,VideoItem stu_in_sd , Activity mContext) {
        // Only a finished drag snaps; for any other mode the method just resets mode to NONE.
        if (mode == DRAG) {
            RelativeLayout.LayoutParams stu_par = ((RelativeLayout.LayoutParams) stu_in_sd.parent
                    .getLayoutParams());
            RelativeLayout.LayoutParams ter_par = ((RelativeLayout.LayoutParams) teacherItem.parent
                    .getLayoutParams());
            OnetoManyLayoutUtil.removeRules(stu_par);
            OnetoManyLayoutUtil.removeRules(ter_par);
            // Window position plus half the measured size gives each tile's centre; comparing the
            // two centres on each axis picks one of four quadrants.
            int[] teaLocation = new int[2];
            int[] stuLoation = new int[2];
            teacherItem.parent.getLocationInWindow(teaLocation);
            stu_in_sd.parent.getLocationInWindow(stuLoation);
            // isTeacher says which tile was dragged; the other one only serves as the reference
            // point.
            if (isTeacher) {
                // All four margins are zeroed first, so the corner rules added below place the
                // tile flush with the parent's edges.
                ter_par.setMargins(0, 0, 0, 0);
                LinearLayout.LayoutParams teacherRefractParams = ((LinearLayout.LayoutParams) teacherItem.ll_r_retract
                        .getLayoutParams());
                // Dragged centre left of and above the reference centre: top-left corner,
                // right-hand handle INVISIBLE with a left margin of allMargin, left handle GONE.
                // Example: teacher centre (100, 80) and student centre (400, 300) choose top-left.
                if (teaLocation[0] + teacherItem.parent.getMeasuredWidth() / 2 < stuLoation[0]
                        + stu_in_sd.parent.getMeasuredWidth() / 2 && teaLocation[1] + teacherItem.parent.getMeasuredHeight() / 2
                        < stuLoation[1] + stu_in_sd.parent.getMeasuredHeight() / 2) {
                    teacherItem.ll_retract.setVisibility(View.GONE);
                    teacherItem.ll_r_retract.setVisibility(View.INVISIBLE);
                    teacherRefractParams.leftMargin = ((TKBaseActivity) mContext).allMargin;
                    ter_par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ter_par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ter_par.leftMargin = 0;
                    ter_par.topMargin = 0;
                } else if (teaLocation[0] + teacherItem.parent.getMeasuredWidth() / 2 < stuLoation[0]
                        + stu_in_sd.parent.getMeasuredWidth() / 2 && teaLocation[1]
                        + teacherItem.parent.getMeasuredHeight() / 2 > stuLoation[1]
                        + stu_in_sd.parent.getMeasuredHeight() / 2) {
                    teacherItem.ll_retract.setVisibility(View.GONE);
                    teacherItem.ll_r_retract.setVisibility(View.INVISIBLE);
                    teacherRefractParams.leftMargin = ((TKBaseActivity) mContext).allMargin;
                    ter_par.leftMargin = 0;
                    ter_par.bottomMargin = 0;
                    ter_par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    ter_par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if (teaLocation[0] + teacherItem.parent.getMeasuredWidth() / 2 > stuLoation[0]
                        + stu_in_sd.parent.getMeasuredWidth() / 2 && teaLocation[1]
                        + teacherItem.parent.getMeasuredHeight() / 2 > stuLoation[1]
                        + stu_in_sd.parent.getMeasuredHeight() / 2) {
                    teacherItem.ll_retract.setVisibility(View.INVISIBLE);
                    teacherItem.ll_r_retract.setVisibility(View.GONE);
                    ter_par.rightMargin = 0;
                    ter_par.bottomMargin = 0;
                    ter_par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ter_par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    teacherItem.ll_retract.setVisibility(View.INVISIBLE);
                    teacherItem.ll_r_retract.setVisibility(View.GONE);
                    ter_par.rightMargin = 0;
                    ter_par.topMargin = 0;
                    ter_par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ter_par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                // The handle params are set again so that the leftMargin change takes effect; in
                // the right-side cases they are set back unchanged.
                teacherItem.ll_r_retract.setLayoutParams(teacherRefractParams);
                teacherItem.parent.setLayoutParams(ter_par);
            } else {
                // The same four-quadrant rule, mirrored for the student tile with the teacher
                // tile's centre as the reference.
                stu_par.setMargins(0, 0, 0, 0);
                LinearLayout.LayoutParams teacherRefractParams = ((LinearLayout.LayoutParams) stu_in_sd.ll_r_retract
                        .getLayoutParams());
                if (stuLoation[0] + stu_in_sd.parent.getMeasuredWidth() / 2 < teaLocation[0]
                        + teacherItem.parent.getMeasuredWidth() / 2 && stuLoation[1]
                        + stu_in_sd.parent.getMeasuredHeight() / 2 < teaLocation[1]
                        + teacherItem.parent.getMeasuredHeight() / 2) {
                    stu_in_sd.ll_retract.setVisibility(View.GONE);
                    stu_in_sd.ll_r_retract.setVisibility(View.INVISIBLE);
                    teacherRefractParams.leftMargin = ((TKBaseActivity) mContext).allMargin;
                    stu_par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    stu_par.leftMargin = 0;
                    stu_par.topMargin = 0;
                    stu_par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (stuLoation[0] + stu_in_sd.parent.getMeasuredWidth() / 2 < teaLocation[0]
                        + teacherItem.parent.getMeasuredWidth() / 2 && stuLoation[1]
                        + stu_in_sd.parent.getMeasuredHeight() / 2 > teaLocation[1]
                        + teacherItem.parent.getMeasuredHeight() / 2) {
                    stu_in_sd.ll_retract.setVisibility(View.GONE);
                    stu_in_sd.ll_r_retract.setVisibility(View.INVISIBLE);
                    teacherRefractParams.leftMargin = ((TKBaseActivity) mContext).allMargin;
                    stu_par.leftMargin = 0;
                    stu_par.bottomMargin = 0;
                    stu_par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    stu_par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if (stuLoation[0] + stu_in_sd.parent.getMeasuredWidth() / 2 > teaLocation[0]
                        + teacherItem.parent.getMeasuredWidth() / 2 && stuLoation[1]
                        + stu_in_sd.parent.getMeasuredHeight() / 2 > teaLocation[1]
                        + teacherItem.parent.getMeasuredHeight() / 2) {
                    stu_in_sd.ll_retract.setVisibility(View.INVISIBLE);
                    stu_in_sd.ll_r_retract.setVisibility(View.GONE);
                    stu_par.rightMargin = 0;
                    stu_par.bottomMargin = 0;
                    stu_par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    stu_par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    stu_in_sd.ll_retract.setVisibility(View.INVISIBLE);
                    stu_in_sd.ll_r_retract.setVisibility(View.GONE);
                    stu_par.rightMargin = 0;
                    stu_par.topMargin = 0;
                    stu_par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    stu_par.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                stu_in_sd.parent.setLayoutParams(stu_par);
                stu_in_sd.ll_r_retract.setLayoutParams(teacherRefractParams);
            }
        }
        // Reset on every call, so the next ACTION_DOWN starts from NONE even when no drag took
        // place.
        mode = NONE;
    }

    /**
     * 事件分发。
     *
     * @param videoItems
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void eventProcess(final ArrayList<VideoItemToMany> videoItems, final VideoItemToMany videoItem, final RelativeLayout rel_students,
                                    final RelativeLayout rel_wb, final double printWidth, final double printHeight, final ArrayList<String> screenID, final Activity activity,
                                    final int tabbarH, final int index, final NoScrollViewPager vpVideolist) {
        // The part of peerid before the first colon is the user id looked up in TKRoomManager.
        // Example: "abc:x" gives "abc", and an id with no colon is used as it is.
        final String userId = videoItem.peerid.contains(":") ? videoItem.peerid.substring(0, videoItem.peerid.indexOf(":"))
                : videoItem.peerid;

        final TKBaseActivity tkBaseActivity = (TKBaseActivity) activity;
        // One listener per tile. Its own fields hold this tile's press state, while mode and the
        // pinch lengths are the shared statics.
        videoItem.parent.setOnTouchListener(new View.OnTouchListener() {
            boolean isClick = true;
            // Delayed task from setCanMovieStatus; ACTION_UP and ACTION_CANCEL remove it, so a
            // press released before the delay never sets canMove.
            private Runnable runnable;
            private float eventX;
            private float eventY;
            private float evenRawX;
            private float eventRawY;
            // Screen size is read once when the listener is created, so later drags use the size
            // at that moment.
            private int wid = Tools.getScreenWidth(activity);
            private int hid = Tools.getScreenHeight(activity);
            private VideoItemToMany videoItemToMany;
            // Phone teacher-tile height: half the space below the tab bar minus two margins.
            // Example: hid 1080, tabbarH 80 and allMargin 10 give 500 - 20 = 480.
            int phoneteaHeight = (hid - tabbarH) / 2 - ((TKBaseActivity) activity).allMargin * 2;
            // Width that fits 4:3 content inside the margins. With the numbers above: (480 - 20) /
            // 3 = 153 in integer division, times 4 is 612, plus 20 is 632.
            int phoneteaWidth = (phoneteaHeight - ((TKBaseActivity) activity).allMargin * 2) / 3 * 4 + ((TKBaseActivity) activity).allMargin * 2;
            // Tablets use a quarter of the screen width minus two margins instead of the phone
            // formula.
            int teaWidth = Tools.isPad(activity) ? (wid - ((TKBaseActivity) activity).allMargin * 2) / 4 : phoneteaWidth;
            // Outside layout states 5 and 6, the height is 3/4 of the inner width plus margins:
            // (632 - 20) / 4 * 3 + 20 = 479. In 5 and 6 it is the space below the tab bar minus
            // six margins, divided by 5.5. It is computed once, from the static mLayoutState at
            // creation.
            int teaHeight = mLayoutState != 5 && mLayoutState != 6 ? (teaWidth - ((TKBaseActivity) activity).allMargin * 2) / 4 * 3 + ((TKBaseActivity) activity).allMargin * 2 : (int) ((hid - tabbarH - ((TKBaseActivity) activity).allMargin * 6) / 5.5);
            // Tile size captured at ACTION_DOWN; drag clamping uses these fixed values, not the
            // size during the move.
            int videoH = 0;
            int videoW = 0;
            // Owner of the tile, looked up once when the listener is created; its role, not the
            // local user's, drives most of the whiteboard drop tests.
            RoomUser roomUser = TKRoomManager.getInstance().getUser(userId);

            @Override
            @SuppressLint("StringFormatInvalid")
            public boolean onTouch(View view, MotionEvent event) {
                // The tile must still be listed in videoItems, and the listed instance becomes
                // videoItemToMany; split-screen tiles and unlisted ones get false.
                if (videoItems.indexOf(videoItem) >= 0) {
                    videoItemToMany = videoItems.get(videoItems.indexOf(videoItem));
                    if (videoItemToMany.videoState == VideoItemToMany.VideoState.SplitScreen) {
                        return false;
                    }
                } else {
                    return false;
                }
                /** 老师已下课或者是隐身不能事件移动操作*/
                boolean classEnd = !RoomSession.isClassBegin || TKRoomManager.getInstance().getMySelf().getRole() == 4;
                if (classEnd) {
                    return false;
                }
                /** 如果移动到的位置是大画板模式或者是合成布局则不能操作。*/
                if (mLayoutState == 2 || mLayoutState == 3) {
                    return false;
                }
                if (videoItemToMany.videoState == VideoItemToMany.VideoState.SplitScreen) {
                    return false;
                }
                /**老师可以操作全部视频框*/
                if (isTeacherMyself()) {
                } else {
                    /**学生不能操作默认状态的视频框*/
                    if (isStudentMyself()) {
                        // Local students, roles 2 or 6, may not move tiles in the default state;
                        // other non-teacher roles continue.
                        if (videoItemToMany.videoState == VideoItemToMany.VideoState.defult) {
                            return false;
                        }
                    }
                }

                // Raw position of this event, compared later with the drag bounds.
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                //多点触摸
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // 设置拖拉模式
                        mode = DRAG;
                        isClick = true;
                        evenRawX = event.getRawX();
                        eventRawY = event.getRawY();
                        eventX = event.getX();
                        eventY = event.getY();
                        // Press-time size, used as the fixed width and height when the tile is
                        // clamped during the drag.
                        videoH = videoItemToMany.parent.getHeight();
                        videoW = videoItemToMany.parent.getWidth();
                        // For the teacher, and for students on non-default tiles, ACTION_DOWN
                        // starts the long-press timer and returns false, so the view's own
                        // onTouchEvent also runs on the down event.
                        if (isTeacherMyself() || (isStudentMyself() && videoItemToMany.videoState != VideoItemToMany.VideoState.defult)) {
                            // After 400 ms, canMove becomes true if a gesture is still active; the
                            // marker shows only for the teacher.
                            runnable = setCanMovieStatus(videoItemToMany, 400);
                            //关闭查看指定视图
                            if ((isTeacherMyself() && videoItemToMany.videoState != VideoItemToMany.VideoState.Move) && VideoViewPagerManager.getInstance().isOpenViewPager()) {
                                if (VideoViewPagerManager.getInstance().isOpenViewPager() && videoItemToMany.role != 0) {
                                    vpVideolist.setNoScroll(true);
                                    TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                                    rel_students.addView(videoItemToMany.parent);
                                    // The pager's place view for this page and number is shown
                                    // while the tile is out; the return paths set it GONE again
                                    // before adding the tile back.
                                    VideoViewPagerManager.getInstance().onShowPlaceView(videoItemToMany.page, videoItemToMany.number, View.VISIBLE);
                                    OneToManyFreeLayoutUtil.getInstance().doLayout(videoItemToMany.parent.getWidth() + 1, videoItemToMany.parent.getHeight() + 1, videoItemToMany, -1, -1,
                                            tkBaseActivity.allMargin);
                                    // Converts the press point back to the tile's top-left: raw
                                    // minus touch offset minus allMargin, minus the status bar
                                    // height only when isHaiping, and minus the tab bar on the
                                    // vertical axis. Example: rawX 600, eventX 100 and allMargin
                                    // 10, with no status bar, give left 490.
                                    LayoutZoomOrIn.layoutVideo(videoItemToMany, (int) (evenRawX - eventX) - ((TKBaseActivity) activity).allMargin - (((TKBaseActivity) activity).isHaiping ? ((TKBaseActivity) activity).heightStatusBar : 0) , (int) (eventRawY - eventY - tabbarH) - ((TKBaseActivity) activity).allMargin);
                                    videoItemToMany.parent.requestLayout();
                                }
                            }
                            return false;
                        } else {
                            // Any other local role continues only if canMove is already true;
                            // otherwise the down event is passed on.
                            if (!videoItemToMany.canMove) {
                                return false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getRawX();
                        float upY = event.getRawY();
                        // The long-press task is cancelled first, so a release within 400 ms never
                        // flips canMove afterwards.
                        videoItemToMany.view_choose_selected.removeCallbacks(runnable);
                        if (vpVideolist != null) {
                            vpVideolist.setNoScroll(false);
                        }
                        //点击
                        if (isClick && Math.abs(upY - eventRawY) < 15 && Math.abs(upX - evenRawX) < 15) {
                            // While the pager is open, a tapped default tile whose role is not 0
                            // is put back into its pager slot, and the tile ends in default state
                            // either way.
                            if (VideoViewPagerManager.getInstance().isOpenViewPager()) {
                                if (VideoViewPagerManager.getInstance().isOpenViewPager() && videoItem.videoState == VideoItemToMany.VideoState.defult
                                        && roomUser.getRole() != 0) {
                                    VideoViewPagerManager.getInstance().onShowPlaceView(videoItemToMany.page, videoItemToMany.number, View.GONE);
                                    VideoViewPagerManager.getInstance().addView(videoItemToMany, videoItemToMany.page, videoItemToMany.number);
                                }
                                videoItem.videoState = VideoItemToMany.VideoState.defult;
                            }
                            // A tap ends the gesture here and hands off to performClick, so none
                            // of the drop logic below runs.
                            videoItemToMany.view_choose_selected.setVisibility(View.GONE);
                            // 设置模式为无模式
                            mode = NONE;
                            isClick = true;
                            videoItemToMany.canMove = false;
                            view.performClick();
                            return true;
                        }

                        // 单点拖动，移动
                        if (mode == DRAG) {
                            // The selection marker is hidden for role 1 or 2 tiles, and for role 0
                            // tiles on phones.
                            if ((!Tools.isPad(activity) && roomUser.getRole() == 0) || roomUser.getRole() == 2 || roomUser.getRole() == 1) {
                                videoItemToMany.view_choose_selected.setVisibility(View.GONE);
                            }

                            // 短点白板后，放下了视频框
                            if (!videoItemToMany.canMove) {
                                // Without canMove the release counts as no drag. A default tile
                                // whose role is not 0, still sitting in rel_students while the
                                // pager is open, goes back to its pager slot.
                                if (videoItemToMany.parent.getParent() != null && videoItemToMany.parent.getParent() == rel_students
                                        && videoItemToMany.videoState == VideoItemToMany.VideoState.defult
                                        && videoItemToMany.role != 0 && VideoViewPagerManager.getInstance().isOpenViewPager()) {
                                    VideoViewPagerManager.getInstance().onShowPlaceView(videoItemToMany.page, videoItemToMany.number, View.GONE);
                                    VideoViewPagerManager.getInstance().addView(videoItemToMany, videoItemToMany.page,
                                            videoItemToMany.number);
                                }
                                videoItemToMany.canMove = false;
                                mode = NONE;
                                isClick = true;
                                return true;
                            }
                            videoItemToMany.canMove = false;
                            RelativeLayout.LayoutParams vpara = (RelativeLayout.LayoutParams) videoItemToMany.parent
                                    .getLayoutParams();


                            // These two flags say whether the tile was dropped on the whiteboard.
                            // The test depends on the activity's layout state and on the owner's
                            // role, and the same switch appears again in the ZOOM branch and in
                            // ACTION_MOVE.
                            boolean isMovingOnboard = false;
                            boolean selfIsOnboard = false;

                            switch (((TKBaseActivity) activity).mLayoutState) {
                                // Default layouts: a role 0 tile is on board when its right edge
                                // is within the whiteboard's. A role 1 or 2 tile is on board
                                // unless its bottom reaches the whiteboard bottom on a tablet, or
                                // its right edge passes the whiteboard's on a phone.
                                default:
                                    if (roomUser.getRole() == 0 && videoItemToMany.parent.getRight() <= rel_wb.getRight()) {
                                        isMovingOnboard = true;
                                    }
                                    if (
                                            ((roomUser.getRole() == 2 || roomUser.getRole() == 1) && !(Tools.isPad(activity) ? videoItemToMany.parent.getBottom() >= rel_wb.getBottom() :
                                                    videoItemToMany.parent.getRight() > rel_wb.getRight()))
                                    ) {
                                        selfIsOnboard = true;
                                    }
                                    break;
                                // Layout 1 mirrors this on the left edge. On tablets, a role 1 or
                                // 2 tile is also off board when its top margin is at or past its
                                // own bottom.
                                case 1:
                                    if (roomUser.getRole() == 0 && videoItemToMany.parent.getLeft() >= rel_wb.getLeft()) {
                                        isMovingOnboard = true;
                                    }
                                    if (
                                            ((roomUser.getRole() == 2 || roomUser.getRole() == 1) && !(Tools.isPad(activity) ? vpara.topMargin >= videoItemToMany.parent.getBottom() || videoItemToMany.parent.getBottom() >= rel_wb.getBottom() :
                                                    videoItemToMany.parent.getLeft() <= rel_wb.getLeft()))
                                    ) {
                                        selfIsOnboard = true;
                                    }
                                    break;
                                // Layout 5 looks only at the top edge and allows two margins of
                                // slack above the whiteboard top.
                                case 5:
                                    isMovingOnboard = videoItemToMany.parent.getTop() > rel_wb.getTop() - ((TKBaseActivity) activity).allMargin * 2;
                                    break;
                                // Layout 6 needs the tile's bottom inside the whiteboard and its
                                // top margin above that bottom.
                                case 6:
                                    isMovingOnboard = (vpara.topMargin < videoItemToMany.parent.getBottom())
                                            && videoItemToMany.parent.getBottom() < rel_wb.getBottom();
                                    break;
                            }

                            // Dropped off the board: only the teacher acts here, putting the tile
                            // back into its pager slot or into rel_students, resetting it to
                            // default and calling layoutVideos.
                            if (!selfIsOnboard && !isMovingOnboard) {
                                if (isTeacherMyself()) {
                                    // A collected tile is first marked false in the collection
                                    // map; the map is then published and the scale state is sent.
                                    if (videoItemToMany.videoState == VideoItemToMany.VideoState.VideoCollection) {
                                        ((OneToManyActivity) activity).msgVideoCollction.put(videoItemToMany.peerid, false);
                                        VideoCollectionUtil.getInstance().onPubmsgVideoCollection(((OneToManyActivity) activity).msgVideoCollction);
                                        SendingSignalling.getInstance().sendScaleVideoItem(videoItems, true, ((OneToManyActivity) activity).printHeight);
                                    }
                                    if (VideoViewPagerManager.getInstance().isOpenViewPager() && videoItemToMany.role != 0) {
                                        VideoViewPagerManager.getInstance().onShowPlaceView(videoItemToMany.page, videoItemToMany.number, View.GONE);
                                        VideoViewPagerManager.getInstance().addView(videoItemToMany, videoItemToMany.page, videoItemToMany.number);
                                    } else {
                                        if (videoItemToMany.parent.getParent() == null && (!VideoViewPagerManager.getInstance().isOpenViewPager()  || videoItemToMany.role == 0)) {
                                            // A tile with no parent goes in below the last two
                                            // children when there are more than two, otherwise it
                                            // is appended; a tile that already has a parent is not
                                            // added again.
                                            if (rel_students.getChildCount() - 2 > 0) {
                                                rel_students.addView(videoItemToMany.parent, rel_students.getChildCount() - 2);
                                            } else {
                                                rel_students.addView(videoItemToMany.parent);
                                            }
                                        }
                                    }
                                    videoItemToMany.videoState = VideoItemToMany.VideoState.defult;
                                    tkBaseActivity.layoutVideos(); // back in its place in the row
                                }
                            } else if (isTeacherMyself() && videoItemToMany.videoState == VideoItemToMany.VideoState.defult) {
                                if (videoItemToMany.peerid.contains(":")) {
                                    if (!TextUtils.isEmpty(videoItemToMany.tk_maincamera)) {
                                        if (roomUser.getPublishState() == 2) {
                                            DoubleShotUtils.getInstance().pushNewStateMain(roomUser,
                                                    RoomPubMsgToIdUtil.getInstance().getToAll(), 3);
                                        } else if (roomUser.getPublishState() == 4) {
                                            DoubleShotUtils.getInstance().pushNewStateMain(roomUser,
                                                    RoomPubMsgToIdUtil.getInstance().getToAll(), 1);
                                        }
                                    } else if (!TextUtils.isEmpty(videoItemToMany.tk_vicecamera)) {
                                        if (roomUser.getPublishState() == 2) {
                                            DoubleShotUtils.getInstance().pushNewStateVice(roomUser,
                                                    RoomPubMsgToIdUtil.getInstance().getToAll(), 3);
                                        } else if (roomUser.getPublishState() == 4) {
                                            DoubleShotUtils.getInstance().pushNewStateVice(roomUser,
                                                    RoomPubMsgToIdUtil.getInstance().getToAll(), 1);
                                        }
                                    }
                                } else {
                                    if (roomUser.getPublishState() == 2) {
                                        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                                                RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 3);
                                    } else if (roomUser.getPublishState() == 4) {
                                        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                                                RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 1);
                                    }
                                }
                            }

                            // The peer is added to screenID only when the list is already
                            // non-empty, does not hold the id yet, and the tile is no longer in
                            // default state.
                            if (screenID.size() > 0 && !screenID.contains(videoItemToMany.peerid)
                                    && videoItemToMany.videoState != VideoItemToMany.VideoState.defult) {
                                screenID.add(videoItemToMany.peerid);
                            }

                            // Teacher follow-up: the collection flag is cleared if still set, the
                            // tile is marked Move when dropped on board, and sendStudentMove
                            // broadcasts all tiles with its boolean argument false.
                            if (isTeacherMyself()) {
                                if (videoItemToMany.videoState == VideoItemToMany.VideoState.VideoCollection) {
                                    ((OneToManyActivity) activity).msgVideoCollction.put(videoItemToMany.peerid, false);
                                    VideoCollectionUtil.getInstance().onPubmsgVideoCollection(((OneToManyActivity) activity).msgVideoCollction);
                                    SendingSignalling.getInstance().sendScaleVideoItem(videoItems, true, ((OneToManyActivity) activity).printHeight);
                                }

                                if (isMovingOnboard || selfIsOnboard) {
                                    videoItemToMany.videoState = VideoItemToMany.VideoState.Move;
                                }

                                // 发送刷新命令
                                SendingSignalling.getInstance().sendStudentMove(videoItems, false, rel_wb);
                            }

                        } else if (mode == ZOOM) {
                            // A pinch release runs the same board test; off board the teacher
                            // restores the tile, resets it to default and sends sendStudentMove
                            // with false.
                            RelativeLayout.LayoutParams vpara = (RelativeLayout.LayoutParams) videoItemToMany.parent
                                    .getLayoutParams();
                            boolean isMovingOnboard = false;
                            boolean selfIsOnboard = false;
                            switch (((TKBaseActivity) activity).mLayoutState) {
                                default:
                                    if (roomUser.getRole() == 0 && videoItemToMany.parent.getRight() <= rel_wb.getRight()) {
                                        isMovingOnboard = true;
                                    }
                                    if (
                                            ((roomUser.getRole() == 2 || roomUser.getRole() == 1) && !(Tools.isPad(activity) ? videoItemToMany.parent.getBottom() >= rel_wb.getBottom() :
                                                    videoItemToMany.parent.getRight() > rel_wb.getRight()))
                                    ) {
                                        selfIsOnboard = true;
                                    }
                                    break;
                                case 1:
                                    if (roomUser.getRole() == 0 && videoItemToMany.parent.getLeft() >= rel_wb.getLeft()) {
                                        isMovingOnboard = true;
                                    }
                                    if (
                                            ((roomUser.getRole() == 2 || roomUser.getRole() == 1) && !(Tools.isPad(activity) ? vpara.topMargin >= videoItemToMany.parent.getBottom() || videoItemToMany.parent.getBottom() >= rel_wb.getBottom() :
                                                    videoItemToMany.parent.getLeft() <= rel_wb.getLeft()))
                                    ) {
                                        selfIsOnboard = true;
                                    }
                                    break;
                                case 5:
                                    isMovingOnboard = videoItemToMany.parent.getTop()
                                            > (rel_wb.getTop() - ((TKBaseActivity) activity).allMargin * 2);
                                    break;
                                case 6:
                                    isMovingOnboard = (vpara.topMargin < videoItemToMany.parent.getBottom())
                                            && videoItemToMany.parent.getBottom() < rel_wb.getBottom();
                                    break;
                            }

                            if (!selfIsOnboard && !isMovingOnboard) {
                                if (isTeacherMyself()) {
                                    if (VideoViewPagerManager.getInstance().isOpenViewPager() && videoItemToMany.role != 0) {
                                        VideoViewPagerManager.getInstance().onShowPlaceView(videoItemToMany.page, videoItemToMany.number, View.GONE);
                                        VideoViewPagerManager.getInstance().addView(videoItemToMany, videoItemToMany.page, videoItemToMany.number);
                                    } else {
                                        if (videoItemToMany.parent.getParent() == null  && (!VideoViewPagerManager.getInstance().isOpenViewPager()  || videoItemToMany.role == 0)) {
                                            if (rel_students.getChildCount() - 2 > 0) {
                                                rel_students.addView(videoItemToMany.parent, rel_students.getChildCount() - 2);
                                            } else {
                                                rel_students.addView(videoItemToMany.parent);
                                            }
                                        }
                                    }
                                    videoItemToMany.videoState = VideoItemToMany.VideoState.defult;
                                    SendingSignalling.getInstance().sendStudentMove(videoItems, false, rel_wb);
                                }
                            } else {
                                // 视频框顶部不高于白板顶部
                                if (videoItemToMany.parent.getTop() < rel_wb.getTop()) {
                                    RelativeLayout.LayoutParams devicePara = (RelativeLayout.LayoutParams) videoItemToMany.parent
                                            .getLayoutParams();
                                    // Example: a whiteboard top of 120 and allMargin 10 give a top
                                    // margin of 110.
                                    devicePara.topMargin = rel_wb.getTop() - ((TKBaseActivity) activity).allMargin;
                                    videoItemToMany.parent.setLayoutParams(devicePara);
                                }
                                if (isTeacherMyself()) {
                                    // The teacher's broadcast waits 500 ms. onTick is empty, so
                                    // only onFinish matters: it clears any collection flag, marks
                                    // the tile Move and sends move and scale with true.
                                    new CountDownTimer(500, 500) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            if (videoItemToMany.videoState == VideoItemToMany.VideoState.VideoCollection) {
                                                // 老师移动了指派的视频
                                                ((OneToManyActivity) activity).msgVideoCollction.put(videoItemToMany.peerid, false);
                                                VideoCollectionUtil.getInstance()
                                                        .onPubmsgVideoCollection(((OneToManyActivity) activity).msgVideoCollction);
                                            }
                                            videoItemToMany.videoState = VideoItemToMany.VideoState.Move;
                                            SendingSignalling.getInstance().sendStudentMove(videoItems, true, rel_wb);
                                            // Uses the printHeight passed to eventProcess, while
                                            // the drag branch above sends the activity's
                                            // printHeight.
                                            SendingSignalling.getInstance().sendScaleVideoItem(videoItems, true, printHeight);
                                        }

                                    }.start();
                                }
                                videoItemToMany.canMove = false;
                            }
                        }
                        // Common end of every release that was not a tap: marker hidden, mode
                        // cleared, tap flag and canMove reset.
                        videoItemToMany.view_choose_selected.setVisibility(View.GONE);
                        // 设置模式为无模式
                        mode = NONE;
                        isClick = true;
                        videoItemToMany.canMove = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel clears the gesture and the long-press task without broadcasting
                        // anything.
                        mode = NONE;
                        videoItemToMany.view_choose_selected.removeCallbacks(runnable);
                        videoItemToMany.view_choose_selected.setVisibility(View.GONE);
                        videoItemToMany.canMove = false;
                        if (isTeacherMyself() || (isStudentMyself() && videoItemToMany.videoState == VideoItemToMany.VideoState.Move)) {
                            // A tile that was lifted out of the pager but never reached Move state
                            // goes back to its slot. The tile is removed from rel_students first
                            // because Android's addView rejects a child that already has a parent.
                            if (VideoViewPagerManager.getInstance().isOpenViewPager() && roomUser.getRole() != 0 && videoItemToMany.videoState != VideoItemToMany.VideoState.Move && videoItemToMany.parent != null && videoItemToMany.parent.getParent() == rel_students) {
                                rel_students.removeView(videoItemToMany.parent);
                                VideoViewPagerManager.getInstance().onShowPlaceView(videoItemToMany.page, videoItemToMany.number, View.GONE);
                                VideoViewPagerManager.getInstance().addView(videoItemToMany, videoItemToMany.page, videoItemToMany.number);
                            }
                            videoItemToMany.view_choose_selected.setVisibility(View.GONE);
                        }
                        if (vpVideolist != null) {
                            vpVideolist.setNoScroll(false);
                        }
                        break;
                    // 多点触摸
                    case MotionEvent.ACTION_POINTER_DOWN:
                        //双指触摸
                        mode = ZOOM;
                        // Spacing between the first two pointers is the base that the next
                        // ACTION_MOVE compares against.
                        beforeLenght = Tools.spacing(event);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // 缩放
                        if (mode == ZOOM) {
                            // A pinch resizes only while the tile passes the same board test; in
                            // layout 5 this test compares the top plus one margin with the
                            // whiteboard top. Otherwise false is returned for the move.
                            RelativeLayout.LayoutParams vpara = (RelativeLayout.LayoutParams) videoItemToMany.parent
                                    .getLayoutParams();
                            boolean isMovingOnboard = false;
                            boolean selfIsOnboard = false;
                            switch (((TKBaseActivity) activity).mLayoutState) {
                                default:
                                    if (roomUser.getRole() == 0 && videoItemToMany.parent.getRight() <= rel_wb.getRight()) {
                                        isMovingOnboard = true;
                                    }
                                    if (
                                            ((roomUser.getRole() == 2 || roomUser.getRole() == 1) && !(Tools.isPad(activity) ? videoItemToMany.parent.getBottom() >= rel_wb.getBottom() :
                                                    videoItemToMany.parent.getRight() > rel_wb.getRight()))
                                    ) {
                                        selfIsOnboard = true;
                                    }
                                    break;
                                case 1:
                                    if (roomUser.getRole() == 0 && videoItemToMany.parent.getLeft() >= rel_wb.getLeft()) {
                                        isMovingOnboard = true;
                                    }
                                    if (
                                            ((roomUser.getRole() == 2 || roomUser.getRole() == 1) && !(Tools.isPad(activity) ? vpara.topMargin >= videoItemToMany.parent.getBottom() || videoItemToMany.parent.getBottom() >= rel_wb.getBottom() :
                                                    videoItemToMany.parent.getLeft() <= rel_wb.getLeft()))
                                    ) {
                                        selfIsOnboard = true;
                                    }
                                    break;
                                case 5:
                                    isMovingOnboard = videoItemToMany.parent.getTop()
                                            + ((TKBaseActivity) activity).allMargin >= rel_wb.getTop();
                                    break;
                                case 6:
                                    isMovingOnboard = (vpara.topMargin < videoItemToMany.parent.getBottom())
                                            && videoItemToMany.parent.getBottom() < rel_wb.getBottom();
                                    break;
                            }
                            if ((selfIsOnboard || isMovingOnboard)) {
                                afterLenght = Tools.spacing(event);
                                // Steps of 5 px or less are ignored so small jitter does not
                                // rescale. A current spacing of zero is skipped, so zero never
                                // becomes the next divisor.
                                if (Math.abs(afterLenght - beforeLenght) > 5 && afterLenght != 0) {
                                    // Scale is relative to the last applied step. Example: spacing
                                    // 200 then 240 gives 1.2.
                                    float scale = (float) (afterLenght / beforeLenght);  //得到缩放倍数
                                    // Shrinking is allowed only while the tile is at least
                                    // printHeight tall; a scale above 1 is always passed on.
                                    if (videoItemToMany.parent.getHeight() >= printHeight || scale > 1) {
                                        LayoutZoomOrIn.zoomMouldVideoItem(videoItemToMany, scale, rel_students, rel_wb, mLayoutState);
                                    }
                                    beforeLenght = afterLenght;
                                }
                            } else {
                                return false;
                            }
                        }

                        // 单点拖动，移动
                        else if (mode == DRAG) {
                            // Dragging needs canMove from the long press. Without it, moves under
                            // 5 px are consumed and larger ones only clear the tap flag.
                            if (videoItemToMany.canMove) {
                                // When a whiteboard limit is set, count the moved tiles, minus
                                // this one if it is already Move, plus collected tiles from
                                // getVideoTemp. At or over the limit a toast is shown and the move
                                // is consumed. Example: limit 4, three moved tiles and one
                                // collected give 4, which blocks.
                                if (RoomInfo.getInstance().onWhiteBoardMaxVideo > 0) {
                                    int count = movedVideoItems.size() - (videoItemToMany.videoState == VideoItemToMany.VideoState.Move ? 1 : 0);

                                    for (int i = 0; i < VideoCollectionUtil.getInstance().getVideoTemp().size(); i++) {
                                        if (VideoCollectionUtil.getInstance().getVideoTemp().get(i).videoState == VideoItemToMany.VideoState.VideoCollection) {
                                            count++;
                                        }
                                    }

                                    if (count >= RoomInfo.getInstance().onWhiteBoardMaxVideo) {
                                        TKToast.customToastOnce(activity, activity.getString(R.string.tk_white_bord_size_desc, RoomInfo.getInstance().onWhiteBoardMaxVideo));
                                        return true;
                                    }
                                }

                                isClick = false;
                                // 移动
                                int xPos = (int) (event.getRawX() - evenRawX);
                                int yPos = (int) (event.getRawY() - eventRawY);
                                int l = videoItemToMany.parent.getLeft();
                                int t = videoItemToMany.parent.getTop();
                                // 移动当前view
                                l = l + xPos;
                                t = t + yPos;
                                evenRawX = event.getRawX();
                                eventRawY = event.getRawY();

                                // Left and top bounds start at allMargin when the tile is as wide
                                // as its rel_group, else 0. Both the raw finger position and the
                                // new left and top are checked against them.
                                float allLeft = videoItemToMany.parent.getMeasuredWidth() == videoItemToMany.rel_group.getMeasuredWidth() ?
                                        ((TKBaseActivity) activity).allMargin : 0;
                                // In layout 1, with a role 2 owner on a tablet or a local role 2
                                // user, the left bound is the screen width minus the whiteboard
                                // width minus two margins.
                                if (((TKBaseActivity) activity).mLayoutState == 1 && ((Tools.isPad(activity) && roomUser.getRole() == 2) || TKRoomManager.getInstance().getMySelf().getRole() == 2)) {
                                    allLeft = wid - rel_wb.getMeasuredWidth() - ((TKBaseActivity) activity).allMargin * 2;
                                }
                                // The right bound defaults to the screen width less three margins.
                                // Layout 1 uses one margin; otherwise a role 2 owner on a tablet,
                                // or a local role 2 user, is limited to the whiteboard width plus
                                // two margins.
                                float allRight = wid - ((TKBaseActivity) activity).allMargin * 3;
                                if (((TKBaseActivity) activity).mLayoutState == 1) {
                                    allRight = wid - ((TKBaseActivity) activity).allMargin;
                                } else if ((Tools.isPad(activity) && roomUser.getRole() == 2) || TKRoomManager.getInstance().getMySelf().getRole() == 2) {
                                    allRight = rel_wb.getMeasuredWidth() + ((TKBaseActivity) activity).allMargin * 2;
                                }
                                float allTop = videoItemToMany.parent.getMeasuredWidth() == videoItemToMany.rel_group.getMeasuredWidth() ?
                                        ((TKBaseActivity) activity).allMargin : 0;

                                // In layout 5, any local user whose role is not 0 cannot drag
                                // above the whiteboard top.
                                if (((TKBaseActivity) activity).mLayoutState == 5 && TKRoomManager.getInstance().getMySelf().getRole() != 0) {
                                    allTop = rel_wb.getTop();
                                }
                                // Bottom bound: in layouts 5 and 6, or when the local user is not
                                // role 2 and the owner is not role 0, it is the space below the
                                // tab bar minus two margins. A local student in layout 6 also
                                // loses teaHeight. Otherwise it is the whiteboard bottom. Example:
                                // 1080 - 80 - 20 = 980.
                                float allBottom = ((((TKBaseActivity) activity).mLayoutState == 5 || ((TKBaseActivity) activity).mLayoutState == 6) || (TKRoomManager.getInstance().getMySelf().getRole() != 2 && roomUser.getRole() != 0 )) ? (hid - tabbarH - ((TKBaseActivity) activity).allMargin * 2 - (isStudentMyself() && ((TKBaseActivity) activity).mLayoutState == 6 ? teaHeight : 0)) : (rel_wb.getBottom());

                                // A finger outside the bounds leaves this event unconsumed and
                                // does not move the tile.
                                if (rawX < allLeft || rawX > allRight || rawY < allTop || rawY > allBottom) {
                                    return false;
                                }
                                // The tile is clamped using its press-time size. The right and
                                // bottom clamps run last, so they win when the tile is larger than
                                // the allowed area.
                                if (l <= allLeft) {
                                    l = (int) allLeft;
                                }
                                if (t <= allTop) {
                                    t = (int) allTop;
                                }
                                if (videoW + l >= allRight) {
                                    l = (int) (allRight - videoW);
                                }
                                if (videoH + t >= allBottom) {
                                    t = (int) (allBottom - videoH);
                                }
                                // A tile smaller than print size on either axis is laid out again:
                                // at its press-time size if already Move, otherwise at printWidth
                                // by printHeight.
                                if (videoW < printWidth || videoH < printHeight) {
                                    OneToManyFreeLayoutUtil.getInstance().doLayout(videoItemToMany.videoState == VideoItemToMany.VideoState.Move ? videoW : (int) printWidth, videoItemToMany.videoState == VideoItemToMany.VideoState.Move ? videoH : (int) printHeight, videoItemToMany, -1, -1,
                                            tkBaseActivity.allMargin);
                                }
                                LayoutZoomOrIn.layoutVideo(videoItemToMany, l, t);
                            } else {
                                // Before canMove, only a move of 5 px or more cancels the tap.
                                if (Math.abs(event.getRawY() - eventRawY) >= 5 || Math.abs(event.getRawX() - evenRawX) >= 5) {
                                    isClick = false;
                                } else {
                                    return true;
                                }
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }


    /**
     * True only when the local user's role is 0.
     */
    public static boolean isTeacherMyself() {
        return TKRoomManager.getInstance().getMySelf().getRole() == 0;
    }

    /**
     * Local roles 2 and 6 count as students; any other non-zero role is neither, and eventProcess
     * sends it through the canMove path.
     */
    public static boolean isStudentMyself() {
        return TKRoomManager.getInstance().getMySelf().getRole() == 2 || TKRoomManager.getInstance().getMySelf().getRole() == 6;
    }

    /**
     * Posts a task on the tile's selection view. After delay ms it sets canMove and, for the
     * teacher, shows the marker, provided a gesture is still active. The returned Runnable lets
     * ACTION_UP and ACTION_CANCEL remove it.
     */
    private static Runnable setCanMovieStatus(final VideoItemToMany videoItemToMany, final long delay) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // mode is the shared static, so any gesture still active, even one on another
                // tile, makes this check pass.
                if (mode != NONE) {
                    videoItemToMany.canMove = true;
                    if (isTeacherMyself()) {
                        videoItemToMany.view_choose_selected.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        videoItemToMany.view_choose_selected.postDelayed(runnable, delay);
        return runnable;
    }
}
