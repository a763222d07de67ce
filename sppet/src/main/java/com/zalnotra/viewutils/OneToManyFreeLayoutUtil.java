/*
 * A lazily created shared instance sizes a tile. It gives the outer view its width and height and,
 * when they are given, its top and left margins. It then shrinks the inner video group by the
 * margin on every side. The instance keeps no state between calls.
 */
package com.zalnotra.viewutils;

import android.widget.RelativeLayout;

import com.zalnotra.ui.holder.VideoItemToMany;

/** Sizes a free video tile (and the video in it, inside a margin); a top or left of -1 keeps its place. */
public class OneToManyFreeLayoutUtil {
    private static volatile OneToManyFreeLayoutUtil instance;

    public static OneToManyFreeLayoutUtil getInstance() {
        // This is double-checked locking. The volatile field and the second null check inside the
        // lock keep two threads from each creating an instance.
        if (instance == null) {
            synchronized (OneToManyFreeLayoutUtil.class) {
                if (instance == null) {
                    instance = new OneToManyFreeLayoutUtil();
                }
            }
        }
        return instance;
    }

    public void doLayout(int width, int height, VideoItemToMany item, int top, int left, int margin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.parent.getLayoutParams();
        lp.width = width;
        lp.height = height;
        if (top >= 0) lp.topMargin = top;
        if (left >= 0) lp.leftMargin = left;
        // setLayoutParams is called again so the changed size and margins are laid out. Editing
        // the params object alone would not request a new layout.
        item.parent.setLayoutParams(lp);
        RelativeLayout.LayoutParams g = (RelativeLayout.LayoutParams) item.rel_group.getLayoutParams();
        // Each side loses one margin. For example, a width of 200 and a margin of 4 give an inner
        // width of 192. A margin of half the size or more yields 1, never zero or a negative size.
        g.width = Math.max(1, width - margin * 2);
        g.height = Math.max(1, height - margin * 2);
        item.rel_group.setLayoutParams(g);
    }
}
