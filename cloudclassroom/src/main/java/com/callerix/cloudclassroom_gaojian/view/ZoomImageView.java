/*
 * Shows an image that two fingers can zoom between 1 and 4 times about the point between them. A
 * ScaleGestureDetector fed from onTouchEvent changes the shared matrix and the current scale
 * together; at scale 1 the view falls back to its fitted layout, and the next two-finger touch
 * copies that fitted matrix back in before zooming starts.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放（1到4倍）的图片
 */
public class ZoomImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	/**
	 * Absolute zoom relative to the fitted image, kept in step with matrix; always between 1 and
	 * 4.
	 */
	private float scale = 1f;
	private final ScaleGestureDetector detector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The gesture's factor is applied to the current scale and clamped; at scale 3 a
				// factor of 2 gives 6, clamped to 4.
				float next = Math.max(1f, Math.min(4f, scale * d.getScaleFactor()));
				// The matrix is scaled by the ratio between the new and old scale so its total
				// zoom equals next; from 3 to 4 this posts 4/3, keeping the focus point fixed on
				// screen.
				matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
				scale = next;
				// Back at exactly 1 the view returns to FIT_CENTER and ignores the matrix, so the
				// image is re-centred whatever panning the focus points left in it.
				if (scale == 1f) {
					setScaleType(ScaleType.FIT_CENTER);
				} else {
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// At scale 1 the view is in FIT_CENTER, so the fitted matrix is copied in first; otherwise
		// zooming would start from whatever the matrix held after the last gesture.
		if (scale == 1f && event.getPointerCount() > 1) {
			matrix.set(getImageMatrix());
		}
		detector.onTouchEvent(event);
		// Always consuming the event keeps the following move and pointer events coming to this
		// view, which the detector needs to track a pinch.
		return true;
	}
}
