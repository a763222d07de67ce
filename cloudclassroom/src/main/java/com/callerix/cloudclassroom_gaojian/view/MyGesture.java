/*
 * Dismisses a showing popup on a fast horizontal fling. When from is 1 the swipe must go left, and
 * when from is 0 it must go right. Both distance and speed are measured against the width passed
 * in.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.PopupWindow;

public  class MyGesture extends GestureDetector.SimpleOnGestureListener {

	private PopupWindow view;
	private int from;
	private int verticalMinDistance;
	private int minVelocity;

	public MyGesture(PopupWindow view, int width, int from) {
		this.view = view;
		this.from = from;
		// With width 800, a fling must cover more than 400 pixels and move faster than 200 pixels
		// per second on the x axis.
		this.verticalMinDistance = width / 2;
		this.minVelocity = width / 4;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (view != null && view.isShowing()) {
			// 这里的Y方向的手势移动没有进行处理
			if (Math.abs(velocityX) > minVelocity) {
				if (from == 1) {
					if (e1.getX() - e2.getX() > verticalMinDistance) {
						view.dismiss();
					}

				} else if (from == 0) {
					if (e2.getX() - e1.getX() > verticalMinDistance) {
						view.dismiss();
					}
				}
			}
		}
		// It returns true even when nothing was dismissed, so every fling counts as handled.
		return true;
	}

}
