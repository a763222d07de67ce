/*
 * Checks the two slide-based item kinds in a course directory. A PDF item is downloaded and then
 * opened in the PDF screen. An audio item has slides that follow the playback time, plus an
 * outline, menu and thumbnail popups. item() builds a directory row through the adapter and
 * returns its clickable area, so clicks do not depend on rows the list has laid out.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.PDFActivity;
import com.callerix.cloudclassroom_gaojian.ui.StudyCourseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** PDF items and audio-with-slides items. */
public class SlidesTest extends AppTest {
    private static View item(CourseDetailOneActivity a, int group, int child) {
        ExpandableListView dir = a.findViewById(R.id.elv_list);
        return dir.getExpandableListAdapter().getChildView(group, child, false, null, dir).findViewById(R.id.ll_View);
    }

    @Test
    public void aPdfItemIsFetchedThenPaged() {
        loggedIn("tom", "Passw0rd1");
        CourseDetailOneActivity a = StudyTest.fromList(2, 0).get();
        // The first click on an item that is not yet downloaded starts its download. The test then
        // polls the database until the item "102_p1" reaches status 5, and a second click opens
        // it.
        item(a, 0, 0).performClick();
        MyDbHelper db = MyDbHelper.getInstance(a);
        waitFor("the download", () -> db.check_Download_Status("102_p1") == 5);
        item(a, 0, 0).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, open).setup().get();
        assertEquals("1.1 记录要求", ((TextView) pdf.findViewById(R.id.tv_title)).getText().toString());
        // The sample PDF has four pages, and the page indicator starts at "1/4".
        assertEquals(4, ((ListView) pdf.findViewById(R.id.lv_pdf)).getAdapter().getCount());
        assertEquals("1/4", ((TextView) pdf.findViewById(R.id.tv_pdf_page)).getText().toString());
    }

    @Test
    public void audioWithSlidesTurnsToThePageOfTheTime() throws Exception {
        loggedIn("tom", "Passw0rd1");
        // Opens course 103 directly with user course 9003 and course type 1, bypassing the list.
        CourseDetailOneActivity a = StudyTest.detail(103, 9003, 1).get();
        item(a, 0, 0).performClick();
        Intent[] study = new Intent[1];
        // The assignment inside the condition keeps the started intent. The study screen starts
        // only after the item's data.zip has been fetched.
        waitFor("data.zip", () -> (study[0] = shadowOf(a).getNextStartedActivity()) != null);
        StudyCourseActivity s = Robolectric.buildActivity(StudyCourseActivity.class, study[0]).setup().get();
        VideoView audio = s.findViewById(R.id.mvideo);
        assertEquals("http://www.course-portal.example/tm/course/C103/sco11/1.mp3", shadowOf(audio).getVideoURIString());
        ViewPager slides = s.findViewById(R.id.vp_pdf);
        assertEquals(3, slides.getAdapter().getCount());
        assertEquals("1/3", ((TextView) s.findViewById(R.id.tv_pdf)).getText().toString());
        // Calling the prepared listener by hand is what lets the screen start following the
        // playback position.
        shadowOf(audio).getOnPreparedListener().onPrepared(null);
        // Seeking to 5000 ms must turn the pager to the second slide and 9000 ms to the third, so
        // the page is chosen from the current time.
        audio.seekTo(5000);
        waitFor("the second slide", () -> slides.getCurrentItem() == 1);
        // the host draws no frames: finish the page's scroll as a frame would
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        slides.computeScroll();
        slides.computeScroll();
        audio.seekTo(9000);
        waitFor("the third slide", () -> slides.getCurrentItem() == 2);
        // the outline, the items of course.xml and the slide thumbnails (clicked by the numeric ids the screen uses)
        s.findViewById(R.id.iv_list).performClick();
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The outline has two groups, the menu lists two entries and the thumbnail list has one
        // row per slide, three in all.
        assertEquals(2, ((ExpandableListView) list.findViewById(R.id.elv_list)).getExpandableListAdapter().getGroupCount());
        s.findViewById(R.id.iv_menu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, ((ListView) menu.findViewById(R.id.mListMenu)).getAdapter().getCount());
        s.findViewById(R.id.iv_thumb).performClick();
        View thumbs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, ((ListView) thumbs.findViewById(R.id.lv_thumb)).getAdapter().getCount());
    }
}
