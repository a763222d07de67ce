/*
 * Exercises MyDbHelper directly. One test walks download rows through the status changes the
 * helper applies in bulk. The other fetches the portal's course reply into a file, parses it with
 * Parse and reads the course lists back by kind and year. A user id is stored in the config
 * preferences before each test, and both tests use the helper instance for the application
 * context.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;

import android.content.Context;

import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.Download_Course;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.Parse;
import com.lidroid.xutils.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The download queue states in the database, and the portal's course reply parsed into it. */
public class CoreTest extends AppTest {
    private Context ctx;
    private MyDbHelper db;

    @Before
    public void user() {
        ctx = RuntimeEnvironment.getApplication();
        // commit() writes before returning, so code that reads user_id right after sees 1001.
        ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("user_id", "1001").commit();
        db = MyDbHelper.getInstance(ctx);
    }

    private void row(String sco, int status) {
        Download_Course d = new Download_Course();
        d.setCourse_sco_id(sco);
        d.setStatus(status);
        // The status doubles as the day digit, e.g. status 3 gives day 03, so each row gets a
        // distinct creation time that rises with its status.
        d.setCreate_time("2026-12-0" + status + " 00:00:00");
        db.saveDownloadCourse(d);
    }

    private static List<String> scos(List<Download_Course> rows) {
        List<String> s = new ArrayList<>();
        for (Download_Course d : rows) s.add(d.getCourse_sco_id());
        return s;
    }

    @Test
    public void downloadQueueStates() {
        assertFalse(db.isDownLoading());
        row("waiting", 0);
        row("queued", 1);
        row("running", 3);
        row("paused", 4);
        row("done", 5);
        row("offline", 7);
        // An sco id with no row reports -1.
        assertEquals(-1, db.check_Download_Status("none"));
        assertEquals(3, db.check_Download_Status("running"));
        assertTrue(db.isDownLoading());
        assertEquals(1, db.getDownloadingCourseCount());
        // Only the queued row and the offline row count as waiting; the row saved with status 0
        // does not.
        assertEquals(List.of("queued", "offline"), scos(db.getWaitDownloadCourse()));
        assertEquals(List.of("paused"), scos(db.getPauseDownloadCourse()));
        // leaving the screen: what runs goes back to the queue
        db.onPause();
        assertEquals(1, db.check_Download_Status("running"));
        assertEquals(0, db.getDownloadingCourseCount());
        // pause all: queued ones stop (6), waiting-for-network ones pause (4)
        db.PauseDownload();
        assertEquals(6, db.check_Download_Status("queued"));
        assertEquals(4, db.check_Download_Status("offline"));
        assertFalse(db.isDownLoading());
        assertEquals(5, db.check_Download_Status("done"));
        db.startDownload();
        // After startDownload the wait list holds every row that had been stopped or paused, in
        // the order they were saved. The rows saved with 0 and 5 stay out.
        assertEquals(List.of("queued", "running", "paused", "offline"), scos(db.getWaitDownloadCourse()));
    }

    @Test
    public void portalCoursesFillTheListsByKind() {
        // The reply is first fetched to a file under the user's JSON dir and then parsed from that
        // file into the database.
        String path = MyApplication.getUserJsonDir() + "/all_user_course.json";
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "1001");
        NetWorkUtil.getInstance(ctx).getFile(path, "http://www.cloudclass-server.example/tm/device/user_course!all.do", params);
        new Parse(ctx).saveAllUserCourse(FileUtil.ReadTxtFile(path), db);
        List<DownCourse> required = db.getCourseList(1, 0, null);
        assertEquals(1, required.size());
        assertEquals("心血管内科基础", required.get(0).getCourse_name());
        assertEquals(9001, required.get(0).getUser_course_id());
        assertEquals("2026年度必修", required.get(0).getAssign_name());
        assertEquals("护理文书书写规范", db.getCourseList(2, 0, null).get(0).getCourse_name());
        // Kind 3 courses are filtered by year. The year is taken from the clock, so the one such
        // course must fall in the previous calendar year and the current year must be empty.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        assertEquals("医患沟通技巧", db.getCourseList(3, year - 1, null).get(0).getCourse_name());
        assertTrue(db.getCourseList(3, year, null).isEmpty());
    }
}
