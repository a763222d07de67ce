/*
 * Collects the room's shared state as a second observer of TKRoomManager, registered just before
 * RoomClient on each join. The user lists are static fields rebuilt in place from TKRoomManager's
 * users. They are rebuilt on join and on each user joining or leaving; on property changes only
 * the stage list is rebuilt. A screen holding one of these lists therefore sees it refilled.
 * Published messages are kept by id until deleted, and ClassBegin and FullScreen also flip the
 * matching flags. onRoomLeave calls clear, which resets everything, including whiteboard and
 * signalling flags held elsewhere.
 */
package com.zalnotra.room;

import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WBSession;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerObserver;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.entity.DownNetWorkBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of the room the screens share, fed by the room's callbacks from the join on (so a room
 * screen that opens after the join finds what happened before it): whether class has begun, the
 * members, the kept messages, the chat.
 */
public class RoomSession implements TKRoomManagerObserver {
    private static final RoomSession INSTANCE = new RoomSession();
    public static boolean isClassBegin;
    public static boolean isInRoom;
    public static boolean isOnliyAudioRoom;
    public static boolean isPublishMp3;
    public static boolean fullScreen;
    /** The other users (not the hidden role 4), in joining order. */
    public static final List<RoomUser> memberList = new ArrayList<>();
    /** The users on stage (publishing), teacher first. */
    public static final List<RoomUser> playingList = new ArrayList<>();
    /** The users publishing audio or video. */
    public static final List<RoomUser> publishState = new ArrayList<>();
    /** The chat messages, oldest first. */
    public static final ArrayList<JSONObject> chatList = new ArrayList<>();
    /** The downstream of the streams played, as last reported. */
    public static List<DownNetWorkBean> downListData = new ArrayList<>();
    /** The room's published messages that stand, by id: name, data, ts, fromID. */
    private final Map<String, Object[]> kept = new LinkedHashMap<>();

    public static RoomSession getInstance() {
        return INSTANCE;
    }

    public List<RoomUser> getMemberList() {
        // Rebuilt into the same static list rather than a new one; this user and role 4 are left
        // out.
        memberList.clear();
        String me = TKRoomManager.getInstance().getMySelf().getPeerId();
        for (RoomUser u : TKRoomManager.getInstance().getUsers().values()) {
            if (!u.getPeerId().equals(me) && u.getRole() != 4) memberList.add(u);
        }
        return memberList;
    }

    public List<RoomUser> getPlatformMemberList() {
        playingList.clear();
        for (RoomUser u : TKRoomManager.getInstance().getUsers().values()) {
            if (u.getPublishState() > RoomUser.PUBLISH_STATE_NONE) playingList.add(u);
        }
        // The teacher (role 0) sorts before all others. Collections.sort is stable, so the rest
        // keep TKRoomManager's order.
        Collections.sort(playingList, (a, b) -> Integer.compare(a.getRole() == 0 ? 0 : 1, b.getRole() == 0 ? 0 : 1));
        return playingList;
    }

    public List<RoomUser> getUserPublishStateList() {
        publishState.clear();
        for (RoomUser u : TKRoomManager.getInstance().getUsers().values()) {
            int s = u.getPublishState();
            // Local-only publishing is left out; every other state above none counts.
            if (s > RoomUser.PUBLISH_STATE_NONE && s != RoomUser.PUBLISH_STATE_LOCAL) publishState.add(u);
        }
        return publishState;
    }

    /** The published messages that stand now, in order: each {id, name, ts, data, fromID}. */
    public List<Object[]> getKeptMessages() {
        List<Object[]> out = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : kept.entrySet()) {
            Object[] v = e.getValue();
            // Stored as {name, ts, data, fromId}, with the id put in front here. Each call returns
            // new arrays, so changing them leaves the kept messages as they are.
            out.add(new Object[]{e.getKey(), v[0], v[1], v[2], v[3]});
        }
        return out;
    }

    @Override
    public void onRoomJoin() {
        // RoomClient.onError checks isInRoom to stop reporting errors as a failed entry once the
        // room is joined.
        isInRoom = true;
        getMemberList();
        getPlatformMemberList();
    }

    @Override
    public void onRoomLeave() {
        clear();
    }

    /** Forgets the room. */
    public void clear() {
        isInRoom = false;
        isClassBegin = false;
        // The whiteboard's own class flag and ALLTURNPAGE are reset too, so the next room starts
        // with class not begun.
        WBSession.isClassBegin = false;
        fullScreen = false;
        memberList.clear();
        playingList.clear();
        publishState.clear();
        chatList.clear();
        downListData.clear();
        com.zalnotra.utils.SignalingStatusUtil.ALLTURNPAGE = false;
        kept.clear();
    }

    @Override
    public void onUserJoined(RoomUser user, boolean inList) {
        getMemberList();
        getPlatformMemberList();
    }

    @Override
    public void onUserLeft(RoomUser user) {
        getMemberList();
        getPlatformMemberList();
    }

    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> changed, String fromId) {
        // Only the stage list is rebuilt; memberList keeps what the last join or leave gave.
        getPlatformMemberList();
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
        // A message whose id is already kept replaces the old value but keeps its first place in
        // the order.
        kept.put(id, new Object[]{name, ts, data, fromId});
        if ("ClassBegin".equals(name)) {
            isClassBegin = true;
            WBSession.isClassBegin = true;
            // The ClassBegin timestamp becomes RoomInfo's starttime field.
            RoomInfo.getInstance().starttime = ts;
            SharePadMgr.getInstance().onClassStateChanged();
        }
        if ("FullScreen".equals(name)) fullScreen = true;
    }

    @Override
    public void onRemoteDelMsg(String name, Object data, boolean byServer, long ts, String fromId) {
        // Deletion goes by name, not id: every kept message with that name is removed.
        kept.values().removeIf(v -> name.equals(v[0]));
        if ("ClassBegin".equals(name)) {
            isClassBegin = false;
            WBSession.isClassBegin = false;
            SharePadMgr.getInstance().onClassStateChanged();
        }
        if ("FullScreen".equals(name)) fullScreen = false;
    }

    @Override
    public void onMessageReceived(RoomUser fromUser, JSONObject message) {
        // The list only grows, until clear runs on leaving.
        chatList.add(message);
    }
}
