/*
 * Inflates a guide overlay, moves its tip down by the given top, and on any tap hides itself
 * before telling the listener.
 */
package com.zalnotra.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalnotra.R;

/** The first-time guide over the course list: points at the search at top (px); a tap closes it. */
public class CourseFunctionGuide extends FrameLayout {
    public interface onDismisslistener {
        void onDismiss();
    }

    private onDismisslistener listener;

    public CourseFunctionGuide(Activity activity, int top) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.tk_layout_course_guide, this, true);
        View tip = findViewById(R.id.ll_course_guide);
        ((LayoutParams) tip.getLayoutParams()).topMargin = top;
        setOnClickListener(v -> {
            setVisibility(GONE);
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    public void setOnDismisslistener(onDismisslistener listener) {
        this.listener = listener;
    }
}
