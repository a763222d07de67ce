/*
 * A text view the user drags inside a RelativeLayout parent, held a scaled margin away from each
 * edge. onTouchEvent follows the finger in raw screen coordinates and passes each clamped position
 * to setLayoutParams(int,int). That method stores the position as fractions of the parent's free
 * width and height and applies it as left and top margins. When the parent's bounds change,
 * onLayout applies those fractions again so the view keeps its relative place. setDefaultLayout
 * pins the view to the bottom centre, and the first drag removes those rules.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talmeno.tools.ScreenScale;
import com.zalnotra.tools.Tools;

public class AdaptiveLocationTextView extends AppCompatTextView {

    private int margin;
    private int tempRawX = 0;
    private int tempRawY = 0;

    private ViewGroup parentView;
    private RelativeLayout.LayoutParams layoutParams;
    int width;
    int height;
    float ratioW;
    float ratioH;
    int left;
    int top;
    int right;
    int bottom;

    public AdaptiveLocationTextView(Context context) {
        this(context, null);
    }

    public AdaptiveLocationTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveLocationTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The margin is 5 width-scaled units on a tablet and 4 otherwise.
        int pixel = Tools.isPad(context) ? 5 : 4;
        this.margin = ScreenScale.getScaleValueByWidth(pixel);

    }

    public void setDefaultLayout(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = com.zalnotra.tools.ScreenScale.getScaleValueByWidth(40);
        this.setLayoutParams(params);
    }

    /**
     * The cached parent bounds start at 0, so the first layout always schedules an update. The
     * update is posted so the new margins are set after this layout pass rather than during it.
     * Before any drag both ratios are 0, so the update sets the left and top margins to 0.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 1.获取被观察的视图 （父控件）
        final ViewGroup viewGroup = (ViewGroup) getParent();
        // 2. 获取该被观察视图的左, 上, 右, 下位置 , 与成员变量的左上右下位置进行对比 ,  如果不同 ,则表示发生改变了
        if ((this.left != viewGroup.getLeft() || this.top != viewGroup.getTop() ||
                this.right != viewGroup.getRight() || this.bottom != viewGroup.getBottom())) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) getLayoutParams();
                    // Example: ratioW 0.5 and a 200 px view in a parent that shrinks from 1000 to
                    // 600 px gives leftMargin 0.5 × 400 = 200.
                    layoutParams1.leftMargin = (int) (ratioW * ((viewGroup.getRight() - viewGroup.getLeft()) - width));
                    layoutParams1.topMargin = (int) (ratioH * ((viewGroup.getBottom() - viewGroup.getTop()) - height));

                    setLayoutParams(layoutParams1);
                }
            });
        }
        this.left = viewGroup.getLeft();
        this.top = viewGroup.getTop();
        this.right = viewGroup.getRight();
        this.bottom = viewGroup.getBottom();
    }

    /**
     * Always returns true so the view keeps getting the move events of its gesture. Raw
     * coordinates are used because the view moves under the finger. The last raw point is saved on
     * each move, so dx and dy are steps between events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        parentView = (ViewGroup) getParent();
        final int parentWidth = parentView.getWidth();
        final int parentHeight = parentView.getHeight();

        int xPos = (int) event.getRawX();
        int yPos = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                tempRawX = (int) event.getRawX();
                tempRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = xPos - tempRawX;
                int dy = yPos - tempRawY;
                int left = AdaptiveLocationTextView.this.getLeft();
                int top = AdaptiveLocationTextView.this.getTop();
                left += dx;
                top += dy;

                tempRawX = xPos;
                tempRawY = yPos;
                // The right and bottom checks run last, so they win when the view is too large to
                // fit. Example: parent width 500, view 200, margin 4 and left 350 gives 550 ≥ 496,
                // so left becomes 296.
                if (left <= margin) {
                    left = margin;
                }
                if (top <= margin) {
                    top = margin;
                }
                if ((left + getWidth()) >= parentWidth - margin) {
                    left = parentWidth - getWidth() - margin;
                }
                if ((top + getHeight()) >= parentHeight - margin) {
                    top = parentHeight - getHeight() - margin;
                }
                setLayoutParams(left, top);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Each ratio is the offset divided by the room the view can move in on that axis. Example:
     * left 296 in a 500 px parent with a 200 px view gives 296/300 ≈ 0.99.
     */
    private void setLayoutParams(int left, int top) {
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
        this.ratioW = (float) left / (parentView.getRight() - parentView.getLeft() - width);
        this.ratioH = (float) top / (parentView.getBottom() - parentView.getTop() - height);
        layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(left, top, 0, 0);
        this.setLayoutParams(layoutParams);
    }
}
