/*
 * Implements the signalling connection over a socket.io client socket. init only stores the url,
 * event names, secure flag and listener, so it must run before connect, which builds the socket
 * and registers one ListenerEx per event name, all routed to onRecMsg. onRecMsg maps lifecycle
 * events to the listener's connect, disconnect, lost and error callbacks, and forwards every other
 * event as a notification after dropping repeats by uuid through the shared cacheMap. Outgoing
 * messages are emitted with an AckEx, so the server's reply reaches onResponse and then
 * listener.onRoomResponse. mSocketLock guards every use of mIo.
 */
package com.velmeren.signaling;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velmeren.room.TKRoomManagerImpl;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

import thirdpatry.elvishew.xlog.XLog;
import okhttp3.OkHttpClient;

/**
 * 房间连接的具体实现
 */
public class SignalConnectionSocketImp extends SignalConnection<SignalConnectionSocketImp.Params> {

    public static final String TAG = "SignalConnection";

    /**
     * Emitter.Listener receives only the arguments, so this adds the event name and lets one
     * handler serve every event.
     */
    private interface SignalCall {
        void call(String event, Object... args);
    }

    private interface SignalAck {
        void call(String event, Object[] args, Object cb, Object USERARG);
    }

    /**
     * Binds one event name to the shared handler, so onRecMsg can tell which event fired.
     */
    private class ListenerEx implements Emitter.Listener {
        public final SignalCall fn;
        public final String event;

        public ListenerEx(String event, SignalCall fn) {
            this.event = event;
            this.fn = fn;
        }

        @Override
        public void call(Object... args) {
            fn.call(event, args);
        }
    }

    /**
     * Captures the event name, the caller's cb and a user argument at emit time, so the server's
     * reply can be tied back to its request.
     */
    private class AckEx implements Ack {
        public final Object object;
        public final SignalAck fn;
        public final String event;
        public final Object userarg;

        public AckEx(String event, Object object, Object userarg, SignalAck fn) {
            this.event = event;
            this.object = object;
            this.fn = fn;
            this.userarg = userarg;
        }

        @Override
        public void call(Object... args) {
            fn.call(event, args, object, userarg);
        }
    }

    public String connectionType;
    private String[] methods;
    /**
     * While this is null, both onRecMsg and onResponse drop whatever they receive.
     */
    private RoomListener listener = null;
    private Socket mIo;
    private Object mSocketLock = new Object();
    private String mStrUrl;
    /**
     * 是否使用加密链接socket
     */
    private boolean userScureSocket = false;

    private SignalCall onRecMsg = new SignalCall() {

        @Override
        public void call(String method, Object... args) {

            if (listener == null) {
                return;
            }
            // A connect or disconnect clears reconnectReported, so the next reconnect is reported
            // again.
            if (method == "connect") {
                reconnectReported = false;
                SignalConnectionSocketImp.this.listener
                        .onRoomConnected(SIGNALCONNECTION_VELMEREN);
            } else if (method == "disconnect") {
                reconnectReported = false;
                // In rooms whose type isUserIM accepts, the socket is also disconnected from this
                // side before the listener hears of it.
                if (TK_ROOM_TYPE.isUserIM(TKRoomManagerImpl.getInstance().getRoomType())) {
                    disconnect();
                }
                SignalConnectionSocketImp.this.listener.onRoomDisconnected(
                        String.valueOf(args[0]), SIGNALCONNECTION_VELMEREN);
            } else if (method == "reconnect") {
                // Reports only once between connect or disconnect events; for example, two
                // reconnect events in a row produce one onRoomConnectionLost.
                if (reconnectReported) {
                    return;
                }
                reconnectReported = true;
                listener.onRoomConnectionLost(SIGNALCONNECTION_VELMEREN);
            } else if (method == "reconnect_attempt") {
                listener.onRoomReconnectAttempt(args, SIGNALCONNECTION_VELMEREN);
            } else if (method == "connect_error" || method == "connect_timeout"
                    || method == "error") {
                listener.onRoomConnectionError(args, SIGNALCONNECTION_VELMEREN);
            } else {
                // Only notifications whose first argument is a JSONObject with a uuid are checked:
                // if uuid "a1" arrives twice, the second is dropped, and a blank uuid is never
                // treated as a repeat.
                if (args.length > 0 && (args[0] instanceof JSONObject)) {
                    JSONObject object = (JSONObject) args[0];
                    if (object.has("uuid")) {
                        String uuid = object.optString("uuid");
                        // 丢弃已处理过的重复消息
                        if (!TextUtils.isEmpty(uuid) && cacheMap.containsKey(uuid)) {
                            return;
                        }
                        cacheMap.put(uuid, uuid);
                    }
                }
                listener.onRoomNotification(method, args, SIGNALCONNECTION_VELMEREN);
            }
        }
    };

    /**
     * A nested class, so init can read these private fields directly.
     */
    public static class Params extends SignalingParams {
        private String uri;
        private String[] methods;
        private boolean userScureSocket;

        public Params(String uri, String[] methods, boolean userScureSocket) {
            this.uri = uri;
            this.methods = methods;
            this.userScureSocket = userScureSocket;
        }
    }

    private SignalAck onResponse = new SignalAck() {

        @Override
        public void call(String method, Object[] args, Object cb, Object USERARG) {
            if (listener != null) {
                SignalConnectionSocketImp.this.listener.onRoomResponse(method, args, cb,
                        USERARG, SIGNALCONNECTION_VELMEREN);
            }
        }
    };
    /**
     * Set by the first reconnect event and cleared by connect, disconnect and each new connect()
     * call.
     */
    private boolean reconnectReported;

    //添加OkHttpClient 用作访问https协议
    private static OkHttpClient sOkHttpClient;

    static {
        // Runs once when the class loads; either exception is only printed, so sOkHttpClient then
        // stays null.
        try {
            prepareOkHttpClient();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * prepare OkHttpClient with https support
     */
    private static void prepareOkHttpClient() throws GeneralSecurityException, IOException {
        KeyStore ks = KeyStore.getInstance("JKS");
        File keyStoreFile = new File("src/test/resources/keystore.jks");
        ks.load(new FileInputStream(keyStoreFile), "password".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "password".toCharArray());

        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        tmf.init(ks);

        SSLContext sc = SSLContext.getInstance("TLSv1");
        sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        sOkHttpClient = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override public boolean verify(String hostname, SSLSession session) {
                        return hostname.equals("localhost");//只接受 localhost
                    }
                })
                .sslSocketFactory(sc.getSocketFactory(), (X509TrustManager) tmf.getTrustManagers()[0])
                .build();
    }

    /**
     * Only stores values and creates no socket; connect needs methods set here and would fail on a
     * null array.
     */
    @Override
    public void init(Context context, SignalConnectionSocketImp.Params params, RoomListener listener) {
        this.mStrUrl = params.uri;
        this.listener = listener;
        this.methods = params.methods;
        this.userScureSocket = params.userScureSocket;
        this.connectionType = SIGNALCONNECTION_VELMEREN;

    }

    @Override
    public void connect() {
        // An already connected socket is kept as it is, but an existing unconnected one is
        // replaced by a new socket.
        if (connected()) {
            return;
        }
        // With no url, connect only logs and returns, so connected() stays false.
        if (TextUtils.isEmpty(mStrUrl)) {
            XLog.i("connect url =  null",
                    TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }
        reconnectReported = false;
        IO.Options opt = new IO.Options();
        // With the secure flag set, the static OkHttpClient serves both the HTTP calls and the
        // websocket.
        if (userScureSocket) {
            opt.callFactory = sOkHttpClient;
            opt.webSocketFactory = sOkHttpClient;
        }
        // Only the websocket transport is listed, so the client has no polling fallback.
        opt.transports = new String[]{
                "websocket",
        };
        // With forceNew off, IO.socket may reuse an existing manager for the same url, and
        // reconnection on produces the reconnect events handled in onRecMsg.
        opt.forceNew = false;
        opt.reconnection = true;
        synchronized (mSocketLock) {
            try {
                mIo = IO.socket(mStrUrl, opt);
                XLog.i("connect = url = " + mStrUrl + " opt = " + opt.toString(),
                        TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
            } catch (URISyntaxException e) {
                // A malformed url escapes connect as an unchecked exception.
                throw new RuntimeException(e);
            }

            // Only names listed in methods reach onRecMsg, including lifecycle names such as
            // connect, and they are registered before connecting so early events are not missed.
            for (int i = 0; i < methods.length; i++) {
                mIo.on(methods[i], new ListenerEx(methods[i], onRecMsg));
            }

            mIo.connect();
        }
    }

    @Override
    public boolean connected() {
        synchronized (mSocketLock) {
            if (mIo != null) {
                return mIo.connected();
            } else {
                return false;
            }
        }
    }

    @Override
    public void close() {
        synchronized (mSocketLock) {
            if (mIo != null) {
                mIo.close();
            }
        }
    }

    @Override
    public void disconnect() {
        synchronized (mSocketLock) {
            if (mIo != null) {
                mIo.disconnect();
            }
        }
    }

    @Override
    public void sendMessageToConnection(String name, Object cb,
                                        Object... args) {
        Log.i(TAG, "sendMessageToConnectionVelmeRen,name = " + name);
        synchronized (mSocketLock) {
            if (mIo != null) {
                // The args array goes out as the event's arguments; with no socket the message is
                // dropped and cb never reaches onRoomResponse, and the user argument is always
                // null.
                mIo.emit(name, args, new AckEx(name, cb, null, onResponse));
            }
        }
    }

    @Override
    public String getConnectionType() {
        // Returns the constant whether or not init has set connectionType.
        return SIGNALCONNECTION_VELMEREN;
    }
}
