/*
 * Publishes the video-tile signals through TKRoomManager.pubMsg to the recipients given by
 * RoomPubMsgToIdUtil's getToExauditor. One shared instance is made lazily with double-checked
 * locking. sendStudentMove measures each tile against the board in window coordinates,
 * sendScaleVideoItem sends heights relative to a base, and the two double-click methods send one
 * user's full-screen or put-back state. Any JSONException is rethrown as an IllegalStateException,
 * so a failed build never sends a partial message.
 */
package com.zalnotra.message;

import android.view.View;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.ui.holder.VideoItemToMany;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The signals of the video tiles moved over the whiteboard: where each moved tile is (videoStudentMove)
 * and how big (VideoChangeSize), as shares of the whiteboard, and a tile put back (doubleClick).
 */
public class SendingSignalling {
    /**
     * volatile lets the double-checked locking below work, since no thread can see the field set
     * before the constructor has finished.
     */
    private static volatile SendingSignalling instance;

    public static SendingSignalling getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (SendingSignalling.class) {
                if (instance == null) {
                    instance = new SendingSignalling();
                }
            }
        }
        return instance;
    }

    /** Each tile's place over the board (0..1 of its free room, whatever view holds the tile); isEnd: the drag ended. */
    public void sendStudentMove(List<VideoItemToMany> items, boolean isEnd, View board) {
        try {
            JSONObject others = new JSONObject();
            // Both arrays are reused for every tile. at holds the board's window position and tile
            // holds the current tile's.
            int[] at = new int[2];
            int[] tile = new int[2];
            // Board and tile positions both come from getLocationInWindow, so subtracting them
            // gives the tile's offset within the board, whatever view holds the tile.
            board.getLocationInWindow(at);
            for (VideoItemToMany v : items) {
                // Only tiles in the Move state get a position. The others are still listed, with
                // isDrag false and 0 for both shares.
                boolean moved = v.videoState == VideoItemToMany.VideoState.Move;
                v.parent.getLocationInWindow(tile);
                // The free room is the board size minus the tile size, floored at 1 so a tile as
                // wide as the board does not divide by zero. Example: board at x 100 and 1000
                // wide, tile at x 500 and 200 wide gives (500 - 100) / 800 = 0.5.
                double w = Math.max(1, board.getWidth() - v.parent.getWidth());
                double h = Math.max(1, board.getHeight() - v.parent.getHeight());
                // Entries are keyed by peerid, so two tiles with the same id leave only the later
                // one. The clamp turns a tile pushed past an edge into 0 or 1.
                others.put(v.peerid, new JSONObject().put("isDrag", moved)
                        .put("percentLeft", moved ? Math.max(0, Math.min(1, (tile[0] - at[0]) / w)) : 0)
                        .put("percentTop", moved ? Math.max(0, Math.min(1, (tile[1] - at[1]) / h)) : 0));
            }
            // All tiles and isEnd travel in one message. The fifth argument is true here and for
            // VideoChangeSize, but false for doubleClickVideo.
            TKRoomManager.getInstance().pubMsg("videoDraghandle", "videoDraghandle", RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                    new JSONObject().put("otherVideoStyle", others).put("isEnd", isEnd).toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            // Rethrows unchecked, so callers get no return value to check and nothing is sent for
            // that call.
            throw new IllegalStateException(e);
        }
    }

    /** Each moved tile's size, as its height's share of the normal one (baseHeight). */
    public void sendScaleVideoItem(List<VideoItemToMany> items, boolean isEnd, double baseHeight) {
        try {
            JSONObject scales = new JSONObject();
            for (VideoItemToMany v : items) {
                // Unlike the move message, tiles that are not moved are left out entirely instead
                // of being sent with defaults.
                if (v.videoState == VideoItemToMany.VideoState.Move) {
                    // A base height below 1, such as 0, is floored to 1. Example: a tile 300 high
                    // with a base of 200 gives a scale of 1.5. A NaN base makes put throw
                    // JSONException, which surfaces as an IllegalStateException.
                    scales.put(v.peerid, new JSONObject().put("scale", v.parent.getHeight() / Math.max(1, baseHeight)));
                }
            }
            TKRoomManager.getInstance().pubMsg("VideoChangeSize", "VideoChangeSize", RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                    new JSONObject().put("ScaleVideoData", scales).toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's tile goes back to its place among the others. */
    public void sendDoubleClickVideoRecovery(String peerId) {
        // Putting a tile back is the same message as full screen, with isScreen false.
        sendDoubleClickVideo(peerId, false);
    }

    /** The user's video full screen (isScreen), or its tile back in its place. */
    public void sendDoubleClickVideo(String peerId, boolean isScreen) {
        try {
            // Unlike the two drag messages, this passes false as the fifth argument.
            TKRoomManager.getInstance().pubMsg("doubleClickVideo", "doubleClickVideo", RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                    new JSONObject().put("doubleId", peerId).put("isScreen", isScreen).toString(), false, "ClassBegin", null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
