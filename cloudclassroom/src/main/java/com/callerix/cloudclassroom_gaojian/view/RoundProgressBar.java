/*
 * Draws a full ring in light grey and over it an arc that starts at the top and sweeps clockwise
 * in proportion to progress over max. The setters are synchronized and use postInvalidate, so a
 * download thread can update them directly and the redraw happens on the UI thread.
 */
package com.callerix.cloudclassroom_gaojian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度条：灰色圆环上用蓝色弧表示进度
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		// Zero or negative values are ignored, which keeps max positive so the division in onDraw
		// cannot be by zero.
		if (max > 0) {
			this.max = max;
			postInvalidate();
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		// Progress is clamped into 0..max against the max current at this call; for example -5
		// becomes 0 and 150 with max 100 becomes 100.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the smaller side but at least 2 pixels; a 100 by 100 view gets
		// a 10 pixel stroke, a 15 pixel one gets 2.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		paint.setStrokeWidth(stroke);
		// The oval is inset by half the stroke so the stroke's outer edge touches the view's
		// bounds; at 100 by 100 with stroke 10 the oval runs from 5 to 95.
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		// Starting at -90 degrees puts the arc's start at the top; progress 25 of max 100 sweeps
		// 360 * 25 / 100 = 90 degrees, a quarter ring.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
