/*
 * Builds a popup with two switches, one for video isolation and one for audio isolation, and shows
 * or hides each row from room-level flags. The constructor stores the caller's state and listener,
 * inflates the layout, sets up the window, sets the first icons, and then wires the clicks.
 * initView must run before initWindowView and initData, because both use mView and the views it
 * looks up. A tap on a switch flips a local boolean, swaps the icon between the open and close
 * drawables, and passes the new value to OnTKAVItemClickListener. Dismissing the popup unchecks
 * the CheckBox that was passed in.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talmeno.common.RoomControler;
import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.StartGroupingDataUtil;

public class TKAVIsolationPopupView extends PopupWindow implements View.OnClickListener {

    LinearLayout mVideoIsolationLl;
    ImageView mVideoIsolationIv;
    LinearLayout mAudioIsolationLl;
    ImageView mAudioIsolationIv;
    View mLineView;

    private Context mContext;
    private View mView;
    private OnTKAVItemClickListener mItemListener;
    /**
     * The caller's speed-mode state; it only affects the starting video icon in initData.
     */
    private boolean speedModelChecked = false;
    private boolean isAudioIsolation = false;
    /**
     * Reset to false in initData, so the video switch always starts as off in this object's own
     * state.
     */
    private boolean isVideoIsolation = false;
    /**
     * May be null; the dismiss listener checks for this before unchecking it.
     */
    private CheckBox cb_speed_mode;

    public TKAVIsolationPopupView(Context context, CheckBox cb_speed_mode, boolean speedModelChecked, boolean isAudioIsolation, OnTKAVItemClickListener listener) {
        super(context);
        this.mContext = context;
        this.cb_speed_mode = cb_speed_mode;
        this.isAudioIsolation = isAudioIsolation;
        this.speedModelChecked = speedModelChecked;

        // The listener is set before initData so the forced setAudioIsolation(false) call in
        // initData reaches it.
        setTKAVItemClickListener(listener);
        initView();
        initWindowView();
        initData();
        initListener();
    }

    private void initListener() {
        mVideoIsolationIv.setOnClickListener(this);
        mAudioIsolationIv.setOnClickListener(this);
    }

    private void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_av_isolation, null);
        ScreenScale.scaleView(mView);

        mVideoIsolationLl = mView.findViewById(R.id.ll_aa_video_isolation);
        mVideoIsolationIv = mView.findViewById(R.id.iv_aa_video_isolation);
        mAudioIsolationLl = mView.findViewById(R.id.ll_aa_audio_isolation);
        mAudioIsolationIv = mView.findViewById(R.id.iv_aa_audio_isolation);
        mLineView = mView.findViewById(R.id.view_isolation_line);
    }

    private void initData() {
        if (!RoomControler.isStudentVideoIsolation()) {
            mVideoIsolationLl.setVisibility(View.VISIBLE);
            isVideoIsolation = false;
            // isVideoIsolation was just cleared, so only speedModelChecked picks the icon: true
            // gives the open icon, false gives the close icon.
            int videoRes = speedModelChecked || isVideoIsolation ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon;
            mVideoIsolationIv.setImageResource(videoRes);
        } else {
            mVideoIsolationLl.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        }

        if (com.zalnotra.room.RoomControler.isAudioIsolation()) {
            mAudioIsolationLl.setVisibility(View.VISIBLE);
            // When this flag is "1", the audio switch gets the unselect icon, false is reported to
            // the listener, and the image is disabled. A disabled view does not perform clicks, so
            // onClick never sees audio taps in this state.
            if (StartGroupingDataUtil.onlyLinsterTeacherAudio.equals("1")) {
                mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_unselect_icon);
                setAudioIsolation(false);
                mAudioIsolationIv.setEnabled(false);
            } else {
                int audioRes = isAudioIsolation ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon;
                mAudioIsolationIv.setImageResource(audioRes);
            }
        } else {
            mAudioIsolationLl.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        }

        // Runs after the audio branch, so it hides the audio row even when isAudioIsolation() made
        // it visible.
        if (com.zalnotra.room.RoomControler.isOnlyShowTeachersAndVideos()) {
            mAudioIsolationLl.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        }
    }

    private void initWindowView() {
        setContentView(mView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background and outside touchability let a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (cb_speed_mode != null)
                    cb_speed_mode.setChecked(false);
            }
        });
    }

    public void show(View parent) {

        // Posting defers the work until the parent has been laid out, so parent.getWidth() returns
        // its real width rather than 0.
        parent.post(new Runnable() {
            @Override
            public void run() {
                mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);//测量 宽高的真实数据
                int popupWidth = mView.getMeasuredWidth();
                int width = parent.getWidth();
                // This is a horizontal offset despite its name. Example: a 300 px popup over a 100
                // px anchor gives 100, and xoff -100 starts the popup 100 px left of the anchor so
                // the two centres line up.
                int offsetY = popupWidth / 2 - width / 2;

                // Guards against a second showAsDropDown when show is posted twice before either
                // run executes.
                if (!isShowing()) {
                    showAsDropDown(parent, -offsetY, ScreenScale.getScaleValueByHeight(14), Gravity.CENTER);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_aa_video_isolation) {
            if (isVideoIsolation) {
                isVideoIsolation = false;
                mVideoIsolationIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                setVideoIsolation(false);
            } else {
                isVideoIsolation = true;
                mVideoIsolationIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                setVideoIsolation(true);
            }

        } else if (v.getId() == R.id.iv_aa_audio_isolation) {
            // While a discussion is running, audio taps are ignored: no state change, icon swap or
            // listener call happens.
            if (StartGroupingDataUtil.isDiscussioning)
                return;

            if (isAudioIsolation) {
                isAudioIsolation = false;
                mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_close_icon);
                setAudioIsolation(false);
            } else {
                isAudioIsolation = true;
                mAudioIsolationIv.setImageResource(R.drawable.tk_allaction_switch_open_icon);
                setAudioIsolation(true);
            }

        }
    }

    /**
     * With no listener set, only the local flag and the icon change.
     */
    private void setAudioIsolation(boolean isAudioIsolation) {
        if (mItemListener != null) {
            mItemListener.setAudioIsolation(isAudioIsolation);
        }
    }

    private void setVideoIsolation(boolean isVideoIsolation) {
        if (mItemListener != null) {
            mItemListener.setVideoIsolation(isVideoIsolation);
        }
    }


    public void setTKAVItemClickListener(OnTKAVItemClickListener mItemListener) {
        this.mItemListener = mItemListener;
    }

    /**
     * Receives each switch change as the new on/off value, not as a click event.
     */
    public interface OnTKAVItemClickListener {
        void setVideoIsolation(boolean isVideoIsolation);

        void setAudioIsolation(boolean isAudioIsolation);
    }
}
