/*
 * A text view that turns a horizontal swipe of more than 100 px into a listener call and passes
 * every other touch on unchanged. Only the distance between press and release is measured;
 * movement in between is ignored.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalnotra.room.RoomMediaManager;
import com.velmeren.room.TKRoomManager;

public class ChatInputTextView extends AppCompatTextView {

    private static int MOVE_MINX = 100;

    private float downX;
    private float mDiffX;//滑动距离
    public OnSlideListener onSlideListener;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public ChatInputTextView(Context context) {
        super(context);
    }

    public ChatInputTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatInputTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For role 98, when initTxVideo returns false, swipe detection is skipped completely.
        if (!RoomMediaManager.getInstance().initTxVideo() && TKRoomManager.getInstance().getMySelf().getRole() == 98) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                mDiffX = event.getX() - downX;
                // The left test runs first, so the right test, which uses the absolute distance,
                // only fires for moves to the right. Example: press at 300 and release at 150
                // gives -150, a left swipe; release at 420 gives +120, a right swipe. Returning
                // false keeps the release from reaching the text view, so a swipe is not handled
                // as a tap.
                if (iSlideLeft()) {// 向左滑
                    if (onSlideListener != null) {
                        onSlideListener.onSlideLeft();
                    }
                    return false;
                } else if (iSlideRight()) { // 向右滑
                    if (onSlideListener != null) {
                        onSlideListener.onSlideRight();
                    }
                    return false;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    // 是否向右滑
    private boolean iSlideRight() {
        return (Math.abs(mDiffX) > MOVE_MINX);
    }

    // 是否向左滑
    private boolean iSlideLeft() {
        return (mDiffX < -MOVE_MINX);
    }

    public interface OnSlideListener {
        /**
         * 向左滑
         */
        void onSlideLeft();

        void onSlideRight();
    }
}
