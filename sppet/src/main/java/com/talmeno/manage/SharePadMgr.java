/*
 * Keeps the shared whiteboard's state: the page shown, the shapes drawn on each page, and the
 * listeners told of changes. Room messages enter through onRoomMessage, and local actions through
 * turnTo, draw, erase and the display methods. All of these end in show or keep, which update
 * state and then call refresh to post a redraw of every PadView on the main thread. Page changes
 * also update the matching ShareDoc in WhiteBoradManager.
 */
package com.talmeno.manage;

import android.os.Handler;
import android.os.Looper;

import com.talmeno.Config;
import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.interfaces.ShowPageInterface;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shared whiteboard: the page it shows (as the room's ShowPage message says, or as a user
 * chose locally), the page bar it tells, and the board views that draw it.
 */
public class SharePadMgr {
    /** Told when the mouse tool is chosen on the board or left. */
    public interface SelectMouseListener {
        void selectMouse(boolean isSelect);
    }

    /** A view that draws the board. */
    public interface PadView {
        void onPadChanged();
    }

    private static final SharePadMgr INSTANCE = new SharePadMgr();
    /**
     * Posts to the main thread, so view redraws and the mouse listener run there whatever thread
     * the room message came from.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a view added or removed while refresh loops over the list doesn't break
     * the loop.
     */
    private final List<PadView> views = new CopyOnWriteArrayList<>();
    /** The page shown now. */
    public ShowPageBean mCurrentShareDoc;
    /** The shapes drawn on each page ("fileid_page"), by the id of the message that keeps each, in the order drawn. */
    private final Map<String, Map<String, JSONObject>> shapes = new HashMap<>();
    /**
     * Counter appended to shape ids, so two shapes drawn in the same millisecond still get
     * distinct ids.
     */
    private int drawn;
    private ShowPageInterface showPageListener;
    private SelectMouseListener selectMouseListener;

    public static SharePadMgr getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return WhiteBoradConfig.getsInstance().getFileServierUrl();
    }

    /** Where the document server's files are: scheme, host and port. */
    public String getDocServerAddr() {
        return Config.REQUEST_HEADERS + getHost() + ":" + WhiteBoradConfig.getsInstance().getFileServierPort();
    }

    public void setShowPageOnclichListener(ShowPageInterface listener) {
        showPageListener = listener;
    }

    public void setSelectMouseListener(SelectMouseListener listener) {
        selectMouseListener = listener;
    }

    public void addPadView(PadView view) {
        views.add(view);
    }

    public void removePadView(PadView view) {
        views.remove(view);
    }

    /** Shows the page on the board and keeps it as its file's current page. */
    private void show(ShowPageBean page) {
        mCurrentShareDoc = page.clone();
        ShowPageBean.FiledataBean f = page.getFiledata();
        long id;
        try {
            // A file id that isn't a number is treated as 0, which findDoc maps to the blank
            // board.
            id = Long.parseLong(f.getFileid());
        } catch (NumberFormatException e) {
            id = 0;
        }
        ShareDoc doc = WhiteBoradManager.getInstance().findDoc(id);
        // A file missing from the list leaves the current file as it was, but the page is still
        // shown.
        if (doc != null) {
            doc.setCurrentPage(f.getCurrpage());
            // The page count only grows: a document with 3 pages and a message saying 5 ends at 5,
            // while a message saying 2 leaves it at 3.
            doc.setPagenum(Math.max(doc.getPagenum(), f.getPagenum()));
            WhiteBoradManager.getInstance().setCurrentFileDoc(doc);
        }
        refresh();
    }

    /** Shows a page this user turned to (a dynamic PPT's own step); the page bar is told. */
    public void displayPage(ShowPageBean page, boolean isPage) {
        show(page);
        // Unlike showCourseSelectPage, this only gives the bar the page and doesn't call
        // SetShowPage.
        if (showPageListener != null) showPageListener.setShowPageBean(mCurrentShareDoc, isPage);
    }

    /** Shows a page here only (not sent to the room) and sets the page bar to it. */
    public void showCourseSelectPage(ShowPageBean page, boolean isPage) {
        show(page);
        if (showPageListener != null) {
            showPageListener.setShowPageBean(mCurrentShareDoc, isPage);
            showPageListener.SetShowPage(mCurrentShareDoc);
        }
    }

    /** The class began or ended: the page bar's buttons follow (during class the teacher adds pages to the blank board). */
    public void onClassStateChanged() {
        if (showPageListener != null) showPageListener.setViewState();
    }

    /** Draws the page's marks again. */
    public void refreshDoodling(ShowPageBean page) {
        refresh();
    }

    /**
     * Turns to a page: who may turn the class's page (the teacher, or a student given all rights,
     * once class has begun) sends ShowPage to all; anyone else turns only here.
     */
    public void turnTo(ShowPageBean page) {
        RoomUser me = TKRoomManager.getInstance().getMySelf();
        // Boolean.TRUE.equals makes a missing or non-Boolean totalauthority count as no rights.
        boolean all = Boolean.TRUE.equals(me.getProperties().get("totalauthority"));
        // Role 0 is the teacher. Before class begins, even the teacher turns pages only locally.
        if (WBSession.isClassBegin && (me.getRole() == 0 || all)) {
            // This board isn't changed here. With "__all" the sender gets the message too, and the
            // page is shown when that message reaches onRoomMessage.
            TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", "__all", page.toString(), true, null, null);
        } else {
            showCourseSelectPage(page, true);
        }
    }

    /** The page shown now, as shapes name it: "fileid_page" (the blank board's first page when none is shown yet). */
    public String pageKey() {
        // Example: file id "12" at page 3 gives "12_3".
        return mCurrentShareDoc == null ? "0_1" : mCurrentShareDoc.getFiledata().getFileid() + "_" + mCurrentShareDoc.getFiledata().getCurrpage();
    }

    /** The shapes of the page shown now, in the order drawn. */
    public List<JSONObject> currentShapes() {
        Map<String, JSONObject> page = shapes.get(pageKey());
        // Returns a fresh list on each call. The LinkedHashMap keeps draw order, and a shape put
        // again under an existing id keeps its first place.
        return page == null ? new ArrayList<>() : new ArrayList<>(page.values());
    }

    /**
     * Draws a shape on the page shown now, here and for the class: each shape is a kept message of
     * its own ("WBShape_..."), so late joiners get it and erasing deletes it.
     */
    public void draw(JSONObject shape) {
        // Example: peer "p1" drawing its third shape at time 1000 gets "WBShape_p1_1000_3".
        String id = "WBShape_" + TKRoomManager.getInstance().getMySelf().getPeerId() + "_" + System.currentTimeMillis() + "_" + ++drawn;
        try {
            // Writes id and page into the caller's object, so the published message carries the
            // page it belongs to.
            shape.put("id", id).put("page", pageKey());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        // Kept locally first so the shape shows at once. If the room sends the message back, the
        // same id replaces the entry rather than adding a copy.
        keep(shape);
        TKRoomManager.getInstance().pubMsg(id, id, "__all", shape.toString(), true, null, null);
    }

    /** Erases a shape here and for the class. */
    public void erase(String id) {
        removeShape(id);
        TKRoomManager.getInstance().delMsg(id, id, "__all", null);
    }

    private void keep(JSONObject shape) {
        // Shapes are filed under the page named in the shape itself, not the page shown now. A
        // shape with no page goes under the empty key.
        shapes.computeIfAbsent(shape.optString("page"), page -> new LinkedHashMap<>()).put(shape.optString("id"), shape);
        refresh();
    }

    /** A shape's message was deleted: it goes from its page. */
    public void removeShape(String id) {
        // A shape id doesn't name its page, so every page is searched. Page maps left empty stay
        // in place.
        for (Map<String, JSONObject> page : shapes.values()) page.remove(id);
        refresh();
    }

    /** A message of the room that concerns the board: ShowPage (the page to show), whiteboardMarkTool (the teacher's mouse), WBPageCount (pages of the blank board), WBShape_... (a shape drawn). */
    public void onRoomMessage(String name, Object data) {
        try {
            if (name.startsWith("WBShape_")) {
                // String.valueOf lets data be a string or an already parsed object. null becomes
                // "null", fails to parse and is logged below.
                keep(new JSONObject(String.valueOf(data)));
            } else if ("ShowPage".equals(name)) {
                ShowPageBean page = ShowPageBean.fromJson(String.valueOf(data));
                show(page);
                if (showPageListener != null) {
                    // A page from the room gets SetShowPage and setViewState but not
                    // setShowPageBean, which only the local display paths call.
                    showPageListener.SetShowPage(mCurrentShareDoc);
                    showPageListener.setViewState();
                }
            } else if ("whiteboardMarkTool".equals(name)) {
                // the teacher's board is on the mouse or on a drawing tool: the tool box follows
                boolean mouse = new JSONObject(String.valueOf(data)).optBoolean("selectMouse");
                // A missing selectMouse reads as false.
                if (selectMouseListener != null) main.post(() -> selectMouseListener.selectMouse(mouse));
            } else if ("WBPageCount".equals(name)) {
                JSONObject o = new JSONObject(String.valueOf(data));
                // Only the blank board's count is taken. A missing fileid reads as 0 and counts as
                // the blank board, and a missing totalPage gives 1 page.
                if (o.optLong("fileid") == 0) {
                    WhiteBoradManager.getInstance().getmBlankShareDoc().setPagenum(o.optInt("totalPage", 1));
                    // Called on the current thread, not posted to main like the mouse listener.
                    if (showPageListener != null) showPageListener.setViewState();
                }
            }
        } catch (org.json.JSONException | RuntimeException e) {
            // Bad or unexpected data is logged and dropped instead of being thrown to the caller.
            android.util.Log.w("SharePadMgr", "bad " + name + ": " + data, e);
        }
    }

    /** Redraws the board views. */
    public void refresh() {
        main.post(() -> {
            for (PadView v : views) v.onPadChanged();
        });
    }

    /** Forgets the page (the room was left). */
    public void clear() {
        mCurrentShareDoc = null;
        shapes.clear();
        refresh();
    }
}
