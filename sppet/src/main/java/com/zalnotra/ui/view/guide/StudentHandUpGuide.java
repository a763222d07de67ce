/*
 * Shows a single-step overlay that points a student at the raise-hand control. The constructor
 * inflates the layout and pads the content by topMargin from the top and right from the right.
 * setMarginRight can move it again later. Tapping the button saves the "remember" checkbox under
 * "handUpGuide", hides the overlay and then notifies the optional listener.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.utils.SharePreferencesHelper;

/**
 * 学生举手导览
 *
 */
public class StudentHandUpGuide extends RelativeLayout implements View.OnClickListener {

    private Context context;

    private RelativeLayout rlContent;
    private LinearLayout rl_hand_up;
    private TextView next_step_five;

    private CheckBox cb_guide_remember;

    /**
     * Initial right padding, applied in initView; setMarginRight changes the padding but does not
     * update this field.
     */
    public  int right = 0;

    private int topMargin = 0;

    public OnDissmissListener onDissmissListener;
    public interface OnDissmissListener {
        void onDismissClick();
    }

    public void setOnDissmissListener(OnDissmissListener onDissmissListener){
        this.onDissmissListener = onDissmissListener;
    }

    /**
     * topMargin must be stored before initView, which uses it together with right for the first
     * padding.
     */
    public StudentHandUpGuide(Context context, int right, int topMargin) {
        super(context, null, 0);
        this.right = right;
        this.context = context;
        this.topMargin = topMargin;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_guide_student_hand_up, this);
        ScreenScale.scaleView(view,"courseFunctionGuide");
        rlContent = view.findViewById(R.id.tk_rl_content);
        rl_hand_up = view.findViewById(R.id.rl_hand_up);
        next_step_five = view.findViewById(R.id.next_step_five);
        cb_guide_remember = view.findViewById(R.id.cb_guide_remember);
        next_step_five.setOnClickListener(this);
        int width = ScreenScale.getScreenWidth();
        int height = ScreenScale.getScreenHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_hand_up.getLayoutParams();
        rl_hand_up.setLayoutParams(layoutParams);
        // Top and right padding together place the hint next to the hand-up control. A later
        // setMarginRight keeps the same top value.
        rlContent.setPadding(0, topMargin, right, 0);
    }

    @Override
    public void onClick(View v) {
        // Only next_step_five has a listener; saving before hiding means the listener already sees
        // the stored "handUpGuide" value.
        int i = v.getId();
        if (i == R.id.next_step_five) {
            SharePreferencesHelper.put(getContext(), "handUpGuide", cb_guide_remember.isChecked());
            this.setVisibility(GONE);
            if(onDissmissListener != null){
                onDissmissListener.onDismissClick();
            }

        }
    }

    /**
     * Updates only the right padding, for example after the hand-up control has moved. The null
     * check skips the call if the layout lacked tk_rl_content.
     */
    public void setMarginRight(int marginRight){
        if(rlContent != null){
            rlContent.setPadding(0, topMargin, marginRight, 0);
        }
    }
}
