package com.callerix.sppet;

import static org.junit.Assert.*;

import android.view.View;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.view.ClassRoomTitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
