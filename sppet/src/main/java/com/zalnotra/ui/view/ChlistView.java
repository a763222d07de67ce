/*
 * A ListView that tells a leftward drag apart from vertical scrolling and reports the drag to an
 * OnSlideListener. A press records the time, the touch position and the view's X. The first move
 * past 10 px decides the gesture: leftward sets isMove, vertical sets isScroll, and whichever is
 * set first blocks the other. During a drag, onSlide receives the horizontal offset. On release, a
 * drag that lasted longer than 80 ms either triggers onSlideLeft or animates the list back.
 */
package com.zalnotra.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ChlistView extends ListView {

    private float mLastMotionY;
    private float mDiffY;
    private float downX;
    private float mDiffX;//滑动距离

    private final boolean NEED_CHECK_FIELDS = true;
    public OnSlideListener onSlideListener;
    private static int MOVE_MINX = 80;
    private float mOriginalX = 0;
    private boolean isMove = false, isScroll = false;

    public boolean isShow;
    private long startClickTime = 0;

    public ChlistView(Context context) {
        super(context);
    }

    public ChlistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChlistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Moves are also forwarded to onTouchEvent from here, so onSlide is reported even while a
     * child row handles the gesture. Any other action, such as cancel, clears isScroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startClickTime = System.currentTimeMillis();
                mLastMotionY = event.getY();
                mDiffY = 0;
                this.downX = (int) event.getX();
                mOriginalX = getX();
                isMove = false;
                isScroll = false;
                break;
            case MotionEvent.ACTION_UP:
                isScroll = false;
                // Both the 80 ms minimum and isMove must hold; a quick flick or a vertical scroll
                // does nothing here.
                if (System.currentTimeMillis() - startClickTime > 80 && isMove) {
                    // getX() includes the translation, so this measures how far the list itself
                    // has moved, not the finger. Example: start X 0 and X -120 at release is past
                    // -80, so onSlideLeft fires.
                    if (getX() - mOriginalX < -MOVE_MINX) {
                        if (onSlideListener != null) {
                            onSlideListener.onSlideLeft();
                        }
                    } else {
                        // 回到原点左右移动
                        ObjectAnimator animator3 = ObjectAnimator.ofFloat(this, "translationX", -getLeft());
                        /**
                         *  设置动画时间
                         */
                        animator3.setDuration(500);

                        // The animation moves translationX to -getLeft(), which draws the list at
                        // x 0. At the end the bounds are shifted so left is 0 with the same width,
                        // and the translation is cleared, so the list stays where it is drawn.
                        // Example: left 60, right 1060 becomes left 0, right 1000.
                        animator3.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setRight(getRight() - getLeft());
                                setLeft(0);
                                setTranslationX(0);
                                isMove = false;
                                super.onAnimationEnd(animation);
                            }
                        });
                        animator3.start();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mDiffY = event.getY() - mLastMotionY;
                mDiffX = event.getX() - downX;
                if (!isScroll && mDiffX < 0 && Math.abs(mDiffX) > 10) {
                    isMove = true;
                }
                if (!isMove && Math.abs(mDiffY) > 10) {
                    isScroll = true;
                }
                onTouchEvent(event);
                break;
            default:
                isScroll = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                isScroll = false;
                if (System.currentTimeMillis() - startClickTime > 80 && isMove) {
                    if (getX() - mOriginalX < -MOVE_MINX) {
                        if (onSlideListener != null) {
                            onSlideListener.onSlideLeft();
                        }
                    } else {
                        // 回到原点左右移动
                        ObjectAnimator animator3 = ObjectAnimator.ofFloat(this, "translationX", -getLeft());
                        /**
                         *  设置动画时间
                         */
                        animator3.setDuration(500);

                        animator3.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setRight(getRight() - getLeft());
                                setLeft(0);
                                setTranslationX(0);
                                isMove = false;
                                super.onAnimationEnd(animation);
                            }
                        });
                        animator3.start();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mDiffY = ev.getY() - mLastMotionY;
                mDiffX = ev.getX() - downX;
                if (!isMove && Math.abs(mDiffY) > 10) {
                    isScroll = true;
                }
                // mDiffX is measured from the press, so it is the total offset rather than a step
                // per move, and it can turn positive if the finger comes back to the right.
                if (isMove && onSlideListener != null) {
                    onSlideListener.onSlide(mDiffX);
                }
                break;
            default:
                break;
        }
        // 添加列表左右滑动和上下滑动冲突
        int action = ev.getAction();
        // The ListView gets the event during a scroll, on a press, and on a release or cancel
        // without a drag. During a drag false is returned, so the list neither scrolls nor handles
        // a tap.
        if (isScroll || action == MotionEvent.ACTION_DOWN
                || ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isMove)) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    private boolean isNeedIntercept() {
        return (Math.abs(mDiffY) > 10);
    }

    // 是否滑动
    private boolean iSlide() {
        return (Math.abs(mDiffX) > 20);
    }


    public interface OnSlideListener {
        void onSlide(float diff);

        /**
         * 向左滑
         */
        void onSlideLeft();

        void onSlideRight();
    }

    // 是否向右滑
    private boolean iSlideRight() {
        return (Math.abs(mDiffX) > MOVE_MINX);
    }

    // 是否向左滑
    private boolean iSlideLeft() {
        return (mDiffX < -MOVE_MINX);
    }

}
