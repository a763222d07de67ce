/*
 * A two-digit wheel picker that can also be loaded with any list of strings;
 * IdentitySelectedPopWindow uses it to show names. The constructor fills the default entries,
 * registers a wheel listener that records the selection and forwards it to an
 * OnTimeSelectedListener, then sets text colors and sizes. When a ScrollView is supplied through
 * setScrollView, touch handling stops that ScrollView from taking over drags while the wheel is
 * being touched.
 */
package com.zalnotra.ui.view.identity;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;

import java.util.ArrayList;
import java.util.List;

public class IdentityPicker extends WheelPicker<String> {


    private OnTimeSelectedListener mOnDaySelectedListener;
    /**
     * Optional enclosing scroll container; while it is null, touches go to WheelPicker with no
     * extra handling.
     */
    ScrollView scrollView;

    private ArrayList<String> timeList = new ArrayList<>();

    private String mSelectedTime;

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public IdentityPicker(Context context) {
        this(context, null);
    }

    public IdentityPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdentityPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemMaximumWidthText("00");

        initData();

        setOnWheelChangeListener(new OnWheelChangeListener<String>() {
            @Override
            public void onWheelSelected(String data, int position) {
                mSelectedTime = data;
                if (mOnDaySelectedListener != null) {
                    mOnDaySelectedListener.onTimeSelected(data, position);
                }
            }
        });
        //设置高亮区域文字颜色
        setSelectedItemTextColor(context.getResources().getColor(R.color.tk_colorPrimary));
        //设置普通区域字体颜色
        setTextColor(0xFF222222);
        //设置高亮选中区域字体大小
        setSelectedItemTextSize(KeyBoardUtil.dp2px(context, 17));
        //设置普通区域字体大小
        setTextSize(KeyBoardUtil.dp2px(context, 17));
        setHalfVisibleItemCount(1);
    }

    /**
     * Builds 23 entries, "00" through "22". Values up to 9 get a leading zero, so i = 5 gives "05"
     * and i = 12 gives "12".
     */
    private void initData() {
        for (int i = 0; i < 23; i++) {
            if (i > 9) {
                timeList.add("" + i);
            } else {
                timeList.add("0" + i);
            }
            setDataList(timeList);
        }
    }

    /**
     * 设置数据
     */
    public void setInitDate(List<String> timeList) {
        // The parameter shadows the field, so the field gets the list's contents added to it while
        // setDataList is handed the caller's own list object.
        this.timeList.clear();
        this.timeList.addAll(timeList);
        setDataList(timeList);
    }

    /**
     * 设置默认选中的日期
     *
     * @param position 哪个位置
     * @param smooth   是否滚动选择
     */
    public void setSelectedDay(int position, boolean smooth) {
        setCurrentPosition(position, smooth);
    }

    /**
     * 设置日期监听
     *
     * @param onDaySelectedListener 日期监听
     */
    public void setOnTimeSelectedListener(OnTimeSelectedListener onDaySelectedListener) {
        this.mOnDaySelectedListener = onDaySelectedListener;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String day, int position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a finger is down or moving, the ScrollView is asked not to intercept, so drags
        // turn the wheel instead of scrolling the page. Lifting the finger hands interception
        // back.
        if (scrollView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        // The event still reaches WheelPicker so the wheel itself scrolls.
        return super.onTouchEvent(event);
    }
}
