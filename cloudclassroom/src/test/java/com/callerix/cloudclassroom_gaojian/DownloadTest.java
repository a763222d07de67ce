/*
 * Checks course and teaching-resource downloads end to end. Taps on a directory item's button
 * start, pause and resume a download served by the portal, and the tests read status codes from
 * MyDbHelper and the sizes of files written under MyApplication's directories. The portal's
 * pause_ms property slows the transfer so a running download can be caught; it is set back to 0
 * before the final wait. Course statuses match CoreTest: 3 running, 4 paused, 5 done, 1 queued, -1
 * no row.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.receiver.NetworkStateService;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_gaojian.ui.PDFActivity;
import com.callerix.cloudclassroom_gaojian.ui.SingleVideoActivity;
import com.callerix.cloudclassroom_gaojian.ui.TeachResActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Course items downloaded from the directory, the downloads screen, pause / resume and the network. */
public class DownloadTest extends AppTest {
    private static final String SCO = "101_r1";

    /**
     * The button is the rl_pb view of child 0 in group 0, rebuilt from the adapter on each call so
     * it reflects the current state.
     */
    private static View button(CourseDetailOneActivity a) {
        ExpandableListView dir = a.findViewById(R.id.elv_list);
        return dir.getExpandableListAdapter().getChildView(0, 0, false, null, dir).findViewById(R.id.rl_pb);
    }

    private static File file(CourseDetailOneActivity a) {
        // Target of the first item: 1.mp4 in the course path for C101 and sco11. Its full size is
        // 48 KiB, i.e. 49152 bytes.
        return new File(MyApplication.getCoursePathDir("C101", "sco11"), "1.mp4");
    }

    static CourseDetailOneActivity downloadFirstItem() {
        CourseDetailOneActivity a = StudyTest.fromList(1, 0).get();
        button(a).performClick();
        // Status 5 marks the item complete.
        waitFor("the download", () -> MyDbHelper.getInstance(a).check_Download_Status(SCO) == 5);
        return a;
    }

    @Test
    public void aDownloadedItemOpensFromTheCompletedTab() {
        loggedIn("tom", "Passw0rd1");
        CourseDetailOneActivity a = downloadFirstItem();
        assertEquals(48 * 1024, file(a).length());
        DownloadManagerActivity d = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // The completed tab holds one course group. The click uses flat position 1, the first
        // child row under the group header, and opens the video player on the local file.
        d.findViewById(R.id.rbCompleted).performClick();
        ExpandableListView list = d.findViewById(R.id.elv_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        list.performItemClick(row, 1, 0);
        Intent open = shadowOf(d).getNextStartedActivity();
        assertEquals(SingleVideoActivity.class.getName(), open.getComponent().getClassName());
        SingleVideoActivity v = Robolectric.buildActivity(SingleVideoActivity.class, open).setup().get();
        assertEquals(file(a).getPath(), shadowOf((android.widget.VideoView) v.findViewById(R.id.mvideo)).getVideoURIString());
    }

    @Test
    public void aPausedDownloadResumesFromItsPartialSize() throws Exception {
        loggedIn("tom", "Passw0rd1");
        // With pause_ms at 100 the transfer is slow enough for status 3 and a non-empty file to be
        // seen before it ends.
        portal.data().addProperty("pause_ms", 100);
        CourseDetailOneActivity a = StudyTest.fromList(1, 0).get();
        MyDbHelper db = MyDbHelper.getInstance(a);
        button(a).performClick();
        waitFor("some bytes", () -> db.check_Download_Status(SCO) == 3 && file(a).length() > 0);
        // A second tap on the same button pauses at once, setting status 4.
        button(a).performClick();
        assertEquals(4, db.check_Download_Status(SCO));
        Thread.sleep(300); // the writer stops at its next chunk
        long partial = file(a).length();
        // If the partial file is, say, 16384 bytes, the resumed request must ask for
        // "bytes=16384-" as the Range the portal records in last_range, and the file then grows to
        // the full 49152.
        assertTrue(partial < 48 * 1024);
        portal.data().addProperty("pause_ms", 0);
        button(a).performClick();
        waitFor("the rest", () -> db.check_Download_Status(SCO) == 5);
        assertEquals("/tm/course/C101/sco11/1.mp4 bytes=" + partial + "-", portal.data().get("last_range").getAsString());
        assertEquals(48 * 1024, file(a).length());
    }

    @Test
    public void goingOfflinePausesARunningDownloadAndWifiResumesIt() {
        loggedIn("tom", "Passw0rd1");
        // The network service is created by hand so it is running to handle the connectivity
        // broadcasts below; onDestroy at the end takes it down again.
        NetworkStateService service = Robolectric.buildService(NetworkStateService.class).create().get();
        portal.data().addProperty("pause_ms", 100);
        CourseDetailOneActivity a = StudyTest.fromList(1, 0).get();
        MyDbHelper db = MyDbHelper.getInstance(a);
        button(a).performClick();
        waitFor("the download", () -> db.check_Download_Status(SCO) == 3 && file(a).length() > 0);
        network(-1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Losing the network sets the running item back to 1, not to the paused 4, so the Wi-Fi
        // broadcast below can resume it to the full 49152 bytes.
        waitFor("the pause", () -> db.check_Download_Status(SCO) == 1);
        assertEquals(2, MyApplication.getMark());
        portal.data().addProperty("pause_ms", 0);
        network(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the resumed download", () -> db.check_Download_Status(SCO) == 5);
        assertEquals(48 * 1024, file(a).length());
        service.onDestroy();
    }

    @Test
    public void downloadAllFetchesEveryItemOneAtATime() {
        loggedIn("tom", "Passw0rd1");
        CourseDetailOneActivity a = StudyTest.fromList(1, 0).get();
        MyDbHelper db = MyDbHelper.getInstance(a);
        // Download-all queues all three items of the course. All three must reach 5, and a file
        // under sco21 must exist as well.
        a.findViewById(R.id.tv_downAll).performClick();
        waitFor("every item", () -> db.check_Download_Status("101_r1") == 5 && db.check_Download_Status("101_r2") == 5
                && db.check_Download_Status("101_r3") == 5);
        assertTrue(new File(MyApplication.getCoursePathDir("C101", "sco21"), "1.mp4").exists());
    }

    @Test
    public void selectedDownloadsAreDeletedWithTheirFiles() {
        loggedIn("tom", "Passw0rd1");
        CourseDetailOneActivity a = StudyTest.fromList(1, 0).get();
        MyDbHelper db = MyDbHelper.getInstance(a);
        button(a).performClick();
        waitFor("the download", () -> db.check_Download_Status(SCO) == 5);
        DownloadManagerActivity d = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        d.findViewById(R.id.rbCompleted).performClick();
        // Edit mode, select all, delete and confirm remove the row, so the status goes back to -1,
        // and also the file. The completed tab then holds no group.
        d.findViewById(R.id.tv_edit).performClick();
        d.findViewById(R.id.btn_selete_all).performClick();
        d.findViewById(R.id.btn_detele).performClick();
        clickInDialog("确定");
        assertEquals(-1, db.check_Download_Status(SCO));
        assertFalse(file(a).exists());
        assertEquals(0, ((ExpandableListView) d.findViewById(R.id.elv_list)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void deletingACourseKeepsTheDownloadsOfOneWhoseIdStartsAlike() {
        loggedIn("tom", "Passw0rd1");
        CourseDetailOneActivity a = downloadFirstItem();
        // Course 10 with code C10 must not match C101 by prefix, so the first item's download
        // stays complete at 5.
        MyDbHelper.getInstance(a).deleteCourse(10, "C10");
        assertEquals(5, MyDbHelper.getInstance(a).check_Download_Status(SCO));
    }

    private static TeachResActivity teachingResources() {
        Bundle bun = new Bundle();
        // The resource screen reads its group uuid from a bundle under the "bun" extra; grp-401
        // has one resource.
        bun.putString("uuid", "grp-401");
        TeachResActivity t = Robolectric.buildActivity(TeachResActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeachResActivity.class).putExtra("bun", bun)).setup().get();
        android.widget.ListView list = t.findViewById(R.id.mList);
        waitFor("the resources", () -> list.getAdapter().getCount() == 1);
        return t;
    }

    @Test
    public void aTeachingResourceIsDownloadedAndOpened() {
        loggedIn("tom", "Passw0rd1");
        TeachResActivity t = teachingResources();
        android.widget.ListView list = t.findViewById(R.id.mList);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.rl_pb).performClick();
        MyDbHelper db = MyDbHelper.getInstance(t);
        // Resource downloads use their own status scale, on which 3 marks a finished file, saved
        // as r-1.pdf in the resource dir.
        waitFor("the download", () -> db.getDownloadStatus("r-1") == 3);
        assertTrue(new File(MyApplication.getResourceDir(), "r-1.pdf").length() > 0);
        // Tapping ll_views on a fresh row opens the PDF screen, whose list shows three entries for
        // this file.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_views).performClick();
        Intent open = shadowOf(t).getNextStartedActivity();
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, open).setup().get();
        assertEquals(3, ((android.widget.ListView) pdf.findViewById(R.id.lv_pdf)).getAdapter().getCount());
    }

    @Test
    public void aTeachingResourcePausedWithATapDownloadsWithTheNext() {
        loggedIn("tom", "Passw0rd1");
        // A pause_ms of 2000 keeps the first transfer from finishing, so the checks read what the
        // taps set: 1 after the first tap and 0 after the second.
        portal.data().addProperty("pause_ms", 2000);
        TeachResActivity t = teachingResources();
        android.widget.ListView list = t.findViewById(R.id.mList);
        MyDbHelper db = MyDbHelper.getInstance(t);
        View button = list.getAdapter().getView(0, null, list).findViewById(R.id.rl_pb);
        button.performClick();
        assertEquals(1, db.getDownloadStatus("r-1"));
        button.performClick();
        assertEquals(0, db.getDownloadStatus("r-1"));
        portal.data().addProperty("pause_ms", 0);
        // With pause_ms back at 0, the third tap starts the transfer again and it finishes at 3.
        button.performClick();
        waitFor("the download", () -> db.getDownloadStatus("r-1") == 3);
    }
}
