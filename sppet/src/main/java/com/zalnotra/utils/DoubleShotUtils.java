/*
 * Writes a user's publish-state property through TKRoomManager.changeUserProperty, addressed to
 * toID. The main and vice methods read the camera id from the user's properties and write
 * "publishstate:<id>", falling back to the plain "publishstate" key when no id is set. getUserId
 * splits a video tile's peer id back into its user and camera.
 */
package com.zalnotra.utils;

import android.text.TextUtils;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.ui.holder.VideoItemToMany;

/**
 * Publish states of a user's cameras: the user's own (publishstate), and for a two-camera user
 * each camera's (publishstate:&lt;camera id&gt;, the ids in tk_maincamera / tk_vicecamera).
 */
public class DoubleShotUtils {
    private static volatile DoubleShotUtils instance;

    public static DoubleShotUtils getInstance() {
        if (instance == null) {
            synchronized (DoubleShotUtils.class) {
                if (instance == null) {
                    instance = new DoubleShotUtils();
                }
            }
        }
        return instance;
    }

    public void pushNewState(RoomUser user, String toID, int state) {
        // A null user sends nothing.
        if (user != null) {
            TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), toID, "publishstate", state);
        }
    }

    /** The main camera's state; a user with one camera: its publishstate. */
    public void pushNewStateMain(RoomUser user, String toID, int state) {
        push(user, toID, user == null ? null : user.getProperties().get("tk_maincamera"), state);
    }

    public void pushNewStateVice(RoomUser user, String toID, int state) {
        push(user, toID, user == null ? null : user.getProperties().get("tk_vicecamera"), state);
    }

    private void push(RoomUser user, String toID, Object camera, int state) {
        if (user == null) {
            return;
        }
        // String.valueOf never returns null here, so only an empty id falls back. Example:
        // tk_vicecamera "c2" gives the key "publishstate:c2".
        if (camera == null || TextUtils.isEmpty(String.valueOf(camera))) {
            pushNewState(user, toID, state);
        } else {
            TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), toID, "publishstate:" + camera, state);
        }
    }

    /** The tile's user (isUser true: its peer id) or the camera it shows (false: the camera id, "" for a one-camera user). */
    public String getUserId(VideoItemToMany item, boolean isUser) {
        String peer = item.peerid == null ? "" : item.peerid;
        // Only the first colon splits: "u1:c2" gives the user "u1", and a peer id without a colon
        // is the user id itself.
        int i = peer.indexOf(':');
        if (isUser) {
            return i < 0 ? peer : peer.substring(0, i);
        }
        // For the camera, the tile's vice camera wins over its main one; a null or empty id on
        // both gives "".
        if (!TextUtils.isEmpty(item.tk_vicecamera)) {
            return item.tk_vicecamera;
        }
        return item.tk_maincamera == null ? "" : item.tk_maincamera;
    }
}
