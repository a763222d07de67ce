/* Stand-in for the room SDK's repackaged socket.io client (tksocket), handed on to io.socket. */
package com.velmeren.signaling.io.tksocket.client;

import java.net.URISyntaxException;

import thirdpatry.okhttp3.OkHttpClient;

public final class IO {
    private IO() {
    }

    public static class Options {
        public OkHttpClient callFactory;
        public OkHttpClient webSocketFactory;
        public String[] transports;
        public boolean forceNew;
        public boolean reconnection = true;

        @Override
        public String toString() {
            return "Options{transports=" + java.util.Arrays.toString(transports) + ", forceNew=" + forceNew + ", reconnection=" + reconnection + "}";
        }
    }

    public static Socket socket(String uri, Options opts) throws URISyntaxException {
        io.socket.client.IO.Options o = new io.socket.client.IO.Options();
        o.transports = opts.transports;
        o.forceNew = opts.forceNew;
        o.reconnection = opts.reconnection;
        if (opts.callFactory != null) o.callFactory = opts.callFactory.delegate;
        if (opts.webSocketFactory != null) o.webSocketFactory = opts.webSocketFactory.delegate;
        return new Socket(io.socket.client.IO.socket(uri, o));
    }
}
