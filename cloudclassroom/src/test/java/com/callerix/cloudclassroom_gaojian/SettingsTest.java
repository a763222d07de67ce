/*
 * Exercises the settings screen and the app-wide behaviour reached from it: avatar upload, video
 * clarity, download location, cache clearing, the about page, version updates and crash reports.
 * settings() logs in and opens the settings screen from the main screen's button, and most tests
 * start there. Results are checked on the device side, through preferences, files, started intents
 * and toasts. They are also checked in the portal's JSON data, where the first "users" entry is
 * the logged-in account.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_gaojian.tools.Encrypt;
import com.callerix.cloudclassroom_gaojian.ui.AboutActivity;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.DownloadLocationActivity;
import com.callerix.cloudclassroom_gaojian.ui.MainActivity;
import com.callerix.cloudclassroom_gaojian.ui.SetActivity;
import com.callerix.cloudclassroom_gaojian.ui.VideoClarityActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Settings (avatar, video quality, download location, cache, about), the app update and crash reports. */
public class SettingsTest extends AppTest {
    private static SetActivity settings() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        // The settings screen is built from the intent the main screen actually started, so it
        // gets the same extras a real tap would give it.
        main.findViewById(R.id.iv_set).performClick();
        return Robolectric.buildActivity(SetActivity.class, nextStarted(main)).setup().get();
    }

    private static void choose(Activity a, int button) {
        a.findViewById(R.id.btn_uploading).performClick();
        // The upload button opens a popup window. The application shadow returns the most recent
        // popup, and the chosen button is clicked inside its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /** What the picture app does: writes the picture where the intent asks. */
    private static void writeOutput(Intent i) throws Exception {
        // The app names its destination file in EXTRA_OUTPUT. Copying a test picture there, over
        // any file already present, gives the app the file an external picture app would have
        // written.
        Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture("p.jpg").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private JsonObject tom() {
        // The portal data is read again on every call, so polling conditions see updates the app
        // makes after the call began.
        return portal.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void avatarFromTheGalleryOrTheCameraReachesThePortalAndTheUserInfo() throws Exception {
        SetActivity set = settings();
        choose(set, R.id.btn_pick_photo);
        Intent pick = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        writeOutput(pick);
        // The gallery result carries an empty intent, so the app has to read the picture from the
        // output file it named itself.
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent());
        waitFor("the upload", () -> "上传成功".equals(toast()) && tom().has("avatar"));
        String first = tom().get("avatar").getAsString();
        // The user info is decrypted with the key "CloudStudy" and split on colons. The avatar
        // value itself holds one colon, so it spans fields 5 and 6, and field 7 must stay "0".
        String[] info = Encrypt.decrypt("CloudStudy", Encrypt.getUserInfo(set)).split(":");
        assertEquals(first, info[5] + ":" + info[6]);
        assertEquals("0", info[7]);

        // Registers Media for the MediaStore authority before the camera path runs, so that path
        // has a provider to reach.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        choose(set, R.id.btn_take_photo);
        Intent camera = shadowOf(set).getNextStartedActivity();
        writeOutput(camera);
        // The camera returns with no data intent; the picture exists only as the file written
        // above, and the app follows up with a crop request.
        shadowOf(set).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(set).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeOutput(crop);
        // The crop result also puts a 30x30 bitmap in the "data" extra.
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        // The second upload is detected by the portal's avatar value changing away from the first
        // one.
        waitFor("the second upload", () -> !first.equals(tom().get("avatar").getAsString()));
        info = Encrypt.decrypt("CloudStudy", Encrypt.getUserInfo(set)).split(":");
        assertEquals(tom().get("avatar").getAsString(), info[5] + ":" + info[6]);
        assertEquals("0", info[7]);
    }

    @Test
    public void videoQualityChosenInSettingsReachesThePlayer() {
        SetActivity set = settings();
        set.findViewById(R.id.btn_video_clarity).performClick();
        VideoClarityActivity clarity = Robolectric.buildActivity(VideoClarityActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        clarity.findViewById(R.id.rl_superb).performClick();
        clarity.findViewById(R.id.iv_confirm).performClick();
        assertTrue(clarity.isFinishing());
        CourseDetailOneActivity a = StudyTest.fromList(1, 0).get();
        ExpandableListView dir = a.findViewById(R.id.elv_list);
        dir.getExpandableListAdapter().getChildView(0, 1, false, null, dir).findViewById(R.id.ll_View).performClick();
        // Choosing the top clarity makes the player request "1_H.mp4" instead of the plain "1.mp4"
        // that StudyTest sees with the default setting.
        assertEquals("http://www.course-portal.example/tm/course/C101/sco12/1_H.mp4", shadowOf((VideoView) a.findViewById(R.id.mvideo)).getVideoURIString());
    }

    @Test
    public void downloadLocationAndAbout() {
        SetActivity set = settings();
        set.findViewById(R.id.btn_download_location).performClick();
        DownloadLocationActivity location = Robolectric.buildActivity(DownloadLocationActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        CheckBox phone = location.findViewById(R.id.cb), card = location.findViewById(R.id.cb2);
        // Phone storage is checked by default and the SD card row is hidden.
        assertTrue(phone.isChecked());
        assertEquals(View.GONE, location.findViewById(R.id.rl_sd_storage).getVisibility());
        card.setChecked(true);
        // The two boxes act as a pair: checking the card box clears the phone box.
        assertFalse(phone.isChecked());
        // The read defaults to true, so getting false proves that checking the card box wrote
        // isStorage.
        assertFalse(set.getSharedPreferences("config", 0).getBoolean("isStorage", true));
        set.findViewById(R.id.btn_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals(HttpUrls.URL_GYWM, shadowOf((WebView) about.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    @Test
    public void clearCacheKeepsOnlyThisUsersDataAndDownloads() throws Exception {
        SetActivity set = settings();
        DownloadTest.downloadFirstItem();
        // The directory for course C101, which has a download record, must survive the clear. C999
        // has no download record, so its directory must be removed.
        File downloaded = new File(MyApplication.getUserJsonDir(), "C101");
        assertTrue(downloaded.mkdirs());
        // An empty database file and a root directory for user 1002 represent another account's
        // leftovers; both must be deleted.
        File otherDb = set.getDatabasePath("1002_CloudClassRoom.db");
        assertTrue(otherDb.createNewFile());
        File otherUser = new File(MyApplication.rootFile, "1002");
        File oldCourse = new File(MyApplication.getUserJsonDir(), "C999");
        assertTrue(otherUser.mkdirs() && oldCourse.mkdirs());
        set.findViewById(R.id.btn_cache).performClick();
        // The toast is read right after the click with no waiting, so the clearing must finish
        // inside the click handler.
        assertEquals("缓存清除完毕!", toast());
        assertFalse(otherDb.exists() || otherUser.exists() || oldCourse.exists());
        assertTrue(downloaded.exists());
        // The logged-in user's database and JSON directory must remain.
        assertTrue(set.getDatabasePath("1001_CloudClassRoom.db").exists());
        assertTrue(new File(MyApplication.getUserJsonDir()).exists());
    }

    @Test
    public void theSameVersionIsTheLatest() {
        SetActivity set = settings();
        set.findViewById(R.id.btn_VersionUpdate).performClick();
        waitFor("the answer", () -> set.getString(R.string.version_is_lastest).equals(toast()));
    }

    private static File newApk() {
        // The update is downloaded to this path in the external cache directory, and the archive
        // info below is registered for the same path.
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir() + "/new.apk");
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndAForeignPackageRefused() {
        portal.data().addProperty("app_version", "9.0");
        // The portal advertises version 9.0 but serves bytes that are not a package of this app.
        // The offer appears on its own after login, and the download must be refused with no file
        // left behind.
        portal.publishApp("not this app".getBytes());
        loggedIn("tom", "Passw0rd1");
        clickInDialog("立即升级");
        waitFor("the refusal", () -> RuntimeEnvironment.getApplication().getString(R.string.download_err).equals(toast()));
        assertFalse(newApk().exists());
    }

    @Test
    public void aPackageSignedLikeThisAppIsInstalledThroughTheFileProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // The same signature goes to the installed app and to the downloaded archive, so the app's
        // comparison of the two matches.
        Signature key = new Signature("308201a2a0030201");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
        // what the device's package parser reads from the downloaded file
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{key};
        // The archive info is keyed by the absolute path of newApk(), so only a file at that path
        // reads as this package.
        shadowOf(pm).setPackageArchiveInfo(newApk().getAbsolutePath(), archive);
        portal.data().addProperty("app_version", "9.0");
        portal.publishApp("the new app".getBytes());
        SetActivity set = settings();
        set.findViewById(R.id.btn_VersionUpdate).performClick();
        clickInDialog("立即升级");
        // The install intent is a VIEW of a content URI from the app's file provider, with read
        // permission granted to the installer.
        Intent install = nextStarted(set);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.callerix.cloudclassroom_gaojian.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/new.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // After starting the installer, the app kills its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(newApk().exists());
    }

    @Test
    public void anUncaughtExceptionIsReportedToThePortal() throws Exception {
        loggedIn("tom", "Passw0rd1");
        // Throwing on another thread makes the exception reach the uncaught-exception handler
        // instead of failing the test thread.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("broken in a worker");
        });
        worker.start();
        // join returns only after the worker thread, including its uncaught-exception handler, has
        // finished, so exactly one report must already exist.
        worker.join();
        JsonArray reports = portal.data().getAsJsonArray("exceptions");
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).getAsJsonObject().get("exception").getAsString().contains("broken in a worker"));
        assertEquals("2", reports.get(0).getAsJsonObject().get("device").getAsString());
    }
}
