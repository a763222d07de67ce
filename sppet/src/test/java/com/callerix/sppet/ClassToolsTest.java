package com.callerix.sppet;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.ui.activity.OneToManyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's class tools as the student meets them: the answer card, trophies. */
@RunWith(RobolectricTestRunner.class)
public class ClassToolsTest extends RoomScreenTest {
    @Test
    public void theStudentAnswersTheTeachersQuestion() {
        enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.pubMsg("Question", "Question_" + ROOM, "__allExceptAuditor",
                "{\"quesID\":\"q1\",\"options\":[{},{},{},{}],\"rightOptions\":[1]}", true, "ClassBegin", null);
        waitFor("the answer card", () -> AnswerPopupWindow.getInstance().isShowing());
        View card = AnswerPopupWindow.getInstance().getPopupWindow().getContentView();
        LinearLayout options = card.findViewById(com.zalnotra.R.id.ll_answer_options);
        assertEquals(4, options.getChildCount());
        card.findViewById(com.zalnotra.R.id.tv_answer_submit).performClick();
        options.getChildAt(1).performClick();
        card.findViewById(com.zalnotra.R.id.tv_answer_submit).performClick();
        waitFor("the teacher gets the answer", () -> seen.get(t).events.stream().anyMatch(e -> e.startsWith("pub:AnswerCommit:")));
        String commit = seen.get(t).events.stream().filter(e -> e.startsWith("pub:AnswerCommit:")).findFirst().get();
        assertTrue(commit, commit.contains("\"actions\":{\"1\":1}") && commit.contains("\"stuName\":\"tom\""));
        assertEquals("one answer only", 1, seen.get(t).events.stream().filter(e -> e.startsWith("pub:AnswerCommit:")).count());

        t.delMsg("Question", "Question_" + ROOM, "__allExceptAuditor", "{}");
        waitFor("the card closed", () -> !AnswerPopupWindow.getInstance().isShowing());
    }

    @Test
    public void aTrophyCountsOnTheStudentsTile() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.changeUserProperty(me(), "__all", "publishstate", 3);
        waitFor("the student's tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())));
        t.changeUserProperty(me(), "__all", "giftnumber", 2);
        waitFor("two trophies", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())
                && v.lin_gift.getVisibility() == View.VISIBLE && "2".equals(v.txt_gift_num.getText().toString())));
    }
}
