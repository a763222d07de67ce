/*
 * Runs two or more TKRoomManager clients against a RoomServer that is started fresh for each test.
 * Each client's observer callbacks are recorded as strings, and the tests poll until the expected
 * ones appear. Each client registers a Seen observer before joining, so the join answer and the
 * list of users already present end up in the record. waitFor pumps the Robolectric main looper
 * between checks so that work posted to it runs. Assertions then check both the clients' views
 * (getUser, getMySelf) and the server's own state (members, properties, kept).
 */
package com.velmeren.room;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velmeren.room.entity.RoomUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.room.RoomServer;

/** Two clients of one room through TKRoomManager against the stand-in room server. */
@RunWith(RobolectricTestRunner.class)
public class RoomSdkTest {
    /**
     * Serial of the room the tests join when they need a working room; the failure test expects
     * its other serials to be refused.
     */
    static final String ROOM = "1408007046";
    /**
     * Recreated by startServer for each test, so kept messages and members never carry over from
     * one test to the next.
     */
    RoomServer server;
    /**
     * Every client a test joined, so that stop() can destroy each one before the server goes, even
     * after an assertion failed partway through.
     */
    final List<TKRoomManager> clients = new ArrayList<>();

    /** What a client's observer saw, as lines "event:detail". */
    static final class Seen implements TKRoomManagerObserver {
        /**
         * Kept in arrival order; tests match these exact strings, so the formats below are part of
         * what they assert.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onRoomJoin() {
            events.add("join");
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error:" + code);
        }

        @Override
        public void onUserJoined(RoomUser user, boolean inList) {
            // The first test expects the student to see the already present teacher with the
            // inlist suffix, and the teacher to see the later student without it.
            events.add("joined:" + user.getNickName() + (inList ? ":inlist" : ""));
        }

        @Override
        public void onUserLeft(RoomUser user) {
            events.add("left:" + user.getNickName());
        }

        @Override
        public void onUserPropertyChanged(RoomUser user, Map<String, Object> changed, String fromId) {
            // changed is printed with Map.toString, so a single property raisehand=true reads as
            // {raisehand=true}.
            events.add("property:" + user.getNickName() + ":" + changed);
        }

        @Override
        public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
            // An empty payload leaves the data part empty, so a late joiner records
            // "pub:ClassBegin::inlist".
            events.add("pub:" + name + ":" + data + (inList ? ":inlist" : ""));
        }

        @Override
        public void onRemoteDelMsg(String name, Object data, boolean byServer, long ts, String fromId) {
            // The third test expects the byserver suffix on a message removed because the message
            // it was tied to was deleted.
            events.add("del:" + name + (byServer ? ":byserver" : ""));
        }

        @Override
        public void onMessageReceived(RoomUser fromUser, JSONObject message) {
            // optString gives an empty string when the message has no "msg" field, so a message
            // without one still records a line.
            events.add("chat:" + fromUser.getNickName() + ":" + message.optString("msg"));
        }
    }

    @Before
    public void startServer() throws Exception {
        // Started on port 0, and join passes server.port() to the client.
        server = RoomServer.start(0);
    }

    @After
    public void stop() {
        for (TKRoomManager c : clients) c.destroy();
        server.stop();
    }

    /**
     * Until the condition holds, fails once 15 seconds of wall time have passed, otherwise runs 10
     * ms of main-looper time and sleeps 10 ms of real time so other threads can progress; the
     * final idle() runs anything posted after the last check.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A client joined to a room as nickname with role, its observer's record. */
    Seen join(TKRoomManager client, String serial, String nickname, int role) {
        Seen seen = new Seen();
        // Registered before joinRoom so neither the join answer nor the users already present can
        // be missed.
        client.registerRoomObserver(seen);
        // Listed before joining, so teardown destroys this client even if the wait below fails.
        clients.add(client);
        Map<String, Object> params = new HashMap<>();
        params.put("serial", serial);
        params.put("userrole", role);
        Application app = RuntimeEnvironment.getApplication();
        client.joinRoom(app, "127.0.0.1", server.port(), nickname, params, null);
        // Also returns on the first error, so refusal tests get a record instead of a timeout.
        waitFor(nickname + " joining", () -> seen.events.contains("join") || seen.events.stream().anyMatch(e -> e.startsWith("error")));
        return seen;
    }

    @Test
    public void twoClientsSeeEachOtherTheirMessagesPropertiesAndLeaving() {
        TKRoomManager teacher = new TKRoomManager();
        Seen t = join(teacher, ROOM, "王老师", 0);
        // Exactly one event, because the room was empty when the teacher joined.
        assertEquals(List.of("join"), t.events);
        // Taken from getInstance() rather than the constructor; it is still listed in clients and
        // destroyed in stop().
        TKRoomManager student = TKRoomManager.getInstance();
        Seen s = join(student, ROOM, "tom", 2);
        assertTrue(s.events.contains("joined:王老师:inlist"));
        waitFor("the teacher sees the student", () -> t.events.contains("joined:tom"));
        String tom = student.getMySelf().getPeerId();
        // The role 2 the student joined with must reach the teacher's copy of that user.
        assertEquals(2, teacher.getUser(tom).getRole());

        teacher.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        waitFor("the class to begin for the student", () -> s.events.contains("pub:ClassBegin:{\"recordchat\":true}"));

        // Both observers, the sender's included, must report the change, and the server must store
        // it.
        student.changeUserProperty(tom, "__all", "raisehand", true);
        waitFor("the hand on both sides", () -> t.events.contains("property:tom:{raisehand=true}")
                && s.events.contains("property:tom:{raisehand=true}"));
        assertTrue(teacher.getUser(tom).isRaiseHand());
        assertEquals(Boolean.TRUE, server.properties(ROOM, tom).get("raisehand"));

        student.leaveRoom();
        waitFor("the student gone", () -> t.events.contains("left:tom"));
        assertNull(teacher.getUser(tom));
        // Once the student has left, only the teacher's peer id remains a member on the server.
        assertEquals(List.of(teacher.getMySelf().getPeerId()), server.members(ROOM));
    }

    @Test
    public void joiningNeedsAnExistingUnexpiredRoomAndItsPassword() {
        // Each refused serial must yield its own error code; the test fixes which code each serial
        // gets.
        assertTrue(join(new TKRoomManager(), "99999", "tom", 2).events.contains("error:4007"));
        assertTrue(join(new TKRoomManager(), "1408007047", "tom", 2).events.contains("error:3003"));
        assertTrue(join(new TKRoomManager(), "1408007048", "tom", 2).events.contains("error:4110"));
        // A wrong password for the same room gives yet another code, and the right password lets
        // the join through.
        Seen wrong = joinWith(new TKRoomManager(), "1408007048", "0000");
        assertTrue(wrong.events.contains("error:4008"));
        assertTrue(joinWith(new TKRoomManager(), "1408007048", "8866").events.contains("join"));
    }

    private Seen joinWith(TKRoomManager client, String serial, String password) {
        Seen seen = new Seen();
        client.registerRoomObserver(seen);
        clients.add(client);
        Map<String, Object> params = new HashMap<>();
        params.put("serial", serial);
        params.put("userrole", 2);
        params.put("password", password);
        client.joinRoom(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port(), "tom", params, null);
        // Waits for any event, since the first one is either the join or a refusal.
        waitFor("an answer", () -> !seen.events.isEmpty());
        return seen;
    }

    @Test
    public void keptMessagesReachLateJoinersUntilDeletedWithWhatIsTiedToThem() {
        TKRoomManager teacher = new TKRoomManager();
        Seen t = join(teacher, ROOM, "王老师", 0);
        teacher.pubMsg("ClassBegin", "ClassBegin", "__all", "", true, null, null);
        // The sixth argument ties ShowPage to ClassBegin, so deleting ClassBegin later removes
        // ShowPage as well.
        teacher.pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", "{\"page\":2}", true, "ClassBegin", null);
        // Sent only to super users: the server keeps it, but it never reaches a student.
        teacher.pubMsg("TeacherNote", "TeacherNote", "__allSuperUsers", "x", true, null, null);
        // Waits for the teacher's own copy of the last message before the student joins.
        waitFor("the teacher's own messages", () -> t.events.contains("pub:TeacherNote:x"));
        Seen s = join(new TKRoomManager(), ROOM, "tom", 2);
        assertTrue(s.events.contains("pub:ClassBegin::inlist"));
        assertTrue(s.events.contains("pub:ShowPage:{\"page\":2}:inlist"));
        assertFalse(s.events.toString().contains("TeacherNote"));
        teacher.delMsg("ClassBegin", "ClassBegin", "__all", "");
        // The student gets ClassBegin's deletion as a plain one and ShowPage's marked byserver.
        waitFor("the class over and its page gone", () -> s.events.contains("del:ClassBegin") && s.events.contains("del:ShowPage:byserver"));
        assertEquals(java.util.Set.of("TeacherNote"), server.kept(ROOM).keySet());
        Seen late = join(new TKRoomManager(), ROOM, "jerry", 2);
        // Only the super-user note is still kept and it is not replayed to students, so the later
        // student gets no pub event at all.
        assertFalse(late.events.toString().contains("pub:"));
    }

    @Test
    public void aPublishedVideoPlaysInTheOtherClientsRenderer() {
        // Adds a front camera and grants audio recording so the teacher's client has devices and
        // permission to publish with.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, cameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        TKRoomManager teacher = new TKRoomManager();
        join(teacher, ROOM, "王老师", 0);
        TKRoomManager student = new TKRoomManager();
        Seen s = join(student, ROOM, "tom", 2);
        String teacherId = teacher.getMySelf().getPeerId();
        // publishstate is set like any other user property; the student's copy must show the same
        // value before playback is asked for.
        teacher.changeUserProperty(teacherId, "__all", "publishstate", 3);
        waitFor("the teacher on stage", () -> student.getUser(teacherId).getPublishState() == 3);
        org.tkwebrtc.SurfaceViewRenderer tile = new org.tkwebrtc.SurfaceViewRenderer(RuntimeEnvironment.getApplication());
        student.playVideo(teacherId, tile, org.tkwebrtc.RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        // Passes only once frames are actually drawn in the renderer.
        waitFor("the teacher's video", tile::isShowingVideo);
    }

    private static android.hardware.Camera.CameraInfo cameraInfo() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        return info;
    }
}
