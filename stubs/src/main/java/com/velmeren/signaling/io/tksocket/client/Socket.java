/* Stand-in for the room SDK's repackaged socket.io client (tksocket), handed on to io.socket. */
package com.velmeren.signaling.io.tksocket.client;

import com.velmeren.signaling.io.tksocket.emitter.Emitter;

public class Socket extends Emitter {
    private final io.socket.client.Socket s;

    Socket(io.socket.client.Socket s) {
        this.s = s;
    }

    public Emitter on(String event, final Emitter.Listener fn) {
        s.on(event, fn::call);
        return this;
    }

    public Socket connect() {
        s.connect();
        return this;
    }

    public boolean connected() {
        return s.connected();
    }

    public Socket disconnect() {
        s.disconnect();
        return this;
    }

    public Socket close() {
        s.close();
        return this;
    }

    public Emitter emit(String event, Object[] args, final Ack ack) {
        s.emit(event, args, ack == null ? null : (io.socket.client.Ack) ack::call);
        return this;
    }
}
