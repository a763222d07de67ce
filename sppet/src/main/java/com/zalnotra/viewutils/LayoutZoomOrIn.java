/*
 * Moves and scales a video tile over the whiteboard. layoutVideo sets the tile's margins after
 * OnetoManyLayoutUtil.removeRules. zoomMouldVideoItem caps the scale so the tile stays inside the
 * board, then passes the new size to OneToManyFreeLayoutUtil.
 */
package com.zalnotra.viewutils;

import android.widget.RelativeLayout;

import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItemToMany;

/** A video tile placed and sized freely over the whiteboard. */
public class LayoutZoomOrIn {
    /** Puts the tile at left, top (in the videos' area). */
    public static void layoutVideo(VideoItemToMany item, int left, int top) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) item.parent.getLayoutParams();
        OnetoManyLayoutUtil.removeRules(lp);
        // Negative positions clamp to 0, so a left of -30 puts the tile at 0.
        lp.leftMargin = Math.max(0, left);
        lp.topMargin = Math.max(0, top);
        item.parent.setLayoutParams(lp);
    }

    /** Scales the tile by scale, its shape kept, inside the whiteboard (board) from where it stands. */
    public static void zoomMouldVideoItem(VideoItemToMany item, float scale, RelativeLayout area, RelativeLayout board, int layoutState) {
        int[] at = new int[2];
        int[] edge = new int[2];
        item.parent.getLocationInWindow(at);
        board.getLocationInWindow(edge);
        // The window positions of tile and board give the room left to the board's right and
        // bottom edges, and Math.max(1, …) avoids dividing by zero before layout. Example: a board
        // at x 0 and 1000 wide with a tile at 700 and 200 wide caps the scale at 1.5, so 2 becomes
        // 1.5.
        scale = Math.min(scale, Math.min((float) (edge[0] + board.getWidth() - at[0]) / Math.max(1, item.parent.getWidth()),
                (float) (edge[1] + board.getHeight() - at[1]) / Math.max(1, item.parent.getHeight())));
        int w = (int) (item.parent.getWidth() * scale);
        int h = (int) (item.parent.getHeight() * scale);
        // the frame and its video area, as a dragged tile is sized
        OneToManyFreeLayoutUtil.getInstance().doLayout(Math.max(1, w), Math.max(1, h), item, -1, -1, ((TKBaseActivity) item.parent.getContext()).allMargin);
        // Stores the capped scale, not the one asked for.
        item.moveScale = scale;
    }
}
