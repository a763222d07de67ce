/*
 * Replaces the base screen's row of tiles with a column on the right for a two-person room. Every
 * path in the base screen that changes the tiles (showVideo, removeVideo, arrangeVideos,
 * showVideosArea) ends in layoutVideos, so it runs this version: it empties the row above the
 * board, narrows the board and its tools to leave room for the column, and stacks the tiles.
 */
package com.zalnotra.ui.activity;

/** The class room of one teacher and one student (room type 0): the two videos beside the whiteboard. */
public class OneToOneActivity extends BaseClassRoomActivity {
    @Override
    public void layoutVideos() {
        // A quarter of the screen width at 4:3, e.g. 320 by 240 on a 1280 wide screen; never below
        // 1 pixel wide.
        int w = Math.max(1, mScreenValueWidth / 4);
        int h = w * 3 / 4;
        findViewById(com.zalnotra.R.id.v_students_row).getLayoutParams().height = 0; // no row above the board here
        // the board (and its tools) left of the videos' column, or the whole width while they are hidden (its full screen)
        for (android.view.View board : new android.view.View[]{mRootHolder.rel_wb_container, mRootHolder.rel_wb,
                findViewById(com.zalnotra.R.id.fl_share_screen), (android.view.View) findViewById(com.zalnotra.R.id.tools_view).getParent()}) {
            ((android.view.ViewGroup.MarginLayoutParams) board.getLayoutParams()).rightMargin = mRootHolder.rel_students.getVisibility() == android.view.View.VISIBLE ? w : 0;
            // Each board view needs a new layout pass for its changed margin to take effect.
            board.requestLayout();
        }
        for (int i = 0; i < videoItems.size(); i++) {
            android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(w, h);
            // Tiles stack downward with the base screen's margin between them: with h 240 and
            // margin 4, the second tile starts at 244.
            lp.topMargin = i * (h + allMargin);
            lp.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
            videoItems.get(i).parent.setLayoutParams(lp);
        }
        mRootHolder.speak_rl_zw.setVisibility(videoItems.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
