/*
 * Defines the base for a room signalling connection, typed by its SignalingParams subclass.
 * Callers use the final wrappers: initConnection sets up only a connection that is not yet
 * connected, sendMessage hands off to the subclass transport, and disAllConnect clears the shared
 * message cache before disconnecting.
 */
package com.velmeren.signaling;

import android.content.Context;

import com.velmeren.signaling.entity.CacheMap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class SignalConnection<T extends SignalingParams> {

    public static final String SIGNALCONNECTION_VELMEREN = "signalConnection_velmeRen";
    public static final String SIGNALCONNECTION_TENCENT = "signalConnection_tencent";

    public abstract void init(Context context, T params,
                              RoomListener listener);

    public abstract void connect();

    public abstract boolean connected();

    public abstract void close();

    abstract void disconnect();

    /**
     * Calls init only while not connected, so a second call on a live connection ignores its
     * context, params and listener.
     */
    public final void initConnection(Context context, T t,
                                     RoomListener listener) {
        if (!connected()) {
            init(context, t, listener);
        }
    }

    abstract void sendMessageToConnection(String name, Object cb,
                                          Object... args);

    /**
     * Because the transport hook is package-private, implementations must live in this package to
     * receive sent messages.
     */
    public final void sendMessage(String type, Object cb,
                                  Object... args) {
        sendMessageToConnection(type, cb, args);
    }

    public abstract String getConnectionType();

    /**
     * Has source retention and no members, so it leaves no trace in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SIGNALCONNECTION {
    }

    /**
     * Static, so every connection shares one cache of seen message ids, and clearing it from any
     * instance affects them all.
     */
    public static final CacheMap<String, String> cacheMap = new CacheMap<>();

    /**
     * 关闭所有的连接
     */
    public final void disAllConnect() {
        if (cacheMap != null) {
            cacheMap.clear();
        }
        disconnect();
    }
}
