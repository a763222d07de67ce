/*
 * Draws a count badge as white centred text on a red rounded background, with horizontal padding
 * derived from screen density.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读数量角标：红底白字的圆角文字
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// A 100 px radius fully rounds the ends of any badge up to 200 px tall.
		bg.setCornerRadius(100);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// Converts 4 dp to pixels. At density 2.0 this gives 8 px on the left and right, with no
		// vertical padding.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
	}
}
