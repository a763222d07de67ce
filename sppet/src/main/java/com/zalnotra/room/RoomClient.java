/*
 * Runs the join of a room, from the app's request to the open room screen. joinRoom keeps the
 * caller's parameters, then either asks for the missing permissions or joins at once. When it
 * asks, nothing joins until checkPermissionsFinshJoinRoom is called with the answer. join
 * registers RoomSession and this object with TKRoomManager and sends the query and this client's
 * properties. The room's callbacks then come back here: onRoomJoin fills RoomInfo and the
 * CheckRoomBean and starts the screen that screenFor picks. The outcome reaches the app through
 * MeetingNotify and through JoinmeetingCallBack's code (0 joined, 1 left, the error code on a
 * failed entry).
 */
package com.zalnotra.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.manage.WhiteBoradManager;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerObserver;
import com.zalnotra.entity.CheckRoomBean;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.ui.activity.LiveClassActivity;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.OneToOneActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the app's user to a room: asks the runtime permissions the room uses, checks the room and
 * joins it through TKRoomManager, then opens the room screen for its type (0 one-to-one, 4 and 7
 * the live class, any other one-to-many) and tells the app (MeetingNotify) how it went.
 */
public class RoomClient implements TKRoomManagerObserver {
    private static final RoomClient INSTANCE = new RoomClient();
    /** The room server's web address (host:port, https) for its pages and ClientAPI: the room's web port once joined. */
    public static String webServer = RoomVariable.host + ":" + RoomVariable.port;
    /** The version of this client's room features, as other clients see it (tk_version). */
    static final String CLIENT_VERSION = "8";
    private MeetingNotify meetingNotify;
    private JoinmeetingCallBack joinCallBack;
    /**
     * A copy of the caller's parameters made by joinRoom. join reads serial, userrole, password,
     * userid and nickname from it, so later changes to the caller's map do not reach a pending
     * join.
     */
    private Map<String, Object> params = new HashMap<>();
    private CheckRoomBean checkRoomBean;
    /**
     * The application context saved by join, so onRoomJoin can start the room screen without
     * holding the activity that joined.
     */
    private Context context;

    public static RoomClient getInstance() {
        return INSTANCE;
    }

    public void regiestInterface(MeetingNotify notify, JoinmeetingCallBack callBack) {
        meetingNotify = notify;
        joinCallBack = callBack;
    }

    public CheckRoomBean getCheckRoomBean() {
        return checkRoomBean;
    }

    /** params: serial, nickname, userrole (0 teacher, 2 student...), and password / userid where the room needs them. */
    public void joinRoom(Activity activity, HashMap<String, Object> params) {
        this.params = new HashMap<>(params);
        String[] missing = RoomCheck.getInstance().missing(activity);
        // Runtime permissions are only asked from API 23 on; below that the join goes ahead at
        // once even with permissions listed as missing. In the asking branch nothing joins here.
        if (missing.length > 0 && Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(activity, missing, RoomCheck.PERMISSIONS);
        } else {
            join(activity);
        }
    }

    /** The permission answer came: join (what was refused stays off in the room). */
    public void checkPermissionsFinshJoinRoom(Activity activity) {
        join(activity);
    }

    private void join(Activity activity) {
        context = activity.getApplicationContext();
        // Reset to the ClientAPI port, so the web port that a previous room gave in onRoomJoin
        // does not carry into this join.
        webServer = RoomVariable.host + ":" + RoomVariable.port;
        TKRoomManager.getInstance().registerRoomObserver(RoomSession.getInstance());
        TKRoomManager.getInstance().registerRoomObserver(this);
        Map<String, Object> query = new HashMap<>();
        query.put("serial", params.get("serial"));
        // A missing userrole joins as 2. Password and userid are added only when the caller gave
        // them, so absent ones are left out of the query.
        query.put("userrole", params.containsKey("userrole") ? params.get("userrole") : 2);
        if (params.containsKey("password")) query.put("password", params.get("password"));
        if (params.containsKey("userid")) query.put("userid", params.get("userid"));
        Map<String, Object> properties = new HashMap<>();
        properties.put("tk_version", CLIENT_VERSION);
        properties.put("devicetype", "AndroidPad");
        properties.put("hasaudio", true);
        properties.put("hasvideo", true);
        // The nickname goes through String.valueOf, so a missing one is sent as the text "null".
        TKRoomManager.getInstance().joinRoom(activity, RoomVariable.host, RoomVariable.port,
                String.valueOf(params.get("nickname")), query, properties);
    }

    /** The room screen to open for a room type. */
    static Class<? extends Activity> screenFor(int roomType) {
        // Example: roomtype 7 gives LiveClassActivity. A room with no roomtype reads -1 from
        // RoomInfo and, like 3 or 8, gets OneToManyActivity.
        if (roomType == 0) return OneToOneActivity.class;
        if (roomType == 4 || roomType == 7) return LiveClassActivity.class;
        return OneToManyActivity.class;
    }

    @Override
    public void onRoomJoin() {
        JSONObject room = TKRoomManager.getInstance().getRoomProperties();
        RoomInfo.getInstance().setRoomProperties(room);
        // The web port falls back to the ClientAPI port when the room gives none. Example: host h,
        // port 80 and webport 8080 give "h:8080".
        webServer = RoomVariable.host + ":" + room.optInt("webport", RoomVariable.port);
        // A fresh bean is made on each join. Share data is set only when the room has a "share"
        // object; otherwise the bean carries none.
        checkRoomBean = new CheckRoomBean();
        checkRoomBean.setSynceditingversion(room.optString("synceditingversion", ""));
        JSONObject share = room.optJSONObject("share");
        if (share != null) {
            CheckRoomBean.ShareBean s = new CheckRoomBean.ShareBean();
            s.setShare_link(share.optString("link"));
            s.setShare_title(share.optString("title"));
            s.setShare_pic(share.optString("pic"));
            s.setShare_description(share.optString("description"));
            checkRoomBean.setShare(s);
        }
        // The whiteboard's earlier state is cleared, and its file server is pointed at the room
        // server, before the room screen opens.
        WhiteBoradManager.getInstance().clear();
        WhiteBoradConfig.getsInstance().setFileServer(RoomVariable.host, RoomVariable.port);
        Intent screen = new Intent(context, screenFor(RoomInfo.getInstance().getRoomType()));
        // The context is the application context, and Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from outside an activity.
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(screen);
        if (meetingNotify != null) meetingNotify.joinRoomComplete();
        if (joinCallBack != null) joinCallBack.callBack(0);
    }

    @Override
    public void onError(int code, String msg) {
        // Once RoomSession has marked the room as entered, errors are no longer reported as a
        // failed entry. Only errors before that reach onEnterRoomFailed and the callback code.
        if (RoomSession.isInRoom) {
            return;
        }
        if (meetingNotify != null) meetingNotify.onEnterRoomFailed(code, msg);
        if (joinCallBack != null) joinCallBack.callBack(code);
    }

    @Override
    public void onRoomLeave() {
        SharePadMgr.getInstance().clear();
        if (meetingNotify != null) meetingNotify.onLeftRoomComplete();
        if (joinCallBack != null) joinCallBack.callBack(1);
    }

    @Override
    public void onKickedOut(int reason) {
        // The kick reason is passed on with an empty message.
        if (meetingNotify != null) meetingNotify.onKickOut(reason, "");
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
        // Only ClassBegin is passed to the app here; RoomSession keeps the room state for every
        // published message.
        if ("ClassBegin".equals(name) && meetingNotify != null) meetingNotify.onClassBegin();
    }

    @Override
    public void onRemoteDelMsg(String name, Object data, boolean byServer, long ts, String fromId) {
        // Deleting ClassBegin is how the class ends, so it goes through onClassDismiss just as an
        // end started here does.
        if ("ClassBegin".equals(name)) onClassDismiss();
    }

    /** The class is over (ended here or by the teacher). */
    public void onClassDismiss() {
        if (meetingNotify != null) meetingNotify.onClassDismiss();
    }
}
