/*
 * Draws a circular countdown-style indicator: a full faint ring, a green arc whose sweep is
 * progress divided by max, and the whole-number progress value followed by a localized unit string
 * centred inside. Callers set max once and then push progress values; each setter triggers a
 * redraw. Paint objects and the stroke width are built once in the constructor, and onMeasure
 * sizes the shared drawing rectangle that both arcs use.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;

public class TKArcProgress extends View {

    private Context mContext;
    private Paint textPaint, unitPaint, backgroundPaint, progressPaint;
    private String timeUnit;
    private int max;
    private float progress;
    private int strokeWidth;
    private RectF rectF = new RectF();
    /**
     * 270 degrees is the top of the circle on an Android canvas, where 0 points to the right and
     * angles grow clockwise.
     */
    private float startAngle = 270;

    public TKArcProgress(Context context) {
        this(context, null);
    }

    public TKArcProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKArcProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Stroke width is kept in pixels because both ring paints and the arc inset in onMeasure
        // use it.
        strokeWidth = KeyBoardUtil.dp2px(mContext, 4);
        timeUnit = mContext.getString(R.string.live_time_unit);
        initPaint();
    }


    private void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(KeyBoardUtil.dp2px(mContext, 18));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.parseColor("#232325"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(KeyBoardUtil.dp2px(mContext, 8));
        unitPaint.setColor(Color.parseColor("#232325"));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#338690AE"));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF2AC27E"));
    }

    /***
     * 设置进度
     * @param progress
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /***
     * 设置最大进度
     * @param max
     */
    public void setMax(int max) {
        // Zero or negative values are ignored and the previous max is kept, so the divisor used in
        // drawProgress never becomes non-positive through this setter.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The oval is inset by half the stroke on every side because a stroke is centred on its
        // path, so the ring stays inside the view instead of being half clipped.
        rectF.set(strokeWidth / 2, strokeWidth / 2, MeasureSpec.getSize(widthMeasureSpec) - strokeWidth / 2,
                MeasureSpec.getSize(heightMeasureSpec) - strokeWidth / 2);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order sets layering: the ring goes down first, then the coloured arc over it, then
        // the text over both.
        drawBackground(canvas);
        drawProgress(canvas);
        drawText(canvas);

    }

    private void drawText(Canvas canvas) {
        String value = String.valueOf((int) progress);
        // The value is padded to two digits, so 7.6 is cut to "7" and shown as "07" while 12.3
        // shows as "12".
        if (progress < 10) {
            value = "0" + value;
        }
        // Ascent is negative, so subtracting both descent and ascent centres the glyph box
        // vertically on the baseline that drawText expects.
        float textY = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        // The number and unit are measured with their own paints and centred as a single run; the
        // unit then starts where the number ends.
        float textX = (getWidth() - textPaint.measureText(value) - unitPaint.measureText(timeUnit)) / 2;
        canvas.drawText(value, textX, textY, textPaint);

        textX += textPaint.measureText(value);
        canvas.drawText(timeUnit, textX, textY, unitPaint);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawArc(rectF, 0, 360, false, backgroundPaint);
    }

    private void drawProgress(Canvas canvas) {
        // For example progress 15 with max 60 gives 15 / 60 * 360 = 90 degrees.
        float angle = progress / max * 360;
        // The negative sweep draws counter-clockwise from the top, so 90 degrees fills the arc
        // from 12 o'clock to 9 o'clock.
        canvas.drawArc(rectF, startAngle, -angle, false, progressPaint);
    }


}
