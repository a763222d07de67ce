/*
 * Adds nothing to Chronometer; its two constructors serve creation in code and inflation from XML
 * with attributes.
 */
package com.talmeno.viewUi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/** The answer tool's clock: a Chronometer. */
public class TimerChronometer extends Chronometer {
    public TimerChronometer(Context context) {
        super(context);
    }

    public TimerChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
