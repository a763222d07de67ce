/*
 * Robolectric tests that drive the one-to-many room screen end to end. Each test enters the room
 * as a student or a teacher through the base class and adds other clients on the same test server.
 * It then taps the screen's views, or sends messages and property changes from another client.
 * Results are checked on the screen and in each client's recorded events, which are plain strings
 * such as property:name:key=value, pub:name:data or chat:name:text. Steps that cross the network
 * are awaited with waitFor, while local taps are checked right away, after idling the main looper
 * when a popup must show. The expected publishstate values are 0 off stage, 1 microphone only, 2
 * camera only, 3 both, and 4 on stage with neither.
 */
package com.callerix.sppet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.holder.VideoItemToMany;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** A student's hand, stage and pen, chat, settings, camera, eye protection and presence, with a teacher as the second client. */
@RunWith(RobolectricTestRunner.class)
public class ClassControlTest extends RoomScreenTest {
    /**
     * Returns the popup shown last anywhere in the application. It must be read right after the
     * tap that opens it, because any later popup replaces it here.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theRaisedHandBringsTheStudentOnStageWithThePen() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        // Before the class begins, a student has no hand button.
        assertEquals(View.GONE, room.titleBarView.rl_hand_up.getVisibility());
        // The teacher's ClassBegin message to everyone is what makes the button appear.
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        waitFor("the hand button", () -> room.titleBarView.rl_hand_up.getVisibility() == View.VISIBLE);

        room.titleBarView.rl_hand_up.performClick();
        waitFor("the teacher sees the hand", () -> seen.get(t).events.contains("property:tom:raisehand=true"));
        // While the hand is up, the button's label offers to lower it.
        assertEquals("放下手", room.titleBarView.txt_hand_up.getText().toString());

        // One property change does three things at once: it puts the student on stage with camera
        // and microphone (3), gives the pen, and lowers the hand.
        Map<String, Object> stage = new HashMap<>();
        stage.put("publishstate", 3);
        stage.put("candraw", true);
        stage.put("raisehand", false);
        t.changeUserProperty(me(), "__all", stage);
        // The student's own tile exists only after the change has come back to this client.
        waitFor("the student's own tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())));
        VideoItemToMany mine = room.videoItems.stream().filter(v -> v.peerid.equals(me())).findFirst().get();
        waitFor("the camera in it", () -> mine.sf_video.isShowingVideo());
        // The pen icon on the tile, the drawing tools and the flip camera button all follow from
        // being on stage with the pen.
        assertEquals(View.VISIBLE, mine.bg_img_pen.getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(com.zalnotra.R.id.tools_view).getVisibility());
        assertEquals(View.VISIBLE, room.titleBarView.flipCamera.getVisibility());
        // The label returns to raising the hand because raisehand was set to false.
        assertEquals("举手", room.titleBarView.txt_hand_up.getText().toString());
        // The stored property on the server is checked as well, not only the screen.
        assertEquals(3, server.properties(ROOM, me()).get("publishstate"));

        // Setting publishstate to 0 takes the student off stage and removes the tile from
        // videoItems.
        t.changeUserProperty(me(), "__all", "publishstate", 0);
        waitFor("off the stage", () -> room.videoItems.isEmpty());
    }

    @Test
    public void chatGoesBothWaysAndAnEmptyMessageIsNotSent() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        room.findViewById(com.zalnotra.R.id.txt_chat_input).performClick();
        // The input box is the popup that the tap on the chat field just opened.
        View box = popup().getContentView();
        EditText edit = box.findViewById(com.zalnotra.R.id.edt_input);
        // A message of spaces only is sent first. The count check below shows that it never
        // reached the teacher.
        edit.setText("   ");
        box.findViewById(com.zalnotra.R.id.txt_send).performClick();
        edit.setText("老师好");
        box.findViewById(com.zalnotra.R.id.txt_send).performClick();
        waitFor("the teacher gets it", () -> seen.get(t).events.contains("chat:tom:老师好"));
        // Exactly one chat event means the blank message was dropped and the real one was sent.
        assertEquals(1, seen.get(t).events.stream().filter(e -> e.startsWith("chat:")).count());

        // JSONObject.put declares JSONException, so it is rethrown unchecked to keep the test
        // method's signature free of it.
        try {
            t.sendMessage(new org.json.JSONObject().put("type", 0).put("msg", "同学们好"), "__all");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        android.widget.ListAdapter chat = ((android.widget.ListView) room.findViewById(com.zalnotra.R.id.lv_chat_list)).getAdapter();
        // Two rows are expected: the student's own message, then the teacher's.
        waitFor("the student sees it", () -> chat.getCount() == 2);
        // A text message (type 0) shows as the sender's name, a colon, a space and the text.
        assertEquals("王老师: 同学们好", String.valueOf(chat.getItem(1)));
        try {
            // Type 1 carries a picture path under the room's upload folder. Its row shows the name
            // with no text and a visible image view.
            t.sendMessage(new org.json.JSONObject().put("type", 1).put("msg", "/upload/" + ROOM + "/1.jpg"), "__all");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        waitFor("the picture", () -> chat.getCount() == 3);
        // getView builds the row directly, so the check does not depend on the list being laid
        // out.
        View picture = chat.getView(2, null, room.findViewById(com.zalnotra.R.id.lv_chat_list));
        assertEquals("王老师: ", ((android.widget.TextView) picture.findViewById(com.zalnotra.R.id.txt_chat)).getText().toString());
        assertEquals(View.VISIBLE, picture.findViewById(com.zalnotra.R.id.img_chat).getVisibility());

        // When the teacher sets disablechat on the student, the input field's label turns into the
        // chat-off text.
        t.changeUserProperty(me(), "__all", "disablechat", true);
        waitFor("chat off", () -> "禁言".equals(room.mRootHolder.txt_chat_input.getText().toString()));
        PopupWindow before = popup();
        room.mRootHolder.txt_chat_input.performClick();
        // assertSame holds because the latest popup is still the one from before, so the tap
        // opened no input box.
        assertSame("no input box while chat is off", before, popup());
    }

    @Test
    public void theSettingsTurnTheCameraAndTheMicrophoneOff() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        // Checking the settings box opens the settings popup. Unchecking it closes the popup
        // again.
        room.titleBarView.cb_setting.setChecked(true);
        View settings = popup().getContentView();
        // For a student the notices row is hidden and the camera row is shown. The teacher's test
        // below uses the notices switch.
        assertEquals(View.GONE, settings.findViewById(com.zalnotra.R.id.notification_ll).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(com.zalnotra.R.id.ll_disable_camera).getVisibility());
        settings.findViewById(com.zalnotra.R.id.disable_camera_iv).performClick();
        waitFor("the teacher sees the camera off", () -> seen.get(t).events.contains("property:tom:tk_disablevideo=true"));
        // Turning the camera off is kept in three places: the local user, the room property the
        // teacher sees, and the shared preferences.
        assertTrue(TKRoomManager.getInstance().getMySelf().isDisableVideo());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("RoomNuberAndNick", 0).getBoolean("tk_disablevideo", false));
        // Once on stage with both devices (3), turning the microphone off leaves the student with
        // the camera only (2).
        t.changeUserProperty(me(), "__all", "publishstate", 3);
        waitFor("on stage", () -> TKRoomManager.getInstance().getMySelf().getPublishState() == 3);
        settings.findViewById(com.zalnotra.R.id.disable_audio_iv).performClick();
        waitFor("the teacher sees the microphone off", () -> seen.get(t).events.contains("property:tom:tk_disableaudio=true"));
        waitFor("video only", () -> seen.get(t).events.contains("property:tom:publishstate=2"));
        room.titleBarView.cb_setting.setChecked(false);
        assertFalse(popup().isShowing());
    }

    @Test
    public void goingToTheBackgroundIsShownToTheOthers() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The monitor service is created and its binder registered, so the activity's bindService
        // call connects to it under Robolectric.
        android.os.IBinder binder = org.robolectric.Robolectric.buildService(com.zalnotra.tools.MonitorService.class).create().get()
                .onBind(new android.content.Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.zalnotra.tools.MonitorService.class), binder);
        enter();
        TKRoomManager t = teacher();
        // Pausing and stopping the activity stands for the app going to the background. The
        // isInBackGround property tells the teacher.
        roomController.pause().stop();
        waitFor("in the background", () -> seen.get(t).events.contains("property:tom:isInBackGround=true"));
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // A notification is posted while the room runs in the background, and its text is checked.
        assertEquals("课堂进行中", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        // Starting and resuming the activity again sets the property back to false.
        roomController.start().resume();
        waitFor("back", () -> seen.get(t).events.contains("property:tom:isInBackGround=false"));
    }

    @Test
    public void onStageTheStudentFlipsTheCamera() {
        // A front camera is registered under id 1, so the flip has a front camera to report.
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        // Off stage, the flip only shows the camera tip as a toast.
        room.titleBarView.flipCamera.performClick();
        assertEquals("off the stage there is no camera to flip", room.getString(com.zalnotra.R.string.tips_camera),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.changeUserProperty(me(), "__all", "publishstate", 3);
        waitFor("the student's own tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())));
        VideoItemToMany mine = room.videoItems.stream().filter(v -> v.peerid.equals(me())).findFirst().get();
        waitFor("the camera in it", () -> mine.sf_video.isShowingVideo());
        // Mirroring tracks the camera in use. Each flip turns it off for the back camera and on
        // again for the front one.
        assertTrue("the front camera shows as in a mirror", mine.sf_video.isMirror());
        room.titleBarView.flipCamera.performClick();
        waitFor("the back camera", () -> !mine.sf_video.isMirror());
        room.titleBarView.flipCamera.performClick();
        waitFor("the front camera again", () -> mine.sf_video.isMirror());
    }

    @Test
    public void eyeProtectionCoversTheRoomOnceOverlaysAreAllowed() {
        OneToManyActivity room = enter();
        // Without overlay permission the check is undone at once, and a dialog asks for the
        // permission.
        room.titleBarView.eye_protection.setChecked(true);
        assertFalse(room.titleBarView.eye_protection.isChecked());
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> asked = new java.util.ArrayList<>();
        // Every started intent is drained into a list, so the check does not depend on which
        // intent was started last.
        for (android.content.Intent i; (i = shadowOf(room).getNextStartedActivity()) != null; ) asked.add(i.getAction());
        assertTrue(asked.toString(), asked.contains(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION));

        // With drawing over other apps allowed, checking adds the eye protection layer to the
        // room's views, and unchecking removes it.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        room.titleBarView.eye_protection.setChecked(true);
        assertNotNull(room.findViewById(com.zalnotra.R.id.tk_eye_protection_layer));
        room.titleBarView.eye_protection.setChecked(false);
        assertNull(room.findViewById(com.zalnotra.R.id.tk_eye_protection_layer));
    }

    @Test
    public void theTeacherMovesAndSizesTheStudentsTileOverTheBoard() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.changeUserProperty(me(), "__all", "publishstate", 3);
        waitFor("the student's own tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())));
        VideoItemToMany mine = room.videoItems.stream().filter(v -> v.peerid.equals(me())).findFirst().get();
        // The height in the row is kept so the size after the put-back can be compared with it.
        int rowHeight = mine.parent.getLayoutParams().height;
        View board = room.mRootHolder.rel_wb_container;
        // The drag message places the tile at half the board's free width and a quarter of its
        // free height. isEnd marks the drag as finished.
        t.pubMsg("videoDraghandle", "videoDraghandle", "__allExceptAuditor", "{\"otherVideoStyle\":{\"" + me()
                + "\":{\"isDrag\":true,\"percentLeft\":0.5,\"percentTop\":0.25}},\"isEnd\":true}", true, "ClassBegin", null);
        waitFor("the tile over the board", () -> mine.videoState == VideoItemToMany.VideoState.Move);
        android.view.ViewGroup screen = (android.view.ViewGroup) room.mRootHolder.rel_students.getParent();
        // Over the board means two things: the tile's parent is rel_students, and that container
        // comes after the whiteboard among its siblings, so it is drawn on top.
        assertTrue("drawn over the board", mine.parent.getParent() == room.mRootHolder.rel_students
                && screen.indexOfChild(room.mRootHolder.rel_students) > screen.indexOfChild(room.mRootHolder.rel_wb));
        assertPlaced(mine, board, 0.5, 0.25);

        // Scale 2 makes the tile twice printHeight tall, in a 4:3 shape, with the video inset by
        // allMargin on each side. For example, a printHeight of 90 gives 180 by 240 and a video
        // width of 240 minus twice allMargin.
        t.pubMsg("VideoChangeSize", "VideoChangeSize", "__allExceptAuditor", "{\"ScaleVideoData\":{\"" + me() + "\":{\"scale\":2}}}", true, "ClassBegin", null);
        waitFor("twice the size of a dragged tile", () -> mine.parent.getHeight() == (int) (2 * room.printHeight));
        assertEquals("its shape", mine.parent.getHeight() * 4 / 3, mine.parent.getWidth());
        assertEquals("the video fills it", mine.parent.getWidth() - 2 * room.allMargin, mine.rel_group.getWidth());
        // Resizing keeps the same shares of the board's free room, so the tile's left and top move
        // with its new size.
        assertPlaced(mine, board, 0.5, 0.25);
        int[] before = new int[2], after = new int[2];
        // Opening and closing full screen must leave the tile at the same window position.
        mine.parent.getLocationInWindow(before);
        t.pubMsg("doubleClickVideo", "doubleClickVideo", "__allExceptAuditor", "{\"doubleId\":\"" + me() + "\",\"isScreen\":true}", false, "ClassBegin", null);
        waitFor("full screen", () -> room.findViewById(com.zalnotra.R.id.rel_fullscreen_video).getVisibility() == View.VISIBLE);
        t.pubMsg("doubleClickVideo", "doubleClickVideo", "__allExceptAuditor", "{\"doubleId\":\"" + me() + "\",\"isScreen\":false}", false, "ClassBegin", null);
        waitFor("full screen over", () -> room.findViewById(com.zalnotra.R.id.rel_fullscreen_video).getVisibility() == View.GONE);
        mine.parent.getLocationInWindow(after);
        assertArrayEquals("the tile where it was", before, after);
        // A second message with isScreen false, sent when no full screen is open, puts the tile
        // back in the row.
        t.pubMsg("doubleClickVideo", "doubleClickVideo", "__allExceptAuditor", "{\"doubleId\":\"" + me() + "\",\"isScreen\":false}", false, "ClassBegin", null);
        waitFor("put back in the row", () -> mine.videoState == VideoItemToMany.VideoState.defult && mine.parent.getHeight() == rowHeight);
        // Back in the row, the video is inset by the tile's left padding on each side instead of
        // allMargin.
        assertEquals(mine.parent.getWidth() - mine.parent.getPaddingLeft() * 2, mine.rel_group.getWidth());
    }

    /** The tile over the board at these shares of the board's free room. */
    static void assertPlaced(VideoItemToMany tile, View board, double left, double top) {
        // The free room is the board size less the tile size. With left 0.5, a board 1000 wide and
        // a tile 240 wide, the expected x is 380. The tolerance of 1 absorbs int truncation on
        // both sides.
        int[] at = frame(tile, board);
        assertEquals((int) (left * (board.getWidth() - at[2])), at[0], 1);
        assertEquals((int) (top * (board.getHeight() - at[3])), at[1], 1);
    }

    @Test
    public void theNetworkPanelShowsWhatTheStreamsCarry() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.changeUserProperty(me(), "__all", "publishstate", 3);
        // The teacher also goes on stage, so each side has a stream going in each direction.
        t.changeUserProperty(t.getMySelf().getPeerId(), "__all", "publishstate", 3);
        waitFor("both tiles playing", () -> room.videoItems.size() == 2 && room.videoItems.stream().allMatch(v -> v.sf_video.isShowingVideo()));
        long since = System.currentTimeMillis();
        // The condition is the clock alone. It lets more than 2.5 seconds pass so the statistics
        // can arrive.
        waitFor("two rounds of stream statistics", () -> System.currentTimeMillis() - since > 2500);

        room.titleBarView.cb_setting.setChecked(true);
        View wifi = popup().getContentView().findViewById(com.zalnotra.R.id.setting_wifi_ll);
        // The network row in the settings is shown here, and its tap opens the panel read below.
        assertEquals(View.VISIBLE, wifi.getVisibility());
        wifi.performClick();
        View panel = popup().getContentView();
        android.widget.TextView up = panel.findViewById(com.zalnotra.R.id.tv_up_network);
        android.widget.TextView down = panel.findViewById(com.zalnotra.R.id.tv_down_network);
        // Each rate must start with a nonzero digit and end in kbps, so 0kbps fails the check.
        waitFor("traffic both ways", () -> up.getText().toString().matches("[1-9][\\d.]*kbps") && down.getText().toString().matches("[1-9][\\d.]*kbps"));
        assertEquals("0%", ((android.widget.TextView) panel.findViewById(com.zalnotra.R.id.tv_up_packet_loss_rate)).getText().toString());
        // The list of the other users' network state is shown.
        assertEquals(View.VISIBLE, panel.findViewById(com.zalnotra.R.id.rv_other_network_status).getVisibility());
    }

    /** The rows of a list in a popup, laid out. */
    static android.support.v7.widget.RecyclerView list(View popupContent, int id) {
        // The method waits until the adapter has rows, then lays out the RecyclerView, so the
        // caller can read its child views.
        android.support.v7.widget.RecyclerView rv = popupContent.findViewById(id);
        waitFor("the list", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return laidOut(rv);
    }

    static String text(View row) {
        // The language and location lists share one row layout, so this label id serves both.
        return ((android.widget.TextView) row.findViewById(com.zalnotra.R.id.translation_language_item_tv)).getText().toString();
    }

    @Test
    public void theStudentChoosesTheTranslationLanguage() {
        OneToManyActivity room = enter();
        room.titleBarView.cb_setting.setChecked(true);
        popup().getContentView().findViewById(com.zalnotra.R.id.setting_fanyi_ll).performClick();
        android.support.v7.widget.RecyclerView rv = list(popup().getContentView(), com.zalnotra.R.id.translate_language_rv);
        // Three languages are listed, and the third is Japanese.
        assertEquals(3, rv.getChildCount());
        assertEquals("Japanese", text(rv.getChildAt(2)));
        assertEquals("the first is chosen while none is saved", View.VISIBLE, rv.getChildAt(0).findViewById(com.zalnotra.R.id.translation_language_item_iv).getVisibility());
        // Choosing a row saves both the language code and its display name in the shared
        // preferences.
        rv.getChildAt(2).findViewById(com.zalnotra.R.id.translation_language_item_cl).performClick();
        assertEquals("ja", com.zalnotra.utils.SharePreferenceUtil.getString(room, "languageCode", ""));
        assertEquals("Japanese", com.zalnotra.utils.SharePreferenceUtil.getString(room, "languageName", ""));
    }

    @Test
    public void theStudentChoosesTheServerArea() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        room.titleBarView.cb_setting.setChecked(true);
        popup().getContentView().findViewById(com.zalnotra.R.id.setting_location_ll).performClick();
        android.support.v7.widget.RecyclerView rv = list(popup().getContentView(), com.zalnotra.R.id.location_message_rv);
        assertEquals("North America", text(rv.getChildAt(1)));
        // Choosing the second row sets the servername property, which the teacher sees, and saves
        // the same code locally.
        rv.getChildAt(1).findViewById(com.zalnotra.R.id.translation_language_item_cl).performClick();
        waitFor("the room knows the area", () -> seen.get(t).events.contains("property:tom:servername=us"));
        assertEquals("us", com.zalnotra.utils.SharePreferenceUtil.getString(room, "locationMsg", ""));
    }

    @Test
    public void theTeachersWholeClassActionsReachTheStudents() {
        OneToManyActivity room = enterAsTeacher();
        // client(name, 2) adds a student here. Role 1, used below, adds another teacher.
        TKRoomManager student = client("tom", 2);
        // Before the class, the control box refuses to stay checked.
        room.titleBarView.cb_control.setChecked(true);
        assertFalse("only during the class", room.titleBarView.cb_control.isChecked());
        room.titleBarView.txt_class_begin.performClick();
        waitFor("the class begun", () -> com.zalnotra.room.RoomSession.isClassBegin && seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:ClassBegin:")));
        // The student puts itself on stage by changing its own property.
        student.changeUserProperty(student.getMySelf().getPeerId(), "__all", "publishstate", 3);
        waitFor("the student on stage", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(student.getMySelf().getPeerId())));
        room.titleBarView.cb_control.setChecked(true);
        // Idling lets the actions popup show before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View actions = popup().getContentView();
        actions.findViewById(com.zalnotra.R.id.iv_aa_fanye).performClick();
        // The first action reaches the student as an allTurnPage message that carries true.
        waitFor("all may turn pages", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:allTurnPage:") && e.contains("true")));
        actions.findViewById(com.zalnotra.R.id.ll_video_collection_click).performClick();
        // Collecting the videos is sent as VideoCollection with isCollect true and the on-stage
        // student's peer id.
        waitFor("the videos collected", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:VideoCollection:")
                && e.contains("\"isCollect\":true") && e.contains(student.getMySelf().getPeerId())));
        actions.findViewById(com.zalnotra.R.id.iv_aa_brush_open).performClick();
        waitFor("the pen for the student", () -> seen.get(student).events.contains("property:tom:candraw=true"));
        // After an action, the box is unchecked and enabled again. It must be checked again for
        // the next action.
        waitFor("the actions again", () -> !room.titleBarView.cb_control.isChecked() && room.titleBarView.cb_control.isEnabled());
        room.titleBarView.cb_control.setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        popup().getContentView().findViewById(com.zalnotra.R.id.iv_aa_microphone_off).performClick();
        // Muting everyone sends allMute and moves the student from 3 to 2.
        waitFor("all muted: the student keeps only the camera", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:allMute:"))
                && seen.get(student).events.contains("property:tom:publishstate=2"));
    }

    @Test
    public void theTeacherGivesAStudentThePenAndTheMicrophoneFromTheMemberList() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        room.titleBarView.cb_member_list.setChecked(true);
        android.widget.ListView members = popup().getContentView().findViewById(com.zalnotra.R.id.lv_member_list);
        // Only the student is listed, not the teacher, so the list has one row.
        waitFor("the student listed", () -> members.getAdapter().getCount() == 1);
        View row = members.getAdapter().getView(0, null, members);
        assertEquals("tom", ((android.widget.TextView) row.findViewById(com.zalnotra.R.id.tv_student_name)).getText().toString());
        // The pen is given from the row's button without the student being on stage.
        row.findViewById(com.zalnotra.R.id.iv_student_pen).performClick();
        waitFor("the pen", () -> seen.get(student).events.contains("property:tom:candraw=true"));
        // Giving the pen to a student off stage brings them on stage with neither camera nor
        // microphone (4).
        assertTrue("on stage without camera or microphone", seen.get(student).events.contains("property:tom:publishstate=4"));

        // The row is built again so its buttons reflect the new state.
        View again = members.getAdapter().getView(0, null, members);
        again.findViewById(com.zalnotra.R.id.iv_student_audio).performClick();
        // From 4, the microphone button gives 1: the microphone only.
        waitFor("the microphone on", () -> seen.get(student).events.contains("property:tom:publishstate=1"));
    }

    @Test
    public void theTeacherBlacklistsAStudentForTheOtherTeachersOnly() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        TKRoomManager assistant = client("小王", 1);
        room.titleBarView.cb_member_list.setChecked(true);
        android.widget.ListView members = popup().getContentView().findViewById(com.zalnotra.R.id.lv_member_list);
        // A one-element array lets the lambda store the row it finds.
        View[] tom = new View[1];
        waitFor("the student listed", () -> {
            // The row is looked up by its name among the laid-out children, not by its position in
            // the list.
            laidOut(members);
            for (int i = 0; i < members.getChildCount(); i++) {
                if (((android.widget.TextView) members.getChildAt(i).findViewById(com.zalnotra.R.id.tv_student_name)).getText().toString().equals("tom")) {
                    tom[0] = members.getChildAt(i);
                }
            }
            return tom[0] != null;
        });
        tom[0].findViewById(com.zalnotra.R.id.iv_student_more).performClick();
        // The toggle is not part of the row. It sits in the popup beside the list and is found
        // through the list's parent.
        android.widget.TextView toggle = ((View) members.getParent()).findViewById(com.zalnotra.R.id.tv_join_black_list);
        assertEquals("加入黑名单", toggle.getText().toString());
        toggle.performClick();
        // The blacklist property reaches the other teacher, while the student gets no such event
        // at all.
        waitFor("the assistant told", () -> seen.get(assistant).events.contains("property:tom:inblacklist=true"));
        assertFalse("not the student", seen.get(student).events.stream().anyMatch(e -> e.contains("inblacklist")));
    }

    /** Tom on stage in the teacher's class, his tile. */
    VideoItemToMany tomsTile(OneToManyActivity room, TKRoomManager tom) {
        // The teacher's own room manager, the singleton, puts the student on stage. The method
        // then waits for the tile and returns it.
        String id = tom.getMySelf().getPeerId();
        TKRoomManager.getInstance().changeUserProperty(id, "__all", "publishstate", 3);
        waitFor("tom's tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(id)));
        return room.videoItems.stream().filter(v -> v.peerid.equals(id)).findFirst().get();
    }

    /** A long press on the tile at (x, y), dragged by dx, dy and let go; what the class was told of it. */
    JSONObject drag(VideoItemToMany tile, TKRoomManager student, float x, float y, float dx, float dy) throws Exception {
        // All three events share one down time. The move and up times lie after the long press, at
        // the point dx, dy away.
        long now = android.os.SystemClock.uptimeMillis();
        tile.parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(450)); // a long press picks the tile up
        tile.parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 460, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
        tile.parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 470, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Returns the tile's entry in the latest videoDraghandle message that published reports
        // for the student.
        return new JSONObject(published(student, "videoDraghandle")).getJSONObject("otherVideoStyle").getJSONObject(tile.peerid);
    }

    @Test
    public void theTeachersDragPutsTheTileOverTheBoardAtItsShareAndTheDoubleTapReachesTheClass() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        beginClass(room);
        VideoItemToMany tile = tomsTile(room, tom);
        View board = room.mRootHolder.rel_wb_container;
        int boardHeight = board.getHeight();
        // The drag starts 20 px into the tile and moves down half the board's height, which
        // carries the tile over the board.
        JSONObject told = drag(tile, tom, 20, 20, 30, boardHeight / 2f);
        assertEquals(VideoItemToMany.VideoState.Move, tile.videoState);
        // The board keeps its height while a tile is over it.
        assertEquals("the board keeps its size", boardHeight, board.getHeight());
        int[] at = frame(tile, board);
        assertTrue(told.toString(), told.getBoolean("isDrag"));
        double top = told.getDouble("percentTop");
        assertTrue("over the board: " + top, top > 0 && top < 1);
        // The sent share matches where the tile is: its top offset divided by the board height
        // less the tile height, within 0.01.
        assertEquals(at[1] / (double) (board.getHeight() - at[3]), top, 0.01);

        // Two quick clicks count as a double tap. They open full screen here and tell the class
        // with isScreen true.
        tile.parent.performClick();
        tile.parent.performClick();
        View full = room.findViewById(com.zalnotra.R.id.rel_fullscreen_video);
        assertEquals(View.VISIBLE, full.getVisibility());
        waitFor("full screen for the class", () -> seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:doubleClickVideo:") && e.contains("\"isScreen\":true")));
        ((org.tkwebrtc.SurfaceViewRenderer) tile.sf_video).clearImage();
        // The tile's image was cleared just before. The later isShowingVideo check therefore needs
        // new frames drawn in the tile after full screen closes.
        full.performClick();
        full.performClick();
        assertEquals(View.GONE, full.getVisibility());
        waitFor("the tile's video again", () -> ((org.tkwebrtc.SurfaceViewRenderer) tile.sf_video).isShowingVideo());
    }

    @Test
    public void aTileLetGoInTheRowGoesBackToItsPlaceThere() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        beginClass(room);
        VideoItemToMany tile = tomsTile(room, tom);
        // The test waits for a complete layout, so the home position read next is final.
        waitFor("laid out", () -> !room.getWindow().getDecorView().isLayoutRequested());
        int[] home = new int[2], at = new int[2];
        tile.parent.getLocationInWindow(home);
        // A move of 100 px sideways, with none downward, keeps the tile in the row. It is let go
        // there, and the class is told with isDrag false.
        JSONObject told = drag(tile, tom, 20, 20, 100, 0);
        assertFalse("the class told it is back in the row", told.getBoolean("isDrag"));
        assertEquals(VideoItemToMany.VideoState.defult, tile.videoState);
        // Idling lets the put-back layout run before the position is read again.
        shadowOf(Looper.getMainLooper()).idle();
        tile.parent.getLocationInWindow(at);
        assertArrayEquals("at its place in the row", home, at);
    }

    @Test
    public void aStudentComingInAfterAPutBackSeesTheTileInTheRow() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        beginClass(room);
        VideoItemToMany tile = tomsTile(room, tom);
        drag(tile, tom, 20, 20, 10, room.mRootHolder.rel_wb_container.getHeight() / 2f);
        assertEquals(VideoItemToMany.VideoState.Move, tile.videoState);
        // The tools action with the id lin_single_fuwe puts the moved tile back.
        tools(room, tile).findViewById(com.zalnotra.R.id.lin_single_fuwe).performClick();
        // The test waits until the class has the doubleClickVideo message and the latest
        // videoDraghandle no longer says isDrag true. That kept message is what a newcomer
        // receives.
        waitFor("the class told, the kept arrangement too", () -> seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:doubleClickVideo:"))
                && !published(tom, "videoDraghandle").contains("\"isDrag\":true"));

        // The teacher's screen and room session are ended, so the same test can enter again as a
        // student.
        room.finish();
        roomController.pause().stop().destroy();
        TKRoomManager.getInstance().leaveRoom();
        OneToManyActivity student = enter();
        VideoItemToMany seenTile = tomsTile(student, tom);
        waitFor("laid out", () -> !student.getWindow().getDecorView().isLayoutRequested());
        assertEquals(VideoItemToMany.VideoState.defult, seenTile.videoState);
        // A negative top relative to the board means the tile sits above it, in the row.
        assertTrue("in the row above the board", frame(seenTile, student.mRootHolder.rel_wb_container)[1] < 0);
    }

    @Test
    public void twoFingersSpreadOnAMovedTileEnlargeItShapeKept() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        beginClass(room);
        VideoItemToMany tile = tomsTile(room, tom);
        drag(tile, tom, 20, 20, 10, room.mRootHolder.rel_wb_container.getHeight() / 2f);
        int width = tile.parent.getWidth(), height = tile.parent.getHeight();
        // Two pointers are set up. The second gets id 1, and the first keeps the default id 0.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        long now = android.os.SystemClock.uptimeMillis();
        tile.parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30, 0));
        // The second finger goes down at x 110. Its pointer index is shifted into the action's
        // high bits.
        tile.parent.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 30, 110));
        // Both fingers move 72 px outward. Their distance grows from 80 to 224, a spread of 2.8
        // times.
        tile.parent.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_MOVE, fingers, 30 - 72, 110 + 72));
        shadowOf(Looper.getMainLooper()).idle();
        tile.parent.dispatchTouchEvent(fingers(now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 30 - 72, 110 + 72));
        // The last finger is lifted, ending the gesture.
        tile.parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 30 - 72, 30, 0));
        // 600 ms of looper time pass before the sizes are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue("larger: " + tile.parent.getHeight(), tile.parent.getHeight() > height);
        // The ratio of width to height stays within 0.03 of what it was.
        assertEquals("the shape kept", (double) width / height, (double) tile.parent.getWidth() / tile.parent.getHeight(), 0.03);
        assertEquals("the video fills it", tile.parent.getWidth() - 2 * room.allMargin, tile.rel_group.getWidth());
        String sized = published(tom, "VideoChangeSize");
        // The scale sent to the class in VideoChangeSize must be above 1.
        double scale = new JSONObject(sized).getJSONObject("ScaleVideoData").getJSONObject(tile.peerid).getDouble("scale");
        assertTrue("enlarged for the class: " + scale, scale > 1);

        // a student coming in (a screen of the same size) is given the two messages: the tile where the teacher's is, as large
        int[] teachers = frame(tile, room.mRootHolder.rel_wb_container);
        room.finish();
        roomController.pause().stop().destroy();
        TKRoomManager.getInstance().leaveRoom();
        OneToManyActivity student = enter();
        VideoItemToMany seenTile = tomsTile(student, tom);
        // The newcomer gets both kept messages, so the tile ends up moved and larger than in the
        // row.
        waitFor("the tile placed", () -> seenTile.parent.getHeight() > height && seenTile.videoState == VideoItemToMany.VideoState.Move);
        int[] students = frame(seenTile, student.mRootHolder.rel_wb_container);
        // x, y, width and height each match the teacher's within 2 px.
        for (int i = 0; i < 4; i++) {
            assertEquals(java.util.Arrays.toString(teachers) + " " + java.util.Arrays.toString(students), teachers[i], students[i], 2);
        }
    }

    /** The tile's place over the board and its size: x, y, width, height. */
    static int[] frame(VideoItemToMany tile, View board) {
        // Subtracting the board's window location makes the position relative to the board, so the
        // window's own offsets cancel.
        int[] at = new int[2], over = new int[2];
        tile.parent.getLocationInWindow(at);
        board.getLocationInWindow(over);
        return new int[]{at[0] - over[0], at[1] - over[1], tile.parent.getWidth(), tile.parent.getHeight()};
    }

    /** Two fingers at x0 and x1 (the same height). */
    static MotionEvent fingers(long down, int action, MotionEvent.PointerProperties[] fingers, float x0, float x1) {
        // Both events carry the same two pointer ids. Only the positions and the action change
        // from call to call.
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[1].x = x1;
        // Both fingers are at y 30, so the distance between them is the difference in x alone.
        at[0].y = at[1].y = 30;
        // The event time is 20 ms after down, with 2 pointers. Meta state and button state are 0,
        // precisions are 1, and device, edge flags, source and flags are 0.
        return MotionEvent.obtain(down, down + 20, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void speedModeClosesTheOthersVideoHereAndAnOverloadSuggestsIt() {
        OneToManyActivity room = enter();
        TKRoomManager lily = client("lily", 2);
        String id = lily.getMySelf().getPeerId();
        lily.changeUserProperty(id, "__all", "publishstate", 3);
        waitFor("lily's tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(id)));
        VideoItemToMany tile = room.videoItems.stream().filter(v -> v.peerid.equals(id)).findFirst().get();
        // The speed mode button shows while another student is on stage.
        assertEquals(View.VISIBLE, room.titleBarView.cl_speed_mode.getVisibility());
        room.titleBarView.cb_speed_mode.setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View isolation = popup().getContentView();
        // The isolation action closes the other student's video on this client only. Her tile
        // shows its cover image.
        isolation.findViewById(com.zalnotra.R.id.iv_aa_video_isolation).performClick();
        waitFor("lily's video closed here", () -> tile.img_video_back.getVisibility() == View.VISIBLE);
        // Here her publishstate now reads 1, so her camera counts as off for this client.
        assertEquals(1, TKRoomManager.getInstance().getUser(id).getPublishState());
        TKRoomManager late = client("amy", 2);
        // A client joining meanwhile still sees 3, so the change never left this client.
        assertEquals("one who comes in meanwhile sees lily as she publishes", 3, late.getUser(id).getPublishState());
        // A second tap on the same action opens her video again.
        isolation.findViewById(com.zalnotra.R.id.iv_aa_video_isolation).performClick();
        waitFor("and open again", () -> tile.img_video_back.getVisibility() == View.GONE);
        assertFalse("lily's own state untouched", seen.get(lily).events.contains("property:lily:publishstate=1"));

        // A made-up upload status with 30 of 100 packets lost at 8000 bits per second counts as
        // overloaded, and it brings up the speed mode suggestion.
        java.util.Map<String, Object> overloaded = new java.util.HashMap<>();
        overloaded.put("up", true);
        overloaded.put("bitsPerSecond", 8000L);
        overloaded.put("packetsLost", 30L);
        overloaded.put("totalPackets", 100L);
        room.onStreamStatus(me(), overloaded);
        assertTrue(com.zalnotra.toolcase.SpeedModePopupWindow.getInstance().speedModePopupWindow.isShowing());
        // The shared suggestion popup is dismissed at the end of the test.
        com.zalnotra.toolcase.SpeedModePopupWindow.getInstance().dismiss();
    }

    @Test
    public void speedModeClosesTheVideoOfAStudentOnStageBeforeThisUserCame() {
        // Her on-stage state is set before this client enters. The tile therefore comes from the
        // room as found on entry, not from a live change.
        TKRoomManager lily = client("lily", 2);
        String id = lily.getMySelf().getPeerId();
        lily.changeUserProperty(id, "__all", "publishstate", 3);
        waitFor("lily on stage", () -> seen.get(lily).events.contains("property:lily:publishstate=3"));
        OneToManyActivity room = enter();
        waitFor("lily's tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(id)));
        VideoItemToMany tile = room.videoItems.stream().filter(v -> v.peerid.equals(id)).findFirst().get();
        room.titleBarView.cb_speed_mode.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        popup().getContentView().findViewById(com.zalnotra.R.id.iv_aa_video_isolation).performClick();
        waitFor("lily's video closed here", () -> tile.img_video_back.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTapOnTheClockShowsTheClassesTimesUntilTheScreenCloses() {
        OneToManyActivity room = enter();
        room.titleBarView.llyt_time.performClick();
        com.zalnotra.toolcase.TimeStatuePopupwindow times = com.zalnotra.toolcase.TimeStatuePopupwindow.getInstance();
        assertTrue(times.timeStatuePopupWindow.isShowing());
        // The expected text uses the same pattern, the default locale and the default time zone of
        // Date. It matches in whatever zone the test runs.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
        View shown = times.timeStatuePopupWindow.getContentView();
        assertEquals("上课时间: " + format.format(new java.util.Date(1780000000000L)),
                ((android.widget.TextView) shown.findViewById(com.zalnotra.R.id.tv_time_statue_start)).getText().toString());
        assertEquals("下课时间: " + format.format(new java.util.Date(4102444800000L)),
                ((android.widget.TextView) shown.findViewById(com.zalnotra.R.id.tv_time_statue_end)).getText().toString());
        // Destroying the activity must clear the popup field of the shared instance.
        roomController.pause().stop().destroy();
        roomController = null;
        assertNull("recycled with the screen", times.timeStatuePopupWindow);
    }

    @Test
    public void theTeacherOfASubRoomDismissesAndAssemblesTheBigClass() throws Exception {
        server.listenAlsoOn(443);
        OneToManyActivity room = enterAsTeacher("1408007050");
        // The dismiss button shows for the teacher entering with that room id.
        assertEquals(View.VISIBLE, room.titleBarView.txt_disband.getVisibility());
        room.titleBarView.txt_disband.performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed, the server records command 0 for this room.
        waitFor("the big class dismissed", () -> Integer.valueOf(0).equals(server.bigClassCommand(ROOM)));
        room.titleBarView.txt_go_big_class.performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Assembling records command 1 both for this room and for the room id given on entry.
        waitFor("this room and the big class assembled", () -> Integer.valueOf(1).equals(server.bigClassCommand(ROOM))
                && Integer.valueOf(1).equals(server.bigClassCommand("1408007050")));
    }

    /** A tap on the tile (no second one after it): its tools. */
    static android.app.Dialog tools(OneToManyActivity room, VideoItemToMany tile) {
        // A single tap is followed by more than the double-tap timeout, so it is not taken as the
        // first half of a double tap. The tools dialog is then found by its fragment tag, which is
        // the class name.
        tile.parent.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout() + 50));
        return ((android.support.v4.app.DialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag(com.zalnotra.ui.dialogFragment.TkVideoToolsDialogFragment.class.getName())).getDialog();
    }

    @Test
    public void theTeacherUsesAStudentTilesTools() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        student.changeUserProperty(student.getMySelf().getPeerId(), "__all", "publishstate", 3);
        waitFor("the student's tile", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(student.getMySelf().getPeerId())));
        VideoItemToMany tile = room.videoItems.stream().filter(v -> v.peerid.equals(student.getMySelf().getPeerId())).findFirst().get();

        // The tools are opened again before each action.
        tools(room, tile).findViewById(com.zalnotra.R.id.lin_candraw).performClick();
        waitFor("the pen", () -> seen.get(student).events.contains("property:tom:candraw=true"));

        tools(room, tile).findViewById(com.zalnotra.R.id.lin_gift).performClick();
        // giftnumber counts trophies: 1 after one is given, 0 after it is taken back.
        waitFor("a trophy", () -> seen.get(student).events.contains("property:tom:giftnumber=1"));
        tools(room, tile).findViewById(com.zalnotra.R.id.lin_gift_del).performClick();
        waitFor("the trophy taken back", () -> seen.get(student).events.contains("property:tom:giftnumber=0"));
        tools(room, tile).findViewById(com.zalnotra.R.id.lin_page_flip).performClick(); // the room lets students turn pages
        waitFor("page turning taken back, the class on the teacher's page", () -> seen.get(student).events.contains("property:tom:canTurnPage=false")
                && seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:ShowPage:")));
        tools(room, tile).findViewById(com.zalnotra.R.id.lin_share).performClick();
        waitFor("desktop sharing allowed", () -> seen.get(student).events.contains("property:tom:canshare=true"));
        tools(room, tile).findViewById(com.zalnotra.R.id.lin_change).performClick();
        // The swap is sent as MainPeopleExchangeVideo with the student's peer id.
        waitFor("swapped with the main video", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:MainPeopleExchangeVideo:") && e.contains(student.getMySelf().getPeerId())));
        tools(room, tile).findViewById(com.zalnotra.R.id.lin_up_sd).performClick();
        // The last tool takes the student off stage and removes the tile from videoItems.
        waitFor("off the stage", () -> !room.videoItems.contains(tile) && seen.get(student).events.contains("property:tom:publishstate=0"));
    }

    @Test
    public void aRaisedHandComesFirstInTheTeachersListAndThePenLowersIt() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager amy = client("amy", 2);
        TKRoomManager tom = client("tom", 2);
        beginClass(room);
        Map<String, Object> hand = new HashMap<>();
        hand.put("raisehand", true);
        // raisehand_ts is in seconds, so the milliseconds are divided by 1000.
        hand.put("raisehand_ts", System.currentTimeMillis() / 1000);
        tom.changeUserProperty(tom.getMySelf().getPeerId(), "__all", hand);
        // The test waits until the teacher's own manager sees the raised hand, so the list is
        // built with it.
        waitFor("tom's hand up", () -> TKRoomManager.getInstance().getUser(tom.getMySelf().getPeerId()).isRaiseHand());

        room.titleBarView.cb_member_list.setChecked(true);
        android.widget.ListView members = popup().getContentView().findViewById(com.zalnotra.R.id.lv_member_list);
        waitFor("both listed", () -> members.getAdapter().getCount() == 2);
        View first = members.getAdapter().getView(0, null, members);
        // The student with the raised hand comes first, although that student joined last.
        assertEquals("tom", ((android.widget.TextView) first.findViewById(com.zalnotra.R.id.tv_student_name)).getText().toString());
        first.findViewById(com.zalnotra.R.id.iv_student_pen).performClick();
        // The pen both lowers the hand and gives drawing.
        waitFor("tom's hand down with the pen", () -> seen.get(tom).events.contains("property:tom:raisehand=false")
                && seen.get(tom).events.contains("property:tom:candraw=true"));
    }

    @Test
    public void theTeacherIsToldWhoComesAndGoesOnceNoticesAreOn() {
        OneToManyActivity room = enterAsTeacher();
        room.titleBarView.cb_setting.setChecked(true);
        View notices = popup().getContentView().findViewById(com.zalnotra.R.id.notification_iv);
        // A student arriving while notices are off shows no toast.
        client("amy", 2);
        assertNull("no notice while they are off", org.robolectric.shadows.ShadowToast.getLatestToast());
        notices.performClick();
        TKRoomManager tom = client("tom", 2);
        waitFor("tom's arrival told", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        // The toast text is the student's name followed directly by the arrival text.
        assertEquals("tom进入教室", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
        tom.leaveRoom();
        // Leaving is told the same way, with the leaving text after the name.
        waitFor("tom's leaving told", () -> "tom离开教室".equals(((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString()));
    }

    @Test
    public void theTeacherBeginsAndEndsTheClass() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager tom = client("tom", 2);
        // Before the class, the button offers to start it.
        assertEquals(room.getString(com.zalnotra.R.string.classroom_start), room.titleBarView.txt_class_begin.getText().toString());
        room.titleBarView.txt_class_begin.performClick();
        waitFor("the class begun for tom", () -> seen.get(tom).events.stream().anyMatch(e -> e.startsWith("pub:ClassBegin:")));
        // Beginning the class also puts the teacher on stage.
        waitFor("the teacher on stage", () -> room.videoItems.stream().anyMatch(v -> v.peerid.equals(me())));
        // Once the class has begun, the same button offers to dismiss it.
        assertEquals(room.getString(com.zalnotra.R.string.classroom_dismiss), room.titleBarView.txt_class_begin.getText().toString());

        room.titleBarView.txt_class_begin.performClick();
        android.app.AlertDialog asked = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        asked.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != asked) { // the scheduled end is still ahead: asked once more
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The class is over only when both the local flag and the server's kept ClassBegin message
        // are gone.
        waitFor("the class over", () -> !com.zalnotra.room.RoomSession.isClassBegin && server.kept(ROOM).get("ClassBegin") == null);
        assertEquals(room.getString(com.zalnotra.R.string.classroom_start), room.titleBarView.txt_class_begin.getText().toString());
    }
}
