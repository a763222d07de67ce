/*
 * Spins a pointer image so that it lands on a randomly chosen on-stage video, or on one of four
 * fixed corner targets. A user with role 0 gets the start and close buttons. Start checks student
 * versions and devices, then either publishes a videoDisk room message naming the chosen peer
 * (class begun) or spins locally to a random tkAngle_ target. onLotteryAnim turns the target's
 * centre, relative to the circle image, into an angle with calcAngle. It adds 1800 degrees and
 * animates icTable, keeping the remainder in mCurrentAngle as the next start angle. setMoveVideo
 * must be called before onLotteryAnim, which otherwise returns without animating. The static
 * isShowing flag is shared by all instances.
 */
package com.zalnotra.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 视频抽奖
 */
public class LotteryVideoView extends RelativeLayout implements View.OnClickListener{

    /**
     * The rotating pointer image; it pivots at its bottom centre.
     */
    private ImageView icTable;      // stu table
    private ImageView icStart;      // 选择按钮
    private ImageView icClose;      // 关闭按钮
    private ImageView icStuCircle;  // 圆圈
    private ImageView icStuRing;

    private CallBack callBack;
    /**
     * Static, so isShowing() reports the last onShowView or close across all instances.
     */
    private static boolean isShowing;

    /**
     * 所有上台的视频容器
     */
    private ArrayList<VideoItemToMany> moveVideo;
    /**
     * Only its size is used: when it is non-empty, target y positions are shifted up by one item
     * height.
     */
    private ArrayList<VideoItemToMany> notMoveVideo = new ArrayList<>();

    private int widthTemp;

    public LotteryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitView(context);
    }

    private View contentView;

    public LotteryVideoView(Context context) {
        this(context, null);
    }

    public LotteryVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Start angle of the next spin, kept within 0..359 after each spin.
     */
    private int mCurrentAngle = 0;

    private void onInitView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_lottery_video, this);
        icTable = (ImageView) findViewById(R.id.iv_tools_table);
        icStart = (ImageView) findViewById(R.id.iv_tools_start);
        icClose = (ImageView) findViewById(R.id.iv_tools_close);
        icStuCircle = (ImageView) findViewById(R.id.iv_tools_stu_circle);
        icStuRing = (ImageView) findViewById(R.id.iv_tools_stu_ring);
    }

    public void onShowView(boolean isShowing) {
        LotteryVideoView.isShowing = isShowing;
        // Hiding resets the pointer to 0 degrees.
        if (!isShowing) {
            mCurrentAngle = 0;
            icTable.setRotation(mCurrentAngle);
        }
        // Role 0 gets clickable start and close buttons and the circle hidden; every other role
        // sees the circle without the buttons.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
            icStart.setVisibility(VISIBLE);
            icClose.setVisibility(VISIBLE);
            icStart.setClickable(true);
            icClose.setClickable(true);
            icStart.setOnClickListener(this);
            icClose.setOnClickListener(this);
            icStuCircle.setVisibility(INVISIBLE);
        } else {
            // 学生隐藏操作
            icStart.setVisibility(GONE);
            icClose.setVisibility(GONE);
            icStuCircle.setVisibility(VISIBLE);
        }
    }

    /**
     * 动态视频容器
     * 位置会动
     */
    public void setMoveVideo(ArrayList<VideoItemToMany> moveVideo) {
        // Builds a new list holding only the items whose role is 2, so later changes to the
        // caller's list do not affect it.
        this.moveVideo = new ArrayList<>();
        for (VideoItemToMany item : moveVideo) {
            if (item.role == 2) {
                this.moveVideo.add(item);
            }
        }
    }

    /**
     * @return 动态容器
     */
    public ArrayList<VideoItemToMany> getMoveVideo() {
        return this.moveVideo;
    }

    public void setNotMoveVideo(ArrayList<VideoItemToMany> notMoveVideo) {
        // Stores the caller's list reference as is.
        this.notMoveVideo = notMoveVideo;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_tools_start) {

            if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
                // 逻辑开始
                // 学生版本或设备不满足时提示
                String isGo = VersionJudgeUtil.isAllStudentUpdateNewVersion(2);
                String isDevice = VersionJudgeUtil.isAllStudentLowConsumen();
                if (!isGo.equals("") || !isDevice.equals("")) {
                    // If either check returns a non-empty string, a toast shows it with its last
                    // character dropped. The version message takes priority over the device
                    // message.
                    TKToast.customImageToast(getContext(), getContext().getString(!isGo.equals("") ? R.string.tk_lotteryvideo_err1 : R.string.tk_lotteryvideo_err2, !isGo.equals("") ? isGo.substring(0, isGo.length() - 1) : isDevice.substring(0, isDevice.length() - 1)));
                    return;
                }
                // Start stays unclickable and close hidden until the animation ends.
                icStart.setClickable(false);
                icClose.setVisibility(GONE);
                if (RoomSession.isClassBegin) {                    // 已上课
                    onStartLotteryVideo();
                } else {                                          // 教室未开始
                    // Before class, a random corner target tkAngle_1 to tkAngle_4 is spun locally
                    // without publishing.
                    onLotteryAnim("tkAngle_" + (new Random().nextInt(4) + 1), false);
                }
            }

        } else if (v.getId() == R.id.iv_tools_close) {
            isShowing = false;
            if (RoomSession.isClassBegin) {
                if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
                    // When class has begun, closing deletes the videoDisk message for everyone;
                    // before class, the callback is told instead.
                    TKRoomManager.getInstance().delMsg("videoDisk", "videoDisk", RoomPubMsgToIdUtil.getInstance().getToAll(), new HashMap<String, Object>());
                }
            } else {
                if (callBack != null) {
                    callBack.clickClose();
                }
            }

        }
    }

    /**
     * start lottery.
     */
    public void onStartLotteryVideo() {
        Map<String, Object> attr = new HashMap<>();
        // A single candidate is picked directly; more than one uses a uniform random index; none
        // at all falls back to a random tkAngle_ corner.
        if (moveVideo != null && moveVideo.size() > 0) {
            if (moveVideo.size() == 1) {
                attr.put("peerid", moveVideo.get(0).peerid);
            } else {
                int select = new Random().nextInt(moveVideo.size());
                attr.put("peerid", moveVideo.get(select).peerid);
            }
        } else {
            attr.put("peerid", "tkAngle_" + (new Random().nextInt(4) + 1));
        }

        attr.put("isStart", true);
        // Publishes the choice with isStart true to everyone. This method itself does not animate.
        TKRoomManager.getInstance().pubMsg("videoDisk", "videoDisk", RoomPubMsgToIdUtil.getInstance().getToAll(), new JSONObject(attr).toString(), true, "ClassBegin", "");
    }

    public void onLotteryAnim(String peerid, boolean isStartClass) {
        if (moveVideo == null) {
            return;
        }
        VideoItemToMany selectVideo = null;
        for (int i = 0; i < moveVideo.size(); i++) {
            // The last item with a matching peerid wins.
            if (moveVideo.get(i).peerid.equals(peerid)) {
                selectVideo = moveVideo.get(i);
            }
        }
        int endAngle;
        if (selectVideo == null) {
            // tkAngle
            if (!peerid.contains("tkAngle_")) {
                return;
            }
            // For a corner target, the digit after "_" sets the sign of the circle-centre offsets.
            // 1 gives (+x, -y), 2 gives (+x, +y), 3 gives (-x, +y), 4 gives (-x, -y). For example,
            // tkAngle_1 with the circle centre at (200, 200) gives calcAngle(200, -200) = 45, so
            // endAngle = 1845.
            String str = peerid.substring(peerid.indexOf("_") + 1);

            endAngle = calcAngle(str.equals("1") || str.equals("2") ? (icStuCircle.getLeft() + icStuCircle.getWidth() / 2) : -(icStuCircle.getLeft() + icStuCircle.getWidth() / 2),
                    str.equals("1") || str.equals("4") ? -(icStuCircle.getTop() + icStuCircle.getHeight() / 2) : (icStuCircle.getTop() + icStuCircle.getHeight() / 2)) + 1800;
        } else {
            // For a video target, the offset runs from the circle centre to the centre of the
            // item's parent.
            endAngle = calcAngle(selectVideo.parent.getLeft() + selectVideo.parent.getWidth() / 2 - (icStuCircle.getLeft() + icStuCircle.getWidth() / 2),
                    (selectVideo.parent.getTop() - (notMoveVideo.size() <= 0 ? 0 : selectVideo.parent.getHeight())) + selectVideo.parent.getHeight() / 2 - (icStuCircle.getTop() + icStuCircle.getHeight() / 2)) + 1800;
        }

        icTable.setRotation(mCurrentAngle);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(icTable, "rotation", mCurrentAngle, endAngle);
        // Pivot at the bottom centre, so the image swings around its base.
        icTable.setPivotX(icTable.getWidth() / 2);
        icTable.setPivotY(icTable.getHeight());
        rotateAnim.setupStartValues();
        rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        if (isStartClass) {
            // A 1 ms duration effectively jumps straight to the final angle.
            rotateAnim.setDuration(1);
        } else {
            rotateAnim.setDuration(3000);
        }
        // Set before the animation runs. 1845 % 360 = 45, so the next spin starts at 45 degrees.
        mCurrentAngle = endAngle % 360;
        rotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The button is re-enabled here, but the isRole call that follows disables it
                // again for roles 2, 4 and 6.
                icStart.setClickable(true);
                if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
                    icClose.setVisibility(VISIBLE);
                }
                isRole();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isRole();
            }
        });
        rotateAnim.start();
    }

    /**
     * 根据身份禁用启动按钮
     */
    public void isRole(){
        // Roles 2 and 6 hide close and disable start; role 4 only disables start.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 2 || TKRoomManager.getInstance().getMySelf().getRole() == 6) {
            icClose.setVisibility(GONE);
            icStart.setClickable(false);
        } else if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
            icStart.setClickable(false);
        }
    }

    /**
     * 根据转动角度 自定义坐标系 获取圆圈点之间的位置
     */
    public int calcAngle(float x, float y) {
        // Float division means y = 0 gives an infinite ratio and p of ±90 rather than an
        // exception. Examples: (100, -100) gives p = -45 and angle 45; (-100, -100) gives 315;
        // (100, 100) gives 135; (-100, 100) gives 225.
        float p = (float) Math.toDegrees(Math.atan(x / y));
        // Q1
        int angle;
        if (x < 0) {
            if (y < 0) {
                angle = (int) (0 - p + 360);
            } else {
                // Q2
                angle = (int) (180 - p);
            }
        } else {
            if (y > 0) {
                // Q3
                angle = (int) (180 - p);
            } else {
                // Q4
                angle = (int) (0 - p);
            }
        }
        return angle;
    }

    /**
     * 宽度变化时 转盘重新定位
     */
    public void dolayout(int width){
        // Resets the pointer to 0 degrees only when the width actually changes.
        if (width == widthTemp){
            return;
        }
        widthTemp = width;
        icTable.setRotation(0);
    }

    public static boolean isShowing() {
        return isShowing;
    }

    public interface CallBack {
        void clickClose();
    }
}
