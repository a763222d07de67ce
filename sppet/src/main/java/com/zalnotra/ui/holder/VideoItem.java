/*
 * Inflates one video tile and keeps its label, close button and the two retract layouts at hand;
 * the caller places parent into a container and tracks isClose itself.
 */
package com.zalnotra.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnotra.R;

/** A video tile of the one-to-one room (tk_item_video_frame): it can be folded to the side (retract) and closed. */
public class VideoItem {
    public RelativeLayout parent;
    public RelativeLayout rel_video_label;
    public ImageView img_close;
    public LinearLayout ll_retract;
    public LinearLayout ll_r_retract;
    public boolean isClose;

    public VideoItem(Activity activity) {
        // Inflating with a null root gives a detached view, so the tile shows only once some
        // container adds parent.
        parent = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.tk_item_video_frame, null, false);
        rel_video_label = parent.findViewById(R.id.rel_video_label);
        img_close = parent.findViewById(R.id.img_close);
        ll_retract = parent.findViewById(R.id.ll_retract);
        ll_r_retract = parent.findViewById(R.id.ll_r_retract);
    }
}
