/*
 * Shows a one-step overlay for students that points at the student video area. The istop flag
 * chooses which arrow icon is shown and whether studentVideoButtom pads the content from the top
 * or from the bottom. studentVideoLeft always pads from the left. Tapping OK stores the skip
 * checkbox under "courseVideoControlGuideStudent", hides the overlay and calls the optional
 * visibility listener.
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
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.utils.SharePreferencesHelper;

/**
 * 课程界面功能导览（学生）
 *
 */
public class StudentVideoGuide extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout rlContent;
    private TextView tvOk;
    private CheckBox cbJump;
    private OneToManyRootHolder mRootHolder;
    public OnVisibleListener onVisibleListener;
    public interface OnVisibleListener {
        void onVisibleClick();
    }
    public void setOnVisibleListener(OnVisibleListener onVisibleListener){
        this.onVisibleListener = onVisibleListener;

    }
    private int leftMarg = 0;
    private ImageView tk_iv_icon1;
    private ImageView tk_iv_icon2;
    /**
     * Chooses the arrow icon and whether the vertical offset is top or bottom padding.
     */
    private boolean istop;
    private int studentVideoLeft;
    private int studentVideoButtom;
    private LinearLayout llGuide2;

    /**
     * The offsets and the istop flag are assigned before initView, because initView reads them
     * once to place the content.
     */
    public StudentVideoGuide(Context context, OneToManyRootHolder mRootHolder, int studentVideoLeft, int studentVideoButtom, boolean istop) {
        super(context, null, 0);
        this.mRootHolder = mRootHolder;
        this.istop = istop;
        this.studentVideoLeft = studentVideoLeft;
        this.studentVideoButtom = studentVideoButtom;


        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_student_guide, this);
        ScreenScale.scaleView(view,"courseFunctionGuide");
        tvOk = view.findViewById(R.id.tk_tv_ok);
        rlContent = view.findViewById(R.id.tk_rl_content);
        llGuide2 = view.findViewById(R.id.ll_guide2);
        TextView line1 = view.findViewById(R.id.tk_tv_1);
        TextView line2 = view.findViewById(R.id.tk_tv_2);
        cbJump = view.findViewById(R.id.tk_cb_jump);
        tk_iv_icon1 = view.findViewById(R.id.tk_iv_icon1);
        tk_iv_icon2 = view.findViewById(R.id.tk_iv_icon2);
        tvOk.setOnClickListener(this);
        // Example: with studentVideoLeft 200 and studentVideoButtom 300, istop gives padding (200,
        // 300, 0, 0). Otherwise the padding is (200, 0, 0, 300), so the same 300 is measured from
        // the bottom edge and the other icon is shown.
        if(istop){
            tk_iv_icon1.setVisibility(GONE);
            tk_iv_icon2.setVisibility(VISIBLE);
            rlContent.setPadding(studentVideoLeft, studentVideoButtom,0, 0);
        }else{
            tk_iv_icon2.setVisibility(GONE);
            tk_iv_icon1.setVisibility(VISIBLE);
            rlContent.setPadding(studentVideoLeft, 0, 0, studentVideoButtom);
        }


    }

    @Override
    public void onClick(View v) {
        // tk_tv_ok is the only view wired to this listener.
        int i = v.getId();
        if (i == R.id.tk_tv_ok) {
            SharePreferencesHelper.put(getContext(), "courseVideoControlGuideStudent", cbJump.isChecked());
              this.setVisibility(GONE);
            if(onVisibleListener != null){
                onVisibleListener.onVisibleClick();
            }
        }
    }

    /**
     * Stores left in leftMarg, but the padding comes only from the screen width: a fifth of it on
     * the left and three fifths on top. For a 1920px-wide screen that is (384, 1152, 0, 0),
     * replacing whatever initView set.
     */
    public void setLeftMarg(int left){
        this.leftMarg = left;
         if(rlContent != null){
              rlContent.setPadding(ScreenScale.getScreenWidth()/5, (ScreenScale.getScreenWidth()*3)/5, 0, 0);
          }
    }

}
