/*
 * Shows a one-step overlay that points at the video list and anchors its hint box to the left or
 * right screen edge. The isRight flag chooses the edge and which arrow icon is visible.
 * marginWidth is the gap from that edge, and the top margin is a tenth of the screen height.
 * Tapping OK stores the skip checkbox under "courseVideoControlGuide", hides the overlay and calls
 * the optional visibility listener.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.utils.SharePreferencesHelper;

/**
 * 课程界面视频列表导览
 */
public class VideoControlGuide extends RelativeLayout implements View.OnClickListener {

    /**
     * Hint box whose RelativeLayout rules are rewritten in initView to stick it to one side.
     */
    private RelativeLayout rlyt_content;
    private TextView tvOk;
    private CheckBox cbJump;

    public OnVisibleListener onVisibleListener;
    public interface OnVisibleListener {
        void onVisibleClick();
    }
    public void setOnVisibleListener(OnVisibleListener onVisibleListener){
        this.onVisibleListener = onVisibleListener;

    }

    private ImageView tk_iv_icon1;
    private ImageView tk_iv_icon_right;
    /**
     * True anchors the box to the right edge and shows tk_iv_icon_right; false anchors it to the
     * left and shows tk_iv_icon1.
     */
    private boolean isRight = false;
    private LinearLayout llGuide2;
    /**
     * Distance in pixels from the chosen screen edge, used as rightMargin or leftMargin depending
     * on isRight.
     */
    private int marginWidth = 0;

    /**
     * Both arguments are assigned before initView, which reads them once; changing them later has
     * no effect on the layout.
     */
    public VideoControlGuide(Context context,boolean isRight,int marginWidth) {
        super(context, null, 0);
        this.isRight = isRight;
        this.marginWidth = marginWidth;

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_video_control, this);
        ScreenScale.scaleView(view,"courseFunctionGuide");
        tvOk = view.findViewById(R.id.tk_tv_ok);
        RelativeLayout rl_parent = view.findViewById(R.id.tk_rl_content);
        llGuide2 = view.findViewById(R.id.ll_guide2);
        TextView line1 = view.findViewById(R.id.tk_tv_1);
        TextView line2 = view.findViewById(R.id.tk_tv_2);
        cbJump = view.findViewById(R.id.tk_cb_jump);
        tk_iv_icon1 = view.findViewById(R.id.tk_iv_icon1);
        tk_iv_icon_right = view.findViewById(R.id.tk_iv_icon_right);
        rlyt_content = view.findViewById(R.id.rlyt_content);
        tvOk.setOnClickListener(this);

        if(isRight){



            // The opposite rule is removed before the new one is added. With both
            // ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT set, RelativeLayout would stretch the box
            // between both edges. removeRule needs API 17 or later.
            RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) rlyt_content.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = marginWidth;
            // For a 1080px-high screen this puts the box 108px below the top; the left branch uses
            // the same value.
            layoutParams.topMargin = (ScreenScale.getScreenHeight()/10);
            rlyt_content.setLayoutParams(layoutParams);

            tk_iv_icon1.setVisibility(View.GONE);
            tk_iv_icon_right.setVisibility(VISIBLE);

         }else{

            tk_iv_icon1.setVisibility(View.VISIBLE);
            tk_iv_icon_right.setVisibility(View.GONE);

            // Mirror of the right branch: the box is anchored left with leftMargin = marginWidth,
            // so the arrow points the other way.
            RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) rlyt_content.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = marginWidth;
            layoutParams.topMargin = (ScreenScale.getScreenHeight()/10);
            rlyt_content.setLayoutParams(layoutParams);

        }

    }

    @Override
    public void onClick(View v) {
        // Only tk_tv_ok is wired here; the checkbox state is saved before the overlay hides, so
        // the listener already sees "courseVideoControlGuide".
        int i = v.getId();
        if (i == R.id.tk_tv_ok) {
            SharePreferencesHelper.put(getContext(), "courseVideoControlGuide", cbJump.isChecked());
            this.setVisibility(GONE);
            if(onVisibleListener != null){
                onVisibleListener.onVisibleClick();
            }
        }
    }


}
