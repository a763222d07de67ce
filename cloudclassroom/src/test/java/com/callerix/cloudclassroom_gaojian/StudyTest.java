/*
 * Tests the course detail screen: its intro and directory, enrolling and leaving, video playback
 * with the study record it sends, comments, notes and HTML items. fromList opens the screen the
 * way a course list does, while detail() opens it straight from course ids. Both wait until the
 * directory's adapter is set, because the directory is filled only after the portal answers. Most
 * tests log in as "tom", user 1001, whose first enrolled course is 101.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.CourseListActivity;
import com.callerix.cloudclassroom_gaojian.ui.WebVideoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A course's detail: intro, directory, enrolment, the video and its study record. */
public class StudyTest extends AppTest {
    /** The detail screen as a course list opens it (list type 1: required, 2: elective). */
    static ActivityController<CourseDetailOneActivity> fromList(int type, int row) {
        // The list screen takes the list type and a display name; the name's value is not checked.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class).putExtra("type", type).putExtra("name", "list");
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class, i).setup().get();
        ListView l = list.findViewById(R.id.delListView);
        // Waits until the list holds more than row entries, so the click lands on a loaded row.
        waitFor("the list", () -> l.getAdapter().getCount() > row);
        // The click passes a null view and id 0, so the list's item handler must work from the
        // position alone.
        l.performItemClick(null, row, 0);
        return detail(shadowOf(list).getNextStartedActivity());
    }

    /**
     * The tests pass -1 as the user course for a course the user has not enrolled in, such as 104.
     */
    static ActivityController<CourseDetailOneActivity> detail(int course, int userCourse, int courseType) {
        return detail(new Intent(RuntimeEnvironment.getApplication(), CourseDetailOneActivity.class)
                .putExtra("course_id", course).putExtra("user_course_id", userCourse).putExtra("courseType", courseType));
    }

    static ActivityController<CourseDetailOneActivity> detail(Intent i) {
        ActivityController<CourseDetailOneActivity> c = Robolectric.buildActivity(CourseDetailOneActivity.class, i).setup();
        // Both checks are needed: the directory view may not exist yet, and once it exists its
        // adapter is set only after the portal's reply.
        waitFor("the directory", () -> c.get().findViewById(R.id.elv_list) != null
                && ((ExpandableListView) c.get().findViewById(R.id.elv_list)).getExpandableListAdapter() != null);
        return c;
    }

    @Test
    public void detailShowsTheCourseAndItsDirectory() {
        loggedIn("tom", "Passw0rd1");
        CourseDetailOneActivity a = fromList(1, 0).get();
        assertEquals("心血管内科基础", ((TextView) a.findViewById(R.id.tv_other_course_name)).getText().toString());
        ExpandableListView dir = a.findViewById(R.id.elv_list);
        assertEquals(2, dir.getExpandableListAdapter().getGroupCount());
        // The first chapter of course 101 has two items; the video test below uses the second one.
        assertEquals(2, dir.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("退选该课程", ((TextView) a.findViewById(R.id.tv)).getText().toString());
        assertEquals("心血管系统常见病的诊断与治疗。", ((TextView) a.findViewById(R.id.tv_intro)).getText().toString());
    }

    @Test
    public void enrolAndLeaveACourse() {
        loggedIn("tom", "Passw0rd1");
        CourseDetailOneActivity a = detail(104, -1, 1).get();
        a.findViewById(R.id.iv_exam).performClick();
        // The exam button is refused with a toast at once, before any portal reply, because the
        // course has not been studied.
        assertEquals("如需考试，请学完本课程！", toast());
        TextView button = a.findViewById(R.id.tv);
        assertEquals("参加该课程", button.getText().toString());
        button.performClick();
        waitFor("the enrolment", () -> "退选该课程".equals(button.getText().toString()));
        // The portal holds three user courses before enrolment, so the new one lands at index 3;
        // leaving brings the count back to 3.
        JsonObject uc = portal.data().getAsJsonArray("user_courses").get(3).getAsJsonObject();
        assertEquals(104, uc.get("course_id").getAsInt());
        button.performClick();
        // Leaving asks for confirmation before anything is sent.
        clickInDialog("确定");
        waitFor("leaving", () -> "参加该课程".equals(button.getText().toString()));
        assertEquals(3, portal.data().getAsJsonArray("user_courses").size());
    }

    @Test
    public void videoPlaysAndItsStudyReachesThePortal() throws Exception {
        loggedIn("tom", "Passw0rd1");
        ActivityController<CourseDetailOneActivity> c = fromList(1, 0);
        ExpandableListView dir = c.get().findViewById(R.id.elv_list);
        View item = dir.getExpandableListAdapter().getChildView(0, 1, false, null, dir);
        item.findViewById(R.id.ll_View).performClick();
        VideoView video = c.get().findViewById(R.id.mvideo);
        assertEquals("http://www.course-portal.example/tm/course/C101/sco12/1.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // About two and a half seconds of real time pass while playing, so at least one second of
        // study time is recorded.
        Thread.sleep(2500);
        waitFor("a tick", () -> true);
        // Pausing, stopping and destroying the screen is what sends the study record to the
        // portal.
        c.pause().stop().destroy();
        waitFor("the sync", () -> portal.data().has("study_records"));
        JsonObject record = portal.data().getAsJsonArray("study_records").get(0).getAsJsonObject();
        // The second item of the first chapter has sco id "r2".
        assertEquals("r2", record.get("sco_id").getAsString());
        assertTrue(record.get("session_time").getAsInt() >= 1);
        // The portal's progress for the course must rise above 0.25 once the record arrives.
        waitFor("the new progress", () -> portal.data().getAsJsonArray("user_courses").get(0).getAsJsonObject().get("progress").getAsDouble() > 0.25);
    }

    @Test
    public void enrolledUsersRateAndCommentOthersAreAskedToEnrol() {
        loggedIn("tom", "Passw0rd1");
        CourseDetailOneActivity a = fromList(1, 0).get();
        a.findViewById(R.id.id_evaluate_tv).performClick();
        waitFor("the comments", () -> a.findViewById(R.id.mListView) != null
                && ((ListView) a.findViewById(R.id.mListView)).getAdapter().getCount() == 2);
        ((RatingBar) a.findViewById(R.id.rb_t)).setRating(4);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_comment)).setText("很实用");
        popup.findViewById(R.id.iv_sub).performClick();
        waitFor("the comment", () -> "提交评论成功！".equals(toast()));
        // The portal already holds one comment, so this user's comment is entry 1.
        JsonObject mine = portal.data().getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals(1001, mine.get("user_id").getAsInt());
        assertEquals(4, mine.get("score").getAsInt());
        assertEquals("很实用", mine.get("comment").getAsString());
        ((RatingBar) a.findViewById(R.id.rb_t)).setRating(3);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_comment)).setText("");
        popup.findViewById(R.id.iv_sub).performClick();
        waitFor("the refusal", () -> "提交评论失败！".equals(toast()));
        CourseDetailOneActivity other = detail(104, -1, 1).get();
        other.findViewById(R.id.id_evaluate_tv).performClick();
        waitFor("the tab", () -> other.findViewById(R.id.rb_t) != null);
        ((RatingBar) other.findViewById(R.id.rb_t)).setRating(5);
        // For a course the user has not enrolled in, rating only produces a toast asking the user
        // to enrol.
        assertEquals("请先参加该课程", toast());
    }

    @Test
    public void notesAreKeptByThePortal() {
        loggedIn("tom", "Passw0rd1");
        // Notes are keyed as user id and course id joined by an underscore; the screen must load
        // this text from the portal.
        portal.data().getAsJsonObject("notes").addProperty("1001_101", "第一章要复习");
        CourseDetailOneActivity a = fromList(1, 0).get();
        a.findViewById(R.id.id_notes_tv).performClick();
        waitFor("the note", () -> a.findViewById(R.id.et_advise) != null
                && "第一章要复习".equals(((EditText) a.findViewById(R.id.et_advise)).getText().toString()));
        ((EditText) a.findViewById(R.id.et_advise)).setText("第二章也要复习");
        a.findViewById(R.id.tv_save).performClick();
        waitFor("the save", () -> "笔记保存成功".equals(toast()));
        assertEquals("第二章也要复习", portal.data().getAsJsonObject("notes").get("1001_101").getAsString());
    }

    @Test
    public void anHtmlItemOpensItsPage() {
        loggedIn("tom", "Passw0rd1");
        CourseDetailOneActivity a = detail(104, -1, 1).get();
        // The user must enrol first; the HTML item is opened only after the button's text changes.
        a.findViewById(R.id.tv).performClick();
        waitFor("the enrolment", () -> "退选该课程".equals(((TextView) a.findViewById(R.id.tv)).getText().toString()));
        ExpandableListView dir = a.findViewById(R.id.elv_list);
        dir.getExpandableListAdapter().getChildView(0, 0, false, null, dir).findViewById(R.id.ll_View).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        WebVideoActivity web = Robolectric.buildActivity(WebVideoActivity.class, page).setup().get();
        // The HTML item opens its index.html page in a web view, with the item title shown above
        // it.
        assertEquals("http://www.course-portal.example/tm/course/C104/sco11/index.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertEquals("1.1 胸外按压", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
    }
}
