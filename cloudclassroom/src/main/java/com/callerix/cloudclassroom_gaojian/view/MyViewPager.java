/*
 * Sizes the pager's height from its own children rather than from its parent, which lets it sit
 * inside a scroll container that would otherwise give it no usable height.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随当前页内容的ViewPager，可嵌在ScrollView中
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each attached page is measured with no height limit, so the result is the tallest of
			// the pages currently held as children (the shown one and any kept beside it), not
			// only the current page; for pages 300 and 500 pixels tall the pager gets 500, and
			// with no children it gets 0.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// A parent that fixes the height keeps it; only AT_MOST or UNSPECIFIED specs are replaced
		// by the measured height.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
