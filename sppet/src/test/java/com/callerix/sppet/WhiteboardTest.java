/*
 * Checks how the room screen's whiteboard and its bars both follow and drive the other side of the
 * class. This covers pages and backgrounds, drawing and erasing, the tool choice, zoom and pan,
 * full screen, the co-editor, and the room's document list with uploads, library binding, rename
 * and delete. A test enters as the student or the teacher and usually adds the other side as a
 * second client. It then either publishes messages from that client and waits for the screen, or
 * drives the screen with clicks and hand-built touch events and waits for the events recorded for
 * the other client. The room server's state is read back over HTTP through roomFiles or through
 * its kept messages, so a change must reach the server and not only the screen. The helpers find
 * the bars, rows and titles that the tests tap or read.
 */
package com.callerix.sppet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.talmeno.fragment.WBFragment;
import com.talmeno.manage.WhiteBoradConfig;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.ui.activity.OneToManyActivity;

import org.junit.Test;
import standin.room.RoomServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The whiteboard follows the teacher: the page shown, the background. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest extends RoomScreenTest {
    @Test
    public void theTeachersPageAndBackgroundShowOnTheStudentsBoard() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        // The whiteboard file is shown at currpage 2 of pagenum 3, so both the board caption and
        // the page bar should read 2 of 3.
        t.pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all",
                "{\"isGeneralFile\":true,\"action\":\"show\",\"filedata\":{\"fileid\":\"0\",\"filename\":\"白板\",\"currpage\":2,\"pagenum\":3,\"pptslide\":2}}",
                true, null, null);
        TextView nums = room.findViewById(com.zalnotra.R.id.page_tv_nums);
        WBFragment.Board board = room.wbFragment.getBoard();
        waitFor("page 2 of 3", () -> board.caption().endsWith("2 / 3"));
        // Spaces are stripped because the bar may space out "2 / 3". Only the digits and the slash
        // are compared.
        waitFor("the page bar", () -> nums.getText().toString().replace(" ", "").equals("2/3"));

        // The expected outcome of this black background on page 1 is a board position of 1 in
        // WhiteBoradConfig.
        t.pubMsg("ChangeWbBg", "ChangeWbBg", "__all", "{\"page\":[{\"currpage\":1,\"type\":\"black\"}]}", true, null, null);
        waitFor("a black board", () -> WhiteBoradConfig.getsInstance().getWhiteBoardPosition() == 1);
    }

    /**
     * Fetches the room's file list from the local room server as UTF-8 text. Tests search this
     * text with contains rather than parsing it.
     */
    static String roomFiles(int port) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + port + "/ClientAPI/getroomfile?serial=" + ROOM).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            // An IOException is rethrown unchecked, so the method can be called inside waitFor
            // lambdas and from tests without a throws clause.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The student on stage with the upload right, the upload popup's button tapped. */
    private OneToManyActivity uploadWith(int button) {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        // Both properties go in one change, so the student is on stage and may upload from the
        // same update.
        java.util.Map<String, Object> stage = new java.util.HashMap<>();
        stage.put("publishstate", 3);
        stage.put("canupload", true);
        t.changeUserProperty(me(), "__all", stage);
        // The title bar's upload button is expected to appear only once these rights arrive, so
        // the wait comes before it is checked.
        waitFor("the upload button", () -> room.titleBarView.cb_choose_photo.getVisibility() == android.view.View.VISIBLE);
        room.titleBarView.cb_choose_photo.setChecked(true);
        // Checking the box opens the upload popup, and the given button (camera or album) is
        // tapped in that latest popup.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
        return room;
    }

    private void waitForRoomFile(String name) {
        // The room file list is fetched again on every poll until it contains the given text.
        waitFor("the room's new file", () -> roomFiles(server.port()).contains(name));
    }

    @Test
    public void aPhotoFromTheCameraBecomesADocumentOfTheRoom() throws Exception {
        // The camera and storage permissions are granted before the take-photo tap, so the capture
        // intent is started.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OneToManyActivity room = uploadWith(com.zalnotra.R.id.tv_take_photo);
        android.content.Intent shot = org.robolectric.Shadows.shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        android.net.Uri out = shot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The capture's output must be a content URI. The test writes three bytes to it as the
        // photo the camera app would have saved.
        assertEquals("content", out.getScheme());
        try (java.io.OutputStream os = room.getContentResolver().openOutputStream(out)) {
            os.write(new byte[]{1, 2, 3});
        }
        // Returning RESULT_OK for the capture should start the photo setting screen on the same
        // URI. That screen is built here and its finish button tapped to upload.
        org.robolectric.Shadows.shadowOf(room).receiveResult(shot, android.app.Activity.RESULT_OK, null);
        android.content.Intent setting = org.robolectric.Shadows.shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(out, setting.getData());
        org.robolectric.Robolectric.buildActivity(com.zalnotra.photoupload.PhotoSettingActivity.class, setting).setup().get()
                .findViewById(com.zalnotra.R.id.tk_tv_finish).performClick();
        // The upload is identified by the uploader's own id in the room's file list.
        waitForRoomFile("\"uploadthirduserid\":\"" + me() + "\"");
    }

    @Test
    public void aPictureFromTheAlbumBecomesADocumentOfTheRoom() throws Exception {
        OneToManyActivity room = uploadWith(com.zalnotra.R.id.tv_choose_photo);
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        java.io.File photo = new java.io.File(room.getCacheDir(), "blackboard.jpg");
        // A five-byte file in the cache directory plays the picked picture, and its file URI is
        // returned as the pick's result.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        org.robolectric.Shadows.shadowOf(room).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        waitForRoomFile("blackboard.jpg");
        assertTrue(roomFiles(server.port()).contains("\"uploadthirduserid\":\"" + me() + "\""));
    }

    @Test
    public void theCoEditorOpensChangesLanguageAndClosesWithTheTeacher() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.pubMsg("CoopEditor", "CoopEditor", "__all", "{}", true, "ClassBegin", null);
        // The co-editor view is taken from ToolCaseMgr, so its isShow state can be polled after
        // the message.
        com.zalnotra.ui.synchronousediting.TKSyncEditView editor = com.zalnotra.toolcase.ToolCaseMgr.getInstance().syncEditView;
        waitFor("the editor", editor::isShow);
        TextView lang = room.findViewById(com.zalnotra.R.id.tv_language_select);
        assertNotNull("the editor's panel is on the screen", lang);
        // The editor's private webView field is read by reflection to reach the page object.
        com.zalnotra.ui.synchronousediting.TKSyncEditWebView page = org.robolectric.util.ReflectionHelpers.getField(editor, "webView");
        // The page's ready action is sent before the language change. The script check below then
        // expects the change to be passed to the page.
        page.coopEditorAction("{\"type\":\"CoopEditor_ready\"}");
        t.pubMsg("CoopEditor_changeLang", "CoopEditor_changeLang", "__all", "{\"lang\":\"Python\"}", true, "CoopEditor", null);
        waitFor("Python", () -> "Python".equals(lang.getText().toString()));
        // The language appears twice: as text in the panel, and as a script call carrying the same
        // value to the page.
        waitFor("the page told as script", () -> "window.nativeToCoopEditorAction({\"type\":\"CoopEditor_changeLang\",\"data\":\"Python\"})"
                .equals(shadowOf(page).getLastEvaluatedJavascript()));
        t.delMsg("CoopEditor", "CoopEditor", "__all", "{}");
        waitFor("the editor closed", () -> !editor.isShow());
    }

    /** A finger put down and lifted on one of the tool bar's icons (the bar tells its taps from drags). */
    /** A finger drawn across the board from (x0, y0) to (x1, y1). */
    static void stroke(android.view.View board, float x0, float y0, float x1, float y1) {
        // Every event reuses one down time. The moves are stamped 10 and 20 ms later and the up 30
        // ms later. Example: (100, 100) to (300, 100) passes through the midpoint (200, 100).
        long now = android.os.SystemClock.uptimeMillis();
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static long shapesKept(RoomServer server) {
        // Counts the room server's kept messages whose ids start with WBShape_, one per shape
        // still on the board.
        return server.kept(ROOM).keySet().stream().filter(id -> id.startsWith("WBShape_")).count();
    }

    @Test
    public void theTeacherDrawsAndErasesForTheClassAndAStudentWithoutThePenCannotDraw() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("lily", 2);
        android.view.View board = laidOut(room.wbFragment.getBoard());
        com.talmeno.manage.WhiteBoradConfig.getsInstance().setToolsType(com.talmeno.common.ToolsType.pen);
        // Two level strokes at y 100 and y 500 are drawn, each running from x 100 to x 300.
        stroke(board, 100, 100, 300, 100);
        stroke(board, 100, 500, 300, 500);
        waitFor("two strokes for the class", () -> seen.get(student).events.stream().filter(e -> e.startsWith("pub:WBShape_")).count() == 2);
        com.talmeno.manage.WhiteBoradConfig.getsInstance().setToolsType(com.talmeno.common.ToolsType.eraser);
        // The eraser crosses from y 95 to y 105 at x 200. This meets only the stroke at y 100, so
        // one shape should remain both here and on the server.
        stroke(board, 200, 95, 200, 105);
        waitFor("one erased for the class", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("del:WBShape_")));
        assertEquals(1, com.talmeno.manage.SharePadMgr.getInstance().currentShapes().size());
        assertEquals(1, shapesKept(server));

        // the room entered again as a student without the pen: the page's shape is there, and he cannot draw
        roomController.destroy();
        TKRoomManager.getInstance().leaveRoom();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.HashMap<String, Object> tom = new java.util.HashMap<>();
        tom.put("serial", ROOM);
        tom.put("nickname", "tom");
        tom.put("userrole", 2);
        com.zalnotra.room.RoomClient.getInstance().joinRoom(main, tom);
        android.content.Intent[] next = new android.content.Intent[1];
        // A one-slot array holds the started intent, because a lambda cannot assign to a local
        // variable.
        waitFor("the student's room screen", () -> (next[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        roomController = org.robolectric.Robolectric.buildActivity(OneToManyActivity.class, next[0]).setup();
        waitFor("the stroke left", () -> com.talmeno.manage.SharePadMgr.getInstance().currentShapes().size() == 1);
        com.talmeno.manage.WhiteBoradConfig.getsInstance().setToolsType(com.talmeno.common.ToolsType.pen);
        // The pen is chosen, but without candraw this stroke must add no shape either locally or
        // on the server.
        stroke(laidOut(roomController.get().wbFragment.getBoard()), 100, 300, 300, 300);
        assertEquals(1, com.talmeno.manage.SharePadMgr.getInstance().currentShapes().size());
        assertEquals(1, shapesKept(server));
    }

    static void tap(android.view.View bar, android.view.View icon) {
        // The tap point is the icon's centre in screen coordinates, dispatched to the bar.
        // Example: an icon at (40, 600) that is 32 × 32 is tapped at (56, 616).
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        float x = at[0] + icon.getWidth() / 2f, y = at[1] + icon.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // The looper is idled so that anything the tap posted has run before the caller checks the
        // result.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The class begun by the teacher (t), who gives this student the pen: the tool bar, once shown. */
    static android.view.View toolsWithThePen(OneToManyActivity room, TKRoomManager t) {
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        // candraw gives this student the pen, and the tool bar is expected to show as a result.
        t.changeUserProperty(me(), "__all", "candraw", true);
        return shownTools(room);
    }

    /** The tool bar, once shown and laid out. */
    static android.view.View shownTools(OneToManyActivity room) {
        android.view.View tools = room.findViewById(com.zalnotra.R.id.tools_view);
        // The wait requires a non-zero width as well as visibility, because tap measures icon
        // positions and needs the bar laid out.
        waitFor("the tools", () -> tools.getVisibility() == android.view.View.VISIBLE && tools.getWidth() > 0);
        return tools;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-land-mdpi") // the room's screen, with room for the whole bar
    public void aTapLeavesTheToolBarWhereItIsAndADragKeepsItOnTheBoard() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        android.view.View tools = toolsWithThePen(room, t);
        // 100 ms is let pass so the bar has settled before its position is recorded.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        int[] before = new int[2], after = new int[2];
        tools.getLocationInWindow(before);
        tap(tools, tools.findViewById(com.zalnotra.R.id.tools_pen));
        tap(tools, tools.findViewById(com.zalnotra.R.id.tool_default));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        tools.getLocationInWindow(after);
        // Tapping the pen and then the mouse must leave the bar exactly where it was.
        assertArrayEquals("where it was", before, after);

        long now = android.os.SystemClock.uptimeMillis();
        tools.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A drag from y 5 to y 5000 reaches far past the board's bottom. The bar should end inside
        // the board container, lower than where it started.
        tools.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_MOVE, 5, 5000, 0));
        // One frame is run between the move and the up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // a frame
        tools.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 310, android.view.MotionEvent.ACTION_UP, 5, 5000, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        android.graphics.Rect board = new android.graphics.Rect(), bar = new android.graphics.Rect();
        room.mRootHolder.rel_wb_container.getGlobalVisibleRect(board);
        tools.getGlobalVisibleRect(bar);
        // bar.bottom must pass before[1] plus the bar's height, which proves the drag moved the
        // bar down, while the containment check proves it stayed on the board.
        assertTrue(bar + " on " + board, board.contains(bar) && bar.bottom > before[1] + tools.getHeight());
    }

    @Test
    public void thePenColourTheStudentPicksIsTheRoomsColourForThem() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        java.util.Map<String, Object> pen = new java.util.HashMap<>();
        pen.put("candraw", true);
        // The teacher gives a red primaryColor first. The student's own pick must replace it both
        // in the room and locally.
        pen.put("primaryColor", "#FF0000");
        t.changeUserProperty(me(), "__all", pen);
        android.view.View tools = room.findViewById(com.zalnotra.R.id.tools_view);
        waitFor("the tools", () -> tools.getVisibility() == android.view.View.VISIBLE);
        tap(tools, tools.findViewById(com.zalnotra.R.id.tools_pen)); // the bar opens
        // The first pen tap opens the bar and the second opens the pen's settings, whose colour
        // popup is then the latest popup window.
        tap(tools, tools.findViewById(com.zalnotra.R.id.tools_pen)); // the pen's settings
        android.view.View colours = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        colours.findViewById(com.zalnotra.R.id.tools_color_3).performClick();
        // tools_color_3 is expected to set #0066FF, both in the user property the teacher sees and
        // in global_pencolor.
        waitFor("the teacher sees the colour", () -> seen.get(t).events.contains("property:tom:primaryColor=#0066FF"));
        assertEquals(android.graphics.Color.parseColor("#0066FF"), com.talmeno.common.GlobalToolsType.global_pencolor);
    }

    @Test
    public void theTeachersMouseOrDrawingToolIsFollowedByTheStudentsToolBox() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        android.view.View tools = shownTools(room);
        tap(tools, tools.findViewById(com.zalnotra.R.id.tools_eraser)); // the bar opens
        // Choosing the eraser should tell the class that the mouse is off, through selectMouse
        // false.
        tap(tools, tools.findViewById(com.zalnotra.R.id.tools_eraser));
        waitFor("the eraser here, the class told the mouse is off", () -> com.talmeno.common.GlobalToolsType.global_type == com.talmeno.common.ToolsType.eraser
                && seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:whiteboardMarkTool:") && e.contains("\"selectMouse\":false")));
        tap(tools, tools.findViewById(com.zalnotra.R.id.tool_default));
        waitFor("the mouse", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:whiteboardMarkTool:") && e.contains("\"selectMouse\":true")));
        // After the mouse is chosen, the teacher's global_type is the mouse type defaule.
        assertEquals("the teacher's own choice stays", com.talmeno.common.ToolsType.defaule, com.talmeno.common.GlobalToolsType.global_type);
    }

    @Test
    public void theStudentsToolBoxFollowsTheTeachersMouse() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        android.view.View tools = toolsWithThePen(room, t);
        // With the pen held, selectMouse false from the teacher turns the student's tool to the
        // pen, and true turns it back to the mouse.
        t.pubMsg("whiteboardMarkTool", "whiteboardMarkTool", "__all", "{\"sourceInstanceId\":\"default\",\"selectMouse\":false}", true, null, null);
        waitFor("the pen", () -> com.talmeno.common.GlobalToolsType.global_type == com.talmeno.common.ToolsType.pen);
        t.pubMsg("whiteboardMarkTool", "whiteboardMarkTool", "__all", "{\"sourceInstanceId\":\"default\",\"selectMouse\":true}", true, null, null);
        waitFor("the mouse", () -> com.talmeno.common.GlobalToolsType.global_type == com.talmeno.common.ToolsType.defaule);
    }

    @Test
    public void theStudentTurnsPagesAloneOrForTheWholeClass() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        String page1 = "{\"isGeneralFile\":true,\"action\":\"show\",\"filedata\":{\"fileid\":\"0\",\"filename\":\"白板\",\"currpage\":1,\"pagenum\":3,\"pptslide\":1}}";
        t.pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", page1, true, null, null);
        WBFragment.Board board = room.wbFragment.getBoard();
        waitFor("page 1 of 3", () -> board.caption().endsWith("1 / 3"));
        android.view.View bar = room.findViewById(com.zalnotra.R.id.pages_view);
        android.view.View next = bar.findViewById(com.zalnotra.R.id.page_iv_right);
        // Without any right, the student's next-page button is disabled.
        assertFalse("no turning without a right", next.isEnabled());

        // allTurnPage lets the student turn pages. The check below shows such a turn stays on this
        // screen and publishes nothing.
        t.pubMsg("allTurnPage", "allTurnPage", "__all", "{\"allTurnPage\":true}", true, "ClassBegin", null);
        waitFor("the page buttons", next::isEnabled);
        tap(bar, next);
        waitFor("page 2 on the student's board", () -> board.caption().endsWith("2 / 3"));
        assertFalse("only here", seen.get(t).events.stream().anyMatch(e -> e.startsWith("pub:ShowPage:") && e.contains("\"currpage\":2")));

        // With totalauthority the same tap must publish ShowPage for the class. Page 1 is shown
        // again first so the tap leads to page 2.
        t.changeUserProperty(me(), "__all", "totalauthority", true);
        t.pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", page1, true, null, null);
        // The wait also checks that the property has arrived on this client's own user, so the
        // next tap already has the right.
        waitFor("back on page 1", () -> board.caption().endsWith("1 / 3") && Boolean.TRUE.equals(TKRoomManager.getInstance().getMySelf().getProperties().get("totalauthority")));
        tap(bar, next);
        waitFor("the whole class on page 2", () -> seen.get(t).events.stream().anyMatch(e -> e.startsWith("pub:ShowPage:") && e.contains("\"currpage\":2")));
    }

    @Test
    public void theTeacherAddsAPageAfterTheBoardsLast() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        WBFragment.Board board = room.wbFragment.getBoard();
        android.view.View bar = room.findViewById(com.zalnotra.R.id.pages_view);
        android.view.View next = bar.findViewById(com.zalnotra.R.id.page_iv_right);
        // On the last page of a one-page board, next stays enabled and adds a page.
        waitFor("the board's one page, and the button that adds one", () -> board.caption().endsWith("1 / 1") && next.isEnabled() && next.getWidth() > 0);
        tap(bar, next);
        // The tap should publish both a page count of 2 and ShowPage at page 2 of 2.
        waitFor("the class told of the new page", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:WBPageCount:") && e.contains("\"totalPage\":2"))
                && seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:ShowPage:") && e.contains("\"currpage\":2") && e.contains("\"pagenum\":2")));
        waitFor("page 2 of 2", () -> board.caption().endsWith("2 / 2"));
    }

    @Test
    public void theTeachersBoardGoesFullScreenForTheWholeClass() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        android.view.View bar = room.findViewById(com.zalnotra.R.id.pages_view);
        android.view.View full = bar.findViewById(com.zalnotra.R.id.page_iv_full_screen);
        waitFor("the page bar", () -> full.getWidth() > 0);
        tap(bar, full);
        // Full screen hides rel_students here and publishes FullScreen with courseware_file. The
        // second tap deletes that message and shows the videos again.
        waitFor("the class told", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:FullScreen:") && e.contains("courseware_file")));
        assertEquals(android.view.View.GONE, room.findViewById(com.zalnotra.R.id.rel_students).getVisibility());
        tap(bar, full);
        waitFor("back for the class", () -> seen.get(student).events.contains("del:FullScreen"));
        assertEquals(android.view.View.VISIBLE, room.findViewById(com.zalnotra.R.id.rel_students).getVisibility());
    }

    @Test
    public void theStudentsBoardFollowsTheTeachersFullScreen() {
        OneToManyActivity room = enter();
        TKRoomManager t = teacher();
        t.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, null, null);
        t.pubMsg("FullScreen", "FullScreen", "__all", "{\"fullScreenType\":\"courseware_file\"}", true, "ClassBegin", null);
        android.view.View videos = room.findViewById(com.zalnotra.R.id.rel_students);
        waitFor("the board full screen", () -> videos.getVisibility() == android.view.View.GONE);
        // Deleting the FullScreen message brings the student's video row back.
        t.delMsg("FullScreen", "FullScreen", "__all", "{\"fullScreenType\":\"courseware_file\"}");
        waitFor("the videos back", () -> videos.getVisibility() == android.view.View.VISIBLE);
    }

    /** The teacher's course list, opened from the title bar, with the room's file(s) laid out. */
    static android.support.v7.widget.RecyclerView courseList(OneToManyActivity room) {
        // Defaults to a list with the one file the room starts with.
        return courseList(room, 1);
    }

    static android.support.v7.widget.RecyclerView courseList(OneToManyActivity room, int files) {
        // Checking the title bar box opens the course dialog. The helper waits for its view and
        // for exactly files items, then lays the list out so its rows exist.
        room.titleBarView.cb_file_person_media_list.setChecked(true);
        com.zalnotra.ui.dialogFragment.CourseDialog dialog = com.zalnotra.ui.dialogFragment.CourseDialog.getInstance();
        waitFor("the course list", () -> dialog.getView() != null);
        android.support.v7.widget.RecyclerView list = dialog.getView().findViewById(com.zalnotra.R.id.tk_rv_course_list);
        waitFor("the room's file", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == files);
        return laidOut(list);
    }

    @Test
    public void theTeacherOpensAndRenamesADocumentOfTheRoom() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        com.zalnotra.ui.dialogFragment.CourseDialog dialog = com.zalnotra.ui.dialogFragment.CourseDialog.getInstance();
        android.support.v7.widget.RecyclerView list = courseList(room);
        android.view.View pdf = list.getChildAt(0);
        assertEquals("第3讲 串联与并联.pdf", ((TextView) pdf.findViewById(com.zalnotra.R.id.tk_tv_course_name)).getText().toString());
        pdf.performClick();
        // Tapping the row shows file 101 to the class through ShowPage.
        waitFor("the class sees the document", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:ShowPage:") && e.contains("\"fileid\":\"101\"")));

        // The list is laid out again before the row's more button is used.
        list.layout(0, 0, 600, 800);
        list.getChildAt(0).findViewById(com.zalnotra.R.id.tk_iv_course_more).performClick();
        android.view.View window = dialog.getDialog().getWindow().getDecorView();
        // The rename is typed into the dialog's window and confirmed, and the new name must reach
        // both the class and the server's file list.
        window.findViewById(com.zalnotra.R.id.tv_course_rename).performClick();
        ((android.widget.EditText) window.findViewById(com.zalnotra.R.id.et_course_rename)).setText("第3讲 复习");
        window.findViewById(com.zalnotra.R.id.tv_course_rename_ok).performClick();
        waitFor("the class told the new name", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:FileRename:") && e.contains("第3讲 复习.pdf")));
        assertTrue(roomFiles(server.port()).contains("第3讲 复习.pdf"));
    }

    @Test
    public void theTeacherJumpsToAPageOfADocumentFromThePageNumberAndZoomsIn() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        courseList(room).getChildAt(0).performClick();
        android.view.View bar = room.findViewById(com.zalnotra.R.id.pages_view);
        android.view.View number = bar.findViewById(com.zalnotra.R.id.page_tv_nums);
        waitFor("the document's first page", () -> room.wbFragment.getBoard().caption().endsWith("1 / 5") && number.getWidth() > 0);
        // Tapping the page number opens a list of pages. Position 3 counts from zero, so it means
        // page 4.
        tap(bar, number);
        android.widget.ListView pages = (android.widget.ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pages.performItemClick(null, 3, 3);
        waitFor("the class on page 4", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:ShowPage:") && e.contains("\"fileid\":\"101\"") && e.contains("\"currpage\":4")));
        waitFor("page 4 here", () -> room.wbFragment.getBoard().caption().endsWith("4 / 5"));
        tap(bar, bar.findViewById(com.zalnotra.R.id.page_iv_large));
        tap(bar, bar.findViewById(com.zalnotra.R.id.page_iv_large));
        // Each zoom step is 0.5: two large taps give 1.0 to 1.5 to 2.0, and one small tap brings
        // it back to 1.5.
        assertEquals("zoomed in twice", 2.0f, room.wbFragment.getBoard().getScaleX(), 0.001f);
        tap(bar, bar.findViewById(com.zalnotra.R.id.page_iv_small));
        assertEquals(1.5f, room.wbFragment.getBoard().getScaleY(), 0.001f);
    }

    @Test
    public void withTheMouseAZoomedBoardIsMovedWithinItsEdgesAndThePenStillDraws() {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        android.view.View tools = shownTools(room);
        android.view.View bar = room.findViewById(com.zalnotra.R.id.pages_view);
        tap(bar, bar.findViewById(com.zalnotra.R.id.page_iv_large));
        tap(bar, bar.findViewById(com.zalnotra.R.id.page_iv_large));
        android.view.View board = room.wbFragment.getBoard();
        android.view.View area = room.findViewById(com.zalnotra.R.id.rel_wb);
        // The drag starts 20 pixels in from the right edge, at mid height, on the board's
        // container.
        float x = area.getWidth() - 20, y = area.getHeight() / 2f;
        tap(tools, tools.findViewById(com.zalnotra.R.id.tools_pen)); // the bar opens
        tap(tools, tools.findViewById(com.zalnotra.R.id.tools_pen));
        stroke(area, x, y, x - 60, y - 30);
        waitFor("the pen draws", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:WBShape_")));
        // With the pen the same drag draws a shape, and the board is not moved.
        assertEquals("the board stays", 0f, board.getTranslationX(), 0.01f);

        tap(tools, tools.findViewById(com.zalnotra.R.id.tool_default));
        stroke(area, x, y, x - 60, y - 30);
        // With the mouse the drag moves the zoomed board by exactly the drag, (-60, -30).
        assertEquals(-60f, board.getTranslationX(), 0.01f);
        assertEquals(-30f, board.getTranslationY(), 0.01f);
        stroke(area, x, y, x - 5000, y);
        // At scale 2 with the default centre pivot, the board overhangs half its width on each
        // side. A 5000-pixel drag therefore stops at -width / 2, for example -400 for a width of
        // 800.
        assertEquals("no further than its edge", -board.getWidth() / 2f, board.getTranslationX(), 0.01f);
    }

    @Test
    public void aSearchOfTheRoomsDocumentsThatFindsNothingKeepsThem() {
        OneToManyActivity room = enterAsTeacher();
        android.support.v7.widget.RecyclerView list = courseList(room);
        android.view.View dialog = com.zalnotra.ui.dialogFragment.CourseDialog.getInstance().getView();
        dialog.findViewById(com.zalnotra.R.id.tk_iv_course_search).performClick();
        ((android.widget.EditText) dialog.findViewById(com.zalnotra.R.id.tk_et_course)).setText("化学");
        // A search that finds nothing empties the list, and cancel restores the one file.
        dialog.findViewById(com.zalnotra.R.id.tv_course_search_commit).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        dialog.findViewById(com.zalnotra.R.id.tv_course_search_cancle).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theTeacherDeletesADocumentOfTheRoom() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        com.zalnotra.ui.dialogFragment.CourseDialog dialog = com.zalnotra.ui.dialogFragment.CourseDialog.getInstance();
        android.support.v7.widget.RecyclerView list = courseList(room);
        list.getChildAt(0).findViewById(com.zalnotra.R.id.tk_iv_course_more).performClick();
        dialog.getDialog().getWindow().getDecorView().findViewById(com.zalnotra.R.id.tv_course_delete).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor("the class told", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:DocumentChange:") && e.contains("\"isDel\":true")));
        assertFalse(roomFiles(server.port()).contains("串联与并联"));
        // The deleted file must be gone from the class, the server and the local document list.
        assertTrue(com.talmeno.manage.WhiteBoradManager.getInstance().getDocList().isEmpty());
    }

    @Test
    public void theTeacherAddsLibraryFilesFromAFolderAndBySearch() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        courseList(room);
        com.zalnotra.ui.dialogFragment.CourseDialog.getInstance().getView().findViewById(com.zalnotra.R.id.tk_iv_course_add).performClick();
        com.zalnotra.ui.dialogFragment.AddCourseDialog add = com.zalnotra.ui.dialogFragment.AddCourseDialog.getInstance();
        // The library opens at its root, which holds one folder and one file. The first row is the
        // folder, which is opened next.
        waitFor("the library's root", () -> add.getView() != null && libraryTitles(add).equals("[初二物理, 课堂练习.pdf]"));
        library(add).getChildAt(0).performClick();
        waitFor("the folder's files", () -> libraryTitles(add).equals("[第4讲 欧姆定律.pdf, 第5讲 电功率.pdf, 电路实验.mp4, 电学复习.pptx]"));

        ((android.widget.EditText) add.getView().findViewById(com.zalnotra.R.id.tk_et_course)).setText("讲");
        add.getView().findViewById(com.zalnotra.R.id.tv_course_search_commit).performClick();
        // The search keeps only the two titles containing the text typed, and the result label
        // counts them.
        waitFor("two found", () -> libraryTitles(add).equals("[第4讲 欧姆定律.pdf, 第5讲 电功率.pdf]"));
        assertEquals("共2个结果", ((TextView) add.getView().findViewById(com.zalnotra.R.id.tk_tv_course_search_result)).getText().toString());
        // Binding the second hit should close the dialog and add only that file to the room.
        library(add).getChildAt(1).performClick();
        waitFor("the dialog closed once bound", () -> add.getDialog() == null);
        String files = roomFiles(server.port());
        assertTrue(files, files.contains("第5讲 电功率.pdf") && !files.contains("欧姆定律"));
        // The course list now waits for two files.
        assertEquals(2, courseList(room, 2).getAdapter().getItemCount());
    }

    @Test
    public void theTeacherPlaysABoundVideoToTheClassAndStopsItWhenUnbinding() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        bindFromLibrary("513");
        android.support.v7.widget.RecyclerView list = courseList(room, 2);
        android.view.View video = row(list, ".mp4");
        video.performClick();
        // Clicking the bound video shares it as media to the class rather than showing it as a
        // page.
        waitFor("the class plays it", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:ShareMedia:")
                && e.contains("513-1.mp4") && e.contains("\"video\":true") && e.contains("电路实验.mp4")));

        list.layout(0, 0, 600, 800);
        video.findViewById(com.zalnotra.R.id.tk_iv_course_more).performClick();
        com.zalnotra.ui.dialogFragment.CourseDialog.getInstance().getDialog().getWindow().getDecorView().findViewById(com.zalnotra.R.id.tv_course_delete).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting a playing video first stops it with del:ShareMedia, then unbinds it from the
        // room.
        waitFor("the video stopped", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("del:ShareMedia")));
        waitFor("unbound", () -> !roomFiles(server.port()).contains("电路实验"));
    }

    @Test
    public void theTeacherJumpsToAPageOfAPptFromItsThumbnails() throws Exception {
        OneToManyActivity room = enterAsTeacher();
        TKRoomManager student = client("tom", 2);
        beginClass(room);
        bindFromLibrary("514");
        android.support.v7.widget.RecyclerView list = courseList(room, 2);
        row(list, ".pptx").performClick();
        android.view.View bar = room.findViewById(com.zalnotra.R.id.pages_view);
        android.view.View thumbnails = bar.findViewById(com.zalnotra.R.id.page_iv_thumbnail);
        // The caption is compared whole, with the file name and page 1 of 4, and the wait also
        // needs the thumbnails button visible and laid out.
        waitFor("the ppt shown with its thumbnails", () -> room.wbFragment.getBoard().caption().equals("电学复习.pptx  1 / 4")
                && thumbnails.getVisibility() == android.view.View.VISIBLE && thumbnails.getWidth() > 0);
        tap(bar, thumbnails);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView pages = dialog.findViewById(com.zalnotra.R.id.rv_thumbnail);
        laidOut(pages);
        // The thumbnail list is laid out so its four rows exist. Row index 2 is page 3.
        assertEquals(4, pages.getChildCount());
        pages.getChildAt(2).performClick();
        waitFor("the class on page 3", () -> seen.get(student).events.stream().anyMatch(e -> e.startsWith("pub:ShowPage:") && e.contains("\"fileid\":\"514\"") && e.contains("\"currpage\":3")));
    }

    /** A file of the company library bound to the room straight on the room server, as another teacher's app would. */
    void bindFromLibrary(String fileid) throws Exception {
        // A GET on the room server's binding endpoint. Its body is closed unread, because only the
        // request's effect on the room's files matters.
        new java.net.URL("http://127.0.0.1:" + server.port() + "/ClientAPI/bandDucument?serial=" + ROOM + "&companyid=10032&fileids%5B0%5D=" + fileid).openStream().close();
    }

    /** The course list's row of the file whose name ends so. */
    static android.view.View row(android.support.v7.widget.RecyclerView list, String ending) {
        // Only rows currently laid out are searched. If none matches, the AssertionError fails the
        // test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(com.zalnotra.R.id.tk_tv_course_name)).getText().toString().endsWith(ending)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + ending);
    }

    static android.support.v7.widget.RecyclerView library(com.zalnotra.ui.dialogFragment.AddCourseDialog add) {
        // The list is laid out on every call, so rows reflect the adapter's latest items.
        return laidOut(add.getView().findViewById(com.zalnotra.R.id.tk_rv_course_list));
    }

    static String libraryTitles(com.zalnotra.ui.dialogFragment.AddCourseDialog add) {
        android.support.v7.widget.RecyclerView list = library(add);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(com.zalnotra.R.id.tv_course_name)).getText().toString());
        }
        // List.toString gives the "[a, b]" form that the tests compare against.
        return titles.toString();
    }
}
