package com.callerix.sppet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.room.RoomClient;
import com.zalnotra.ui.activity.LiveClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The big class room with its live broadcast, entered from the start screen as the audience. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest extends RoomScreenTest {
    static final String LIVE = "1408007049";

    @Test
    public void theAudienceWatchesTheLiveStreamWhileTheClassRuns() {
        main = Robolectric.buildActivity(RecordingMain.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the first room screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        TKRoomManager.getInstance().leaveRoom();
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<String, Object> live = new HashMap<>();
        live.put("serial", LIVE);
        live.put("nickname", "tom");
        live.put("userrole", 98);
        RoomClient.getInstance().joinRoom(main, live);
        waitFor("the live room screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LiveClassActivity.class.getName(), next[0].getComponent().getClassName());
        LiveClassActivity room = Robolectric.buildActivity(LiveClassActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(room.largeClassLiveView);
        assertEquals(View.VISIBLE, room.largeClassLiveView.getVisibility());
        TXCloudVideoView screen = room.findViewById(com.zalnotra.R.id.sv_live);
        assertFalse(screen.isShowing());

        TKRoomManager t = client(LIVE, "王老师", 0);
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        waitFor("the live stream playing", screen::isShowing);

        t.delMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}");
        TextView status = room.findViewById(com.zalnotra.R.id.tv_live_status);
        waitFor("the live over", () -> "直播已结束".equals(status.getText().toString()) && screen.getVisibility() == View.GONE);
    }
}
