/*
 * Lays out every adapter item side by side with no view recycling. Drag gestures shift all
 * children by a clamped horizontal offset. The offset drives onLayout, and scrollToOffset keeps it
 * within the content width. Taps are hit-tested against child bounds and reported through
 * performItemClick. Any adapter data change rebuilds all children.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表（日期选择条）：子项从左到右排开，拖动滚动，点击回调OnItemClickListener
 */
public class HorizontalListViewdate extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Horizontal scroll in pixels, kept between 0 and the total child width minus the view width.
	 * It is not reset when the data changes.
	 */
	private int offset;
	/**
	 * Child index chosen by setSelection, or INVALID_POSITION before any selection is made.
	 */
	private int selection = INVALID_POSITION;
	private final GestureDetector detector;
	/**
	 * On any data change or invalidation, every child view is rebuilt.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListViewdate(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is needed, otherwise the detector never reports the
				// scroll and tap that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the finger movement since the last scroll event and is positive when
				// dragging left. Dragging left therefore raises the offset and moves the items
				// left.
				scrollToOffset(offset + (int) dx);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect r = new Rect();
				// Child hit rects are already shifted by the offset, so they can be compared
				// directly with the tap position in view coordinates.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(r);
					if (r.contains((int) e.getX(), (int) e.getY())) {
						// The child index equals the adapter position because reset() adds every
						// item in adapter order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer is moved from the old adapter to the new one so that only the current
		// adapter triggers rebuilds.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
	}

	/**
	 * Creates a view for every item with no convertView, so cost grows with the item count.
	 * Children without layout params default to their own width and the full height.
	 */
	private void reset() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
	}

	@Override
	public void setSelection(int position) {
		selection = position;
		View child = getSelectedView();
		if (child != null && child.getWidth() > 0) {
			// child.getLeft() + offset is the child's x position within the whole content.
			// Scrolling there brings the child to the left edge. With offset 50 and left 120, the
			// target is 170. Before the first layout the child width is 0, so only the index is
			// stored.
			scrollToOffset(child.getLeft() + offset);
		}
	}

	private void scrollToOffset(int x) {
		int content = 0;
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		// With content 500 px wide and a 300 px view, the offset stays within 0..200. When content
		// is narrower than the view, the upper bound is negative and the offset becomes 0.
		offset = Math.max(0, Math.min(x, content - getWidth()));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured at exactly this view's measured height.
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child with a fixed pixel width gets exactly that width. A child with any other
			// width is measured at its natural width.
			int w = child.getLayoutParams().width > 0
					? MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed edge to edge, starting at minus the offset.
		int x = -offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the gesture detector first, and the superclass handles only what the
		// detector does not consume.
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
