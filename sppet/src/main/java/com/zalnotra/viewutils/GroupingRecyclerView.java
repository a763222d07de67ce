/*
 * RecyclerView whose height is measured against a maximum set through setMaxHeight.
 */
package com.zalnotra.viewutils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class GroupingRecyclerView extends RecyclerView {
    private int maxHeight = 0;
    public GroupingRecyclerView(@NonNull Context context) {
        super(context);
    }

    public GroupingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is always replaced by AT_MOST maxHeight, so with the default 0
        // the list measures to zero height. A new value only applies at the next measure pass,
        // since setMaxHeight does not request layout.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
