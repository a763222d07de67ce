/*
 * A facade in which every call forwards to the manager's TKRoomManagerImpl, where all state lives.
 * Several calls collapse onto fewer impl calls: the deviceId variants drop the device, screen,
 * file and media playback all go through playStream, and each matching unPlay goes through
 * unPlayVideo, keyed only by peer id. Observers registered here receive the impl's callbacks on
 * the main thread.
 */
package com.velmeren.room;

import android.content.Context;
import android.location.Address;

import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.VideoProfile;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

import java.util.List;
import java.util.Map;

/**
 * The room as the app's screens use it: getInstance() is the app's client; each instance is a
 * client of its own (TKRoomManagerImpl does the work).
 */
public class TKRoomManager {
    private static final TKRoomManager INSTANCE = new TKRoomManager();
    /**
     * Package-private so TKRoomManagerImpl.getInstance can reach the shared client's impl; it is
     * final, so a manager keeps one impl for its whole life.
     */
    final TKRoomManagerImpl impl = new TKRoomManagerImpl();

    public static TKRoomManager getInstance() {
        return INSTANCE;
    }

    /**
     * The impl ignores null observers and observers that are already registered.
     */
    public void registerRoomObserver(TKRoomManagerObserver observer) {
        impl.registerRoomObserver(observer);
    }

    public void unregisterRoomObserver(TKRoomManagerObserver observer) {
        impl.unregisterRoomObserver(observer);
    }

    /**
     * Returns at once: the room check and the socket join finish later and are reported as
     * onRoomJoin or onError. params is copied before nickname is added, so the caller's map is
     * left unchanged.
     */
    public void joinRoom(Context context, String host, int port, String nickname, Map<String, Object> params,
                         Map<String, Object> properties) {
        impl.joinRoom(context, host, port, nickname, params, properties);
    }

    /**
     * onRoomLeave is posted only if the join had completed, so calling this when not in a room
     * reports nothing.
     */
    public void leaveRoom() {
        impl.leaveRoom();
    }

    /**
     * After this, a new joinRoom on the same manager still works, but nothing is reported until
     * observers register again.
     */
    public void destroy() {
        impl.destroy();
    }

    /**
     * A new object is created on every join, so a reference kept across joins points to the
     * previous user.
     */
    public RoomUser getMySelf() {
        return impl.getMySelf();
    }

    public RoomUser getUser(String peerId) {
        return impl.getUser(peerId);
    }

    /**
     * This is the impl's live concurrent map, not a copy: it changes as users join and leave, and
     * writes to it go straight into the client's state.
     */
    public Map<String, RoomUser> getUsers() {
        return impl.getUsers();
    }

    /**
     * Replaced on every join, and an empty object before any room is checked.
     */
    public JSONObject getRoomProperties() {
        return impl.getRoomProperties();
    }

    public List<Address> getAddressList() {
        return impl.getAddressList();
    }

    /**
     * Wraps the key and value into a one-entry map and sends it the same way as the map variant.
     */
    public void changeUserProperty(String peerId, String toID, String key, Object value) {
        impl.changeUserProperty(peerId, toID, key, value);
    }

    public void changeUserProperty(String peerId, String toID, Map<String, Object> properties) {
        impl.changeUserProperty(peerId, toID, properties);
    }

    /**
     * Sends without expand fields; null associated ids go out as empty strings.
     */
    public void pubMsg(String name, String id, String toID, Object data, boolean save, String associatedMsgID,
                       String associatedUserID) {
        impl.pubMsg(name, id, toID, data, save, associatedMsgID, associatedUserID);
    }

    public void pubMsg(String name, String id, String toID, Object data, boolean save, String associatedMsgID,
                       String associatedUserID, Map<String, Object> expand) {
        impl.pubMsg(name, id, toID, data, save, associatedMsgID, associatedUserID, expand);
    }

    /**
     * The message is identified by name and id, with no save or association fields.
     */
    public void delMsg(String name, String id, String toID, Object data) {
        impl.delMsg(name, id, toID, data);
    }

    /**
     * The message is sent as a nested object under "message"; receivers get the sender looked up
     * from the users map.
     */
    public void sendMessage(JSONObject message, String toID) {
        impl.sendMessage(message, toID);
    }

    /**
     * For this user's own peer id the camera is started and rendered locally. For anyone else the
     * renderer is remembered, and attached once the subscribe connection reaches CONNECTED.
     */
    public void playVideo(String peerId, SurfaceViewRenderer renderer, RendererCommon.ScalingType scalingType) {
        impl.playVideo(peerId, renderer, scalingType);
    }

    /**
     * Also forgets the remembered renderer, so a later CONNECTED does not attach it again.
     */
    public void unPlayVideo(String peerId) {
        impl.unPlayVideo(peerId);
    }

    /**
     * Ignored for this user's own id; when no connection exists, a subscribe is started first.
     */
    public void playAudio(String peerId) {
        impl.playAudio(peerId);
    }

    public void unPlayAudio(String peerId) {
        impl.unPlayAudio(peerId);
    }

    /**
     * The profile is always remembered, but it reaches the media engine only if an engine is
     * already running at call time.
     */
    public void setVideoProfile(VideoProfile profile) {
        impl.setVideoProfile(profile);
    }

    public void selectCameraPosition(boolean isFront) {
        impl.selectCameraPosition(isFront);
    }

    /**
     * The results arrive asynchronously as onStreamStatus calls, one per user that has a report;
     * ids with no report yet are skipped.
     */
    public void getStreamStatus(String[] peerIds) {
        impl.getStreamStatus(peerIds);
    }
    /** As playVideo; deviceId names which camera of a two-camera user (ignored: one stream a user here). */
    public void playVideo(String peerId, SurfaceViewRenderer renderer, RendererCommon.ScalingType scalingType, String deviceId) {
        impl.playVideo(peerId, renderer, scalingType);
    }

    /**
     * Same as unPlayVideo(peerId); deviceId is not used.
     */
    public void unPlayVideo(String peerId, String deviceId) {
        impl.unPlayVideo(peerId);
    }

    /**
     * Always fit-scaled, because playStream fixes SCALE_ASPECT_FIT.
     */
    public void playScreen(String peerId, SurfaceViewRenderer renderer) {
        impl.playStream(peerId, renderer);
    }

    /**
     * Screen, file, media and camera views all share the peer-id key, so this also stops a camera
     * view of that user.
     */
    public void unPlayScreen(String peerId) {
        impl.unPlayVideo(peerId);
    }

    /**
     * Same path as playScreen: a fit-scaled video of that id.
     */
    public void playFile(String peerId, SurfaceViewRenderer renderer) {
        impl.playStream(peerId, renderer);
    }

    public void unPlayFile(String peerId) {
        impl.unPlayVideo(peerId);
    }

    /**
     * Same path as playScreen and playFile.
     */
    public void playMedia(String peerId, SurfaceViewRenderer renderer) {
        impl.playStream(peerId, renderer);
    }

    public void unPlayMedia(String peerId) {
        impl.unPlayVideo(peerId);
    }

    /** Pauses (true) or resumes the media this user shares: its shared-media message says so to the others. */
    public void playMedia(boolean pause) {
        impl.pauseShareMedia(pause);
    }

    /** Shares a media file (url) with toID: a kept "ShareMedia" message the others play from. */
    public void startShareMedia(String url, boolean isVideo, String toID, Map<String, Object> attributes) {
        impl.startShareMedia(url, isVideo, toID, attributes);
    }

    public void stopShareMedia() {
        impl.stopShareMedia();
    }

    /**
     * The tk_disablevideo property is sent even when no engine runs yet.
     */
    public void disableVideoDevice(boolean disable) {
        impl.disableVideoDevice(disable);
    }

    /**
     * The tk_disableaudio property is sent even when no engine runs yet.
     */
    public void disableAudioDevice(boolean disable) {
        impl.disableAudioDevice(disable);
    }

    /**
     * Leaves tk_disablevideo as it is, so the other users are not told.
     */
    public void pauseLocalCamera() {
        impl.pauseLocalCamera();
    }

    /**
     * Whether video returns depends on this user's disable flag and publish state; see the impl.
     */
    public void resumeLocalCamera() {
        impl.resumeLocalCamera();
    }

    /**
     * Ignored until the join reply has arrived.
     */
    public void setInBackGround(boolean inBackGround) {
        impl.setInBackGround(inBackGround);
    }

    /**
     * The listener is always told 0, without waiting for a server reply.
     */
    public void exitGroup(TKRoomManagerObserver.GroupExitListener listener) {
        impl.exitGroup(listener);
    }

    /**
     * Only publishes the servername property; nothing else in this client changes.
     */
    public void switchServiceToCountry(String area) {
        impl.switchServiceToCountry(area);
    }

    /** The checked room (its iptype among the rest); null before a join. */
    public CheckRoomEntity getRoomEntity() {
        return impl.getRoomEntity();
    }

    /** The version of the room's live forms (the room's formversion setting). */
    public String getFormVersion() {
        // Returns an empty string when the setting is absent, which includes before any join,
        // since the properties start as {}.
        return impl.getRoomProperties().optString("formversion", "");
    }
}
