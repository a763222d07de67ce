/*
 * Shows a course introduction and its lecturer's avatar, name and description, taken from the
 * activity's mCourse or, if that is null, from MyApplication. onCreateView fills the views and
 * collapses the intro to maxDescripLine lines. onStart, which needs those views, then decides
 * whether the expand button is shown and animates the intro height between collapsed and full when
 * the button is tapped. After the first layout and after each toggle, the height of ll_scroll is
 * passed to the activity's setHeight.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IntroFragment extends BaseFragment {
    private FragmentActivity ctx;

    private CourseDetailOneActivity parentActivity;
    private ImageView expand_view;// 展开按钮
    private TextView tv_intro;// 简介
    private LinearLayout ll_scroll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity();
        parentActivity = (CourseDetailOneActivity) getActivity();
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Number of intro lines shown while collapsed; both the first height and the collapse target
     * are this many line heights.
     */
    int maxDescripLine = 5;
    /**
     * First argument to parentActivity.setHeight after a toggle: 1 after expanding, 5 after
     * collapsing.
     */
    int i = 1;

    @Override
    public void onStart() {
        super.onStart();
        // Deferred to a later main-thread message because TextView.getLineCount returns 0 until
        // the text has been laid out.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (tv_intro.getLineCount() > maxDescripLine)
                    expand_view.setVisibility(View.VISIBLE);
                else
                    expand_view.setVisibility(View.GONE);
            }
        });
        //展开
        expand_view.setOnClickListener(new View.OnClickListener() {
            // Per-listener state that starts false, so the first tap expands and later taps
            // alternate.
            boolean isExpand;

            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                tv_intro.clearAnimation();
                // The delta is taken from the current height. With 40 px lines, 12 lines and a
                // collapsed height of 200 px, expanding adds 280 px to reach 480, and collapsing
                // from 480 subtracts 280.
                final int startValue = tv_intro.getHeight();
                int endValue = 0;
                RotateAnimation va = null;
                if (isExpand) {
                    endValue = tv_intro.getLineHeight()
                            * tv_intro.getLineCount() - startValue;
                    va = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    va.setDuration(100);
                    va.setFillAfter(true);
                    expand_view.setBackgroundResource(R.drawable.btn_group_close);
                    i = 1;
                } else {
                    endValue = tv_intro.getLineHeight() * maxDescripLine
                            - startValue;
                    va = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    va.setDuration(100);
                    va.setFillAfter(true);
                    expand_view.setBackgroundResource(R.drawable.btn_group_open);
                    i = 5;
                }
                final int deltaValue = endValue;
                // Sets the TextView height on each frame, so the text grows or shrinks smoothly
                // over 100 ms, not in one jump.
                Animation ani = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        tv_intro.setHeight((int) (startValue + deltaValue * interpolatedTime));
                    }
                };
                ani.setDuration(100);
                tv_intro.startAnimation(ani);
                // Waits 200 ms, past the 100 ms height animation, so the reported ll_scroll height
                // is the final one.
                ll_scroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parentActivity.setHeight(i, ll_scroll.getHeight());
                    }
                }, 200);
            }
        });
        // Reports the first height with index 1, giving layout 300 ms to settle after start.
        ll_scroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                parentActivity.setHeight(1, ll_scroll.getHeight());
            }
        }, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_intro, null);
        expand_view = (ImageView) rootView.findViewById(R.id.expand_view);
        tv_intro = (TextView) rootView.findViewById(R.id.tv_intro);
        ImageView iv_img = (ImageView) rootView.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) rootView.findViewById(R.id.tv_introduce_name);
        TextView tv_detail = (TextView) rootView
                .findViewById(R.id.tv_introduce_detail);
        ScrollView scrollView = (ScrollView) rootView
                .findViewById(R.id.scrollView);
        ll_scroll = (LinearLayout) rootView.findViewById(R.id.ll_scroll);
        String course_introduction = "", lecturer_avatar = "";
        String lecturer = "", lecturer_introduction = "";
        if (parentActivity.mCourse == null)
            parentActivity.mCourse = MyApplication.getmCourse();
        // If mCourse is still null, the getter throws and every field keeps its empty default. A
        // getter failing midway keeps the values read before it.
        try {
            course_introduction = parentActivity.mCourse.getCourse_introduction();
            lecturer_avatar = parentActivity.mCourse.getLecturer_avatar();
            lecturer = parentActivity.mCourse.getLecturer();
            lecturer_introduction = parentActivity.mCourse.getLecturer_introduction();
        } catch (Exception e) {
            // 未取到的字段保持空串
        }
        tv_intro.setText(course_introduction);

        // Starts collapsed at exactly maxDescripLine line heights, whatever the text length.
        tv_intro.setHeight(tv_intro.getLineHeight() * maxDescripLine);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
        bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
        if (lecturer_avatar == null)
            lecturer_avatar = "";
        // Only the last path segment is URL-encoded; "a b.jpg" becomes "a+b.jpg". A path with no
        // "/" has an empty file name, so replace leaves it unchanged.
        try {
            String fileName = getFileName(lecturer_avatar);
            fileName = URLEncoder.encode(fileName, "UTF-8");
            lecturer_avatar = lecturer_avatar.replace(getFileName(lecturer_avatar), fileName);
            bitmapUtils.display(iv_img, lecturer_avatar);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
        }
        tv_name.setText(lecturer);
        tv_detail.setText(lecturer_introduction);
        scrollView.setOnTouchListener(new TouchListenerImpl());
        return rootView;
    }

    /***
     * 获取图片名称
     *
     * @param path
     * @return
     */
    public String getFileName(String path) {
		// Returns the text after the last "/", or an empty string when there is no "/". "x.jpg"
		// gives "", and "a/b/" gives "b" because split drops trailing empty parts.
		String name = "";
		String[] strs = path.split("/");
        if (strs.length > 1) {
			name = strs[strs.length - 1];
        }
        return name;
    }

    /**
     * scrollView滑动 监听
     *
     * @ClassName: TouchListenerImpl
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
			// Always returns false, so the ScrollView keeps handling every touch while this
			// listener reads it.
			switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 记录按下的Y坐标
                    float tempMotionDownLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int scrollY = (int) event.getY();

                    // 判断滚动到顶部
                    if (v.getScrollY() == 0 && (scrollY - 0) > 10) {
						int courseware_type = parentActivity.courseware_type;
                    }
            }
            return false;
        }
    }
}
