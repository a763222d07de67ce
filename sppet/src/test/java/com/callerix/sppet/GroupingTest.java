package com.callerix.sppet;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.velmeren.room.TKRoomManager;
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
        String groups = "{\"state\":\"opened\",\"groupMode\":\"1\",\"groups\":["
                + "{\"userId\":\"" + lily.getMySelf().getPeerId() + "\",\"nickName\":\"lily\",\"group\":[\"g1\"]},"
                + "{\"userId\":\"" + amy.getMySelf().getPeerId() + "\",\"nickName\":\"amy\",\"group\":[\"g2\"]},"
                + "{\"userId\":\"" + me() + "\",\"nickName\":\"tom\",\"group\":[\"g2\"]}]}";
        amy.changeUserProperty(amy.getMySelf().getPeerId(), amy.getMySelf().getPeerId(), "group", new String[]{"g2"}); // as amy's own app does
        t.pubMsg("DivideIntoGroup", "DivideIntoGroup", "__all", groups, true, "ClassBegin", null);
        waitFor("the group shown", () -> room.titleBarView.ll_group_discussing != null
                && ClassRoomTitleBarView.ll_group_discussing.getVisibility() == View.VISIBLE);
        assertEquals("分组讨论中", ClassRoomTitleBarView.tv_group_discussing.getText().toString());
        waitFor("tom on stage in his group", () -> seen.get(amy).events.contains("property:tom:publishstate=3"));
        assertEquals(java.util.List.of("g2"), server.properties(ROOM, me()).get("group"));
        assertFalse("not in the other group", seen.get(lily).events.contains("property:tom:publishstate=3"));

        t.delMsg("DivideIntoGroup", "DivideIntoGroup", "__all", groups);
        waitFor("the discussion over", () -> ClassRoomTitleBarView.ll_group_discussing.getVisibility() == View.GONE);
    }

    @Test
    public void theTeachersPanelSyncsHerAudioAndVideoAndJoinsAGroup() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        beginClass(room);
        String groups = "{\"state\":\"opened\",\"groupMode\":\"1\",\"groups\":["
                + "{\"userId\":\"" + tom.getMySelf().getPeerId() + "\",\"nickName\":\"tom\",\"group\":[\"g1\"]}]}";
        TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", "__all", groups, true, "ClassBegin", null);
        waitFor("her own grouping's panel", () -> RandomGroupingDetailsPopupWindow.getInstance().isShowing());
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView av = panel.findViewById(com.zalnotra.R.id.tv_grouping_av);
        av.performClick();
        waitFor("the students told", () -> seen.get(tom).events.contains("pub:SynchronizeTeacherAV:{\"synchronize\":true}"));
        waitFor("the button", () -> "老师音视频同步".equals(av.getText().toString()));

        android.support.v7.widget.RecyclerView list = laidOut(panel.findViewById(com.zalnotra.R.id.rv_grouping));
        list.getChildAt(0).performClick();
        waitFor("the students told", () -> seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:DiscussionOrView:") && e.contains("g1")));
        waitFor("in the group", () -> java.util.List.of("g1").equals(server.properties(ROOM, TKRoomManager.getInstance().getMySelf().getPeerId()).get("group")));
        list.getChildAt(0).performClick();
        waitFor("out of it", () -> seen.get(tom).events.contains("del:DiscussionOrView"));
    }
}
