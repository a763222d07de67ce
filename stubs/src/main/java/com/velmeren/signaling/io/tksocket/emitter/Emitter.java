/* Stand-in for the room SDK's repackaged socket.io client (tksocket), handed on to io.socket. */
package com.velmeren.signaling.io.tksocket.emitter;

public class Emitter {
    public interface Listener {
        void call(Object... args);
    }
}
