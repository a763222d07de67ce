package com.zalnotra.ui.activity;

/**
 * The recordings of a live class (opened from its playback button, request 101): the same room
 * screen, its list of recordings in the title bar.
 */
public class LivePlayBackActivity extends BaseClassRoomActivity {
}
