/*
 * Binds the views that every room screen shares from a root view. The full-screen background
 * notice is kept per holder, while the playback group notice is kept in static fields that all
 * holders share.
 */
package com.zalnotra.ui.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.R;

/** The views every room screen has: the "in the background" notice over a full-screen video, the playback's group notice. */
public class TKBaseRootHolder {
    public LinearLayout fullscreen_inback;
    public TextView fullscreen_inback_txt;
    /** The playback screen's "group discussing" notice (the one playback screen open). */
    public static LinearLayout play_back_ll_group_discussing;
    public static TextView play_back_tv_group_discussing;

    public TKBaseRootHolder(View root) {
        fullscreen_inback = root.findViewById(R.id.fullscreen_inback);
        fullscreen_inback_txt = root.findViewById(R.id.fullscreen_inback_txt);
        LinearLayout group = root.findViewById(R.id.play_back_ll_group_discussing);
        // Only a root that holds the group layout overwrites the static pair, so a later screen
        // without it leaves the earlier views in place.
        if (group != null) {
            play_back_ll_group_discussing = group;
            play_back_tv_group_discussing = root.findViewById(R.id.play_back_tv_group_discussing);
        }
    }
}
