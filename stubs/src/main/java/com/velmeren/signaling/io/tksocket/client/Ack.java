/* Stand-in for the room SDK's repackaged socket.io client (tksocket), handed on to io.socket. */
package com.velmeren.signaling.io.tksocket.client;

public interface Ack {
    void call(Object... args);
}
