/*
 * Runs a countdown label on either a Button or a TextView. Each constructor sets only its own
 * widget field and builds a CountDownTimer for it. The matching start method (start for the
 * button, tvStart for the text view) disables the widget and starts the timer. Each tick shows the
 * seconds left, and the finish step re-enables the widget, restores its text and notifies the
 * optional listener.
 */
package com.callerix.sppet.utils;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import com.callerix.sppet.MyApplication;
import com.callerix.sppet.R;

/**
 * 描述 ：倒计时
 */
public class CountDownButtonHelper {

    private Button button;
    private TextView textview;
    private CountDownTimer countDownTimer;

    public CountDownButtonHelper(final Button button, final String defaultString, int totalMillis, int countDownInttervalMillis) {
        this.button = button;
        // The "Millis" arguments are taken as seconds and multiplied by 1000, with 10 ms taken off
        // the interval: 60 and 1 give a 60000 ms timer with 990 ms ticks.
        countDownTimer = new CountDownTimer(totalMillis * 1000, countDownInttervalMillis * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 before the integer division lifts values just under a whole second:
                // 59990 ms left shows 60, and 58995 ms shows 59.
                button.setText(defaultString + "(" + (millisUntilFinished + 15) / 1000 + "秒)");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);
                button.setText(defaultString);
                if (listener != null) listener.finish();
            }
        };
    }

    /**
     * Only valid after the Button constructor. After the TextView constructor the button field is
     * null.
     */
    public void start() {
        button.setEnabled(false);
        countDownTimer.start();
    }

    public CountDownButtonHelper(final TextView tv, final String defaultString, int totalMillis, int countDownInttervalMillis) {
        this.textview = tv;
        countDownTimer = new CountDownTimer(totalMillis * 1000, countDownInttervalMillis * 1000 - 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                textview.setText(defaultString + ((millisUntilFinished + 15) / 1000) + "s");
                textview.setBackgroundResource(R.drawable.tv_yzm_bg_grey);
                textview.setTextColor(MyApplication.getColorResid(R.color.colorAnnotate));
            }

            @Override
            public void onFinish() {
                textview.setEnabled(true);
                textview.setText(defaultString);
                textview.setBackgroundResource(R.drawable.tv_yzm_bg);
                textview.setTextColor(MyApplication.getColorResid(R.color.colorMainTone));
                if (listener != null) listener.finish();
            }
        };
    }

    /**
     * Only valid after the TextView constructor, and not after onStop, since both need the widget
     * and the timer.
     */
    public void tvStart() {
        textview.setEnabled(false);
        countDownTimer.start();
    }

    /**
     * Cancelling does not run onFinish, so the widget stays disabled and the listener is not
     * called. Because the timer is nulled, a later start or tvStart throws.
     */
    public void onStop() {
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = null;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * The timers read this field when they finish, so a listener set after starting still gets
     * notified.
     */
    private OnFinishListener listener;

    public interface OnFinishListener {

        void finish();
    }
}
