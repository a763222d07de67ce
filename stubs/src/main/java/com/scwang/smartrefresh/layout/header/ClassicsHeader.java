/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: a layout around its content
 * that asks its listeners to refresh or load more and is told when that is done. */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The "pull to refresh" header. */
public class ClassicsHeader extends TextView {
    /**
     * A plain TextView with no text, unlike the library's header, which shows an arrow, progress
     * image and state text.
     */
    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
