/*
 * Drives the class screens end to end under Robolectric against the portal, whose JSON data the
 * tests edit to steer what the app is served and read back to check what it sent. Most tests log
 * in as tom, reach a screen through the class tab helpers, then follow each started intent with
 * next(), which checks the target class and builds that activity from the same intent. Replies
 * arrive asynchronously, so every check on loaded data polls with waitFor. Intents and toasts
 * raised directly by a click are read right away.
 */
package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.bean.Chat;
import com.callerix.cloudclassroom_gaojian.bean.Course1;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.GroupList;
import com.callerix.cloudclassroom_gaojian.bean.GroupUser;
import com.callerix.cloudclassroom_gaojian.ui.ChatActivity;
import com.callerix.cloudclassroom_gaojian.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.FabuActivity;
import com.callerix.cloudclassroom_gaojian.ui.GoGroupActivity;
import com.callerix.cloudclassroom_gaojian.ui.GroupActivity;
import com.callerix.cloudclassroom_gaojian.ui.GroupListActivity;
import com.callerix.cloudclassroom_gaojian.ui.LocalWebActivity;
import com.callerix.cloudclassroom_gaojian.ui.MainActivity;
import com.callerix.cloudclassroom_gaojian.ui.NotificationActivity;
import com.callerix.cloudclassroom_gaojian.ui.NotificationDetailActivity;
import com.callerix.cloudclassroom_gaojian.ui.PersonDetailActivity;
import com.callerix.cloudclassroom_gaojian.ui.PhotoActivity;
import com.callerix.cloudclassroom_gaojian.ui.PhotoDetailActivity;
import com.callerix.cloudclassroom_gaojian.ui.TeachSchdeulActivity;
import com.callerix.cloudclassroom_gaojian.view.BadgeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

/** My classes, sign-up, class detail and roster, album, chat, notices, groups and the schedule. */
public class ClassesTest extends AppTest {
    /** Builds the activity that {@code from} starts next, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent the activity started most recently; comparing the component name first
        // makes a wrong navigation fail here rather than somewhere inside the new screen's setup.
        Intent i = nextStarted(from);
        assertEquals(type.getName(), i.getComponent().getClassName());
        // setup() drives the new activity to resumed and visible, so its views exist and its first
        // requests are under way when it is returned.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Switches the tab host to the class tab and waits until that tab's layout is inflated. It
     * then taps a sub-tab by view id, or keeps the default when tab is 0, and waits until the
     * shared list holds exactly rows entries.
     */
    private static ListView classTab(MainActivity main, int tab, int rows) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("班级");
        waitFor("the class tab", () -> main.findViewById(R.id.relativeLayout01) != null);
        if (tab != 0) main.findViewById(tab).performClick();
        ListView list = main.findViewById(R.id.list);
        // rows is built into the message so a timeout names the count expected, e.g. "2 classes".
        waitFor(rows + " classes", () -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** tom's class 301, opened from the my-classes tab. */
    private static ClassDetailActivity classDetail() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        // The default sub-tab lists only class 301 for tom, so row 0 is that class.
        classTab(main, 0, 1).performItemClick(null, 0, 0);
        return next(main, ClassDetailActivity.class);
    }

    private JsonObject cls(int id) {
        // Finds the class by numeric id in the portal's classes array and returns that JsonObject
        // itself, so properties set through it change later replies. An unknown id fails the test
        // with that id.
        for (JsonElement e : portal.data().getAsJsonArray("classes")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        throw new AssertionError(id);
    }

    @Test
    public void myClassesOpenTheExamAndTheClass() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        ListView list = classTab(main, 0, 1);
        // getView with a null convertView builds a fresh row from the adapter's current data, so
        // its buttons can be clicked without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2026年心内科进修班", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The row's apply button opens the exam page for the class instead of the detail screen.
        row.findViewById(R.id.btn_apply).performClick();
        Intent exam = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalWebActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("301", exam.getStringExtra("class_id"));
        // A tap on the row itself goes to the class detail, carrying the id and the name as string
        // extras.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("301", detail.getStringExtra("class_id"));
        assertEquals("2026年心内科进修班", detail.getStringExtra("name"));
    }

    @Test
    public void signUpJoinsAnOpenClassAndAFullOneRefuses() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        // The third sub-tab lists two classes. Row 0 already hides its apply button, and row 1 is
        // class 302, which the sign-ups below target.
        ListView list = classTab(main, R.id.relativeLayout03, 2);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_apply).getVisibility());
        // With the limit at 1 the class counts as full, so the request is refused with a toast and
        // no member is added.
        cls(302).addProperty("sign_limit", 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_apply).performClick();
        waitFor("the refusal", () -> "报名失败!".equals(toast()));
        // Raising the limit lets the same button sign tom up, and the class's member array grows
        // from one entry to two.
        cls(302).addProperty("sign_limit", 30);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_apply).performClick();
        waitFor("the sign-up", () -> cls(302).getAsJsonArray("members").size() == 2);
        // The passed mark is recognised by the drawable resource the button background was
        // inflated from, once the list has reloaded.
        waitFor("the passed mark", () -> shadowOf(list.getAdapter().getView(1, null, list).findViewById(R.id.btn_apply).getBackground())
                .getCreatedFromResId() == R.drawable.btn_pass);
        // The second sub-tab is then expected to list two classes as well.
        classTab(main, R.id.relativeLayout02, 2);
    }

    @Test
    public void classDetailListsItsCoursesAndTheRosterFiltersAndContacts() {
        ClassDetailActivity detail = classDetail();
        ListView courses = detail.findViewById(R.id.list);
        waitFor("the class courses", () -> courses.getAdapter().getCount() == 3);
        // The entry at position 1 is the course the click at the same position must open. Its id
        // and courseType 2 travel as int extras.
        DownCourse first = (DownCourse) courses.getItemAtPosition(1);
        courses.performItemClick(null, 1, 0);
        Intent course = nextStarted(detail);
        assertEquals(CourseDetailOneActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(first.getId(), course.getIntExtra("course_id", 0));
        assertEquals(2, course.getIntExtra("courseType", 0));

        ((GridView) detail.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // Grid cell 0 of the class detail opens the class roster.
        GroupListActivity roster = next(detail, GroupListActivity.class);
        ListView people = roster.findViewById(R.id.mList);
        waitFor("the class members", () -> people.getAdapter().getCount() == 2);
        ((SearchView) roster.findViewById(R.id.search)).setQuery("王", false);
        // Setting the query without submitting already filters the roster, leaving one of the two
        // members.
        waitFor("the filter", () -> people.getAdapter().getCount() == 1);
        assertEquals("王老师", ((GroupUser) people.getAdapter().getItem(0)).getRealname());
        // The click goes to a freshly built row view, which starts the person detail screen for
        // that member.
        people.getAdapter().getView(0, null, people).performClick();
        PersonDetailActivity person = next(roster, PersonDetailActivity.class);
        String mobile = ((TextView) person.findViewById(R.id.tv_tel)).getText().toString();
        // The number is read from the screen so that the dial and message URIs below can be built
        // from it.
        assertFalse(mobile.isEmpty());
        person.findViewById(R.id.btn_phone).performClick();
        Intent dial = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://" + mobile, dial.getDataString());
        person.findViewById(R.id.btn_message).performClick();
        assertEquals("smsto:" + mobile, shadowOf(person).getNextStartedActivity().getDataString());
        person.findViewById(R.id.btn_addContact).performClick();
        // Adding the contact reports success at once, and the shadow content resolver records
        // exactly three inserts; storing the contact in another number of rows breaks this check.
        assertEquals("添加联系人成功", toast());
        assertEquals(3, shadowOf(person.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void albumPagesLikesDeletesAndUploads() throws Exception {
        // Seeds twenty more photos of class 301 from user 1003, ids 3 to 22. Their create-time
        // seconds run from 10 (i = 0) to 29 (i = 19), so each is newer than the one before.
        // Together with the two photos already in the portal data the album holds 22, more than
        // one page of 20.
        for (int i = 0; i < 20; i++) {
            JsonObject ph = new JsonObject();
            ph.addProperty("id", 3 + i);
            ph.addProperty("relation_id", "301");
            ph.addProperty("user_id", 1003);
            ph.addProperty("title", "");
            ph.addProperty("create_time", "2026-11-01 10:00:" + (10 + i));
            ph.add("likes", new JsonArray());
            portal.data().getAsJsonArray("photos").add(ph);
        }
        ClassDetailActivity detail = classDetail();
        ((GridView) detail.findViewById(R.id.gridview)).performItemClick(null, 1, 0);
        // Grid cell 1 of the class detail opens the album.
        PhotoActivity album = next(detail, PhotoActivity.class);
        PullToRefreshGridView pull = album.findViewById(R.id.gv_photo);
        // The pull-to-refresh wrapper holds the real GridView, whose adapter is the one counted.
        GridView grid = pull.getRefreshableView();
        waitFor("the newest page", () -> grid.getAdapter().getCount() == 20);
        // The refresh listener sits in a private field of PullToRefreshBase. Reading it by
        // reflection lets the test fire pull-up and pull-down directly instead of simulating a
        // drag.
        java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<GridView> refresh = (PullToRefreshBase.OnRefreshListener2<GridView>) f.get(pull);
        // Pulling up fetches the next, older page, which appends the two remaining photos: 20 plus
        // 2 gives 22.
        refresh.onPullUpToRefresh(pull);
        waitFor("the older photos", () -> grid.getAdapter().getCount() == 22);

        // newest first: tom's photo 2 is the one before last
        final int own = 20;
        grid.performItemClick(null, own, 0);
        Intent opened = nextStarted(album);
        // The started intent carries the photo id, which must be 2 for position 20.
        assertEquals(2, opened.getIntExtra("id", 0));
        // The detail screen is built from the very intent the album started, so it opens on the
        // same photo.
        PhotoDetailActivity photo = Robolectric.buildActivity(PhotoDetailActivity.class, opened).setup().get();
        // Liking swaps the icon to the liked drawable and adds one entry to the likes array of the
        // second photo in the portal data.
        photo.findViewById(R.id.iv_zan).performClick();
        waitFor("the like", () -> "点赞成功!".equals(toast()));
        assertEquals(R.drawable.button_bg_yizan, shadowOf(((ImageView) photo.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId());
        assertEquals(1, portal.data().getAsJsonArray("photos").get(1).getAsJsonObject().getAsJsonArray("likes").size());
        // A pull-down reloads the newest data into the grid, after which cell 20 shows a like
        // count of 1.
        refresh.onPullDownToRefresh(pull);
        waitFor("the new count", () -> "1".equals(((TextView) grid.getAdapter().getView(own, null, grid).findViewById(R.id.tv_zan)).getText().toString()));

        // the pager holds the page shown and its neighbours; only the own photo offers delete
        android.support.v4.view.ViewPager pager = photo.findViewById(R.id.vp_photo);
        // The loop keeps the single visible delete icon and fails if a second page also shows one.
        View delete = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View d = pager.getChildAt(i).findViewById(R.id.iv_delete);
            if (d.getVisibility() == View.VISIBLE) {
                assertNull("only tom's photo", delete);
                delete = d;
            }
        }
        delete.performClick();
        // Deleting asks for confirmation. After the confirm button the detail screen finishes and
        // the portal's photos drop from 22 to 21.
        clickInDialog("确定");
        waitFor("the deletion", () -> "删除成功!".equals(toast()));
        assertTrue(photo.isFinishing());
        assertEquals(21, portal.data().getAsJsonArray("photos").size());

        // The group icon opens a popup menu, reached through the application's latest popup
        // window.
        album.findViewById(R.id.iv_group).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(album).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("chosen.jpg").getPath());
        // The picker's answer is given as RESULT_OK with an "image" extra listing one file path.
        // The upload then brings the grid back from 21 to 22.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image", chosen));
        waitFor("the upload", () -> "上传成功".equals(toast()));
        waitFor("the uploaded photo", () -> grid.getAdapter().getCount() == 22);

        // Registers Media as the content provider for the MediaStore authority before the camera
        // path runs.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        album.findViewById(R.id.iv_group).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app answers under Robolectric, so the test writes the picture to the output
        // Uri's path itself. It then returns RESULT_OK with no data intent, and the app must find
        // the file at the Uri it chose.
        java.nio.file.Files.copy(picture("shot.jpg").toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        // The taken photo is uploaded and listed, so both the grid and the portal data reach 23.
        waitFor("the photo taken", () -> grid.getAdapter().getCount() == 23);
        assertEquals(23, portal.data().getAsJsonArray("photos").size());
    }

    private static android.widget.ListAdapter rows(ListView l) {
        // Counts data rows only: when a list has header or footer views its adapter is a
        // HeaderViewListAdapter, and its extra rows would throw the counts off.
        return l.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() : l.getAdapter();
    }

    @Test
    public void chatSendsPollsAndSkipsEmptyMessages() {
        ClassDetailActivity detail = classDetail();
        ((GridView) detail.findViewById(R.id.gridview)).performItemClick(null, 2, 0);
        // Grid cell 2 opens the chat. The controller is kept so that the activity can be taken
        // through pause, stop and destroy at the end.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, nextStarted(detail)).setup();
        ChatActivity chat = controller.get();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The portal data starts with one message for the class.
        waitFor("the history", () -> rows(list).getCount() == 1);
        // Sending with an empty input must not start a request, so the pd view stays GONE.
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.pd).getVisibility());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
        chat.findViewById(R.id.iv_send).performClick();
        waitFor("the message sent", () -> rows(list).getCount() == 2);
        // The sent text lands as the second entry of the portal's chats array.
        JsonArray chats = portal.data().getAsJsonArray("chats");
        assertEquals(2, chats.size());
        assertEquals("大家好", chats.get(1).getAsJsonObject().get("content").getAsString());
        // A reply from user 1003 is put straight into the portal data rather than sent through the
        // app, so only the chat's own polling can bring it onto the screen.
        JsonObject reply = new JsonObject();
        reply.addProperty("id", 3);
        reply.addProperty("relation_id", "301");
        reply.addProperty("user_id", 1003);
        reply.addProperty("content", "收到");
        reply.addProperty("create_time", "2026-12-14 10:00:00");
        // Appends while holding the portal's monitor, since the app's polls may read the same
        // array at the same time.
        synchronized (portal) {
            chats.add(reply);
        }
        waitFor("the next poll", () -> rows(list).getCount() == 3);
        assertEquals("收到", ((Chat) rows(list).getItem(2)).getContent());
        controller.pause().stop().destroy();
    }

    @Test
    public void noticesAreFetchedReadAndPublished() {
        MainActivity main = loggedIn("tom", "Passw0rd1");
        BadgeView badge = main.findViewById(R.id.badgeView);
        // The badge shows 1 for the single notice in the portal data once the unread count has
        // arrived.
        waitFor("the unread count", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        main.findViewById(R.id.fl_notice).performClick();
        NotificationActivity notices = next(main, NotificationActivity.class);
        ListView list = notices.findViewById(R.id.mListView);
        // The unread row shows its dot before it is opened.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_notificationDot).getVisibility());
        list.performItemClick(null, 0, 0);
        NotificationDetailActivity one = next(notices, NotificationDetailActivity.class);
        assertEquals("平台将于周六晚间维护", ((TextView) one.findViewById(R.id.tv_content)).getText().toString());
        // After the detail screen has opened the notice, the dot is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_notificationDot).getVisibility());

        // The publishing screen is built directly with class 301 in its intent rather than reached
        // through the UI.
        FabuActivity fabu = Robolectric.buildActivity(FabuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FabuActivity.class).putExtra("class_id", "301")).setup().get();
        // Publishing with empty text only raises an alert dialog and sends nothing, so the next
        // published notice is the second entry below.
        fabu.findViewById(R.id.tv_fabu).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) fabu.findViewById(R.id.et_advise)).setText("周五考试");
        fabu.findViewById(R.id.tv_fabu).performClick();
        waitFor("the publishing", () -> "发布成功!".equals(toast()));
        assertTrue(fabu.isFinishing());
        // The published notice is tagged with uuid "cls-" plus the class id, here cls-301.
        JsonObject sent = portal.data().getAsJsonArray("notices").get(1).getAsJsonObject();
        assertEquals("cls-301", sent.get("uuid").getAsString());
        assertEquals("周五考试", sent.get("content").getAsString());

        // a new system notice: the next start counts it alone, the read one stays read
        JsonObject n = new JsonObject();
        n.addProperty("id", 3);
        n.addProperty("uuid", "sys-portal");
        n.addProperty("content", "新课上线");
        n.addProperty("create_time", "2026-12-14 09:00:00");
        portal.data().getAsJsonArray("notices").add(n);
        // A fresh MainActivity counts unread notices again from the portal data.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        BadgeView badge2 = again.findViewById(R.id.badgeView);
        waitFor("the new count", () -> badge2.getVisibility() == View.VISIBLE);
        // Only the new system notice is counted. The notice read earlier stays read, and the class
        // notice just published adds nothing to the badge.
        assertEquals("1", badge2.getText().toString());
    }

    @Test
    public void groupsAreJoinedOpenedAndQuit() {
        loggedIn("tom", "Passw0rd1");
        // Built after login, the group screen first shows tom's own groups, of which there are
        // none.
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.mList);
        assertEquals(0, list.getAdapter().getCount());
        ((RadioButton) groups.findViewById(R.id.allgroup)).setChecked(true);
        // Switching the radio to all groups lists the single group in the portal data.
        waitFor("all groups", () -> list.getAdapter().getCount() == 1);
        // The same quit_image button joins a group whose status is 0 and leaves one whose status
        // is 1; this first tap joins.
        list.getAdapter().getView(0, null, list).findViewById(R.id.quit_image).performClick();
        waitFor("the joined group", () -> list.getAdapter().getCount() == 1 && ((GroupList) list.getAdapter().getItem(0)).getStatus() == 1);
        // The join appends 1001 after the existing member 1003.
        assertEquals("[1003,1001]", portal.data().getAsJsonArray("groups").get(0).getAsJsonObject().get("members").toString());
        // Opening the joined group leads to its home screen, whose liner1 entry lists the two
        // members.
        list.performItemClick(null, 0, 0);
        GoGroupActivity home = next(groups, GoGroupActivity.class);
        home.findViewById(R.id.liner1).performClick();
        GroupListActivity members = next(home, GroupListActivity.class);
        ListView people = members.findViewById(R.id.mList);
        waitFor("the group members", () -> people.getAdapter().getCount() == 2);
        // The quit is sent from a fresh row of the first group list, which is still alive behind
        // the screens opened since.
        list.getAdapter().getView(0, null, list).findViewById(R.id.quit_image).performClick();
        // the quit reloads the list twice into one file: wait for a whole one
        waitFor("the group left", () -> list.getAdapter().getCount() == 1 && ((GroupList) list.getAdapter().getItem(0)).getStatus() == 0);
        // Leaving removes 1001 again, so 1003 is the only member left.
        assertEquals("[1003]", portal.data().getAsJsonArray("groups").get(0).getAsJsonObject().get("members").toString());
    }

    @Test
    public void scheduleShowsTheDayChosen() {
        loggedIn("tom", "Passw0rd1");
        // The schedule is built for class 301 and shows one clickable child per day in
        // hsv_content.
        TeachSchdeulActivity schedule = Robolectric.buildActivity(TeachSchdeulActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeachSchdeulActivity.class).putExtra("class_id", "301")).setup().get();
        LinearLayout days = schedule.findViewById(R.id.hsv_content);
        waitFor("the days", () -> days.getChildCount() == 2);
        ListView list = schedule.findViewById(R.id.mList);
        // The first day is shown on load. Clicking the second child swaps the list synchronously,
        // so no wait is needed before reading it.
        assertEquals("病例讨论", ((Course1) list.getAdapter().getItem(0)).getCourse_name());
        days.getChildAt(1).performClick();
        assertEquals("心电图读图", ((Course1) list.getAdapter().getItem(0)).getCourse_name());
    }
}
