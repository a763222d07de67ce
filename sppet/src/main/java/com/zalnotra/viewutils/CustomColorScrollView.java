/*
 * ScrollView whose measured height is capped by one static value shared by every instance.
 */
package com.zalnotra.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomColorScrollView extends ScrollView {
    // 重新测量ScrollView的大小，通过调整ScrollView的最大高度
    public static int mMaxHeight = 300;
    public CustomColorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public CustomColorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a positive cap, the parent's height spec is replaced by AT_MOST mMaxHeight pixels,
        // e.g. at most 300 px; zero or less keeps the parent's spec.
        if (mMaxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
