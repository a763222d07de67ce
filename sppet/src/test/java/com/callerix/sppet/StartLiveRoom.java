/*
 * Runs the app against a local RoomServer and saves a picture of its room screen. The start screen
 * joins, and the test waits for the room screen it launches and opens that activity. It lays the
 * window out at 1280 x 800, prints every visible text and writes a PNG of the drawn screen. Native
 * graphics mode makes the drawing produce real pixels, and the finally block always shuts down the
 * server and the app's room client.
 */
package com.callerix.sppet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.room.RoomVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.room.RoomServer;

/** The start command (README): the stand-in room server, then MainActivity, which joins room 1408007046 and opens its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartLiveRoom {
    @Test
    public void start() throws Exception {
        RoomServer server = RoomServer.start(0);
        RoomVariable.host = "127.0.0.1";
        RoomVariable.port = server.port();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            Intent room = null;
            // Each round idles the main looper and checks for a started activity, sleeping 20 ms
            // between rounds; after 15 seconds it gives up and leaves room null.
            for (long end = System.currentTimeMillis() + 15000; room == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                room = shadowOf(app).getNextStartedActivity();
            }
            if (room == null) {
                throw new AssertionError("the room screen did not open");
            }
            // The class is taken from the intent, so the test opens whichever screen the start
            // screen chose.
            Activity screen = Robolectric.buildActivity(Class.forName(room.getComponent().getClassName()).asSubclass(Activity.class), room).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = screen.getWindow().getDecorView();
            // 1280 x 800 px matches the configured w1280dp-h800dp at mdpi, where one dp is one
            // pixel.
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 800);
            print(root);
            Bitmap b = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            // A relative path, so the file lands under target of the working directory.
            try (FileOutputStream o = new FileOutputStream("target/sppet-start.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("screen written to sppet/target/sppet-start.png");
        } finally {
            TKRoomManager.getInstance().destroy();
            server.stop();
        }
    }

    static void print(View v) {
        // An invisible or gone view returns before recursing, so nothing inside a hidden group is
        // printed, and empty text views are skipped as well. The output follows the tree
        // depth-first, in child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
