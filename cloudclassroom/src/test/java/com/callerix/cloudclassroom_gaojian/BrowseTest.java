/*
 * Checks the home tab, the category tab, search and the course list screen against the portal's
 * data. Each test logs in first, then drives real screens and reads adapters and started intents
 * to compare counts, names and ids the portal serves. Course lists are opened straight from an
 * Intent whose "type" extra chooses the kind of list.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.Subject;
import com.callerix.cloudclassroom_gaojian.ui.RecommendSubjectActivity;
import com.callerix.cloudclassroom_gaojian.ui.SerachActivity;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.CourseListActivity;
import com.callerix.cloudclassroom_gaojian.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Home, categories, search and the course lists. */
public class BrowseTest extends AppTest {
    @Test
    public void homeShowsTheChannelsTeachersAndSubjectsOfThePortal() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        LinearLayout channels = main.findViewById(R.id.ll_view);
        // The home screen fills its channel rows after requests answer, so the count is waited
        // for, not asserted at once.
        waitFor("the channels", () -> channels.getChildCount() == 3);
        assertEquals("最新课程", ((TextView) channels.getChildAt(0).findViewById(R.id.tv_channel)).getText().toString());
        GridView newest = channels.getChildAt(0).findViewById(R.id.gv_course);
        // The first channel's grid holds the two courses the portal gives it.
        assertEquals(2, newest.getAdapter().getCount());
        assertEquals(6, ((GridView) main.findViewById(R.id.gview)).getAdapter().getCount());
        assertEquals(4, ((LinearLayout) main.findViewById(R.id.ll_cate_view)).getChildCount());
        // performItemClick with a null view still calls the grid's item listener for position 1.
        newest.performItemClick(null, 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailOneActivity.class.getName(), detail.getComponent().getClassName());
        // The second course of the newest channel is expected to open as course 104.
        assertEquals(104, detail.getIntExtra("course_id", 0));
        channels.getChildAt(1).findViewById(R.id.iv_more).performClick();
        Intent hot = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseListActivity.class.getName(), hot.getComponent().getClassName());
        // The "more" of the second channel opens the course list with type 6, the same type
        // checked in courseListsShowTheirKindOfCourse.
        assertEquals(6, hot.getIntExtra("type", 0));
        // the first banner opens its course; a category's "more" opens its subjects
        ViewPager banners = main.findViewById(R.id.vp);
        // instantiateItem builds the first banner page directly, so its image can be clicked
        // without swiping the pager.
        View banner = (View) banners.getAdapter().instantiateItem(banners, 0);
        banner.findViewById(R.id.iv_hotinfo).performClick();
        assertEquals(101, shadowOf(main).getNextStartedActivity().getIntExtra("course_id", 0));
        ((LinearLayout) main.findViewById(R.id.ll_cate_view)).getChildAt(0).findViewById(R.id.iv_cate_more).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        RecommendSubjectActivity subjects = Robolectric.buildActivity(RecommendSubjectActivity.class, more).setup().get();
        ListView list = subjects.findViewById(R.id.listView);
        // The subjects screen is built from the intent the "more" button started and loads its
        // subjects over the network.
        waitFor("the category's subjects", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void categoriesFilterTheirSubjectsByYearAndKind() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("分类");
        // this year's subjects of the first category; the list's first row is its header
        waitFor("the subjects", () -> main.findViewById(R.id.listView) != null
                && ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        ListView subjects = main.findViewById(R.id.listView);
        // The header's title is read from the screen, not from the list's adapter.
        assertEquals("按专业", ((TextView) main.findViewById(R.id.tv1)).getText().toString());
        LinearLayout years = main.findViewById(R.id.hsv_content);
        // The year tabs sit in a horizontal row; the second tab here gives a list whose second
        // entry is a named subject.
        years.getChildAt(1).performClick();
        assertEquals(2, subjects.getAdapter().getCount());
        assertEquals("内科学", ((Subject) subjects.getAdapter().getItem(1)).getName());
        // Going back to the first year before switching kind checks that the kind filter works on
        // that year.
        years.getChildAt(0).performClick();
        // The kind switch changes the list to the micro-course subjects, named at item 1.
        main.findViewById(R.id.tv_mic_class).performClick();
        assertEquals("急救医学微课", ((Subject) subjects.getAdapter().getItem(1)).getName());
        // Item 1 is clicked because item 0 is the header, as the earlier comment notes.
        subjects.performItemClick(null, 1, 0);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(8, list.getIntExtra("type", 0));
        assertEquals(12, list.getIntExtra("subject_id", 0));
    }

    /**
     * The "name" extra is given a fixed value because only the list kind and filter matter to
     * these tests; extra adds one int filter such as a subject or teacher id.
     */
    private static CourseListActivity list(int type, String extra, int value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class).putExtra("type", type).putExtra("name", "list");
        if (extra != null) i.putExtra(extra, value);
        return Robolectric.buildActivity(CourseListActivity.class, i).setup().get();
    }

    /**
     * Reads every adapter item as a DownCourse and collects its course name in adapter order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((DownCourse) list.getAdapter().getItem(i)).getCourse_name());
        return names;
    }

    /**
     * Waits until the list holds count courses and returns their names in adapter order.
     */
    private static List<String> shown(CourseListActivity a, int count) {
        ListView l = a.findViewById(R.id.delListView);
        try {
            // On timeout the names actually shown are added to the failure, which shows at once
            // which courses were wrongly included or missing.
            waitFor("the courses", () -> l.getAdapter().getCount() == count);
        } catch (AssertionError e) {
            throw new AssertionError("shown: " + names(l), e);
        }
        return names(l);
    }

    @Test
    public void searchFiltersThePortalsCourses() {
        loggedIn("tom", "Passw0rd1");
        SerachActivity s = Robolectric.buildActivity(SerachActivity.class).setup().get();
        ListView results = s.findViewById(R.id.listView2);
        ((SearchView) s.findViewById(R.id.search)).setQuery("沟通", true);
        waitFor("the hits", () -> results.getAdapter().getCount() == 1);
        assertEquals("医患沟通技巧", names(results).get(0));
        ((SearchView) s.findViewById(R.id.search)).setQuery("没有这门课", true);
        waitFor("no hits", () -> results.getAdapter().getCount() == 0);
        s.findViewById(R.id.tv_coursenavigation).performClick();
        waitFor("the channels", () -> ((ListView) s.getWindow().getDecorView().getRootView().findViewById(R.id.listView2)) != null);
        s.findViewById(R.id.tv_cancel).performClick();
        ((SearchView) s.findViewById(R.id.search)).setQuery("心血管", true);
        waitFor("the hit", () -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        assertEquals(101, shadowOf(s).getNextStartedActivity().getIntExtra("course_id", 0));
    }

    @Test
    public void courseListsShowTheirKindOfCourse() {
        loggedIn("tom", "Passw0rd1");
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // Each list type shows a fixed set of the user's or the portal's courses; type 1 gives one
        // course, 2 another, 0 a third.
        assertEquals(List.of("心血管内科基础"), shown(list(1, null, 0), 1));
        assertEquals(List.of("护理文书书写规范"), shown(list(2, null, 0), 1));
        assertEquals(List.of("急救技能微课"), shown(list(0, null, 0), 1));
        // The completed list of type 3 is filtered by year, so its second year tab is chosen
        // before reading it.
        CourseListActivity done = list(3, null, 0);
        ((LinearLayout) done.findViewById(R.id.hsv_content)).getChildAt(1).performClick();
        assertEquals(List.of("医患沟通技巧"), shown(done, 1));
        // Types 5 and 6 each list two courses, in the order the portal returns them.
        assertEquals(List.of("心血管内科基础", "急救技能微课"), shown(list(5, null, 0), 2));
        assertEquals(List.of("心血管内科基础", "护理文书书写规范"), shown(list(6, null, 0), 2));
        // Type 8 filters by subject_id and type 11 by teacher_id; subject 11 has one course here,
        // teacher 501 has two.
        assertEquals(List.of("心血管内科基础"), shown(list(8, "subject_id", 11), 1));
        assertEquals(List.of("心血管内科基础", "医患沟通技巧"), shown(list(11, "teacher_id", 501), 2));
    }

    @Test
    public void swipingAnElectiveUnenrols() {
        loggedIn("tom", "Passw0rd1");
        CourseListActivity electives = list(2, null, 0);
        ListView l = electives.findViewById(R.id.delListView);
        shown(electives, 1);
        // A fresh row view is built from the adapter, so its delete control can be clicked without
        // any fling.
        View row = l.getAdapter().getView(0, null, l);
        // Clicking the delete control asks for confirmation in a list dialog rather than
        // unenrolling at once.
        row.findViewById(R.id.delete_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first item is the one that confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The row leaves the list only after the portal answers the unenrolment.
        waitFor("the unenrolment", () -> l.getAdapter().getCount() == 0);
        assertEquals("退选成功", toast());
        // A newly opened elective list being empty shows the portal recorded the change, not just
        // the old screen.
        assertTrue(shown(list(2, null, 0), 0).isEmpty());
    }
}
