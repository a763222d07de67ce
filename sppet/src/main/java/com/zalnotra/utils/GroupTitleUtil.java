/*
 * Shows or hides a group-discussion notice held in static view fields: one pair on the classroom
 * title bar and one on the playback holder. Both paths use the same choice of text.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.ui.holder.TKBaseRootHolder;
import com.zalnotra.ui.view.ClassRoomTitleBarView;

/** The title bar's notice of this student's discussion group. */
public class GroupTitleUtil {
    /**
     * A positive num gives the numbered string; 0 or -1 gives the plain one.
     */
    private static String text(Activity activity, int num) {
        return num > 0 ? activity.getString(R.string.group_discussing_num, num) : activity.getString(R.string.group_discussing_1);
    }

    /** Shows (in a group: its number, -1 none) or hides the notice. */
    public static void setTitle(Activity activity, boolean show, int num) {
        // The static view is null until that screen is built, and until then the call does
        // nothing.
        if (ClassRoomTitleBarView.ll_group_discussing == null) {
            return;
        }
        ClassRoomTitleBarView.ll_group_discussing.setVisibility(show ? View.VISIBLE : View.GONE);
        // Text is set only when showing, so hiding leaves the last text in place.
        if (show) {
            ClassRoomTitleBarView.tv_group_discussing.setText(text(activity, num));
        }
    }

    /** The same notice on the playback screen. */
    public static void setPlayBackTitle(Activity activity, boolean show, int num) {
        if (TKBaseRootHolder.play_back_ll_group_discussing == null) {
            return;
        }
        TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            TKBaseRootHolder.play_back_tv_group_discussing.setText(text(activity, num));
        }
    }
}
