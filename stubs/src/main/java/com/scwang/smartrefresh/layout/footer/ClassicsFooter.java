/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves: a layout around its content
 * that asks its listeners to refresh or load more and is told when that is done. */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The "load more" footer. */
public class ClassicsFooter extends TextView {
    /**
     * A plain TextView with no text, unlike the library's footer, which shows an arrow, progress
     * image and state text.
     */
    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
