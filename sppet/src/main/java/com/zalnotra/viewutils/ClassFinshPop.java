/*
 * Holds one note popup about the class end. setData must come first, because show does nothing
 * without an activity and an anchor. The popup is inflated on the first show, reused while open,
 * and dropped on dismiss. The counting version starts a one-second CountDownTimer that rewrites
 * the seconds and closes the popup when it ends.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

/** A bubble under the class button with a note about the class's end, for a while or counting down. */
public class ClassFinshPop {
    private Activity activity;
    private View anchor;
    private String text = "";
    private PopupWindow popupWindow;
    private CountDownTimer timer;

    public void setData(Activity activity, View anchor, String text) {
        this.activity = activity;
        this.anchor = anchor;
        this.text = text;
    }

    public void showDownPopwindow() {
        show(text);
    }

    /** Shows the note with the seconds left counting down, then closes it. */
    public void showDownPopwindow(int seconds) {
        show(text + seconds);
        if (timer != null) timer.cancel();
        // Any earlier countdown is cancelled just above, so only one timer runs. It starts even
        // when show returned early; onFinish then only cancels the timer and has nothing to
        // dismiss.
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long left) {
                // The popup is null when show returned early. left / 1000 drops fractions, so
                // 9,400 ms shows text followed by 9.
                if (popupWindow != null) {
                    ((TextView) popupWindow.getContentView().findViewById(R.id.tv_class_finish)).setText(text + left / 1000);
                }
            }

            @Override
            public void onFinish() {
                dismissDownPopwindow();
            }
        }.start();
    }

    private void show(String s) {
        // A finishing activity gets no popup, so no window is attached to it.
        if (activity == null || anchor == null || activity.isFinishing()) {
            return;
        }
        if (popupWindow == null) {
            View v = LayoutInflater.from(activity).inflate(R.layout.tk_layout_class_finish_pop, null);
            popupWindow = new PopupWindow(v, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) popupWindow.getContentView().findViewById(R.id.tv_class_finish)).setText(s);
        if (!popupWindow.isShowing()) {
            // END gravity lines up the popup's end edge with the anchor's end edge.
            popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
        }
    }

    public void dismissDownPopwindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Nulling it makes the next show inflate a fresh popup.
            popupWindow = null;
        }
    }
}
