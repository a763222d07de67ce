/*
 * Static entry points that pass each layout step to the room's root view. The holder's rel_parent
 * must be a TKVideoGroup, and for videoLayout the context must be a TKBaseActivity; otherwise the
 * casts throw ClassCastException. The class holds no state of its own. removeRules is the only
 * step done here rather than in the group.
 */
package com.zalnotra.viewutils;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.TKVideoGroup;

/** The room screen's layout steps, done by its root (a TKVideoGroup). */
public class OnetoManyLayoutUtil {
    private static TKVideoGroup group(OneToManyRootHolder holder) {
        return (TKVideoGroup) holder.rel_parent;
    }

    /** The videos take the whole screen (the whiteboard hidden). */
    public static void hideView(OneToManyRootHolder holder, int screenWidth, int screenHeight) {
        group(holder).hideView(holder, screenWidth, screenHeight);
    }

    public static void ShowView(OneToManyRootHolder holder) {
        group(holder).ShowView(holder);
    }

    /**
     * Clears the four parent-edge alignments and centering. Margins set afterwards then place the
     * view without an earlier anchor overriding them. Other rules, such as alignment to siblings,
     * are kept.
     */
    public static void removeRules(RelativeLayout.LayoutParams layoutParams) {
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /** Sizes a tile (its parts to w x h, the video inside to width x height). */
    public static void videoLayout(Context context, VideoItemToMany item, int w, int h, int width, int height) {
        // The tile's room is not passed in. It is reached through the activity's mRootHolder, so
        // the item is expected to belong to that activity's group.
        group(((TKBaseActivity) context).mRootHolder).videoLayout(item, w, h, width, height);
    }
}
