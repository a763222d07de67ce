/*
 * Tests the main room screen from join to leave under Robolectric. enter() joins the shared room,
 * and teacher() or client() join further clients whose messages and property changes drive the
 * screen. The server's members and sends queries let a test check who is in a room and which
 * streams a member offers. Publish states traced here are 1 audio only, 2 video only and 3 both.
 * The tests cover a failed join, the member list and tiles, publish states, the class clock, the
 * exit dialog, and a one-to-one room that asks for a password and lays its videos beside the
 * whiteboard.
 */
package com.callerix.sppet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerObserver;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.ClassRoomTitleBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.room.RoomServer;

/** The room screen's start: join, members and video, class begin and end, leaving. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends RoomScreenTest {
    @Test
    public void joinOpensTheRoomScreenAndAWrongSerialFails() {
        // After enter() the screen is joined, and main.calls holds the callbacks the start screen
        // received, joined among them.
        OneToManyActivity room = enter();
        assertTrue(main.calls.contains("joined"));
        ClassRoomTitleBarView bar = room.titleBarView;
        assertEquals("1", bar.tv_online_number.getText().toString());
        assertEquals("初二物理 第3讲", bar.tv_statue.getText().toString());
        String me = TKRoomManager.getInstance().getMySelf().getPeerId();
        assertTrue(server.members(ROOM).contains(me));
        TKRoomManager.getInstance().leaveRoom();
        // Leaving is asynchronous, so the test waits until the server drops the peer before the
        // next join.
        waitFor("out of the room", () -> !server.members(ROOM).contains(me));

        HashMap<String, Object> wrong = new HashMap<>();
        // The server has no room with this serial. The join must end with failed:4007 as the last
        // callback and start no screen.
        wrong.put("serial", "1408000000");
        wrong.put("nickname", "tom");
        wrong.put("userrole", 2);
        RoomClient.getInstance().joinRoom(main, wrong);
        waitFor("the failure", () -> main.calls.stream().anyMatch(c -> c.startsWith("failed:")));
        assertEquals("failed:4007", main.calls.get(main.calls.size() - 1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTeacherAppearsInTheMemberListAndItsVideoShowsUntilItLeaves() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        waitFor("two in the room", () -> "2".equals(room.titleBarView.tv_online_number.getText().toString()));
        // The member list opens in a popup and lists only the teacher, so its count is 1 while the
        // online number reads 2.
        room.titleBarView.cb_member_list.performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.zalnotra.R.id.lv_member_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王老师", ((com.velmeren.room.entity.RoomUser) list.getAdapter().getItem(0)).getNickName());

        t.changeUserProperty(t.getMySelf().getPeerId(), "__all", "publishstate", 3);
        waitFor("the teacher's tile", () -> room.videoItems.size() == 1);
        VideoItemToMany tile = room.videoItems.get(0);
        assertEquals("王老师", tile.txt_name.getText().toString());
        waitFor("the teacher's video", () -> tile.sf_video.isShowingVideo());

        t.leaveRoom();
        waitFor("the teacher gone", () -> room.videoItems.isEmpty() && "1".equals(room.titleBarView.tv_online_number.getText().toString()));
        // When the teacher leaves, the tile is dropped from videoItems and its view is also
        // detached from the layout.
        assertNull(tile.parent.getParent());
    }

    @Test
    public void aMembersStreamAndTileFollowItsPublishState() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        String id = t.getMySelf().getPeerId();
        // Publish state 1 must offer audio alone and show the camera-off background. The steps
        // below go to 3 (both streams, video shown), then 2 (video alone), then back to 1, where
        // the video stops and the background returns.
        t.changeUserProperty(id, "__all", "publishstate", 1);
        waitFor("the teacher's tile", () -> room.videoItems.size() == 1);
        VideoItemToMany tile = room.videoItems.get(0);
        assertEquals("audio only: the camera-off background", View.VISIBLE, tile.img_video_back.getVisibility());
        waitFor("audio offered", () -> server.sends(ROOM, id, "audio"));
        assertFalse(server.sends(ROOM, id, "video"));

        t.changeUserProperty(id, "__all", "publishstate", 3);
        waitFor("the video", () -> server.sends(ROOM, id, "video") && tile.sf_video.isShowingVideo() && tile.img_video_back.getVisibility() == View.GONE);
        t.changeUserProperty(id, "__all", "publishstate", 2);
        waitFor("video alone", () -> server.sends(ROOM, id, "video") && !server.sends(ROOM, id, "audio"));
        t.changeUserProperty(id, "__all", "publishstate", 1);
        waitFor("audio alone again", () -> tile.img_video_back.getVisibility() == View.VISIBLE && server.sends(ROOM, id, "audio") && !server.sends(ROOM, id, "video"));
    }

    @Test
    public void theTeacherBeginsAndEndsTheClass() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        waitFor("the class begun", () -> RoomSession.isClassBegin && main.calls.contains("begin"));
        int before = Integer.parseInt(room.titleBarView.txt_ss.getText().toString());
        // idleFor advances the main looper's clock by 3.5 seconds, so a clock that ticks once a
        // second moves by 3. The extra half second keeps the count off a tick boundary.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));
        int after = Integer.parseInt(room.titleBarView.txt_ss.getText().toString());
        assertEquals("the clock runs", before + 3, after);

        // Deleting ClassBegin ends the class and resets the seconds to 00. Two more idle seconds
        // show the timer was stopped and not just reset.
        t.delMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}");
        waitFor("the class over", () -> !RoomSession.isClassBegin && main.calls.contains("dismiss"));
        assertEquals("00", room.titleBarView.txt_ss.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("the clock stopped", "00", room.titleBarView.txt_ss.getText().toString());
    }

    @Test
    public void theExitDialogLeavesTheRoom() {
        OneToManyActivity room = enter();
        String me = TKRoomManager.getInstance().getMySelf().getPeerId();
        room.titleBarView.llyt_back.performClick();
        // The back button opens a confirmation dialog; its positive button leaves the room.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both must happen: the server loses the peer and the activity finishes. The start screen
        // then gets left, and the session's in-room flag is cleared.
        waitFor("out of the room", () -> !server.members(ROOM).contains(me) && room.isFinishing());
        assertTrue(main.calls.contains("left"));
        assertFalse(RoomSession.isInRoom);
    }

    @Test
    public void aOneToOneRoomAsksItsPasswordAndOpensItsOwnScreen() {
        // Same opening as enterLive: the start screen's own first room is taken off the queue and
        // left.
        main = Robolectric.buildActivity(RecordingMain.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        waitFor("the first room", () -> shadowOf(app).getNextStartedActivity() != null);
        TKRoomManager.getInstance().leaveRoom();
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<String, Object> oneToOne = new HashMap<>();
        oneToOne.put("serial", "1408007048");
        oneToOne.put("nickname", "tom");
        oneToOne.put("userrole", 2);
        RoomClient.getInstance().joinRoom(main, oneToOne);
        // The first join carries no password and must fail with 4110. The same map with a password
        // added then succeeds.
        waitFor("the password asked", () -> main.calls.contains("failed:4110"));
        oneToOne.put("password", "8866");
        RoomClient.getInstance().joinRoom(main, oneToOne);
        Intent[] next = new Intent[1];
        waitFor("the one-to-one screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(com.zalnotra.ui.activity.OneToOneActivity.class.getName(), next[0].getComponent().getClassName());
        com.zalnotra.ui.activity.OneToOneActivity room = Robolectric.buildActivity(com.zalnotra.ui.activity.OneToOneActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("一对一辅导", room.titleBarView.tv_statue.getText().toString());

        // class begun, both on stage: the two videos beside the whiteboard, the board below the title bar
        TKRoomManager t = client("1408007048", "王老师", 0);
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.changeUserProperty(t.getMySelf().getPeerId(), "__all", "publishstate", 3);
        // Both the teacher and this user go on stage, so two tiles are expected.
        t.changeUserProperty(TKRoomManager.getInstance().getMySelf().getPeerId(), "__all", "publishstate", 3);
        waitFor("two tiles", () -> room.videoItems.size() == 2);
        // The geometry checks below read positions after layout, so the test waits until no layout
        // is pending.
        waitFor("laid out", () -> !room.getWindow().getDecorView().isLayoutRequested());
        android.graphics.Rect board = new android.graphics.Rect();
        room.mRootHolder.rel_wb_container.getGlobalVisibleRect(board);
        int[] title = new int[2];
        room.titleBarView.getLocationInWindow(title);
        // The board's top must sit exactly at the title bar's bottom, and no tile may overlap the
        // board.
        assertEquals("no empty row above the board", title[1] + room.titleBarView.getHeight(), board.top);
        for (com.zalnotra.ui.holder.VideoItemToMany v : room.videoItems) {
            android.graphics.Rect tile = new android.graphics.Rect();
            v.parent.getGlobalVisibleRect(tile);
            assertFalse(tile + " over " + board, android.graphics.Rect.intersects(tile, board));
        }

        // the board's full screen: the whole width; back, beside the videos again
        android.view.View bar = room.findViewById(com.zalnotra.R.id.pages_view);
        android.view.View full = bar.findViewById(com.zalnotra.R.id.page_iv_full_screen);
        // The full-screen button toggles. The first tap widens the board to rel_parent's width;
        // the second tap restores the width recorded in board above.
        WhiteboardTest.tap(bar, full);
        waitFor("the board over the whole width", () -> room.mRootHolder.rel_wb_container.getWidth() == room.mRootHolder.rel_parent.getWidth());
        WhiteboardTest.tap(bar, full);
        waitFor("beside the videos again", () -> room.mRootHolder.rel_wb_container.getWidth() == board.width());
    }
}
