/*
 * Callback contract through which the room reports its own join and leave, errors, other users,
 * media state, published and chat messages, kick-outs and stream traffic to a screen. Every method
 * has an empty default body, so an implementer overrides only the events it cares about. The order
 * is set by the room: onRoomJoin first, then the users and messages already present.
 */
package com.velmeren.room;

import com.velmeren.room.entity.RoomUser;

import org.json.JSONObject;

import java.util.Map;

/** What the room reports to the screen that joined it. Every callback runs on the main thread. */
public interface TKRoomManagerObserver {
    /** The answer to TKRoomManager.exitGroup. */
    interface GroupExitListener {
        /**
         * A single abstract method, so a lambda can implement the listener.
         */
        void onGroupExit(int code);
    }

    /** This user is in the room: users and kept messages follow as onUserJoined / onRemotePubMsg with inList true. */
    default void onRoomJoin() {
    }

    /**
     * Counterpart of onRoomJoin; it carries no code or message, unlike onError.
     */
    default void onRoomLeave() {
    }

    /** Joining failed or the connection broke: code is the room server's result (RoomNetService) or -1. */
    default void onError(int code, String msg) {
    }

    /**
     * Takes no arguments; onError is the callback that carries a code and text.
     */
    default void onConnectionLost() {
    }

    /** Another user entered; inList: the user was already there when this one joined. */
    default void onUserJoined(RoomUser user, boolean inList) {
    }

    /**
     * Counterpart of onUserJoined, without an inList flag.
     */
    default void onUserLeft(RoomUser user) {
    }

    /** Someone (fromId) changed properties of a user: changed holds only the new values. */
    default void onUserPropertyChanged(RoomUser user, Map<String, Object> changed, String fromId) {
    }

    /** A user's video went on (1) or off (0); extra is the camera's id for a second camera. */
    default void onUserVideoStatus(String peerId, int status, String extra) {
    }

    /**
     * Audio counterpart of onUserVideoStatus, with no extra argument for a second camera.
     */
    default void onUserAudioStatus(String peerId, int status) {
    }

    /** The first picture of a user's video played here. */
    default void onFirstVideoFrame(String peerId, int width, int height) {
    }

    /** A chat message. */
    default void onMessageReceived(RoomUser fromUser, JSONObject message) {
    }

    /** A message published in the room: its id and name, its time (seconds), data, whether it was kept from before this user joined, and its sender. */
    default void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
    }

    /** A published message withdrawn; byServer: the server withdrew it (its sender or associated message left). */
    default void onRemoteDelMsg(String name, Object data, boolean byServer, long ts, String fromId) {
    }

    /** This user was put out of the room by the teacher (reason 1) or by a second login (reason 2). */
    default void onKickedOut(int reason) {
    }

    /** Traffic of the streams asked for with getStreamStatus. */
    default void onStreamStatus(String peerId, Map<String, Object> status) {
    }
}
