/*
 * Caps the list's height at fixItemCount rows. onMeasure measures the adapter's first row once and
 * forces an exact height for that many rows, so a longer list scrolls inside it; setFixItemCount
 * stores the cap and asks for a new layout.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A list at most fixItemCount rows tall (it scrolls past them). */
public class FixItemListView extends ListView {
    private int fixItemCount;

    public FixItemListView(Context context) {
        super(context);
    }

    public FixItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixItemCount(int count) {
        this.fixItemCount = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        // With no cap (0 or less), no adapter or no rows, the normal measuring is kept. Every row
        // is taken to be as tall as row 0, measured at its natural height.
        if (fixItemCount > 0 && adapter != null && adapter.getCount() > 0) {
            View row = adapter.getView(0, null, this);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int rows = Math.min(fixItemCount, adapter.getCount());
            // Each row counts one divider. Example: cap 3, 5 rows, a 40 px row and a 1 px divider
            // give 3 × 41 = 123 px; with only 2 rows, 82 px.
            int h = rows * (row.getMeasuredHeight() + getDividerHeight());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
