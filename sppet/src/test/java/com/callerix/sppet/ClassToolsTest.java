/*
 * Drives the class tools on the room screen. In most tests the user enters as the student while a
 * teacher client sends messages, and in the last test the roles are swapped. A test publishes or
 * deletes a tool's message, waits for the screen to react and then taps the tool's views. Results
 * are checked on screen and in the event strings recorded for the other client, such as
 * "pub:AnswerCommit:..." for a message that client received. Every test begins the class with a
 * ClassBegin message before sending any tool message.
 */
package com.callerix.sppet;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.view.LotteryVideoView;
import com.zalnotra.utils.WeiQiAndroidToJsUtil;
import com.zalnotra.viewutils.WeiQiWebViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The teacher's class tools as the student meets them: the answer card, trophies, the lottery wheel, the Go board. */
@RunWith(RobolectricTestRunner.class)
public class ClassToolsTest extends RoomScreenTest {
    @Test
    public void theStudentAnswersTheTeachersQuestion() {
        enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        // The question has four empty options, and the option at index 1 is the right one. Its key
        // carries ROOM so that the delMsg below can name the same message.
        t.pubMsg("Question", "Question_" + ROOM, "__allExceptAuditor",
                "{\"quesID\":\"q1\",\"options\":[{},{},{},{}],\"rightOptions\":[1]}", true, "ClassBegin", null);
        // waitFor polls the condition rather than asserting at once, because the message reaches
        // the screen asynchronously.
        waitFor("the answer card", () -> AnswerPopupWindow.getInstance().isShowing());
        View card = AnswerPopupWindow.getInstance().getPopupWindow().getContentView();
        LinearLayout options = card.findViewById(com.zalnotra.R.id.ll_answer_options);
        assertEquals(4, options.getChildCount());
        // Submit is tapped before any option is picked. The count check further down proves that
        // this first tap published nothing.
        card.findViewById(com.zalnotra.R.id.tv_answer_submit).performClick();
        options.getChildAt(1).performClick();
        card.findViewById(com.zalnotra.R.id.tv_answer_submit).performClick();
        waitFor("the teacher gets the answer", () -> seen.get(t).events.stream().anyMatch(e -> e.startsWith("pub:AnswerCommit:")));
        String commit = seen.get(t).events.stream().filter(e -> e.startsWith("pub:AnswerCommit:")).findFirst().get();
        // The expected "actions":{"1":1} names option index 1, which is the second child tapped
        // just above.
        assertTrue(commit, commit.contains("\"actions\":{\"1\":1}") && commit.contains("\"stuName\":\"tom\""));
        assertEquals("one answer only", 1, seen.get(t).events.stream().filter(e -> e.startsWith("pub:AnswerCommit:")).count());

        // Deleting the same Question message, with the same key, is what closes the card.
        t.delMsg("Question", "Question_" + ROOM, "__allExceptAuditor", "{}");
        waitFor("the card closed", () -> !AnswerPopupWindow.getInstance().isShowing());
    }

    @Test
    public void aTrophyCountsOnTheStudentsTile() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        // publishstate 3 is the value that makes the student's tile appear in videoItems, which
        // the next wait checks.
        t.changeUserProperty(me(), "__all", "publishstate", 3);
        waitFor("the student's tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())));
        // The count of 2 must show up both as a visible lin_gift and as the text "2" on the same
        // tile.
        t.changeUserProperty(me(), "__all", "giftnumber", 2);
        waitFor("two trophies", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())
                && v.lin_gift.getVisibility() == View.VISIBLE && "2".equals(v.txt_gift_num.getText().toString())));
    }

    @Test
    public void theLotteryWheelTurnsToTheDrawnStudent() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.changeUserProperty(me(), "__all", "publishstate", 3);
        waitFor("the student's tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())));
        // The wheel is started for this student's peer id, so it should stop on that student's
        // tile.
        t.pubMsg("videoDisk", "videoDisk", "__all", "{\"peerid\":\"" + me() + "\",\"isStart\":true}", true, "ClassBegin", null);
        waitFor("the wheel", () -> ToolCaseMgr.getInstance().lotteryVideoView != null);
        LotteryVideoView wheel = ToolCaseMgr.getInstance().lotteryVideoView;
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // On a student's screen the wheel shows but its start button stays hidden.
        assertEquals("a student cannot start it", View.GONE, wheel.findViewById(com.zalnotra.R.id.iv_tools_start).getVisibility());
        // Robolectric's main looper is paused, so idling it for 4 seconds is what lets the wheel's
        // turning actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        float turned = wheel.findViewById(com.zalnotra.R.id.iv_tools_table).getRotation();
        // 1800 is 5 × 360 and 2160 is 6 × 360: five full turns plus less than one more turn to
        // reach the drawn tile.
        assertTrue("five turns and on to the tile: " + turned, turned >= 1800 && turned < 2160);

        t.delMsg("videoDisk", "videoDisk", "__all", "{}");
        waitFor("the wheel away", () -> wheel.getVisibility() == View.GONE && !LotteryVideoView.isShowing());
    }

    @Test
    public void theGoBoardFollowsBothPlayers() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.pubMsg("WeiQi", "WeiQi", "__allExceptAuditor", "{}", true, "ClassBegin", null);
        waitFor("the board", () -> room.weiQiView != null);
        ShadowWebView page = shadowOf(room.weiQiView);
        // Only the prefix can be checked, because the URL ends with a changing ts value.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith(
                "https://" + com.zalnotra.room.RoomClient.webServer + "/static/wei_qi/index.html?client_type=app&role=2&ts="));

        // The step arrives before the page has finished loading, so the screen must keep it in
        // MSGMAP instead of sending it.
        t.pubMsg("WeiQi_step", "WeiQi_step", "__allExceptAuditor", "{\"step\":7}", true, "ClassBegin", null);
        waitFor("the step kept", () -> WeiQiWebViewUtil.MSGMAP.containsKey("WeiQi_step"));
        // onPageFinished is called by hand. The kept step should then be passed to the page as the
        // last evaluated script.
        page.getWebViewClient().onPageFinished(room.weiQiView, page.getLastLoadedUrl());
        assertEquals("nativeToWebFormAction({\"type\":\"WeiQi_step\",\"data\":{\"step\":7}})", page.getLastEvaluatedJavascript());

        ((WeiQiAndroidToJsUtil) page.getJavascriptInterface("JSWhitePadInterface"))
                .webFormAction("{\"type\":\"webFormAction_play\",\"data\":{\"x\":3,\"y\":4}}");
        // A stone played from the page's JavaScript interface is published to the teacher with the
        // same x and y.
        waitFor("the teacher sees the stone", () -> seen.get(t).events.contains("pub:WeiQi_play:{\"x\":3,\"y\":4}"));
        WeiQiAndroidToJsUtil board = (WeiQiAndroidToJsUtil) page.getJavascriptInterface("JSWhitePadInterface");
        board.webFormAction("{\"type\":\"webFormAction_play\",\"data\":{\"x\":5,\"y\":5}}");
        // With two stones kept, the first back takes WeiQi_playId_1, the latest one, while
        // WeiQi_playId_0 stays until the second back.
        board.webFormAction("{\"type\":\"webFormAction_back\",\"data\":{}}");
        waitFor("the latest stone taken back", () -> !server.kept(ROOM).containsKey("WeiQi_playId_1"));
        assertTrue(server.kept(ROOM).containsKey("WeiQi_playId_0"));
        board.webFormAction("{\"type\":\"webFormAction_back\",\"data\":{}}");
        waitFor("the first taken back too", () -> !server.kept(ROOM).containsKey("WeiQi_playId_0"));

        t.delMsg("WeiQi", "WeiQi", "__allExceptAuditor", "{}");
        // Deleting the WeiQi message clears room.weiQiView back to null.
        waitFor("the board closed", () -> room.weiQiView == null);
    }

    @Test
    public void theMinimisedAnswerCardWaitsInTheToolsBar() {
        enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.pubMsg("Question", "Question_" + ROOM, "__allExceptAuditor",
                "{\"quesID\":\"q2\",\"options\":[{},{}],\"rightOptions\":[0]}", true, "ClassBegin", null);
        waitFor("the answer card", () -> AnswerPopupWindow.getInstance().isShowing());
        android.widget.PopupWindow card = AnswerPopupWindow.getInstance().getPopupWindow();
        // The card's width is saved before minimising so the restore can be compared with it at
        // the end.
        int width = card.getContentView().getWidth();
        card.getContentView().findViewById(com.zalnotra.R.id.tk_iv_minimize).performClick();
        // Minimising shrinks the popup to a width of 1 instead of dismissing it, which is why it
        // still counts as showing later.
        assertEquals(1, card.getWidth());
        // The main looper is idled so the tools bar's popup is shown before it is fetched as the
        // latest popup window.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        android.support.v7.widget.RecyclerView tools = bar.findViewById(com.zalnotra.R.id.tk_recyclerView);
        // A RecyclerView creates no child views until it is measured and laid out, so the 400 ×
        // 100 pass is needed before counting children.
        tools.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        tools.layout(0, 0, 400, 100);
        assertEquals("the answer card alone in the bar", 1, tools.getChildCount());
        View answerTool = tools.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        // The down and up events share one spot and are 50 ms apart, which is read as a tap on the
        // answer tool.
        answerTool.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        answerTool.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("the card at its size again", width, card.getWidth());
        assertTrue(AnswerPopupWindow.getInstance().isShowing());
    }

    @Test
    public void theTeacherSpinsTheWheelAndOpensTheGoBoardFromTheToolCase() {
        OneToManyActivity room = enterAsTeacher();
        // A second client joins with role 2, as the student whose tile the teacher will draw.
        TKRoomManager tom = client("tom", 2);
        beginClass(room);
        // The student's own client puts itself on stage, so that it is the only candidate the
        // wheel can draw.
        tom.changeUserProperty(tom.getMySelf().getPeerId(), "__all", "publishstate", 3);
        waitFor("tom's tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(tom.getMySelf().getPeerId())));

        // Checking the tool case box opens its popup, and the lottery entry is tapped in that
        // latest popup.
        room.titleBarView.cb_tool_case.setChecked(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.zalnotra.R.id.tools_lottery).performClick();
        LotteryVideoView wheel = ToolCaseMgr.getInstance().lotteryVideoView;
        assertEquals(View.VISIBLE, wheel.findViewById(com.zalnotra.R.id.iv_tools_start).getVisibility());
        wheel.findViewById(com.zalnotra.R.id.iv_tools_start).performClick();
        waitFor("tom drawn, the only one on stage", () -> seen.get(tom).events.stream()
                .anyMatch(e -> e.startsWith("pub:videoDisk:") && e.contains(tom.getMySelf().getPeerId())));

        // The wheel is given 4 seconds to finish before the tool case is opened a second time,
        // this time for the Go board.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        room.titleBarView.cb_tool_case.setChecked(true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.zalnotra.R.id.tools_weiqi).performClick();
        waitFor("the board for tom", () -> seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:WeiQi:")));
        waitFor("and for the teacher", () -> room.weiQiView != null);
    }
}
