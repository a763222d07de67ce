/*
 * Gives the big class room screen a chat list that can be swiped aside: the slide listener moves
 * the bottom chat bar sideways as the finger moves and settles it at either end.
 */
package com.zalnotra.ui.activity;

import com.zalnotra.ui.view.ChlistView;

/**
 * The big class room (room types 4 and 7; LiveClassActivity adds the live stream for the
 * audience): the videos of those on stage over the chat.
 */
public class LargeClassRoomActivity extends BaseClassRoomActivity {
    /** Whether the screen has to lay its videos out again when it comes back. */
    public static boolean isRefresh;

    /** The chat list slides away with a swipe, and back. */
    public void initChatSlide() {
        mRootHolder.lv_chat_list.setOnSlideListener(new ChlistView.OnSlideListener() {
            @Override
            public void onSlide(float diff) {
                // Only rightward movement shows, so a diff of -30 leaves the bar at 0 while 40
                // shifts it 40 pixels right.
                mRootHolder.lin_bottom_chat.setTranslationX(Math.max(0, diff));
            }

            @Override
            public void onSlideLeft() {
                mRootHolder.lin_bottom_chat.setTranslationX(0);
            }

            @Override
            public void onSlideRight() {
                // Shifting by its own width puts the bar just past the right edge, out of view
                // until onSlideLeft brings it back to 0.
                mRootHolder.lin_bottom_chat.setTranslationX(mRootHolder.lin_bottom_chat.getWidth());
            }
        });
    }
}
