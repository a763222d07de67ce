/*
 * Filters clicks by the time since the last accepted one, then passes accepted clicks to the
 * abstract onMultiClick. The time of the last accepted click is kept per listener instance, so one
 * listener shared by several views throttles all of them together.
 */
package com.zalnotra.interfaces;

import android.view.View;

/** A click that counts once: a second one within 500 ms is ignored. */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_DELAY_MS = 500;
    private long last;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        // uptimeMillis does not jump when the wall clock is changed, so resetting the clock cannot
        // block or let through clicks.
        long now = android.os.SystemClock.uptimeMillis();
        // The last == 0 test lets the first click through even when uptime is still below 500 ms.
        if (now - last >= MIN_DELAY_MS || last == 0) {
            // last moves only on accepted clicks, so taps every 300 ms are accepted at 0, 600 and
            // 1200 ms, not blocked forever.
            last = now;
            onMultiClick(v);
        }
    }
}
