/*
 * Lets a list row reveal a delete control with a horizontal fling. One GestureDetector, fed from
 * both interception and normal touch handling, decides from each fling whether to reveal the
 * control on the row where the fling started or hide it. At most one row's control is shown at a
 * time: slidView holds it, and deleteItem hides it and clears the reference. The OnDeleteListioner
 * says which positions may be swiped and is told through onBack when a swipe closes instead.
 */
package com.callerix.cloudclassroom_gaojian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.callerix.cloudclassroom_gaojian.R;

/**
 * 左滑删除的列表：在允许删除的行上左滑，显示该行右侧的删除按钮（R.id.delete_action）；
 * 右滑、点其它行或 deleteItem() 收回。
 */
public class DelSlideListView extends ListView {

	private OnDeleteListioner deleteListioner;
	/**
	 * The delete control currently shown, or null when none is; only slide sets it and only
	 * deleteItem clears it.
	 */
	private View slidView;
	private final GestureDetector detector;

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Mostly vertical flings are left to the list so normal scrolling still works; e1
				// can be null when the gesture's down event was not seen.
				if (e1 == null || Math.abs(vx) < Math.abs(vy)) {
					return false;
				}
				// The row is taken from where the fling started, not where it ended, so a fling
				// that leaves the row still acts on it.
				int position = pointToPosition((int) e1.getX(), (int) e1.getY());
				if (position == INVALID_POSITION) {
					return false;
				}
				// Adapter positions are turned into child indexes by subtracting the first visible
				// position; at first visible 10, position 12 is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				// A leftward fling (negative x velocity) reveals only when a listener exists and
				// allows that position; without a listener no row can be revealed.
				if (vx < 0 && deleteListioner != null && deleteListioner.isCandelete(position)) {
					deleteItem();
					slide(row);
				} else {
					// Any other horizontal fling hides whatever is shown and tells the listener,
					// so a rightward fling closes the open row.
					deleteItem();
					if (deleteListioner != null) {
						deleteListioner.onBack();
					}
				}
				return true;
			}
		});
	}

	public void setDeleteListioner(OnDeleteListioner listioner) {
		deleteListioner = listioner;
	}

	private void slide(View row) {
		// The control is looked up inside the row's own view, so the row layout must contain
		// R.id.delete_action; a null row or a row without it leaves nothing revealed.
		slidView = row == null ? null : row.findViewById(R.id.delete_action);
		if (slidView != null) {
			slidView.setVisibility(VISIBLE);
		}
	}

	/** 收回露出的删除按钮 */
	public void deleteItem() {
		if (slidView != null) {
			slidView.setVisibility(GONE);
			slidView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true here once a fling is recognised takes the rest of the gesture away from
		// the row's children, so a swipe that starts on a button still reveals the control.
		return detector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (detector.onTouchEvent(ev)) {
			return true;
		}
		// A touch that ends without a fling while a control is shown hides it, so tapping
		// elsewhere on the list closes the open row.
		if (ev.getAction() == MotionEvent.ACTION_UP && slidView != null) {
			deleteItem();
		}
		return super.onTouchEvent(ev);
	}
}
