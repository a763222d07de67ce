package com.callerix.sppet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalnotra.room.RoomVariable;
import com.zalnotra.ui.activity.OneToManyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.room.RoomServer;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    RoomServer server;

    @Before
    public void start() throws Exception {
        server = RoomServer.start(0);
        RoomVariable.host = "127.0.0.1";
        RoomVariable.port = server.port();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        com.velmeren.room.TKRoomManager.getInstance().destroy();
        server.stop();
    }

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

    @Test
    public void joinOpensTheRoomScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor("the room screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(OneToManyActivity.class.getName(), next[0].getComponent().getClassName());
        Activity room = Robolectric.buildActivity(OneToManyActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(room);
    }
}
