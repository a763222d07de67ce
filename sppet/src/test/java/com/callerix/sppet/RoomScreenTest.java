/*
 * Shared setup for the room-screen tests. Before each test a local RoomServer is started, the
 * app's RoomVariable host and port are pointed at it, permissions and a camera are faked, and the
 * JVM is made to trust the server's TLS certificate. Tests then call enter() or enterAsTeacher()
 * to drive the start screen into the room screen, and add more participants through client(). They
 * use waitFor() to poll until network threads and main-looper tasks reach the expected state,
 * while Seen records what each extra client received for published() and event searches. stop()
 * tears down in reverse: the screen, the extra clients, the singletons, then the server.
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
import android.widget.ListView;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerObserver;
import com.velmeren.room.entity.RoomUser;

import org.json.JSONObject;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.room.RoomServer;

/** The live-room app from its start screen, in room 1408007046 of the stand-in room server, and a second client joined through the room SDK. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's TLS, which trusts the room web server's certificate through javax.net.ssl.trustStore
public abstract class RoomScreenTest {
    /**
     * Serial of the room every helper joins unless told otherwise; tests that query the server's
     * file list or kept messages use it as the key too.
     */
    static final String ROOM = "1408007046";
    RoomServer server;
    /**
     * Extra SDK clients made by client(); stop() destroys each one so none keeps a connection into
     * the next test.
     */
    final List<TKRoomManager> others = new ArrayList<>();

    /** The start screen, noting the room's calls back to it. */
    public static class RecordingMain extends MainActivity {
        /**
         * Callbacks in the order they arrived, e.g. a join then a class start gives [joined,
         * begin]; a failed entry keeps only its code, as "failed:<code>".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void joinRoomComplete() {
            calls.add("joined");
        }

        @Override
        public void onEnterRoomFailed(int code, String msg) {
            calls.add("failed:" + code);
        }

        @Override
        public void onClassBegin() {
            calls.add("begin");
        }

        @Override
        public void onClassDismiss() {
            calls.add("dismiss");
        }

        @Override
        public void onLeftRoomComplete() {
            calls.add("left");
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 is handed to RoomServer.start; the port the server reports afterwards is what the
        // app and every extra client connect to.
        server = RoomServer.start(0);
        RoomVariable.host = "127.0.0.1";
        RoomVariable.port = server.port();
        // Granted up front so the start screen and the room screen go straight past their
        // permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One camera, index 0, is registered with the shadow camera so code that lists or opens
        // cameras finds a device.
        ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        // the room's web server (https) has a certificate of its own, which this machine trusts
        java.io.File trust = java.io.File.createTempFile("room-tls", ".p12");
        // The trust store comes from RoomServer as a stream, but javax.net.ssl.trustStore needs a
        // file path, so it is copied to a temp file that is removed when the JVM exits.
        trust.deleteOnExit();
        try (java.io.InputStream in = RoomServer.trustStore()) {
            java.nio.file.Files.copy(in, trust.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // These properties are read by the JVM's default TLS setup, which is what the class's
        // ConscryptMode OFF leaves in use; the type and password must match the PKCS12 store.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin-room");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the user keeps speed mode on, so this machine's processor load does not suggest it in the middle of a test
        com.zalnotra.utils.SharePreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "speedmode", true);
    }

    @After
    public void stop() {
        // Null when a test never opened a room screen; the controller walks the activity through
        // pause and stop before destroy, as a real close would.
        if (roomController != null) {
            roomController.pause().stop().destroy(); // the room screen closes with its popups
        }
        for (TKRoomManager c : others) c.destroy();
        // The app's own singleton client goes after the screen that uses it and after the extra
        // clients.
        TKRoomManager.getInstance().destroy();
        // Static singletons keep their state between tests in one JVM, so the session, the shared
        // pad, the global tool type and the group popups are reset here; the server stops last,
        // once every client is gone.
        RoomSession.getInstance().clear();
        com.talmeno.manage.SharePadMgr.getInstance().clear();
        com.talmeno.common.GlobalToolsType.global_type = com.talmeno.common.ToolsType.defaule;
        com.zalnotra.toolcase.groups.RandomGroupingDetailsPopupWindow.getInstance().dismiss();
        com.zalnotra.toolcase.groups.ManualGroupingDetailsPopupWindow.getInstance().dismiss();
        com.zalnotra.utils.CanNotParticipateGroupPopupWindow.getInstance().dismiss();
        server.stop();
    }

    /**
     * Polls the condition until it holds and fails after 15 seconds of wall-clock time. Each round
     * advances the main looper by 10 ms of simulated time and sleeps 10 ms of real time, so posted
     * and delayed tasks and the network threads all progress. A condition that is already true
     * returns at once, after a single idle.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Checked only while the condition is false, so a condition that turns true exactly at
            // the deadline still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs whatever the state change posted to the main thread, so assertions right after
        // waitFor see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list laid out as on a 600 x 800 screen, so its rows exist as children. */
    static <V extends android.view.View> V laidOut(V list) {
        return laidOut(list, 600, 800);
    }

    /**
     * Measures with EXACTLY specs, so the view takes exactly width x height whatever its layout
     * params, then places it at (0,0). Lists create their row children only during layout, so
     * getChildAt works only after this. Returns the same view for chaining.
     */
    static <V extends android.view.View> V laidOut(V view, int width, int height) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    RecordingMain main;
    org.robolectric.android.controller.ActivityController<OneToManyActivity> roomController;

    /** The start screen joins the room; the room screen it opens, running. */
    OneToManyActivity enter() {
        // setup() runs create, start and resume. The start screen then joins on its own and starts
        // the room screen only after the server answers, hence the wait below.
        main = Robolectric.buildActivity(RecordingMain.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array because the lambda cannot assign a local; getNextStartedActivity also
        // removes the intent from the queue, so it is read once and kept here.
        Intent[] next = new Intent[1];
        waitFor("the room screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(OneToManyActivity.class.getName(), next[0].getComponent().getClassName());
        // The room screen is built from the very intent the start screen sent, so it gets the same
        // extras; the controller is kept for stop().
        roomController = Robolectric.buildActivity(OneToManyActivity.class, next[0]).setup();
        OneToManyActivity room = roomController.get();
        shadowOf(Looper.getMainLooper()).idle();
        return room;
    }

    OneToManyActivity enterAsTeacher() {
        return enterAsTeacher(ROOM);
    }

    /** The start screen's room left, this room (or another) entered as a teacher (role 0), the way the start screen joins. */
    OneToManyActivity enterAsTeacher(String serial) {
        // The start screen's own join runs until it starts a room screen. That intent is consumed
        // and dropped, so the next one read belongs to the teacher's join.
        main = Robolectric.buildActivity(RecordingMain.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor("the room screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Leaving, then idling so the leave callbacks run, lets the singleton client join again
        // under the teacher's identity.
        TKRoomManager.getInstance().leaveRoom();
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<String, Object> teacher = new HashMap<>();
        teacher.put("serial", serial);
        teacher.put("nickname", "李老师");
        teacher.put("userrole", 0);
        teacher.put("userid", "li"); // the same member each time she comes in
        // Passing main mirrors the start screen's own join; the room-screen intent it leads to is
        // picked up by the next wait.
        RoomClient.getInstance().joinRoom(main, teacher);
        waitFor("the teacher's room screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        roomController = Robolectric.buildActivity(OneToManyActivity.class, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return roomController.get();
    }

    /** The teacher's class begins with a tap on its button. */
    static void beginClass(OneToManyActivity teacherRoom) {
        // A real click on the title bar button, so the app sends the class start itself; the wait
        // ends when the static RoomSession.isClassBegin flag is set.
        teacherRoom.titleBarView.txt_class_begin.performClick();
        waitFor("the class begun", () -> RoomSession.isClassBegin);
    }

    /** What a second client saw, as lines "event:detail". */
    static final class Seen implements TKRoomManagerObserver {
        /**
         * One line per callback, in arrival order; tests search it by prefix, such as
         * "pub:ShowPage:" or "del:FullScreen".
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onRoomJoin() {
            events.add("join");
        }

        @Override
        public void onUserPropertyChanged(RoomUser user, Map<String, Object> changed, String fromId) {
            // One line per changed key, so a change of candraw and primaryColor together yields
            // two lines.
            for (Map.Entry<String, Object> e : changed.entrySet()) events.add("property:" + user.getNickName() + ":" + e.getKey() + "=" + e.getValue());
        }

        @Override
        public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
            // String concatenation renders the data as text, so a JSON payload can be matched by
            // fragments such as "currpage":2.
            events.add("pub:" + name + ":" + data);
        }

        @Override
        public void onRemoteDelMsg(String name, Object data, boolean byServer, long ts, String fromId) {
            events.add("del:" + name);
        }

        @Override
        public void onMessageReceived(RoomUser fromUser, JSONObject message) {
            events.add("chat:" + fromUser.getNickName() + ":" + message.optString("msg"));
        }
    }

    /**
     * The recorder of each extra client, keyed by the client instance itself.
     */
    final Map<TKRoomManager, Seen> seen = new HashMap<>();

    /** A teacher joined through the room SDK as a second client. */
    TKRoomManager teacher() {
        return client("王老师", 0);
    }

    TKRoomManager client(String nickname, int role) {
        return client(ROOM, nickname, role);
    }

    TKRoomManager client(String serial, String nickname, int role) {
        // A fresh TKRoomManager rather than the app's singleton, so it is a separate participant
        // next to the app's user.
        TKRoomManager t = new TKRoomManager();
        others.add(t);
        Seen s = new Seen();
        seen.put(t, s);
        // The observer is registered before joining so that the join callback the wait below looks
        // for cannot be missed.
        t.registerRoomObserver(s);
        Map<String, Object> params = new HashMap<>();
        params.put("serial", serial);
        params.put("userrole", role);
        params.put("password", "8866"); // the one-to-one room's (the others ask none)
        Map<String, Object> properties = new HashMap<>();
        properties.put("tk_version", "8"); // a client of this app's version, on a phone
        properties.put("devicetype", "AndroidPhone");
        // Connects to the local server's port directly rather than through RoomVariable.
        t.joinRoom(RuntimeEnvironment.getApplication(), "127.0.0.1", server.port(), nickname, params, properties);
        waitFor(nickname + " in", () -> s.events.contains("join"));
        return t;
    }

    /** The data of the latest message of this name the client got, once one came. */
    String published(TKRoomManager client, String name) {
        // Waits until any event of that name has arrived, then returns the data of the last one,
        // since reduce keeps the later of each pair. After "pub:ShowPage:{a}" and then
        // "pub:ShowPage:{b}", published(c, "ShowPage") returns "{b}".
        String prefix = "pub:" + name + ":";
        waitFor(name + " for " + client.getMySelf().getNickName(), () -> seen.get(client).events.stream().anyMatch(e -> e.startsWith(prefix)));
        return seen.get(client).events.stream().filter(e -> e.startsWith(prefix)).reduce((a, b) -> b).get().substring(prefix.length());
    }

    /** The student (this app's user) as the room knows it. */
    static String me() {
        // The singleton client is the app's own connection, so its peer id identifies the app's
        // user in property changes and in the server's file records.
        return TKRoomManager.getInstance().getMySelf().getPeerId();
    }

}
