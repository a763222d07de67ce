/*
 * Extends the big class screen for recordings. initData first builds the base room screen, then
 * lays a live player over everything below the title bar and a list a third of the screen wide on
 * the right. It then asks the room server for the room's recordings. The list's adapter and the
 * success callback share the recordings list: the callback fills it, and a tap on an entry stops
 * the player and starts it on that recording's play path.
 */
package com.zalnotra.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.talmeno.Config;
import com.velmeren.base.net.NetService;
import com.velmeren.base.net.NetServiceProxy;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.utils.JsonUtils;
import com.zalnotra.R;
import com.zalnotra.adapter.PlaybackListAdapter;
import com.zalnotra.entity.PlayBackListBean;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.ui.view.LargeClassLiveView;

import java.util.ArrayList;

/**
 * The recordings of a live class (opened from its playback button, request 101): the same room
 * screen with the live class's player, and beside it the room's recordings from the room server;
 * a tap plays the one chosen.
 */
public class LivePlayBackActivity extends LargeClassRoomActivity {
    public LargeClassLiveView player;
    public RecyclerView recordingList;
    private final ArrayList<PlayBackListBean.RecordlistBean> recordings = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();
        player = new LargeClassLiveView(this);
        // The player takes the room's layout and the status bar height measured by the base
        // screen's onCreate.
        player.setActivity(this, RoomInfo.getInstance().getRoomlayout(), heightStatusBar);
        RelativeLayout.LayoutParams whole = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        whole.addRule(RelativeLayout.BELOW, R.id.title_bar);
        // Added first, so the recordings list added below it is drawn on top of it on the right.
        mRootHolder.tk_rel_parent.addView(player, whole);

        recordingList = new RecyclerView(this);
        recordingList.setLayoutManager(new LinearLayoutManager(this));
        final PlaybackListAdapter adapter = new PlaybackListAdapter(this, recordings) {
            @Override
            protected void itemClick(int position) {
                // Redraws the rows, then releases the player before opening the chosen recording,
                // so only one stream plays at a time.
                notifyDataSetChanged();
                player.onRelease();
                player.onPlayLive(recordings.get(position).getPlaypath(), true);
            }
        };
        recordingList.setAdapter(adapter);
        // One third of the screen width, e.g. 426 pixels on a 1280 wide screen, aligned to the
        // right edge under the title bar.
        RelativeLayout.LayoutParams side = new RelativeLayout.LayoutParams(mScreenValueWidth / 3, RelativeLayout.LayoutParams.MATCH_PARENT);
        side.addRule(RelativeLayout.BELOW, R.id.title_bar);
        side.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRootHolder.tk_rel_parent.addView(recordingList, side);

        // The address is built from the request prefix, the room server's host and port, and the
        // getplaybacklist path; the room serial goes in the request body.
        String url = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/getplaybacklist";
        NetServiceProxy.create(RoomNetService.class, "").getPlayBackRoomJson(url, "serial=" + RoomInfo.getInstance().getSerial(),
                new NetService.Respose<String>() {
                    @Override
                    public void onSuccess(int code, String response) {
                        PlayBackListBean list = JsonUtils.gson().fromJson(response, PlayBackListBean.class);
                        // A response with no body or no record list adds nothing, so the list
                        // stays empty; otherwise the recordings are appended and the adapter
                        // redraws.
                        if (list != null && list.getRecordlist() != null) {
                            recordings.addAll(list.getRecordlist());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable error) {
                    }
                });
    }
}
