/*
 * Gives every Robolectric test of the app a new course portal, a reset app state and helpers that
 * drive screens as a user would. Before each test a portal is started and set as the proxy for
 * this JVM's HTTP, cached singletons are cleared and the device is put on Wi-Fi; after each test
 * the portal stops. waitFor is the one waiting primitive: it pumps the main looper while requests
 * answer on other threads, and enter, loggedIn, clickInDialog and nextStarted build on it. Media
 * answers the call a camera intent's file goes through, and picture writes a small image file for
 * upload tests.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.ui.LoginActivity;
import com.callerix.cloudclassroom_gaojian.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.portal.CoursePortal;

/** Runs each test against a fresh stand-in portal, which this JVM's HTTP goes through. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected CoursePortal portal;

    @Before
    public void startPortal() throws Exception {
        // Each test gets its own portal, so changes a test makes to the portal's data, such as
        // editing user_courses, do not reach the next test.
        portal = CoursePortal.start(0).useAsProxy();
        // each test is a fresh process: no singleton keeps the last test's context or database
        MyDbHelper.releaseInstance();
        // Each pair names a class under the app's package and one of its static fields; the field
        // is nulled by reflection so the next use builds a new object against this test's
        // application.
        for (String[] f : new String[][]{{"download.DownloadCourseService", "downloadManager"},
                {"download.DownloadService", "downloadManager"}, {"tools.NetWorkUtil", "instance"}, {"tools.BitmapHelp", "bitmapUtils"}}) {
            java.lang.reflect.Field field = Class.forName("com.callerix.cloudclassroom_gaojian." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // Passing null as the target is how a static field is set by reflection; a renamed
            // class or field makes the test setup throw, not pass silently.
            field.set(null, null);
        }
        // Tests start on Wi-Fi; a test that needs mobile data or no network calls network again
        // after setup.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The device's network: TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both Wi-Fi and mobile infos are built every time, each connected only when it matches
        // type, so a per-type lookup and the active network agree.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, type == ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, type == ConnectivityManager.TYPE_MOBILE);
        // For -1 (or any other type) the active network is null, which the app sees as being
        // offline.
        shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (requests answer on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Each wait has 15 seconds of real time before it fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out waiting for " + what + " (last toast: " + toast() + ")");
            }
            // The looper's clock is advanced by 10 ms and the thread also sleeps 10 ms, so delayed
            // UI work comes due and background request threads get real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                // An interrupt ends the wait with an unchecked exception rather than carrying on
                // as if the condition held.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs whatever was posted when the condition became true, so the caller sees
        // a settled UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, also of the app's own toast layout. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // A toast built with the app's own layout has its text in R.id.message, which the plain
        // toast text does not return.
        if (t.getView() != null) return ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Types the user and password on a new login screen and presses enter. */
    public static LoginActivity enter(String user, String password) {
        // setup() drives the activity through create, start and resume so its views exist and its
        // click listeners are set.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_name)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.enter).performClick();
        return a;
    }

    /** Logs in through the login screen and returns the main screen it opens, started. */
    public static MainActivity loggedIn(String user, String password) {
        // Waiting for the login screen to start its next activity is what shows that the login
        // succeeded; the intent itself is not used.
        nextStarted(enter(user, password));
        // The main screen is built on its own rather than from the login's intent, and has not
        // shown before the courses are awaited.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the main screen fetches the user's courses; the course screens read them from the database
        waitFor("the user's courses", () -> {
            java.util.List<?> courses = MyDbHelper.getInstance(main).getUserCourseList();
            return courses != null && !courses.isEmpty();
        });
        return main;
    }

    /** Waits for a dialog with a button of this text and clicks it. */
    public static void clickInDialog(String text) {
        // A one-element array lets the lambda hand the found view out, since a lambda cannot
        // assign a local variable.
        View[] b = new View[1];
        waitFor("a dialog with " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only dialogs still showing are searched, so a dismissed dialog with the same
                // button text is skipped.
                if (d.isShowing() && (b[0] = find(d.getWindow().getDecorView(), text)) != null) return true;
            }
            return false;
        });
        b[0].performClick();
        // Idling after the click runs the work the button posted, such as dismissing the dialog or
        // starting a request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals text exactly;
     * children are searched in order and null means none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The activity that {@code from} starts next, waiting for it. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // returned once and the next call waits for a later one.
        waitFor("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The device's media scanner, which a camera intent with a file uri goes through (targetSdk below 30); the file keeps its uri. */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The file path given as arg comes back as a file Uri under EXTRA_STREAM, so the file
            // keeps the Uri it already had.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining provider methods do nothing and return null or 0; only call is used.
         */
        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A small JPEG in the app's files, as a camera or gallery leaves one. */
    static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A 40 by 30 bitmap filled with one colour is enough to exercise decoding and uploading.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        // A file already of that name is overwritten, and try-with-resources closes the stream
        // even if compressing fails.
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
