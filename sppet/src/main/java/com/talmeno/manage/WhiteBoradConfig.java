/*
 * Gives the room screens one entry point to the whiteboard. It stores the document server address
 * and display flags, forwards file and listener calls to WhiteBoradManager and SharePadMgr, and
 * writes tool choices into GlobalToolsType's static fields. Page moves are clamped to the current
 * file and handed to SharePadMgr.turnTo, which decides whether the room or only this screen turns.
 * Display setters ask SharePadMgr to redraw, so views pick up the new value.
 */
package com.talmeno.manage;

import com.loopj.android.http.RequestParams;
import com.talmeno.Config;
import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.common.GlobalToolsType;
import com.talmeno.common.ToolsFormType;
import com.talmeno.common.ToolsPenType;
import com.talmeno.common.ToolsType;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.interfaces.OnPaintPadLinkEdusdkListener;
import com.talmeno.interfaces.ShowPageInterface;
import com.velmeren.room.TKRoomManager;

import org.json.JSONObject;

import java.util.List;

/** The whiteboard's settings and commands for the room screens: files, pages, tools, what is shown. */
public class WhiteBoradConfig {
    private static final WhiteBoradConfig INSTANCE = new WhiteBoradConfig();
    /**
     * Empty until setFileServer is called. Both getDocServerAddr and delRoomFile build their URLs
     * from it and the port.
     */
    private String fileServerUrl = "";
    private int fileServerPort = 80;
    private boolean hideDraw;
    private boolean visibilityTop = true;
    /**
     * Stays -1 until a background is chosen, which is none of the values setWhiteBoardPosition
     * lists.
     */
    private int whiteBoardPosition = -1;
    private OnPaintPadLinkEdusdkListener paintListener;

    public static WhiteBoradConfig getsInstance() {
        return INSTANCE;
    }

    /** The document server: where files, page pictures and remarks are fetched. */
    public void setFileServer(String url, int port) {
        fileServerUrl = url;
        fileServerPort = port;
    }

    public String getFileServierUrl() {
        return fileServerUrl;
    }

    public int getFileServierPort() {
        return fileServerPort;
    }

    public List<ShareDoc> getDocList() {
        return WhiteBoradManager.getInstance().getDocList();
    }

    public ShareDoc getCurrentFileDoc() {
        return WhiteBoradManager.getInstance().getCurrentFileDoc();
    }

    public void setCurrentMediaDoc(ShareDoc doc) {
        WhiteBoradManager.getInstance().setCurrentMediaDoc(doc);
    }

    /** Shows a file here only, at its current page. */
    public void localChangeDoc(ShareDoc doc) {
        WhiteBoradManager.getInstance().setCurrentFileDoc(doc);
        // isPage false tells the bar this came from a file change, not a page turn.
        SharePadMgr.getInstance().showCourseSelectPage(ShowPageBean.of(doc), false);
    }

    /** Deletes a file of the room on the room server; the class is told (DocumentChange) when it has begun. */
    public void delRoomFile(String serial, final long fileid, final boolean isMedia, final boolean classBegun) {
        RequestParams params = new RequestParams();
        params.put("serial", serial);
        params.put("fileid", String.valueOf(fileid));
        // Example: host "h" and port 8080 give REQUEST_HEADERS followed by
        // "h:8080/ClientAPI/delroomfile".
        String url = Config.REQUEST_HEADERS + fileServerUrl + ":" + fileServerPort + "/ClientAPI/delroomfile";
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // Only a result of 0 counts. Any other value, or a missing result (read as -1),
                // leaves the list untouched.
                if (response.optInt("result", -1) != 0) {
                    return;
                }
                // Removing the file shown or playing falls back to the blank board or to no media.
                WhiteBoradManager.getInstance().removeDoc(fileid);
                // classBegun is the value passed at call time, not the class state when the reply
                // arrives.
                if (classBegun) {
                    try {
                        JSONObject data = new JSONObject().put("isDel", true).put("isMedia", isMedia)
                                .put("filedata", new JSONObject().put("fileid", fileid));
                        // The sender is left out because its own list was already changed just
                        // above.
                        TKRoomManager.getInstance().pubMsg("DocumentChange", "DocumentChange", "__allExceptSender", data.toString(), false, null, null);
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            // Failures are dropped: the list stays as it was and nothing is reported.
            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
            }
        });
    }

    /** Dynamic PPT / H5 files turn their own pages: one forward. */
    public void nextPage() {
        turn(1);
    }

    public void prePage() {
        turn(-1);
    }

    public void skipToPageNum(int page) {
        ShowPageBean now = SharePadMgr.getInstance().mCurrentShareDoc;
        if (now != null) {
            // Example: at page 2, skipping to page 7 turns by 5, and turn then clamps that to the
            // page count.
            turn(page - now.getFiledata().getCurrpage());
        }
    }

    private void turn(int by) {
        ShowPageBean page = SharePadMgr.getInstance().mCurrentShareDoc;
        if (page == null) {
            return;
        }
        page = page.clone();
        ShowPageBean.FiledataBean f = page.getFiledata();
        // Clamped to 1..pagenum. At page 3 of 5, +4 gives 5 and -4 gives 1, and a page count of 0
        // still gives 1.
        int to = Math.max(1, Math.min(f.getPagenum(), f.getCurrpage() + by));
        // A move that changes nothing, such as nextPage on the last page, sends nothing.
        if (to == f.getCurrpage()) {
            return;
        }
        f.setCurrpage(to);
        // The slide is kept equal to the page, and the step is reset to 0 for the new slide.
        f.setPptslide(to);
        f.setPptstep(0);
        SharePadMgr.getInstance().turnTo(page);
    }

    public void setHideDraw(boolean hide) {
        hideDraw = hide;
        // Each display setter asks SharePadMgr to redraw, so the board views read the new value.
        SharePadMgr.getInstance().refresh();
    }

    public boolean isHideDraw() {
        return hideDraw;
    }

    public void setVisibilityTop(boolean visible) {
        visibilityTop = visible;
        SharePadMgr.getInstance().refresh();
    }

    public boolean isVisibilityTop() {
        return visibilityTop;
    }

    public void setPaintScaleUpdate(OnPaintPadLinkEdusdkListener listener) {
        paintListener = listener;
    }

    public OnPaintPadLinkEdusdkListener getPaintScaleUpdate() {
        return paintListener;
    }

    public void setShowPageInterface(ShowPageInterface showPageInterface) {
        SharePadMgr.getInstance().setShowPageOnclichListener(showPageInterface);
    }

    /** The background of the whiteboard page: 0 white, 1 black, 2 green, 3 coordinate, 4 english, 5 matts. */
    public void setWhiteBoardPosition(int position) {
        whiteBoardPosition = position;
        SharePadMgr.getInstance().refresh();
    }

    public int getWhiteBoardPosition() {
        return whiteBoardPosition;
    }

    public void setToolsType(ToolsType type) {
        // Tool setters only write the shared static fields and ask for no redraw.
        GlobalToolsType.global_type = type;
    }

    public void setmToolsPenType(ToolsPenType type) {
        GlobalToolsType.global_pentype = type;
    }

    public void setmToolsPenColor(int color) {
        GlobalToolsType.global_pencolor = color;
    }

    public void setmToolsPenProgress(int size) {
        GlobalToolsType.global_pensize = size;
    }

    public void setmToolsFontColor(int color) {
        GlobalToolsType.global_fontcolor = color;
    }

    public void setmToolsFontSize(int size) {
        GlobalToolsType.global_fontsize = size;
    }

    public void setmToolsFormType(ToolsFormType type) {
        GlobalToolsType.global_formtype = type;
    }

    public void setmToolsFormColor(int color) {
        GlobalToolsType.global_formcolor = color;
    }

    public void setmToolsFormWidth(int size) {
        GlobalToolsType.global_formsize = size;
    }

    public void setmToolsEraserWidth(int size) {
        GlobalToolsType.global_erasersize = size;
    }
}
