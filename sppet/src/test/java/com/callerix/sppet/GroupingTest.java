/*
 * Tests discussion groups on the room screen from both sides: as a student told which group they
 * are in, and as a teacher who makes, restores and ends groupings from the tool case panels.
 * Student clients are made with client(name, 2), and what each one received is read from
 * seen.get(...).events, strings like pub:Type:data, del:Type or property:name:key=value;
 * server.properties and server.kept show the room's stored state. The helpers below open a tool's
 * panel, parse the grouping a student received, tap a view through its parents and confirm the
 * latest dialog. Many steps depend on the order of messages: a grouping is published opened, then
 * republished closed, then deleted.
 */
package com.callerix.sppet;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.toolcase.groups.ManualGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.groups.RandomGroupingDetailsPopupWindow;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.view.ClassRoomTitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Discussion groups as the teacher opens and closes them. */
@RunWith(RobolectricTestRunner.class)
public class GroupingTest extends RoomScreenTest {
    @Test
    public void theStudentIsToldItsGroupWhileTheDiscussionRuns() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        TKRoomManager lily = client("lily", 2);
        TKRoomManager amy = client("amy", 2);
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        // groupMode "1" is the random mode, which later opens the random grouping panel; lily is
        // put in g1, and amy and tom together in g2.
        String groups = "{\"state\":\"opened\",\"groupMode\":\"1\",\"groups\":["
                + "{\"userId\":\"" + lily.getMySelf().getPeerId() + "\",\"nickName\":\"lily\",\"group\":[\"g1\"]},"
                + "{\"userId\":\"" + amy.getMySelf().getPeerId() + "\",\"nickName\":\"amy\",\"group\":[\"g2\"]},"
                + "{\"userId\":\"" + me() + "\",\"nickName\":\"tom\",\"group\":[\"g2\"]}]}";
        // amy sets her own group property to g2, addressed only to herself.
        amy.changeUserProperty(amy.getMySelf().getPeerId(), amy.getMySelf().getPeerId(), "group", new String[]{"g2"}); // as amy's own app does
        t.changeUserProperty(me(), "__all", "publishstate", 3); // tom on stage before the grouping
        // Everyone must see tom on stage before the grouping, so that his being shown again can be
        // told apart afterwards.
        waitFor("tom on stage", () -> seen.get(lily).events.contains("property:tom:publishstate=3"));
        seen.get(lily).events.clear();
        // The lists are cleared so that the checks which follow only see events from after the
        // grouping.
        seen.get(amy).events.clear();
        t.pubMsg("DivideIntoGroup", "DivideIntoGroup", "__all", groups, true, "ClassBegin", null);
        waitFor("the group shown", () -> room.titleBarView.ll_group_discussing != null
                && ClassRoomTitleBarView.ll_group_discussing.getVisibility() == View.VISIBLE);
        assertEquals("分组讨论中", ClassRoomTitleBarView.tv_group_discussing.getText().toString());
        // Within a grouping, tom's stage state is sent again to the members of his group, so amy,
        // in g2, gets it.
        waitFor("tom on stage in his group", () -> seen.get(amy).events.contains("property:tom:publishstate=3"));
        // The student's own group property on the server becomes his single group.
        assertEquals(java.util.List.of("g2"), server.properties(ROOM, me()).get("group"));
        // lily, in g1, is not told about tom.
        assertFalse("not in the other group", seen.get(lily).events.contains("property:tom:publishstate=3"));
        seen.get(lily).events.clear();

        // the end, as the teacher's app sends it: the grouping closed, then deleted
        t.pubMsg("DivideIntoGroup", "DivideIntoGroup", "__all", com.zalnotra.utils.StartGroupingDataUtil.changeSendData(groups), true, "ClassBegin", null);
        // The delete follows the closed message, in that order, which is how the grouping ends.
        t.delMsg("DivideIntoGroup", "DivideIntoGroup", "__all", groups);
        waitFor("the discussion over", () -> ClassRoomTitleBarView.ll_group_discussing.getVisibility() == View.GONE);
        // Ending the grouping leaves tom's group property as an empty list, not removed.
        waitFor("tom out of his group", () -> java.util.List.of().equals(server.properties(ROOM, me()).get("group")));
        // Once the groups are gone, tom's stage state is sent to everyone again, lily included.
        waitFor("and on stage as before", () -> seen.get(lily).events.contains("property:tom:publishstate=3"));
        assertEquals(3, server.properties(ROOM, me()).get("publishstate"));
        // The static discussion flag is cleared with the end.
        assertFalse(com.zalnotra.utils.StartGroupingDataUtil.isDiscussioning);
    }

    @Test
    public void theTeachersPanelSyncsHerAudioAndVideoAndJoinsAGroup() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        beginClass(room);
        String groups = "{\"state\":\"opened\",\"groupMode\":\"1\",\"groups\":["
                + "{\"userId\":\"" + tom.getMySelf().getPeerId() + "\",\"nickName\":\"tom\",\"group\":[\"g1\"]}]}";
        // The teacher's own DivideIntoGroup, in random mode, opens her random grouping panel.
        TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", "__all", groups, true, "ClassBegin", null);
        waitFor("her own grouping's panel", () -> RandomGroupingDetailsPopupWindow.getInstance().isShowing());
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView av = panel.findViewById(com.zalnotra.R.id.tv_grouping_av);
        // The sync button toggles; turning it on publishes SynchronizeTeacherAV with synchronize
        // true.
        av.performClick();
        waitFor("the students told", () -> seen.get(tom).events.contains("pub:SynchronizeTeacherAV:{\"synchronize\":true}"));
        // The button's label changes once the sync is on.
        waitFor("the button", () -> "老师音视频同步".equals(av.getText().toString()));

        android.support.v7.widget.RecyclerView list = laidOut(panel.findViewById(com.zalnotra.R.id.rv_grouping));
        // Tapping a group row the first time puts the teacher into that group: DiscussionOrView
        // naming g1 is published and her group property becomes [g1].
        list.getChildAt(0).performClick();
        waitFor("the students told", () -> seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:DiscussionOrView:") && e.contains("g1")));
        waitFor("in the group", () -> java.util.List.of("g1").equals(server.properties(ROOM, TKRoomManager.getInstance().getMySelf().getPeerId()).get("group")));
        // A second tap on the same row takes her out again, which deletes DiscussionOrView.
        list.getChildAt(0).performClick();
        waitFor("out of it", () -> seen.get(tom).events.contains("del:DiscussionOrView"));
    }

    /** The tool case's entry tapped; the panel it opens. */
    static View openGrouping(OneToManyActivity room, int tool) {
        // Checking the box shows the tool case popup, which must be the latest popup window when
        // the entry is looked up on the next line.
        room.titleBarView.cb_tool_case.setChecked(true);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(tool).performClick();
        // 100 ms of looper time lets the panel that the entry posts appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The panel is now the latest popup window, so its content view is returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The grouping the students got: each student's group, by name. */
    java.util.Map<String, String> groupsSeen(TKRoomManager student) throws org.json.JSONException {
        // Reads the last DivideIntoGroup data this student received and takes its groups array; a
        // missing key throws JSONException.
        org.json.JSONArray groups = new org.json.JSONObject(published(student, "DivideIntoGroup")).getJSONArray("groups");
        java.util.Map<String, String> byName = new java.util.HashMap<>();
        for (int i = 0; i < groups.length(); i++) {
            // Only the first name in each user's group array is kept; two users with the same
            // nickname would leave just the later one.
            byName.put(groups.getJSONObject(i).getString("nickName"), groups.getJSONObject(i).getJSONArray("group").getString(0));
        }
        return byName;
    }

    /** A finger down and up on the middle of the view, through the list or window (in) that holds it. */
    static void tapOn(View in, View on) {
        // Starts at the centre of the view in its own coordinates, for example (20, 10) for a 40 ×
        // 20 view.
        float x = on.getWidth() / 2f, y = on.getHeight() / 2f;
        // Adds each view's offset on the way up to, but not including, in, so the point ends in
        // in's coordinates: a view at x = 10 in a row at x = 100 gives 20 + 10 + 100 = 130. in
        // must be an ancestor of on, or the walk climbs past the view tree.
        for (View v = on; v != in; v = (View) v.getParent()) {
            x += v.getX();
            y += v.getY();
        }
        long now = android.os.SystemClock.uptimeMillis();
        in.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // A touch delivered through the parent reaches whichever child is under the point, as a
        // finger would, so it only works once the views are laid out.
        in.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handlers and anything they post.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void confirm() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theTeacherMakesRandomGroupsAndEndsThemFromThePanel() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        client("amy", 2);
        client("lily", 2);
        beginClass(room);
        View panel = openGrouping(room, com.zalnotra.R.id.tools_group_random);
        RecyclerView counts = laidOut(panel.findViewById(com.zalnotra.R.id.rv_grouping_nums));
        // With three students the count list offers two choices; the first gives two groups.
        assertEquals("2 or 3 groups of 3 students", 2, counts.getChildCount());
        counts.getChildAt(0).findViewById(com.zalnotra.R.id.tv_group_nums).performClick();
        RecyclerView groups = laidOut(panel.findViewById(com.zalnotra.R.id.rv_grouping));
        assertEquals(2, groups.getChildCount());
        // Group names are numbered from 1.
        assertEquals("1组", ((TextView) groups.getChildAt(0).findViewById(com.zalnotra.R.id.tv_group_name)).getText().toString());
        panel.findViewById(com.zalnotra.R.id.tv_grouping_start).performClick();

        waitFor("the students in their groups", () -> seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:DivideIntoGroup:")));
        java.util.Map<String, String> made = groupsSeen(tom);
        assertEquals(java.util.Set.of("tom", "amy", "lily"), made.keySet());
        // Three students spread over two distinct group names.
        assertEquals("two groups", 2, new java.util.HashSet<>(made.values()).size());
        waitFor("the teacher's panel of the discussion", () -> RandomGroupingDetailsPopupWindow.getInstance().isShowing());
        View running = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The panel shown while the grouping runs has no start button.
        assertEquals(View.GONE, running.findViewById(com.zalnotra.R.id.tv_grouping_start).getVisibility());
        assertEquals("2组", ((TextView) laidOut((RecyclerView) running.findViewById(com.zalnotra.R.id.rv_grouping)).getChildAt(1)
                .findViewById(com.zalnotra.R.id.tv_group_name)).getText().toString());

        running.findViewById(com.zalnotra.R.id.tv_grouping_minimize).performClick();
        // With a grouping running, the manual entry in the tool case brings the minimised running
        // panel back instead of opening a new one.
        openGrouping(room, com.zalnotra.R.id.tools_group_manual);
        assertEquals("the tool case brings the running grouping back", View.VISIBLE, running.getVisibility());
        assertEquals(View.GONE, running.findViewById(com.zalnotra.R.id.tv_grouping_start).getVisibility());

        // Closing asks first; confirm() answers the dialog that appears.
        running.findViewById(com.zalnotra.R.id.iv_grouping_close).performClick();
        confirm();
        waitFor("the grouping ended for all", () -> seen.get(tom).events.contains("del:DivideIntoGroup"));
        String closed = published(tom, "DivideIntoGroup");
        // Ending publishes the grouping once more with state closed and the same groups.
        assertTrue("closed first, for the same groups", closed.contains("\"state\":\"closed\"") && groupsSeen(tom).equals(made));
        // The closed message arrives before the delete.
        assertTrue(seen.get(tom).events.indexOf("pub:DivideIntoGroup:" + closed) < seen.get(tom).events.indexOf("del:DivideIntoGroup"));
        waitFor("the panel closed", () -> !RandomGroupingDetailsPopupWindow.getInstance().isShowing());
        assertEquals(View.GONE, ClassRoomTitleBarView.ll_group_discussing.getVisibility());
        assertFalse("the class back", com.zalnotra.utils.StartGroupingDataUtil.isDiscussioning);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi") // the room's screen, the panel half as wide
    public void theTeacherGroupsByHandAndTheBarRestoresAndEndsTheGrouping() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        client("amy", 2);
        client("lily", 2);
        beginClass(room);
        View panel = openGrouping(room, com.zalnotra.R.id.tools_group_manual);
        RecyclerView groups = laidOut(panel.findViewById(com.zalnotra.R.id.rv_grouping));
        RecyclerView students = laidOut(panel.findViewById(com.zalnotra.R.id.rv_grouping_students));
        // Two groups to start with, plus the entry that adds a group.
        assertEquals("two groups and the add entry", 3, groups.getChildCount());
        assertEquals(3, students.getChildCount());
        students.getChildAt(0).performClick();
        // Students chosen before any group is picked go to the first group.
        students.getChildAt(1).performClick();
        // Picking the second group sends the next chosen student there.
        laidOut(groups).getChildAt(1).findViewById(com.zalnotra.R.id.v_manual_details_group).performClick(); // the second group chosen
        laidOut(students).getChildAt(2).performClick();
        // The first group's label counts its two members.
        assertEquals("1组(2)", ((TextView) laidOut(groups).getChildAt(0).findViewById(com.zalnotra.R.id.manual_details_group_name)).getText().toString());
        // The add entry is brought into view; the 100 ms idle then lays it out in the panel's
        // window before its size is read.
        groups.scrollToPosition(2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // laid out in the panel's window
        View add = groups.getChildAt(groups.getChildCount() - 1).findViewById(com.zalnotra.R.id.cl_manual_details_group);
        // The add entry is 38 dp high, converted to pixels for this screen.
        assertEquals("the add entry as sized", com.zalnotra.tools.KeyBoardUtil.dp2px(room, 38), add.getHeight());
        tapOn(groups, add);
        // Tapping the add entry adds a third group; with the add entry that makes four rows.
        assertEquals("a third group", 4, laidOut(groups).getChildCount());
        // The row at index 3, the last, is the add entry again.
        assertEquals("添加分组", ((TextView) groups.getChildAt(3).findViewById(com.zalnotra.R.id.manual_details_group_name)).getText().toString());
        panel.findViewById(com.zalnotra.R.id.tv_grouping_start).performClick();

        waitFor("the students in their groups", () -> seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:DivideIntoGroup:")));
        // Manual grouping sends groupMode "0".
        assertTrue(seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:DivideIntoGroup:") && e.contains("\"groupMode\":\"0\"")));
        java.util.Map<String, String> made = groupsSeen(tom);
        java.util.List<Long> sizes = new java.util.ArrayList<>(made.values().stream()
                .collect(java.util.stream.Collectors.groupingBy(g -> g, java.util.stream.Collectors.counting())).values());
        java.util.Collections.sort(sizes);
        // Group sizes sorted: one group of one and one of two; the empty third group is not sent.
        assertEquals(java.util.List.of(1L, 2L), sizes);
        waitFor("the teacher's panel of the discussion", () -> ManualGroupingDetailsPopupWindow.getInstance().isShowing());
        View running = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Only the two groups that were sent appear, and the running panel has no add entry.
        assertEquals("the groups sent, no add entry", 2, laidOut((RecyclerView) running.findViewById(com.zalnotra.R.id.rv_grouping)).getChildCount());
        // Every student is in a group, so the unassigned list is empty.
        assertEquals("no student left out", 0, laidOut((RecyclerView) running.findViewById(com.zalnotra.R.id.rv_grouping_students)).getChildCount());

        running.findViewById(com.zalnotra.R.id.tv_grouping_minimize).performClick();
        // Minimising hides the panel's view and leaves an icon in the bar.
        assertEquals(View.GONE, running.getVisibility());
        View icon = laidOut((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.zalnotra.R.id.tk_recyclerView)).getChildAt(0);
        icon.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A touch on the bar's first icon restores the panel.
        icon.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("brought back from the bar", View.VISIBLE, running.getVisibility());
        running.findViewById(com.zalnotra.R.id.tv_grouping_minimize).performClick();
        android.widget.PopupWindow barWindow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The bar is laid out at its window's own size, so the close button's bounds can be
        // checked against it.
        View bar = laidOut(barWindow.getContentView(), barWindow.getWidth(), barWindow.getHeight());
        View close = bar.findViewById(com.zalnotra.R.id.tk_iv_close);
        // The close must have height and fit within the bar's right and bottom edges.
        assertTrue("the close inside the bar", close.getHeight() > 0 && close.getBottom() <= bar.getHeight() && close.getRight() <= bar.getWidth());
        assertNotNull("the close shows", ((android.widget.ImageView) close).getDrawable());
        // The close is tapped through the bar, at its centre.
        tapOn(bar, close);
        confirm();
        waitFor("the grouping ended for all", () -> seen.get(tom).events.contains("del:DivideIntoGroup"));
        waitFor("the panel closed", () -> !ManualGroupingDetailsPopupWindow.getInstance().isShowing());
        // Ending the grouping also dismisses the bar.
        assertFalse("and the bar", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theTeacherWhoLeavesDuringAGroupingEndsItWhenBack() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        client("amy", 2);
        beginClass(room);
        View panel = openGrouping(room, com.zalnotra.R.id.tools_group_random);
        // The first count choice, then start, runs a random grouping with tom and amy.
        laidOut((RecyclerView) panel.findViewById(com.zalnotra.R.id.rv_grouping_nums)).getChildAt(0).findViewById(com.zalnotra.R.id.tv_group_nums).performClick();
        panel.findViewById(com.zalnotra.R.id.tv_grouping_start).performClick();
        waitFor("the running panel", () -> RandomGroupingDetailsPopupWindow.getInstance().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.zalnotra.R.id.tv_grouping_minimize).performClick();
        android.widget.PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        room.finish();
        // Destroying the activity must dismiss the panel and the bar along with the screen.
        roomController.pause().stop().destroy();
        assertFalse("the panel closed with the screen", RandomGroupingDetailsPopupWindow.getInstance().isShowing());
        assertFalse("and the bar", bar.isShowing());
        // The teacher leaves the room while the grouping keeps running on the server.
        TKRoomManager.getInstance().leaveRoom();
        enterAsTeacher();
        // Coming back into the room shows the still-running grouping's panel again.
        waitFor("the running grouping's panel again", () -> RandomGroupingDetailsPopupWindow.getInstance().isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // laid out in its window
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The restored panel must be attached and laid out with a width, not just marked as
        // showing.
        assertTrue("on the screen", again.isAttachedToWindow() && again.getWidth() > 0);
        // The close is tapped through the panel's view tree, not clicked directly.
        tapOn(again, again.findViewById(com.zalnotra.R.id.iv_grouping_close));
        confirm();
        waitFor("the grouping ended", () -> seen.get(tom).events.contains("del:DivideIntoGroup"));
    }

    @Test
    public void withOneStudentWhoCanTakePartNoGroupIsSentAndTheOtherIsNamed() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        TKRoomManager amy = client("amy", 2);
        beginClass(room);
        View panel = openGrouping(room, com.zalnotra.R.id.tools_group_random);
        // amy marks herself as a low-power device, tk_lowConsume "1", which leaves her out of
        // grouping.
        amy.changeUserProperty(amy.getMySelf().getPeerId(), "__all", "tk_lowConsume", "1");
        waitFor("amy's low-power device known", () -> "1".equals(String.valueOf(
                TKRoomManager.getInstance().getUser(amy.getMySelf().getPeerId()).getProperties().get("tk_lowConsume"))));
        RecyclerView counts = laidOut(panel.findViewById(com.zalnotra.R.id.rv_grouping_nums));
        counts.getChildAt(0).findViewById(com.zalnotra.R.id.tv_group_nums).performClick();
        // With only tom able to take part, the first count choice makes no groups.
        assertEquals("no groups", 0, laidOut((RecyclerView) panel.findViewById(com.zalnotra.R.id.rv_grouping)).getChildCount());
        panel.findViewById(com.zalnotra.R.id.tv_grouping_start).performClick();
        // Mark is published after the start press; the check that follows takes Mark's arrival to
        // mean any grouping sent before it would also have arrived.
        TKRoomManager.getInstance().pubMsg("Mark", "Mark", "__all", "{}", false, null, null);
        waitFor("what the teacher sent next", () -> seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:Mark:")));
        // Starting with no groups sends no DivideIntoGroup.
        assertFalse("no grouping sent", seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:DivideIntoGroup:")));

        panel.findViewById(com.zalnotra.R.id.iv_grouping_close).performClick();
        assertFalse(RandomGroupingDetailsPopupWindow.getInstance().isShowing());
        View tip = openGrouping(room, com.zalnotra.R.id.tools_group_manual);
        // The manual panel's low-power tip names the student who was left out, amy.
        assertEquals("amy", ((TextView) tip.findViewById(com.zalnotra.R.id.tv_power_version_tip)).getText().toString());
    }
}
