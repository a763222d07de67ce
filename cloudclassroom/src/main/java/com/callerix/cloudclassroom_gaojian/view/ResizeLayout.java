/*
 * Reports every size change of this layout to one registered listener, after the base class has
 * handled it; setting a new listener replaces the old one, and null stops the reports.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化（如软键盘弹出）时通知监听者的布局
 */
public class ResizeLayout extends LinearLayout {

	/**
	 * Receives the new and previous sizes; on the first layout the previous width and height are
	 * 0.
	 */
	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener listener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only called by the framework when the size actually differs, so a keyboard showing or
		// hiding that changes the height triggers exactly one report per change.
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.OnResize(w, h, oldw, oldh);
		}
	}
}
