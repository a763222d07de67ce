/*
 * Drives one room session as a chain of callbacks. joinRoom posts the HTTP check; its success
 * calls connect, which builds this user, starts the media engine and opens the socket; the
 * socket's connect sends joinRoom, and the ack sets joined and replays the present users and kept
 * messages. Acks and server notifications are moved onto the main looper, where users, properties
 * and publish state are updated before observers are called. Publishing and subscribing both go
 * through generateOffer: the offer goes out as publish or subscribe, and the answer is fed back
 * into the engine. leaveRoom tears everything down and is reused for failed joins, kicks and
 * leaves from the signalling layer.
 */
package com.velmeren.room;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.velmeren.base.net.NetService;
import com.velmeren.base.net.NetServiceProxy;
import com.velmeren.media.TKMediaConfiguration;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.media.entity.IceState;
import com.velmeren.media.entity.RtcStats;
import com.velmeren.media.entity.TKAudioFrame;
import com.velmeren.media.entity.TKIceCandidate;
import com.velmeren.media.entity.TKVideoFrame;
import com.velmeren.media.entity.TK_AUDIO_STATE;
import com.velmeren.media.entity.TK_VIDEO_STATE;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.TKBaseStatsReport;
import com.velmeren.room.entity.VideoProfile;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.signaling.SignalConnectionSocketImp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SessionDescription;
import org.tkwebrtc.SurfaceViewRenderer;
import org.tkwebrtc.VideoRenderer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import thirdpatry.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One client of a room: checks the room over HTTP (RoomNetService), joins it over the signalling
 * socket (SignalConnectionSocketImp), keeps its users, their properties and the room's published
 * messages, and plays and publishes media through a TKMediaEngine. Everything it reports reaches
 * the observers on the main thread.
 *
 * Signalling, client to server (each answered by an ack): joinRoom {serial, peerId, properties}
 * -> {result, users, msglist}; leaveRoom; pubMsg / delMsg {name, id, toID, data, save,
 * associatedMsgID, associatedUserID}; setProperty {id, toID, properties}; sendMessage {toID,
 * message}; publish / subscribe {streamId, sdp} -> {sdp} (a stream not yet published: {waiting}, its
 * answer later as subscribeAnswer {streamId, sdp}); unpublish {streamId}. Server to client:
 * participantJoined (user), participantLeft (peer id), participantEvicted {id, reason}, pubMsg,
 * delMsg, setProperty {id, fromID, properties}, sendMessage {fromID, message}.
 */
public class TKRoomManagerImpl implements RoomListener, TKMediaEngine.Observer {
    private static final String TAG = "TKRoomManagerImpl";
    /**
     * Handed to SignalConnectionSocketImp.Params in connect; notification() switches on the
     * server-to-client names in this list.
     */
    static final String[] EVENTS = {"connect", "disconnect", "reconnect", "reconnect_attempt", "connect_error",
            "connect_timeout", "error", "participantJoined", "participantLeft", "participantEvicted", "pubMsg", "delMsg",
            "setProperty", "sendMessage", "subscribeAnswer"};
    /**
     * Reads a server user object through RoomUser.Deserializer; user() then sets the peer id from
     * "id".
     */
    private static final Gson USER_GSON = new GsonBuilder().registerTypeAdapter(RoomUser.class, new RoomUser.Deserializer()).create();

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a callback can register or unregister observers while a loop over them is
     * running.
     */
    private final List<TKRoomManagerObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * connect puts mySelf in first. Join replies and participantJoined skip this user's own id, so
     * that entry stays the same object as mySelf.
     */
    private final ConcurrentHashMap<String, RoomUser> users = new ConcurrentHashMap<>();
    /**
     * Peer id to {renderer, scaling type}. An entry is kept from playVideo until unPlayVideo,
     * participantLeft or leaveRoom, so it can be attached each time that connection reaches
     * CONNECTED.
     */
    private final ConcurrentHashMap<String, Object[]> renders = new ConcurrentHashMap<>();
    /**
     * The last stats of each connection, by connection id, including the bytes and time fields
     * that onComplete needs to compute the next rate.
     */
    private final ConcurrentHashMap<String, Map<String, Object>> streamStats = new ConcurrentHashMap<>();
    private Context context;
    private RoomNetService net;
    private SignalConnectionSocketImp signal;
    private TKMediaEngine media;
    private RoomUser mySelf = new RoomUser();
    private JSONObject roomProperties = new JSONObject();
    /**
     * -1 until a room's roomtype is read, and also when the room sets none.
     */
    private int roomType = -1;
    /**
     * Volatile because joined() sets it on the main thread, while the listener methods that are
     * not posted, such as onRoomDisconnected and onRoomConnectionError, read it on whatever thread
     * calls them.
     */
    private volatile boolean joined;
    /**
     * True while this user's stream is offered; publishStateChanged compares it with the
     * properties to choose between publishing, renegotiating and unpublishing.
     */
    private boolean publishing;
    /** The publish state the local stream was offered for (1 audio, 2 video, 3 both, 4 none). */
    private int publishedState;
    private VideoProfile videoProfile;
    private final List<Address> addressList = new ArrayList<>();
    private CheckRoomEntity roomEntity;
    /**
     * The last ShareMedia payload sent: pauseShareMedia edits it in place and sends it again, and
     * stopShareMedia deletes it and clears this field along with the target in shareMediaTo.
     */
    private JSONObject shareMedia;
    private String shareMediaTo;

    /** The client the app's screens use (TKRoomManager's). */
    public static TKRoomManagerImpl getInstance() {
        return TKRoomManager.getInstance().impl;
    }

    public void registerRoomObserver(TKRoomManagerObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterRoomObserver(TKRoomManagerObserver observer) {
        observers.remove(observer);
    }

    public int getRoomType() {
        return roomType;
    }

    public boolean isJoined() {
        return joined;
    }

    public RoomUser getMySelf() {
        return mySelf;
    }

    public RoomUser getUser(String peerId) {
        return peerId == null ? null : users.get(peerId);
    }

    /** Everyone in the room, this user included, by peer id. */
    public Map<String, RoomUser> getUsers() {
        return users;
    }

    public JSONObject getRoomProperties() {
        return roomProperties;
    }

    /** Where this user is: one address, the device's country. */
    public List<Address> getAddressList() {
        return addressList;
    }

    /**
     * Checks the room at host:port (ClientAPI/checkroom with params: serial, userrole, password...)
     * and joins it; properties are this user's first properties. The observers get onRoomJoin, or
     * onError with the server's result code.
     */
    public void joinRoom(Context context, String host, int port, String nickname, Map<String, Object> params,
                         Map<String, Object> properties) {
        // The application context, rather than the caller's, is what the engine and socket created
        // later receive.
        this.context = context.getApplicationContext();
        net = NetServiceProxy.create(RoomNetService.class, "http://" + host + ":" + port + "/");
        // A null params throws here, before anything is sent.
        final Map<String, Object> query = new HashMap<>(params);
        query.put("nickname", nickname);
        // With null properties, this user starts with no properties of its own.
        final Map<String, Object> props = properties == null ? new HashMap<String, Object>() : properties;
        net.checkRoom(form(query), "", new NetService.Respose<CheckRoomEntity>() {
            @Override
            public void onSuccess(int code, CheckRoomEntity room) {
                // A missing body is reported as code -1; a non-zero result is reported with the
                // server's own code and msg.
                if (room == null || room.result != 0) {
                    error(room == null ? -1 : room.result, room == null ? "no reply" : room.msg);
                    return;
                }
                connect(room, nickname, props);
            }

            @Override
            public void onFailure(int code, Throwable e) {
                // String.valueOf turns a null message into "null" instead of failing.
                error(-1, String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * Builds a form-encoded body. Entries with null values are dropped, keys are written as they
     * are, and values are stringified and URL-encoded as UTF-8, in the map's iteration order. For
     * example, serial=12 and nickname="a b" give serial=12&nickname=a+b.
     */
    private static String form(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            try {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // Java requires every runtime to support UTF-8, so this branch is never reached.
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }

    private void connect(CheckRoomEntity room, String nickname, Map<String, Object> properties) {
        roomEntity = room;
        try {
            // A missing room becomes {} and an unparsable one becomes an empty object, so roomType
            // then falls back to -1.
            roomProperties = new JSONObject(room.room == null ? "{}" : room.room);
        } catch (JSONException e) {
            roomProperties = new JSONObject();
        }
        roomType = roomProperties.optInt("roomtype", -1);
        mySelf = new RoomUser();
        // The server's thirdid becomes this user's peer id; without one, a random UUID is made, so
        // each such join gets a fresh id.
        mySelf.setPeerId(room.thirdid == null || room.thirdid.isEmpty() ? UUID.randomUUID().toString() : room.thirdid);
        mySelf.setNickName(room.nickname == null ? nickname : room.nickname);
        mySelf.setRole(room.roomrole);
        // Starts unpublished; the caller's properties, applied next, can override this through
        // apply.
        mySelf.setPublishState(RoomUser.PUBLISH_STATE_NONE);
        // apply runs the same setters that setProperty notifications use, so keys such as
        // publishstate or nickname also set the matching fields.
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            apply(mySelf, e.getKey(), e.getValue());
        }
        // The previous room's users are dropped only after mySelf is built, and mySelf becomes the
        // first entry of the new room.
        users.clear();
        users.put(mySelf.getPeerId(), mySelf);
        addressList.clear();
        // A single address built from the device's default locale rather than from a location
        // lookup; its locality stays empty.
        Address here = new Address(java.util.Locale.getDefault());
        here.setCountryName(java.util.Locale.getDefault().getDisplayCountry());
        here.setLocality("");
        addressList.add(here);
        // The engine is started before the socket opens, so engine calls made from signalling
        // callbacks find it in place.
        startMedia();
        signal = new SignalConnectionSocketImp();
        // The signalling URL uses the host and port that the room check returned, not the ones
        // passed to joinRoom.
        signal.initConnection(context, new SignalConnectionSocketImp.Params(
                "http://" + room.signalhost + ":" + room.signalport, EVENTS, false), this);
        signal.connect();
    }

    private void startMedia() {
        // A client keeps one engine: a second connect without leaveRoom reuses the existing one as
        // it is.
        if (media != null) {
            return;
        }
        media = new TKMediaEngine(new TKMediaConfiguration(), context, this, 1, false);
        media.setLocalId(mySelf.getPeerId());
        media.initialize();
    }

    private void error(final int code, final String msg) {
        // Posted so that onError always arrives on the main thread, whatever thread found the
        // error.
        main.post(() -> {
            for (TKRoomManagerObserver o : observers) {
                o.onError(code, msg);
            }
        });
    }

    private void send(String event, JSONObject payload) {
        // Dropped silently when there is no socket, that is, before connect and after leaveRoom.
        if (signal != null) {
            signal.sendMessage(event, event, payload);
        }
    }

    // ---- what the app does in the room ----

    public void changeUserProperty(String peerId, String toID, String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        changeUserProperty(peerId, toID, map);
    }

    /** Sets properties of a user; those toID names (a peer id, "__all", "__allSuperUsers"...) get setProperty. */
    public void changeUserProperty(String peerId, String toID, Map<String, Object> properties) {
        JSONObject props = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                // JSONObject.wrap converts maps, collections and arrays to JSON. A value it cannot
                // wrap becomes null, and put with null removes the key.
                props.put(e.getKey(), JSONObject.wrap(e.getValue()));
            }
            // No local RoomUser changes here: users are updated only in propertiesChanged, when a
            // setProperty notification arrives.
            send("setProperty", new JSONObject().put("id", peerId).put("toID", toID).put("properties", props));
        } catch (JSONException e) {
            XLog.e("changeUserProperty " + e, TAG, 0);
        }
    }

    /** Publishes a message; save keeps it for who joins later (until deleted, or until associatedMsgID is). */
    public void pubMsg(String name, String id, String toID, Object data, boolean save, String associatedMsgID,
                       String associatedUserID) {
        pubMsg(name, id, toID, data, save, associatedMsgID, associatedUserID, null);
    }

    public void pubMsg(String name, String id, String toID, Object data, boolean save, String associatedMsgID,
                       String associatedUserID, Map<String, Object> expand) {
        try {
            // Null associated ids are sent as empty strings.
            JSONObject msg = message(name, id, toID, data).put("save", save)
                    .put("associatedMsgID", associatedMsgID == null ? "" : associatedMsgID)
                    .put("associatedUserID", associatedUserID == null ? "" : associatedUserID);
            if (expand != null) {
                // expand keys go in at the top level and can overwrite name, id, toID, data or
                // save.
                for (Map.Entry<String, Object> e : expand.entrySet()) {
                    msg.put(e.getKey(), JSONObject.wrap(e.getValue()));
                }
            }
            send("pubMsg", msg);
        } catch (JSONException e) {
            XLog.e("pubMsg " + e, TAG, 0);
        }
    }

    public void delMsg(String name, String id, String toID, Object data) {
        try {
            send("delMsg", message(name, id, toID, data));
        } catch (JSONException e) {
            XLog.e("delMsg " + e, TAG, 0);
        }
    }

    private static JSONObject message(String name, String id, String toID, Object data) throws JSONException {
        // A Map becomes a JSON object and null becomes an empty string; anything else goes through
        // JSONObject.wrap.
        Object d = data instanceof Map ? new JSONObject((Map<?, ?>) data) : data == null ? "" : JSONObject.wrap(data);
        return new JSONObject().put("name", name).put("id", id).put("toID", toID).put("data", d);
    }

    /** A chat message to toID ("__all" or a peer id). */
    public void sendMessage(JSONObject message, String toID) {
        try {
            send("sendMessage", new JSONObject().put("toID", toID).put("message", message));
        } catch (JSONException e) {
            XLog.e("sendMessage " + e, TAG, 0);
        }
    }

    /** Leaves the room: the server drops this user and tells the others. */
    public void leaveRoom() {
        if (signal != null) {
            // Sent while signal is still set, because send needs it, and before the socket is
            // closed.
            send("leaveRoom", new JSONObject());
            signal.disAllConnect();
            signal.close();
            signal = null;
        }
        // was records whether a join had completed, so onRoomLeave is posted only for a real
        // leave, and a second call reports nothing.
        boolean was = joined;
        joined = false;
        publishing = false;
        renders.clear();
        if (media != null) {
            media.closeAllConnection();
            media.close(false);
            media = null;
        }
        // users is emptied, but mySelf keeps its object until the next connect replaces it.
        users.clear();
        if (was) {
            main.post(() -> {
                for (TKRoomManagerObserver o : observers) {
                    o.onRoomLeave();
                }
            });
        }
    }

    /** Leaves the room if still in it and forgets the observers. */
    public void destroy() {
        // leaveRoom may post onRoomLeave, but the observers are cleared right after, so the post
        // may find none left.
        leaveRoom();
        observers.clear();
    }

    // ---- media ----

    /** Shows a user's video (this user's: the camera) in the renderer; a remote one is subscribed first. */
    public void playVideo(String peerId, SurfaceViewRenderer renderer, RendererCommon.ScalingType scalingType) {
        if (media == null || peerId == null) {
            return;
        }
        // This user's own video never goes over the network: the camera is started and rendered
        // directly, and nothing is kept in renders.
        if (peerId.equals(mySelf.getPeerId())) {
            media.startLocalMedia();
            media.attachRendererToPeer(renderer, peerId, scalingType, 0);
            return;
        }
        // Remembered before the offer, so onIceStatusChanged can attach it when the subscribe
        // connection comes up.
        renders.put(peerId, new Object[]{renderer, scalingType});
        if (media.getConnection(peerId) == null) {
            // The offer comes back through onLocalSdpOfferGenerated and goes out as subscribe.
            media.generateOffer(peerId, false, false, true);
        } else {
            // An existing connection is attached at once; if it is not connected yet, the next
            // CONNECTED attaches the renderer again from renders.
            media.attachRendererToPeer(renderer, peerId, scalingType, 0);
        }
    }

    public void unPlayVideo(String peerId) {
        renders.remove(peerId);
        if (media != null) {
            media.detachRendererFromPeer(peerId);
        }
    }

    public void playAudio(String peerId) {
        // This user's own audio is never played back.
        if (media == null || peerId == null || peerId.equals(mySelf.getPeerId())) {
            return;
        }
        if (media.getConnection(peerId) == null) {
            media.generateOffer(peerId, false, false, true);
        }
        media.playAudio(peerId);
    }

    public void unPlayAudio(String peerId) {
        if (media != null) {
            media.unPlayAudio(peerId);
        }
    }

    public void setVideoProfile(VideoProfile profile) {
        videoProfile = profile;
        if (media != null && profile != null) {
            media.setVideoProfile(profile.getWidth(), profile.getHeight(), profile.getMaxfps());
        }
    }

    public VideoProfile getVideoProfile() {
        return videoProfile;
    }

    public void selectCameraPosition(boolean isFront) {
        if (media != null) {
            media.selectCameraPosition(isFront);
        }
    }

    /** Asks the traffic of these users' streams (null: all); it comes as onStreamStatus. */
    public void getStreamStatus(String[] peerIds) {
        // The id list is taken now, on the caller's thread, but the stats are read when the post
        // runs, so they can be newer than at call time.
        final List<String> ids = peerIds == null ? new ArrayList<>(streamStats.keySet()) : java.util.Arrays.asList(peerIds);
        main.post(() -> {
            for (String id : ids) {
                Map<String, Object> s = streamStats.get(id);
                if (s == null) {
                    continue;
                }
                for (TKRoomManagerObserver o : observers) {
                    // Each observer gets a read-only view of the stored map. onComplete replaces
                    // the map rather than editing it, so the view does not change afterwards.
                    o.onStreamStatus(id, Collections.unmodifiableMap(s));
                }
            }
        });
    }

    /** A stream of a user other than the camera: a shared screen, file or media (streamId = peer id). */
    public void playStream(String streamId, SurfaceViewRenderer renderer) {
        playVideo(streamId, renderer, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    /** Turns this user's camera (or microphone) off or on; the others see it in tk_disablevideo (tk_disableaudio). */
    public void disableVideoDevice(boolean disable) {
        if (media != null) {
            media.enableLocalVideo(!disable);
        }
        // The property goes out even without an engine, so the other users see the flag before
        // media starts.
        changeUserProperty(mySelf.getPeerId(), "__all", "tk_disablevideo", disable);
    }

    public void disableAudioDevice(boolean disable) {
        if (media != null) {
            media.enableLocalAudio(!disable);
        }
        changeUserProperty(mySelf.getPeerId(), "__all", "tk_disableaudio", disable);
    }

    /** Holds the camera while another app uses it (the system camera), and gives it back. */
    public void pauseLocalCamera() {
        if (media != null) {
            media.enableLocalVideo(false);
        }
    }

    public void resumeLocalCamera() {
        if (media != null) {
            // Video returns only if the user has not disabled it and either nothing is published
            // or the published state includes video. For example, publishedState 1 (audio only)
            // keeps the camera off, while 3 turns it back on.
            media.enableLocalVideo(!mySelf.isDisableVideo() && (!publishing || publishedState == 2 || publishedState == 3));
        }
    }

    /** Tells the others this user's app went to (or came back from) the background. */
    public void setInBackGround(boolean inBackGround) {
        if (joined) {
            // Ignored before the join reply, since the property would reach no room.
            changeUserProperty(mySelf.getPeerId(), "__all", "isInBackGround", inBackGround);
        }
    }

    /** Leaves the discussion group: this user's group property is cleared, then the listener gets 0. */
    public void exitGroup(final TKRoomManagerObserver.GroupExitListener listener) {
        // An empty JSON array clears the group; onGroupExit(0) is posted right away, not after any
        // reply.
        changeUserProperty(mySelf.getPeerId(), "__all", "group", new JSONArray());
        if (listener != null) {
            main.post(() -> listener.onGroupExit(0));
        }
    }

    /** The media server area this user asked for (LocationMessageBean's abbreviation); the others see it as servername. */
    public void switchServiceToCountry(String area) {
        changeUserProperty(mySelf.getPeerId(), "__all", "servername", area);
    }

    /** Shares a media file: a kept "ShareMedia" message {url, video, attributes} to toID, until stopShareMedia. */
    public void startShareMedia(String url, boolean isVideo, String toID, Map<String, Object> attributes) {
        try {
            // attributes are copied into a new JSONObject, so later changes to the caller's map
            // are not sent; pauseShareMedia edits this copy.
            shareMedia = new JSONObject().put("url", url).put("video", isVideo)
                    .put("attributes", new JSONObject(attributes == null ? new HashMap<String, Object>() : attributes));
            shareMediaTo = toID;
            // The name and id are always ShareMedia, so every share, pause and stop refers to the
            // same message id.
            pubMsg("ShareMedia", "ShareMedia", toID, shareMedia, true, null, null);
        } catch (JSONException e) {
            XLog.e("startShareMedia " + e, TAG, 0);
        }
    }

    public void pauseShareMedia(boolean pause) {
        // No effect before startShareMedia or after stopShareMedia.
        if (shareMedia == null) {
            return;
        }
        try {
            shareMedia.getJSONObject("attributes").put("pause", pause);
        } catch (JSONException e) {
            XLog.e("pauseShareMedia " + e, TAG, 0);
        }
        // Sent again even if setting pause failed.
        pubMsg("ShareMedia", "ShareMedia", shareMediaTo, shareMedia, true, null, null);
    }

    public void stopShareMedia() {
        if (shareMedia != null) {
            delMsg("ShareMedia", "ShareMedia", shareMediaTo, shareMedia);
            shareMedia = null;
        }
    }

    public CheckRoomEntity getRoomEntity() {
        return roomEntity;
    }

    private void publishStateChanged() {
        if (media == null) {
            return;
        }
        // Publishing is on when any publishstate or publishstate:<id> property of this user holds
        // a positive Integer; a Long or Double value does not count.
        boolean on = false;
        for (Map.Entry<String, Object> e : mySelf.getProperties().entrySet()) {
            if (e.getKey().startsWith("publishstate") && e.getValue() instanceof Integer && (Integer) e.getValue() > 0) {
                on = true;
            }
        }
        // state comes from the main publishstate field; the per-device keys only decide whether
        // publishing is on or off.
        int state = mySelf.getPublishState();
        // Three cases: on and not yet publishing starts; on with a different state renegotiates;
        // off while publishing stops. On with the same state does nothing.
        if (on && (!publishing || state != publishedState)) {
            if (publishing) {
                // renegotiated: a new offer with the tracks of the new state (the audio track made anew)
                media.closeConnection(mySelf.getPeerId());
                media.stopLocalMedia();
            }
            publishing = true;
            // The state the coming offer is built for; resumeLocalCamera reads it.
            publishedState = state;
            media.startLocalMedia();
            // Audio is kept only for states that include it; for example, state 2 stops the local
            // audio track before the offer is made.
            if (state != 1 && state != 3) {
                media.stopLocalAudioTrack();
            }
            media.generateOffer(mySelf.getPeerId(), true, true, true);
            if (state != 2 && state != 3) {
                // queued after the stream is made and before the offer is: the offer sends no video
                media.enableLocalVideo(false);
            }
        } else if (!on && publishing) {
            // The connection and local media are closed first; the server is then told with this
            // user's peer id as the stream id.
            publishing = false;
            publishedState = 0;
            media.closeConnection(mySelf.getPeerId());
            media.stopLocalMedia();
            try {
                send("unpublish", new JSONObject().put("streamId", mySelf.getPeerId()));
            } catch (JSONException e) {
                XLog.e("unpublish " + e, TAG, 0);
            }
        }
    }

    // ---- RoomListener: the signalling ----

    @Override
    public void onRoomConnected(String connectionType) {
        try {
            // The join carries mySelf.toJson(), so the properties given to joinRoom reach the
            // server with it; serial comes from the checked room's properties.
            send("joinRoom", new JSONObject().put("serial", roomProperties.optString("serial"))
                    .put("peerId", mySelf.getPeerId()).put("properties", mySelf.toJson()));
        } catch (JSONException e) {
            error(-1, e.getMessage());
        }
    }

    @Override
    public void onRoomDisconnected(String reason, String connectionType) {
        // Reported only once joined. joined itself is not cleared here, so users and renders are
        // kept.
        if (joined) {
            main.post(() -> {
                for (TKRoomManagerObserver o : observers) {
                    o.onConnectionLost();
                }
            });
        }
    }

    @Override
    public void onRoomConnectionLost(String connectionType) {
        // Handled exactly like a disconnect, with "lost" as the reason.
        onRoomDisconnected("lost", connectionType);
    }

    @Override
    public void onRoomReconnectAttempt(Object[] args, String connectionType) {
    }

    @Override
    public void onRoomConnectionError(Object[] args, String connectionType) {
        // Before the join completes, an error ends the attempt: observers get onError and the
        // socket is dropped. After joining, errors are ignored here.
        if (!joined) {
            error(-1, "cannot reach the room server");
            if (signal != null) {
                signal.close();
                signal = null;
            }
        }
    }

    @Override
    public void onRoomLeave(String connectionType) {
        // Runs the full local leave, including sending leaveRoom if the socket is still set.
        leaveRoom();
    }

    @Override
    public void onRoomResponse(final String method, final Object[] args, Object cb, Object userArg, String connectionType) {
        // Only a JSONObject first argument is read. Anything else becomes an empty reply, which
        // joined() then reads as result -1.
        final JSONObject reply = args != null && args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
        // Posted so joined() and answer() run on the main thread, where notifications also run, in
        // the order the handler receives them.
        main.post(() -> {
            if ("joinRoom".equals(method)) {
                joined(reply);
            } else if ("publish".equals(method) || "subscribe".equals(method)) {
                answer(reply);
            }
        });
    }

    /** The server's answer to a publish or subscribe offer (none yet: a stream not published, answered by subscribeAnswer). */
    private void answer(JSONObject reply) {
        // optString gives "" when there is no sdp, as in a waiting reply, and then nothing is
        // applied.
        String sdp = reply.optString("sdp");
        if (media != null && !sdp.isEmpty()) {
            media.processAnswer(new SessionDescription(SessionDescription.Type.ANSWER, sdp), reply.optString("streamId"));
        }
    }

    private void joined(JSONObject reply) {
        // A failed join is reported and torn down; leaveRoom posts no onRoomLeave here, because
        // joined is still false.
        if (reply.optInt("result", -1) != 0) {
            error(reply.optInt("result", -1), reply.optString("msg"));
            leaveRoom();
            return;
        }
        JSONArray list = reply.optJSONArray("users");
        List<RoomUser> present = new ArrayList<>();
        // Non-object entries give null from user() and are skipped; this user's own entry is
        // dropped, so mySelf stays the one object for its peer id.
        for (int i = 0; list != null && i < list.length(); i++) {
            RoomUser u = user(list.optJSONObject(i));
            if (u != null && !u.getPeerId().equals(mySelf.getPeerId())) {
                users.put(u.getPeerId(), u);
                present.add(u);
            }
        }
        // Set before the callbacks, so observers see isJoined() true inside onRoomJoin.
        joined = true;
        for (TKRoomManagerObserver o : observers) {
            o.onRoomJoin();
        }
        // Users already present are reported after onRoomJoin with the flag true; users who join
        // later come through notification() with false.
        for (RoomUser u : present) {
            for (TKRoomManagerObserver o : observers) {
                o.onUserJoined(u, true);
            }
        }
        JSONArray msgs = reply.optJSONArray("msglist");
        // Kept messages are replayed after the users, flagged true; live ones come through
        // notification() flagged false.
        for (int i = 0; msgs != null && i < msgs.length(); i++) {
            JSONObject m = msgs.optJSONObject(i);
            for (TKRoomManagerObserver o : observers) {
                o.onRemotePubMsg(m.optString("id"), m.optString("name"), m.optLong("ts"), m.opt("data"), true, m.optString("fromID"));
            }
        }
    }

    /** A user as the server describes it: its properties, and "id" its peer id. */
    private static RoomUser user(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Gson parses the JSON text. A null result still yields an empty user, so the peer id can
        // be set.
        RoomUser u = USER_GSON.fromJson(json.toString(), RoomUser.class);
        if (u == null) {
            u = new RoomUser();
        }
        // The peer id comes from "id" ("" when absent), and that key is removed from the
        // properties map.
        u.setPeerId(json.optString("id"));
        u.getProperties().remove("id");
        return u;
    }

    @Override
    public void onRoomNotification(final String method, final Object[] args, String connectionType) {
        // Only the first argument is kept; the handling happens on the main thread.
        final Object arg = args != null && args.length > 0 ? args[0] : null;
        main.post(() -> notification(method, arg));
    }

    private void notification(String method, Object arg) {
        // Notifications that arrive before the join reply, or after leaving, are dropped.
        if (!joined) {
            return;
        }
        // A non-object argument becomes {}; participantLeft still reads a bare string argument
        // from arg itself.
        JSONObject m = arg instanceof JSONObject ? (JSONObject) arg : new JSONObject();
        switch (method) {
            case "subscribeAnswer":
                answer(m);
                break;
            case "participantJoined": {
                RoomUser u = user(m);
                // This user's own join announcement is ignored.
                if (u == null || u.getPeerId().equals(mySelf.getPeerId())) {
                    return;
                }
                users.put(u.getPeerId(), u);
                for (TKRoomManagerObserver o : observers) {
                    o.onUserJoined(u, false);
                }
                break;
            }
            case "participantLeft": {
                // The peer id can come as a bare string or as {id}.
                String peerId = arg instanceof String ? (String) arg : m.optString("id");
                // The render and connection are dropped even for an unknown id; onUserLeft is
                // called only for a known user.
                RoomUser u = users.remove(peerId);
                renders.remove(peerId);
                if (media != null) {
                    media.closeConnection(peerId);
                }
                if (u != null) {
                    for (TKRoomManagerObserver o : observers) {
                        o.onUserLeft(u);
                    }
                }
                break;
            }
            case "participantEvicted":
                // An eviction of another user is ignored; when no reason is given, it defaults to
                // 1.
                if (m.optString("id").equals(mySelf.getPeerId())) {
                    int reason = m.optInt("reason", 1);
                    // onKickedOut is called directly, while the onRoomLeave that leaveRoom posts
                    // runs after this message, so observers get the kick first.
                    leaveRoom();
                    for (TKRoomManagerObserver o : observers) {
                        o.onKickedOut(reason);
                    }
                }
                break;
            case "pubMsg":
                for (TKRoomManagerObserver o : observers) {
                    o.onRemotePubMsg(m.optString("id"), m.optString("name"), m.optLong("ts"), m.opt("data"), false, m.optString("fromID"));
                }
                break;
            case "delMsg":
                for (TKRoomManagerObserver o : observers) {
                    o.onRemoteDelMsg(m.optString("name"), m.opt("data"), m.optBoolean("byServer"), m.optLong("ts"), m.optString("fromID"));
                }
                break;
            case "setProperty":
                propertiesChanged(m);
                break;
            case "sendMessage": {
                // from is null for a sender not in users.
                RoomUser from = users.get(m.optString("fromID"));
                Object message = m.opt("message");
                // message may be an object or a JSON string. A string that is not JSON is wrapped
                // as {msg: text}, and any other type gives {}.
                JSONObject msg = message instanceof JSONObject ? (JSONObject) message : new JSONObject();
                if (message instanceof String) {
                    try {
                        msg = new JSONObject((String) message);
                    } catch (JSONException e) {
                        try {
                            msg.put("msg", message);
                        } catch (JSONException ignored) {
                            // a string always goes in
                        }
                    }
                }
                for (TKRoomManagerObserver o : observers) {
                    o.onMessageReceived(from, msg);
                }
                break;
            }
            default:
                break;
        }
    }

    private void propertiesChanged(JSONObject m) {
        String peerId = m.optString("id");
        RoomUser u = users.get(peerId);
        JSONObject props = m.optJSONObject("properties");
        // Changes for unknown users are not stored, so a user announced later does not get them.
        if (u == null || props == null) {
            return;
        }
        // Statuses before the change, compared afterwards so the status callbacks fire only on a
        // real change.
        int video = u.videoStatus(null);
        int audio = u.audioStatus();
        Map<String, Object> changed = new HashMap<>();
        Iterator<String> keys = props.keys();
        boolean publish = false;
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = props.opt(key);
            apply(u, key, value);
            changed.put(key, value);
            // Both publishstate and publishstate:<id> keys count as a publish change.
            publish |= key.startsWith("publishstate");
        }
        // a stream played before this change (not one the observers start playing now)
        boolean playing = publish && u != mySelf && media != null && media.getConnection(peerId) != null;
        // Observers get the changed keys with their raw values (JSONObject.NULL for a removed key)
        // before any stream is replaced.
        for (TKRoomManagerObserver o : observers) {
            o.onUserPropertyChanged(u, changed, m.optString("fromID"));
        }
        if (!publish) {
            return;
        }
        // A setProperty about this user, not changeUserProperty itself, is what starts,
        // renegotiates or stops publishing.
        if (u == mySelf) {
            publishStateChanged();
        } else if (playing && media.getConnection(peerId) != null) {
            // the user publishes something else now: play it anew
            media.closeConnection(peerId);
            // Subscribes again only if a renderer is still remembered for that user.
            if (renders.containsKey(peerId)) {
                media.generateOffer(peerId, false, false, true);
            }
        }
        if (u.videoStatus(null) != video) {
            for (TKRoomManagerObserver o : observers) {
                o.onUserVideoStatus(peerId, u.videoStatus(null), "");
            }
        }
        if (u.audioStatus() != audio) {
            for (TKRoomManagerObserver o : observers) {
                o.onUserAudioStatus(peerId, u.audioStatus());
            }
        }
    }

    /** Sets one property of a user, through its setter where RoomUser keeps a field for it. */
    static void apply(RoomUser u, String key, Object value) {
        // A null or JSON null value removes the key from the properties map; a field set earlier
        // through a setter keeps its value.
        if (value == null || value == JSONObject.NULL) {
            u.getProperties().remove(key);
            return;
        }
        switch (key) {
            case "publishstate":
                // publishstate and role must arrive as numbers, otherwise the cast throws
                // ClassCastException.
                u.setPublishState(((Number) value).intValue());
                break;
            case "role":
                u.setRole(((Number) value).intValue());
                break;
            case "nickname":
                u.setNickName(String.valueOf(value));
                break;
            case "candraw":
                // Flags are true only for Boolean.TRUE; a string "true" or the number 1 sets
                // false.
                u.setCanDraw(Boolean.TRUE.equals(value));
                break;
            case "raisehand":
                u.setRaiseHand(Boolean.TRUE.equals(value));
                break;
            case "hasaudio":
                u.setHasAudio(Boolean.TRUE.equals(value));
                break;
            case "hasvideo":
                u.setHasVideo(Boolean.TRUE.equals(value));
                break;
            case "tk_disablevideo":
                u.setDisableVideo(Boolean.TRUE.equals(value));
                break;
            case "tk_disableaudio":
                u.setDisableAudio(Boolean.TRUE.equals(value));
                break;
            case "isInBackGround":
                u.setInBackGround(Boolean.TRUE.equals(value));
                break;
            default:
                // A per-device state: for example, publishstate:cam1 = 3 calls
                // setPublishState("cam1", 3).
                if (key.startsWith("publishstate:")) {
                    u.setPublishState(key.substring("publishstate:".length()), ((Number) value).intValue());
                }
        }
        // Every non-null value, recognised or not, is also kept in properties.
        u.getProperties().put(key, value);
    }

    // ---- TKMediaEngine.Observer ----

    @Override
    public void onLocalSdpOfferGenerated(String connectionId, String sdp) {
        try {
            // An offer whose connection id starts with this user's peer id goes out as publish,
            // and any other as subscribe; the answer comes back through onRoomResponse or a later
            // subscribeAnswer.
            send(connectionId.startsWith(mySelf.getPeerId()) ? "publish" : "subscribe",
                    new JSONObject().put("streamId", connectionId).put("sdp", sdp));
        } catch (JSONException e) {
            XLog.e("offer " + e, TAG, 0);
        }
    }

    @Override
    public void onLocalSdpAnswerGenerated(String connectionId, String sdp) {
    }

    @Override
    public void onIceCandidate(TKIceCandidate iceCandidate, String connectionId) {
    }

    @Override
    public void onIceStatusChanged(IceState state, final String connectionId) {
        // Only CONNECTED matters. The remembered renderer is attached on the main thread, and
        // again on every later CONNECTED for that id.
        if (state != IceState.CONNECTED) {
            return;
        }
        main.post(() -> {
            Object[] r = renders.get(connectionId);
            if (r != null && media != null) {
                media.attachRendererToPeer(r[0], connectionId, (RendererCommon.ScalingType) r[1], 0);
            }
        });
    }

    @Override
    public void onFirstVideoFrame(final String peerId, int type, final int width, final int height) {
        // The engine's type argument is not passed on to observers.
        main.post(() -> {
            for (TKRoomManagerObserver o : observers) {
                o.onFirstVideoFrame(peerId, width, height);
            }
        });
    }

    @Override
    public void onComplete(ArrayList<TKBaseStatsReport> reports, String type, HashMap<String, Object> stats) {
        // Reports without a connectionId are not stored.
        Object id = stats.get("connectionId");
        if (id != null) {
            // the stream's rate since its last report (bitsPerSecond), and its packets with the lost ones (totalPackets)
            boolean up = "publish".equals(type);
            Map<String, Object> now = new HashMap<>(stats);
            long bytes = count(stats, up ? "bytesSent" : "bytesReceived");
            long time = System.currentTimeMillis();
            Map<String, Object> before = streamStats.get(String.valueOf(id));
            long rate = 0;
            // Example: 250000 bytes now against 125000 at a report 1000 ms earlier gives 125000 *
            // 8 * 1000 / 1000 = 1000000 bits per second. The first report, and a count lower than
            // before, give 0.
            if (before != null && time > (Long) before.get("time")) {
                rate = Math.max(0, bytes - (Long) before.get("bytes")) * 8 * 1000 / (time - (Long) before.get("time"));
            }
            now.put("bytes", bytes);
            now.put("time", time);
            now.put("up", up);
            now.put("bitsPerSecond", rate);
            // Example: 990 packets received plus 10 lost gives 1000.
            now.put("totalPackets", count(stats, up ? "packetsSent" : "packetsReceived") + count(stats, "packetsLost"));
            streamStats.put(String.valueOf(id), now);
        }
    }

    private static long count(Map<String, Object> stats, String key) {
        // A missing key reads as "null", which fails to parse, so it counts as 0, as does a
        // non-integer such as "12.5".
        try {
            return Long.parseLong(String.valueOf(stats.get(key)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean onCaptureAudioFrame(TKAudioFrame audioFrame, String peerid, int type) {
        return false;
    }

    @Override
    public boolean onRenderAudioFrame(TKAudioFrame audioFrame, String peerid, int type) {
        return false;
    }

    @Override
    public boolean onCaptureVideoFrame(VideoRenderer.I420Frame videoFrame) {
        return false;
    }

    @Override
    public boolean onRenderVideoFrame(TKVideoFrame videoFrame, String peerid, int type) {
        return false;
    }

    @Override
    public void onInitialize() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onPeerConnectionError(String error) {
        // Engine errors are only logged; observers are not told.
        XLog.w("media: " + error, TAG, 0);
    }

    @Override
    public void onLocalAudioVolume(int volume) {
    }

    @Override
    public void onAudioVolume(String peerid, int volume) {
    }

    @Override
    public void onFirstAudioFrame(String peerid) {
    }

    @Override
    public void cameraLost(String deviceName) {
    }

    @Override
    public void onCapturerStarted() {
    }

    @Override
    public void onCapturerStopped() {
    }

    @Override
    public void onAudioStateChange(String peerid, TK_AUDIO_STATE state) {
    }

    @Override
    public void onVideoStateChange(String peerId, TK_VIDEO_STATE state) {
    }

    @Override
    public void onUdpConnectionChange(HashMap<String, Object> stats) {
    }

    @Override
    public void onSendNetState(RtcStats stats) {
    }

    @Override
    public void onVideoDeviceStateChanged(String deviceName, int state) {
    }
}
