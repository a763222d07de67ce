/*
 * Callback interface through which a signalling connection reports its lifecycle (connected, lost,
 * reconnect attempt, error, left, disconnected), server pushes and answers to sent messages. Every
 * method carries connectionType, so one listener can serve several connections and still tell them
 * apart.
 */
package com.velmeren.signaling;

/** What a SignalConnection reports; connectionType says which connection reports it. */
public interface RoomListener {
    void onRoomConnected(String connectionType);

    void onRoomDisconnected(String reason, String connectionType);

    void onRoomConnectionLost(String connectionType);

    void onRoomReconnectAttempt(Object[] args, String connectionType);

    void onRoomConnectionError(Object[] args, String connectionType);

    void onRoomLeave(String connectionType);

    /** A message the server pushed: its event name and arguments. */
    void onRoomNotification(String method, Object[] args, String connectionType);

    /** The server's answer to a message sent with sendMessage: cb is what was passed there. */
    void onRoomResponse(String method, Object[] args, Object cb, Object userArg, String connectionType);
}
