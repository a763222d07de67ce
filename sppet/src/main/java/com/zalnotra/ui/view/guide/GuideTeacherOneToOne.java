/*
 * Shows a full-screen overlay that walks a teacher through the classroom toolbar one panel at a
 * time. The constructor inflates the layout, sets each step row to the toolbar height and pads the
 * content from the right. Each "next" click hides the current panel, shows the next one and
 * recomputes the right padding from the live positions of title-bar controls in OneToOneActivity,
 * so the panel sits under the control it describes. The steps run five, then four (skipped when
 * the layout state is 2 or 3), then three, then two. Step two saves the "remember" checkbox and
 * closes the overlay.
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

import com.talmeno.Constant;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.utils.SharePreferencesHelper;

/**
 * 课程界面功能导览（老师）
 *
 */
public class GuideTeacherOneToOne extends RelativeLayout implements View.OnClickListener {

    private Context context;

    /**
     * Container whose right padding moves every panel sideways; each step rewrites only this
     * padding, not the panels' own layout.
     */
    private RelativeLayout rlContent;
    public LinearLayout llyt_one;
    public LinearLayout llyt_two;
    public LinearLayout llyt_three;
    public LinearLayout llyt_four;
    public LinearLayout llyt_five;
    private RelativeLayout rlyt_one;
    private RelativeLayout rlyt_two;
    private RelativeLayout rlyt_three;
    private RelativeLayout rlyt_four;
    private RelativeLayout rlyt_five;
    private LinearLayout llyt_time;
    private LinearLayout llyt_time_content;
    private TextView next_step_one;
    private TextView next_step_two;
    private TextView next_step_three;
    private TextView next_step_four;
    private TextView next_step_five;
    private TextView tv_step_one;
    private TextView tv_step_two;
    private TextView tv_step_three;
    private TextView tv_step_four;
    private TextView tv_step_five;

    /**
     * Read only when the last step closes the overlay; its state is stored under "isNewGuide".
     */
    private CheckBox cb_guide_remember;
    /**
     * Optional; dismissal still hides the view and saves the preference when no listener is set.
     */
    public OnDissmissListener onDissmissListener;
    public interface OnDissmissListener {
        void onDismissClick();
    }

    public void setOnDissmissListener(OnDissmissListener onDissmissListener){
        this.onDissmissListener = onDissmissListener;
    }
    /**
     * Right padding for the first panel shown, applied once at the end of initView; later steps
     * replace it with rightNew.
     */
    public  int right = 0;
    /**
     * When true, every recomputed padding adds heightStatusBar on top of the measured gap.
     */
    private Boolean isHaiping = false;
    private int rightNew = 0;
    private int llyt_width = 0;
    private int topMargin = 0;
    /**
     * Values 2 and 3 change the titles of steps five, three and two in initView and make step five
     * jump straight to step three.
     */
    private int mLayoutState = 0;
    int heightStatusBar;
    /**
     * Fields are assigned before initView because initView reads right and mLayoutState. The
     * context must be a OneToOneActivity, since onClick casts it to reach the title bar.
     */
    public GuideTeacherOneToOne(Context context,int right,boolean haiping,int llyt_width,int topMargin,int mLayoutState,int statusBarHeight) {
        super(context, null, 0);
        this.right = right;
        this.context = context;
        isHaiping = haiping;
        this.llyt_width = llyt_width;
        this.mLayoutState = mLayoutState;
        this.heightStatusBar = statusBarHeight;
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(context);
    }

    /**
     * Binds the views, wires the step buttons and applies the starting sizes and padding; runs
     * only from the constructor.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_guide_teacher_one_to_one, this);
        ScreenScale.scaleView(view,"courseFunctionGuide");
        llyt_time = view.findViewById(R.id.llyt_time);
        llyt_time_content = view.findViewById(R.id.llyt_time_content);
        rlContent = view.findViewById(R.id.tk_rl_content);
        llyt_one = view.findViewById(R.id.llyt_one);
        llyt_two = view.findViewById(R.id.llyt_two);
        llyt_three = view.findViewById(R.id.llyt_three);
        llyt_four = view.findViewById(R.id.llyt_four);
        llyt_five = view.findViewById(R.id.llyt_five);
        rlyt_one = view.findViewById(R.id.rlyt_one);
        rlyt_two = view.findViewById(R.id.rlyt_two);
        rlyt_three = view.findViewById(R.id.rlyt_three);
        rlyt_four = view.findViewById(R.id.rlyt_four);
        rlyt_five = view.findViewById(R.id.rlyt_five);
        next_step_one = view.findViewById(R.id.next_step_one);
        next_step_two = view.findViewById(R.id.next_step_two);
        next_step_three = view.findViewById(R.id.next_step_three);
        next_step_four = view.findViewById(R.id.next_step_four);
        next_step_five = view.findViewById(R.id.next_step_five);
        tv_step_one = view.findViewById(R.id.tv_step_one);
        tv_step_two = view.findViewById(R.id.tv_step_two);
        tv_step_three = view.findViewById(R.id.tv_step_three);
        tv_step_four = view.findViewById(R.id.tv_step_four);
        tv_step_five = view.findViewById(R.id.tv_step_five);
        cb_guide_remember = view.findViewById(R.id.cb_guide_remember);
        next_step_one.setOnClickListener(this);
        next_step_two.setOnClickListener(this);
        next_step_three.setOnClickListener(this);
        next_step_four.setOnClickListener(this);
        next_step_five.setOnClickListener(this);
        int width = ScreenScale.getScreenWidth();
        int height = ScreenScale.getScreenHeight();
        int i = Constant.toolBarHeight;
        // These casts need each rlyt_* row to sit directly in a LinearLayout in the XML, or a
        // ClassCastException follows. Setting every row to Constant.toolBarHeight makes each
        // highlight band as tall as the real toolbar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlyt_one.getLayoutParams();
        layoutParams.height = i;
        rlyt_one.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) rlyt_two.getLayoutParams();
        layoutParams2.height =i;
        rlyt_two.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) rlyt_three.getLayoutParams();
        layoutParams3.height = i;
        rlyt_three.setLayoutParams(layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) rlyt_four.getLayoutParams();
        layoutParams4.height = i;
        rlyt_four.setLayoutParams(layoutParams4);
        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) rlyt_five.getLayoutParams();
        layoutParams5.height = i;
        rlyt_five.setLayoutParams(layoutParams5);
        // The same state check appears again in the step-five branch, so the retitled panels and
        // the shortened step order stay consistent.
        if (mLayoutState == 2 || mLayoutState == 3) {
            tv_step_five.setText(getContext().getString(R.string.room_function_title_1_3));
            tv_step_three.setText(getContext().getString(R.string.room_function_title_2_3));
            tv_step_two.setText(getContext().getString(R.string.room_function_title_3_3));
        }
        rlContent.setPadding(0, topMargin, right, 0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Last step: the preference is saved first, then the overlay hides and the listener is
        // told, so the listener already sees the new "isNewGuide" value.
        if (i == R.id.next_step_two) {
            SharePreferencesHelper.put(getContext(), "isNewGuide", cb_guide_remember.isChecked());
            this.setVisibility(GONE);

            if(onDissmissListener != null){
                onDissmissListener.onDismissClick();
            }

        } else if (i == R.id.next_step_three) {
            llyt_three.setVisibility(View.GONE);
             llyt_two.setVisibility(View.VISIBLE);
            // getRight() and getLeft() are in each view's parent coordinates, so re_top_right's
            // width minus txt_class_begin's right edge gives the space to the right of that
            // control inside re_top_right. Example: re_top_right spans 600 to 1000 (width 400) and
            // txt_class_begin ends at 300, so the padding is 100. With haiping and a 24px status
            // bar it becomes 124.
            if(isHaiping){
                rightNew = ((OneToOneActivity)context).titleBarView.re_top_right.getRight() -((OneToOneActivity)context).titleBarView.re_top_right.getLeft() -((OneToOneActivity)context).titleBarView.txt_class_begin.getRight()+heightStatusBar;
            }else{
                rightNew = ((OneToOneActivity)context).titleBarView.re_top_right.getRight() - ((OneToOneActivity)context).titleBarView.re_top_right.getLeft() -((OneToOneActivity)context).titleBarView.txt_class_begin.getRight();
            }
            rlContent.setPadding(0, topMargin, rightNew, 0);
        } else if (i == R.id.next_step_four) {
            // Moves from panel four to panel three and lines the content up with the static
            // ClassRoomTitleBarView.cb_tool_case using the same width-minus-right-edge gap.
            llyt_four.setVisibility(View.GONE);
            llyt_three.setVisibility(View.VISIBLE);
            if(isHaiping){
                rightNew = (((OneToOneActivity)context).titleBarView.re_top_right.getRight() -((OneToOneActivity)context).titleBarView.re_top_right.getLeft()) -ClassRoomTitleBarView.cb_tool_case.getRight()+heightStatusBar;
            }else{
                rightNew = (((OneToOneActivity)context).titleBarView.re_top_right.getRight() - ((OneToOneActivity)context).titleBarView.re_top_right.getLeft()) -ClassRoomTitleBarView.cb_tool_case.getRight();
            }
            rlContent.setPadding(0, topMargin, rightNew, 0);
        } else if (i == R.id.next_step_five) {
            llyt_five.setVisibility(View.GONE);
            // In layout states 2 and 3, panel four is never shown; step five goes directly to
            // panel three, aligned like the step-four branch.
            if (mLayoutState == 2 || mLayoutState == 3) {
                llyt_three.setVisibility(View.VISIBLE);
                if(isHaiping){
                    rightNew = (((OneToOneActivity)context).titleBarView.re_top_right.getRight() -((OneToOneActivity)context).titleBarView.re_top_right.getLeft()) -ClassRoomTitleBarView.cb_tool_case.getRight()+heightStatusBar;
                }else{
                    rightNew = (((OneToOneActivity)context).titleBarView.re_top_right.getRight() - ((OneToOneActivity)context).titleBarView.re_top_right.getLeft()) -ClassRoomTitleBarView.cb_tool_case.getRight();
                }
                rlContent.setPadding(0, topMargin, rightNew, 0);
            } else {
                // Default order: panel four, aligned under cb_file_person_media_list in the title
                // bar.
                llyt_four.setVisibility(View.VISIBLE);
                if(isHaiping){
                    rightNew = (((OneToOneActivity)context).titleBarView.re_top_right.getRight() -((OneToOneActivity)context).titleBarView.re_top_right.getLeft()) -((OneToOneActivity)context).titleBarView.cb_file_person_media_list.getRight()+heightStatusBar;
                }else{
                    rightNew = (((OneToOneActivity)context).titleBarView.re_top_right.getRight() - ((OneToOneActivity)context).titleBarView.re_top_right.getLeft()) -((OneToOneActivity)context).titleBarView. cb_file_person_media_list.getRight();
                }
                rlContent.setPadding(0, topMargin, rightNew, 0);
            }
        }
    }
}
