/*
 * A RelativeLayout that sends some touches straight to its registered OnTouchListener instead of
 * to its children. A touch is diverted only when it falls outside both the page view and the tools
 * view, the layout is in default mode, and either the item scale is above 1 or exactly two
 * pointers are down. setPageTools, setItemScale and setSeledtedDefautl supply the state that this
 * test reads.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnotra.tools.Tools;
import com.velmeren.room.TKRoomManager;

public class TouchEventRelativeLayout extends RelativeLayout {
    private PagesViewTemp page;
    private ToolsView tools;
    /**
     * Set by setItemScale; at 1 or below, only a two-finger touch can be diverted.
     */
    private float scale;
    private boolean isDefautl;

    public TouchEventRelativeLayout(Context context) {
        super(context);
    }

    public TouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Calls the listener directly and returns false, so the layout itself does not take over
        // the gesture through the normal intercept path.
        if (!Tools.isInView(ev, tools) && !Tools.isInView(ev, page) && isDefautl &&
                (scale > 1 || ev.getPointerCount() == 2)) {
            onTouchListener.onTouch(this, ev);
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Uses the same test as onInterceptTouchEvent. When it holds, the event goes to the
        // listener through onInterceptTouchEvent and returning true consumes it, so children never
        // see it. Example: one finger at scale 1.0 always falls through to super, even outside
        // tools and page.
        if (!Tools.isInView(ev, tools) && !Tools.isInView(ev, page) && isDefautl &&
                (scale > 1 || ev.getPointerCount() == 2)) {
            onInterceptTouchEvent(ev);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private View.OnTouchListener onTouchListener;

    /**
     * For a role-2 user without drawing permission, default mode is forced on whatever value is
     * passed in.
     */
    public void setSeledtedDefautl(boolean isDefautl) {
        this.isDefautl = isDefautl;
        // role 2 is a student
        if (!this.isDefautl && TKRoomManager.getInstance().getMySelf().getRole() == 2 && !TKRoomManager.getInstance().getMySelf().isCanDraw()) {
            this.isDefautl = true;
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // A separate reference is kept because onInterceptTouchEvent calls the listener itself.
        super.setOnTouchListener(onTouchListener);
        this.onTouchListener = onTouchListener;
    }

    public void setItemScale(float scale) {
        this.scale = scale;
    }

    public void setPageTools(PagesViewTemp page, ToolsView tools) {
        this.page = page;
        this.tools = tools;
    }
}
