/*
 * Drives the live-class screen end to end under Robolectric. Each test enters the room through
 * enterLive as a given role. A second client, joined as the teacher, then publishes or deletes
 * messages and changes properties while the test waits for the screen to react. The fields main
 * and seen come from the parent test class; seen holds what each extra client received, so a test
 * can check what the student's screen sent. The tests cover the stream following the class, a
 * question and its answer, sharing the room link, and a student dropped from the stage going to
 * the playback list.
 */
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
    /**
     * Serial of the live room every test joins. The same serial is expected at the end of the
     * shared link and inside the recording's play URL.
     */
    static final String LIVE = "1408007049";

    /** The start screen's room left, the live class entered as the audience (role 98). */
    LiveClassActivity enterLive() {
        return enterLive(98);
    }

    /**
     * Starting RecordingMain opens a first room screen by itself. That start is taken off the
     * started-activity queue and the room left before the live join; otherwise the later poll of
     * getNextStartedActivity would return the first screen's intent.
     */
    LiveClassActivity enterLive(int role) {
        main = Robolectric.buildActivity(RecordingMain.class).setup().get();
        // A one-element array lets the lambda store the intent it polls, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the first room screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        TKRoomManager.getInstance().leaveRoom();
        // Idling the main looper runs the callbacks that leaving queued, so the first room is torn
        // down before the next join starts.
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<String, Object> live = new HashMap<>();
        live.put("serial", LIVE);
        live.put("nickname", "tom");
        // The role is passed through unchanged: the no-argument overload gives 98, the audience
        // role, and the stage test passes 2.
        live.put("userrole", role);
        RoomClient.getInstance().joinRoom(main, live);
        waitFor("the live room screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LiveClassActivity.class.getName(), next[0].getComponent().getClassName());
        // Robolectric only records the started intent and does not launch it, so the activity is
        // built and set up by hand from that intent.
        LiveClassActivity room = Robolectric.buildActivity(LiveClassActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return room;
    }

    /** The live player the view plays with. */
    static com.tencent.live2.impl.V2TXLivePlayerImpl player(com.zalnotra.ui.view.LargeClassLiveView view) {
        // Reads the private mLivePlayer field by reflection. A missing field or refused access
        // becomes an IllegalStateException, so the calling test fails at once.
        try {
            java.lang.reflect.Field f = com.zalnotra.ui.view.LargeClassLiveView.class.getDeclaredField("mLivePlayer");
            f.setAccessible(true);
            return (com.tencent.live2.impl.V2TXLivePlayerImpl) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theAudienceWatchesTheLiveStreamWhileTheClassRuns() {
        LiveClassActivity room = enterLive();
        assertNotNull(room.largeClassLiveView);
        assertEquals(View.VISIBLE, room.largeClassLiveView.getVisibility());
        TXCloudVideoView screen = room.findViewById(com.zalnotra.R.id.sv_live);
        // Before ClassBegin the player shows nothing; only the teacher's message below starts the
        // stream.
        assertFalse(screen.isShowing());

        TKRoomManager t = client(LIVE, "王老师", 0);
        // The teacher's client publishes ClassBegin to every member (__all); this message alone
        // must start the stream.
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        waitFor("the live stream playing", screen::isShowing);

        // Deleting the same ClassBegin message ends the class. The screen must then show the over
        // text in tv_live_status and hide the player, both at once.
        t.delMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}");
        TextView status = room.findViewById(com.zalnotra.R.id.tv_live_status);
        waitFor("the live over", () -> "直播已结束".equals(status.getText().toString()) && screen.getVisibility() == View.GONE);
    }

    @Test
    public void theAudienceEnteringAClassUnderWayWatchesTheLiveStream() {
        // ClassBegin is published before this user joins, so the player must start from the
        // message already in the room at join time, not from a live event.
        client(LIVE, "王老师", 0).pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        LiveClassActivity room = enterLive();
        TXCloudVideoView screen = room.findViewById(com.zalnotra.R.id.sv_live);
        waitFor("the live stream playing", screen::isShowing);
    }

    @Test
    public void theAudienceAsksAQuestionAndReadsTheTeachersAnswer() throws Exception {
        LiveClassActivity room = enterLive();
        TKRoomManager t = client(LIVE, "王老师", 0);
        // The Q&A title makes the input entry appear. The input itself opens in a popup window, so
        // its views are looked up in the latest popup's content view, not in the activity.
        room.findViewById(com.zalnotra.R.id.rl_live_qa_title).performClick();
        waitFor("the question box", () -> room.findViewById(com.zalnotra.R.id.tv_input_question) != null);
        room.findViewById(com.zalnotra.R.id.tv_input_question).performClick();
        View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.EditText) box.findViewById(com.zalnotra.R.id.edt_input)).setText("天为什么是蓝的");
        box.findViewById(com.zalnotra.R.id.txt_send).performClick();

        // The teacher's client records each received message as pub:<name>:<json>. The question is
        // found by that prefix, and the JSON after it is parsed.
        waitFor("the teacher gets the question", () -> seen.get(t).events.stream().anyMatch(e -> e.startsWith("pub:questionAnswer:")));
        String event = seen.get(t).events.stream().filter(e -> e.startsWith("pub:questionAnswer:")).findFirst().get();
        org.json.JSONObject question = new org.json.JSONObject(event.substring("pub:questionAnswer:".length()));
        assertEquals("天为什么是蓝的", question.getJSONObject("data").getString("content"));
        assertEquals("tom", question.getJSONObject("data").getString("userName"));
        TextView mine = room.findViewById(com.zalnotra.R.id.tv_qa_tab_mine);
        // The label of the mine tab ends with its count in parentheses, so (1) means the sent
        // question is listed.
        waitFor("one question of mine", () -> mine.getText().toString().endsWith("(1)"));

        String id = question.getString("questionId");
        // The answer reuses the questionId of the question the screen sent, so it attaches to that
        // question. Its message id (questionAnswer_a<id>) and data id (a<id>) are built from the
        // same value.
        t.pubMsg("questionAnswer", "questionAnswer_a" + id, "__all", new org.json.JSONObject().put("type", "answer").put("questionId", id)
                .put("data", new org.json.JSONObject().put("id", "a" + id).put("questionId", id).put("content", "阳光的散射")
                        .put("userName", "王老师").put("type", 1)).toString(), false, null, null);
        android.support.v7.widget.RecyclerView list = room.findViewById(com.zalnotra.R.id.rv_my_question);
        waitFor("the answer under the question", () -> {
            // laidOut runs on every poll because rows exist only after the list is measured and
            // laid out. Exactly one row is expected, the single question, holding one answer.
            laidOut(list);
            View row = list.getChildCount() == 1 ? list.getChildAt(0) : null;
            return row != null && ((android.view.ViewGroup) row.findViewById(com.zalnotra.R.id.ll_answer_container)).getChildCount() == 1;
        });
        TextView answer = list.getChildAt(0).findViewById(com.zalnotra.R.id.tv_answer_item_content);
        assertEquals("阳光的散射", answer.getText().toString());
    }

    @Test
    public void theAudienceSharesTheRoomsLink() {
        LiveClassActivity room = enterLive();
        room.titleBarView.share.setChecked(true);
        // With no share app installed, no share board is shown, so board() returns null.
        assertNull("no share app: no board", com.umeng.socialize.ShareAction.board());
        // Marking the app as installed is undone in finally, so later tests see no app even if the
        // tap throws.
        com.umeng.socialize.UMShareAPI.setInstalled(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, true);
        try {
            // The switch is turned off first because setting an already checked switch to checked
            // again fires no change.
            room.titleBarView.share.setChecked(false);
            room.titleBarView.share.setChecked(true);
            com.umeng.socialize.ShareAction.board().tap(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN);
        } finally {
            com.umeng.socialize.UMShareAPI.setInstalled(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, false);
        }
        assertEquals("https://live.example/1408007049", com.umeng.socialize.ShareAction.shared().toUrl());
        assertEquals("物理公开课 直播", com.umeng.socialize.ShareAction.shared().getTitle());
        // Once the share is done, the switch is back to unchecked.
        assertFalse(room.titleBarView.share.isChecked());
    }

    @Test
    public void aStudentOffTheLiveStageJoinsTheAudienceAndMayGoToThePlaybacks() {
        // Role 2 joins as a student. Going on stage (publishstate 3) hides the playback entry.
        // Publishstate 0 then makes the user audience, and the screen reports this by setting its
        // own role property to 98.
        LiveClassActivity room = enterLive(2);
        TKRoomManager t = client(LIVE, "王老师", 0);
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.changeUserProperty(me(), "__all", "publishstate", 3);
        waitFor("on stage", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())));
        assertEquals(View.GONE, room.titleBarView.playBackList.getVisibility());

        t.changeUserProperty(me(), "__all", "publishstate", 0);
        waitFor("the audience now", () -> seen.get(t).events.contains("property:tom:role=98"));
        assertEquals(View.VISIBLE, room.titleBarView.playBackList.getVisibility());
        assertEquals("no share app on this device", View.GONE, room.titleBarView.share.getVisibility());

        room.titleBarView.playBackList.performClick();
        // The playback entry first sends the teacher a studentGotoLookPlayback message naming the
        // user. It then starts the playback screen for a result, so the intent is taken from the
        // activity's for-result queue.
        waitFor("the teacher told", () -> seen.get(t).events.stream().anyMatch(e -> e.startsWith("pub:studentGotoLookPlayback:") && e.contains("tom")));
        Intent playback = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(com.zalnotra.ui.activity.LivePlayBackActivity.class.getName(), playback.getComponent().getClassName());
        com.zalnotra.ui.activity.LivePlayBackActivity recordings = Robolectric.buildActivity(com.zalnotra.ui.activity.LivePlayBackActivity.class, playback).setup().get();
        waitFor("the room's recordings", () -> recordings.recordingList.getAdapter().getItemCount() == 2);
        View second = laidOut(recordings.recordingList).getChildAt(1);
        // The second row shows its duration as h:mm:ss, here one hour, zero minutes and five
        // seconds.
        assertEquals("1:00:05", ((TextView) second.findViewById(com.zalnotra.R.id.live_adapter_time)).getText().toString());
        second.findViewById(com.zalnotra.R.id.live_adapter_cl).performClick();
        // Tapping the row sets that entry's play state to 1 in the adapter's userList. The player
        // then plays a URL that carries the room serial.
        assertEquals(1, ((com.zalnotra.adapter.PlaybackListAdapter) recordings.recordingList.getAdapter()).userList.get(1).getPlayState());
        TXCloudVideoView screen = recordings.player.findViewById(com.zalnotra.R.id.sv_live);
        waitFor("the recording playing", screen::isShowing);
        assertEquals("rtmp://127.0.0.1/vod/1408007049/r2", player(recordings.player).getUrl());
    }
}
