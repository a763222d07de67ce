/*
 * Checks the micro-course, teacher and featured-course screens, the learning centre tab with its
 * record and lists, and the exam tab against the portal's data. Each test logs in, opens a screen
 * from the intent the previous one started, waits for its network-filled content and checks names,
 * ids and list types.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.Subject;
import com.callerix.cloudclassroom_gaojian.bean.Teacher;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.CourseListActivity;
import com.callerix.cloudclassroom_gaojian.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_gaojian.ui.LocalWebActivity;
import com.callerix.cloudclassroom_gaojian.ui.MainActivity;
import com.callerix.cloudclassroom_gaojian.ui.MicroActivity;
import com.callerix.cloudclassroom_gaojian.ui.StudyFilesActivity;
import com.callerix.cloudclassroom_gaojian.ui.TeacherMoreActivity;
import com.callerix.cloudclassroom_gaojian.ui.YicCategoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Micro courses, teachers, featured courses, the learning centre and the exam tab. */
public class CentreTest extends AppTest {
    @Test
    public void microCoursesListTheMicroSubjects() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        main.findViewById(R.id.iv_micro).performClick();
        // The micro screen is built from the exact intent the home icon started, so any extras it
        // passes are used.
        MicroActivity micro = Robolectric.buildActivity(MicroActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = micro.findViewById(R.id.listView);
        // The micro screen lists two subjects once its request answers.
        waitFor("the micro subjects", () -> list.getAdapter().getCount() == 2);
        assertEquals("急救医学微课", ((Subject) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 1, 0);
        // The second micro subject opens its course list with subject_id 41.
        assertEquals(41, shadowOf(micro).getNextStartedActivity().getIntExtra("subject_id", 0));
    }

    @Test
    public void teachersAreSplitByKind() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        main.findViewById(R.id.iv_more1).performClick();
        TeacherMoreActivity t = Robolectric.buildActivity(TeacherMoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = t.findViewById(R.id.gview);
        // The teacher grid starts with one kind of teacher, a single entry.
        waitFor("the teachers", () -> grid.getAdapter().getCount() == 1);
        assertEquals("张教授", ((Teacher) grid.getAdapter().getItem(0)).getTeacher_name());
        // Tapping the second kind replaces the grid's contents with that kind's one teacher.
        t.findViewById(R.id.linearLayout02).performClick();
        assertEquals("陈医生", ((Teacher) grid.getAdapter().getItem(0)).getTeacher_name());
        grid.performItemClick(null, 0, 0);
        Intent list = shadowOf(t).getNextStartedActivity();
        // A teacher opens the course list with type 11 and its id, as the teacher_id filter in
        // BrowseTest also uses.
        assertEquals(11, list.getIntExtra("type", 0));
        assertEquals(502, list.getIntExtra("teacher_id", 0));
    }

    @Test
    public void featuredCoursesComeByGroup() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        main.findViewById(R.id.iv_yiq).performClick();
        YicCategoryActivity y = Robolectric.buildActivity(YicCategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = y.findViewById(R.id.delListView);
        // The first group's courses and the group tabs arrive by separate requests, so each is
        // waited for on its own.
        waitFor("the first group", () -> list.getAdapter().getCount() == 2);
        // The group tabs are waited for on their own, after the first group's courses.
        waitFor("the groups", () -> ((LinearLayout) y.findViewById(R.id.hsv_content)).getChildCount() == 2);
        ((LinearLayout) y.findViewById(R.id.hsv_content)).getChildAt(1).performClick();
        // The second group's tab loads its one course after a new request.
        waitFor("the second group", () -> list.getAdapter().getCount() == 1);
        assertEquals("医患沟通技巧", ((DownCourse) list.getAdapter().getItem(0)).getCourse_name());
    }

    @Test
    public void learningCentreOpensTheListsDownloadsAndRecord() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("学习中心");
        // The centre tab's views only exist once the tab content is created, so the lookup is
        // waited for.
        waitFor("the centre", () -> main.findViewById(R.id.rl_bixiu) != null);
        // Each pair is a centre tile and the list type it must start; -1 as the default makes a
        // missing extra fail.
        int[][] buttons = {{R.id.rl_bixiu, 1}, {R.id.rl_xuanxiu, 2}, {R.id.rl_yiwancheng, 3}, {R.id.rl_unstudiedbixiu, 0}};
        for (int[] b : buttons) {
            main.findViewById(b[0]).performClick();
            // Each click's intent is taken off the queue before the next click, so every tile is
            // checked against its own intent.
            Intent i = shadowOf(main).getNextStartedActivity();
            assertEquals(CourseListActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(b[1], i.getIntExtra("type", -1));
        }
        main.findViewById(R.id.rl_xiazai).performClick();
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rl_studyfiles).performClick();
        // The record page opens in a web screen built from the started intent.
        LocalWebActivity web = Robolectric.buildActivity(LocalWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The page is requested with the logged-in user's id, 1001, as a query parameter.
        assertEquals("http://www.classroom.example/tm/device/user_record.do?user_id=1001",
                shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    @Test
    public void studyRecordTileShowsTheHoursOfTheYearChosen() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("学习中心");
        waitFor("the centre", () -> main.findViewById(R.id.rl_study_record) != null);
        main.findViewById(R.id.rl_study_record).performClick();
        StudyFilesActivity record = Robolectric.buildActivity(StudyFilesActivity.class, nextStarted(main)).setup().get();
        TextView elective = record.findViewById(R.id.tv_xuanxiuhours), total = record.findViewById(R.id.tv_totalhours);
        // The current year's total is 0.0 hours once the record loads.
        waitFor("this year", () -> "0.0".equals(total.getText().toString()));
        ((LinearLayout) record.findViewById(R.id.hsv_content)).getChildAt(1).performClick();
        // The second year tab shows 40.0 hours, all of them elective and none of the other kind.
        waitFor("last year's elective course", () -> "40.0".equals(total.getText().toString()));
        assertEquals("40.0", elective.getText().toString());
        assertEquals("0.0", ((TextView) record.findViewById(R.id.tv_bixiuhours)).getText().toString());
    }

    @Test
    public void aCourseCompletedThisYearOpensItsDetail() {
        // The third user course is marked completed in the current year before logging in, so the
        // completed list of this year includes it.
        portal.data().getAsJsonArray("user_courses").get(2).getAsJsonObject()
                .addProperty("complete_year", String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)));
        loggedIn("tom", "Passw0rd1");
        // StudyTest.fromList(3, 0) gives the detail screen, which must show the course marked
        // completed above.
        CourseDetailOneActivity a = StudyTest.fromList(3, 0).get();
        assertEquals("医患沟通技巧", ((TextView) a.findViewById(R.id.tv_other_course_name)).getText().toString());
    }

    @Test
    public void examTabShowsTheUsersExamList() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("考试");
        // The exam tab creates its web view only once shown, so the lookup is waited for.
        waitFor("the exam page", () -> main.findViewById(R.id.mWebView) != null);
        // The exam list is requested with the same user id as the learning record.
        assertEquals("http://www.course-portal.example/tm/device/exam_user!getExamList.do?user_id=1001",
                shadowOf((WebView) main.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }
}
