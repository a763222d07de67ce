/*
 * Connects a room to a Tencent IM group and carries the room's signaling messages over it. init
 * configures the IM SDK and registers the incoming-message listener. connect logs in, joins the
 * group, and replays the group's stored custom info as pubMsg or delMsg notifications. Outgoing
 * calls are wrapped as a JSON envelope {msgType, msg} and then take one of three routes: written
 * to group custom info before sending, turned into a local notification, or queued for a single
 * worker thread that sends one message at a time and waits for each send callback. Incoming and
 * successfully sent messages pass a toID and role filter and a uuid check before reaching the
 * RoomListener.
 */
package com.velmeren.signaling;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerImpl;
import com.velmeren.utils.NetUtil;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class SignalConnectionSocketTencentImp extends SignalConnection<SignalConnectionSocketTencentImp.Params> {

    /**
     * Receives every disconnect, leave, response and notification callback; each call site except
     * the leave timer checks it for null first.
     */
    private RoomListener mListener;
    private static final String TAG = "SignalConnectionSocketTencentImp";

    /**
     * Single sender thread: created in init, started by the first connect, then stopped and set to
     * null by clear.
     */
    private WorkThread mWorkThread;

    /**
     * Pending outgoing envelopes in send order, consumed only by mWorkThread.
     */
    private ArrayBlockingQueue<SendMessage> mArrayBlockingQueue;
    /**
     * Local half of connected(): set when connect starts a login or on a first connect success,
     * and cleared on login error or connection failure.
     */
    private boolean isConnected = false;
    /**
     * Static, so it is shared by all instances; it posts the 30 000 ms leave timer. new Handler()
     * binds to the looper of the thread that creates it, and init recreates it after disconnect
     * has set it to null.
     */
    private static Handler handler = new Handler();
    private Context mContext;
    private String mRoomId;
    private String mUserAccount;
    private String mUserSig;
    /**
     * Parsed from Params.appId; stays 0 when appId is empty.
     */
    private int sdkAppID;
    private String mGroupId;
    private String userId;
    /**
     * Milliseconds subtracted from the local clock in updateBoxing to produce the adjusted
     * UpdateTime timestamp.
     */
    private long mDifferenceTime;
    /**
     * Set on a connection failure; it makes onConnectSuccess log in again instead of only setting
     * the flag, and keeps connect from starting the worker a second time.
     */
    private boolean isConnectFailed;

    /**
     * Must run before connect and sendMessageToConnection, because it creates the queue and the
     * not yet started worker that both rely on. Integer.valueOf throws NumberFormatException if
     * appId is not a decimal integer string.
     */
    @Override
    public void init(Context context, Params params, final RoomListener listener) {
        mListener = listener;
        mContext = context;
        if (handler == null) {
            handler = new Handler();
        }
        mUserAccount = params.userAccount;
        mGroupId = params.groupId;
        if (!TextUtils.isEmpty(params.appId)) {
            sdkAppID = Integer.valueOf(params.appId);
        }

        mUserSig = params.userSign;
        mDifferenceTime = params.differenceTime;
        userId = params.userId;

        //初始化BlockingQueue作为队列
        mArrayBlockingQueue = new ArrayBlockingQueue<>(10000);
        // Only constructed here; connect starts it, since Thread.start may be called only once per
        // thread object.
        mWorkThread = new WorkThread();

        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_DEBUG);

        //初始化SDK并设置 SDK 初始化监听
        V2TIMManager.getInstance().initSDK(context, sdkAppID, config, new V2TIMSDKListener() {

            //SDK 正在连接到服务器
            @Override
            public void onConnecting() {

                super.onConnecting();
            }


            //SDK 已经成功连接到服务器
            @Override
            public void onConnectSuccess() {
                super.onConnectSuccess();

                // After a failure the session is rebuilt through connect(). isConnectFailed is
                // cleared only after connect() returns, so connect skips requestStart on a thread
                // that was already started; a second start() would throw
                // IllegalThreadStateException.
                if (isConnectFailed) {
                    if (mWorkThread != null) {
                        mWorkThread.work = true;

                    }
                    connect();
                    isConnectFailed = false;
                } else {
                    // A first success only sets the local flag; the login itself happens in
                    // connect.
                    isConnected = true;
                }

            }

            //SDK 连接服务器失败
            @Override
            public void onConnectFailed(int code, String error) {
                super.onConnectFailed(code, error);
                isConnected = false;
                isConnectFailed = true;
                if (mListener != null) {
                    mListener.onRoomDisconnected("连接已断开", "signalConnection_tencent");
                }
                if(mWorkThread != null) {
                    mWorkThread.work = false;
                }

                // removeCallbacks first keeps a single pending timer, so repeated failures restart
                // the 30 000 ms countdown instead of stacking leave calls.
                if (handler != null) {
                    //去掉等待
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable,30000);
                }
            }



            //用户被踢下线，请区分和 onUserSigExpired() 回调的不同。
            @Override
            public void onKickedOffline() {

                super.onKickedOffline();
            }

            //当前用户的 UserSig 过期
            @Override
            public void onUserSigExpired() {

                super.onUserSigExpired();
            }

            //当前用户自己的资料发生更新
            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {

                super.onSelfInfoUpdated(info);
            }
        });


        receiveMessage();

    }


    // 连接失败 30 秒后仍未恢复连接则离开房间
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Leaves the room only if, 30 000 ms after the latest failure, the SDK login status
            // and isConnected together still show no connection.
            if (!connected()) {
                mListener.onRoomLeave("signalConnection_tencent");
            }
        }
    };

    /**
     * Logs in with the stored account and signature; a successful login joins mGroupId, and a
     * successful join then loads the group's custom info. The early return applies only when the
     * SDK is already logged in and the local flag is set.
     */
    @Override
    public void connect() {
        if (connected()) {
            return;
        }

        // Set before the login result arrives; the onError callback below resets it to false.
        isConnected = true;
        Log.i(TAG, "connect");
        // Only the first connect starts the worker; a reconnect after a failure reuses the
        // existing thread object.
        if (!isConnectFailed) {
            if (mWorkThread != null) {
                mWorkThread.requestStart();
            }
        }


        /**
         * 登录 IM。IM 的所有操作都是建立在登录成功的基础上的
         * （其中 identifier 为用户 Id，userSig 为用户身份的验证凭证）
         */
        V2TIMManager.getInstance().login(mUserAccount, mUserSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "connect onSuccess");
                joinGroup(mGroupId);
            }

            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "connect onError:state = " + i + "," + s);
                isConnected = false;
                if (mListener != null) {
                    mListener.onRoomDisconnected("连接已断开", "signalConnection_tencent");
                }
            }
        });

    }

    /**
     * Both conditions must hold, so a failure callback that clears isConnected makes this false
     * even while the SDK still reports V2TIM_STATUS_LOGINED.
     */
    @Override
    public boolean connected() {
        return V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED && isConnected;
    }

    /**
     * Detaches the incoming listener first, so no further received messages reach mListener. When
     * NetUtil reports a network state of -1, clear runs at once without a logout; otherwise clear
     * runs only after a successful logout, and a logout error leaves the worker and queue as they
     * are.
     */
    @Override
    public void disconnect() {
        Log.i(TAG, "disconnect onSuccess");
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(v2TIMAdvancedMsgListener);

        if (mContext != null && NetUtil.getNetWorkState(mContext) == -1) {
            clear();
        } else {
            V2TIMManager.getInstance().logout(new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    clear();
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }


        if (handler != null) {

            //去掉等待
            handler.removeCallbacks(runnable);
            // The handler is static and is set to null here. Later connection failures schedule
            // no leave timer until init() creates the handler again.
            handler = null;
        }

    }

    /**
     * Tears down sending state. It notifies the listener, stops the worker and drops the
     * reference, after which connect no longer starts a worker, and it discards any messages still
     * queued.
     */
    private void clear() {
        if (mListener != null) {
            mListener.onRoomDisconnected("连接已断开", "signalConnection_tencent");
        }
        if (mWorkThread != null) {
            mWorkThread.requestStop();
            mWorkThread = null;
        }
        if (mArrayBlockingQueue != null) {
            mArrayBlockingQueue.clear();
        }
    }

    /**
     * Packs name and the varargs into a JSONArray [name, d0, d1, ...], but only d0 is used, and
     * only when it is a JSONObject; callback is ignored. With no data, index 1 is missing,
     * interceptSendMessage returns null and nothing is sent.
     */
    @Override
    public void sendMessageToConnection(String name, Object callback, Object... data) {
        JSONArray array = new JSONArray();
        array.put(name);
        if (data != null) {
            for (Object d : data) {
                array.put(d);
            }
        }
        checkGroupCacheAndSendMessage(interceptSendMessage(array));
    }

    @Override
    public void close() {
    }

    @Override
    public String getConnectionType() {
        return "signalConnection_tencent";
    }


    /**
     * Handles each new message the SDK delivers from receiveMessage until disconnect removes this
     * listener.
     */
    V2TIMAdvancedMsgListener v2TIMAdvancedMsgListener = new V2TIMAdvancedMsgListener() {


        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            super.onRecvNewMessage(msg);
            int type = msg.getElemType();


            // Custom elements are decoded with the platform default charset. Other element types
            // leave data empty, so the JSON parse below throws and the message is dropped.
            String data = "";
            switch (type) {

                //获取自定义消息
                case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                    data = new String(msg.getCustomElem().getData());
                    break;

                //获取文本消息
                case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                    data = msg.getTextElem().getText();
                    break;
            }

            long timestamp = msg.getTimestamp();


            try {
                JSONObject json = new JSONObject(data);
                String msgType = json.optString("msgType");
                String message = json.optString("msg");
                JSONObject msgJson = new JSONObject(message);
                // The filter reads toID and id from the inner msg object, while the whole outer
                // string goes on, so handleReceiveMessage can read msgType and apply the uuid
                // check.
                if (checkMsgHandlerOnRecv(msgType, msgJson)) {
                    handleReceiveMessage(data, timestamp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * 接收消息
     */
    private void receiveMessage() {

        //设置高级消息的相关监听,设置监听后SDK 会自动帮发送/接收的高级消息解析成返回的 V2TIMMessage 数据结构
        V2TIMManager.getMessageManager().addAdvancedMsgListener(v2TIMAdvancedMsgListener);
    }


    /**
     * 发送message
     */
    private void sendTencentMessage(final SendMessage sendMessage) {


        // Null arrives when the worker's take() was interrupted.
        if (sendMessage == null) {
            return;
        }
        //创建消息
        V2TIMMessage v2TIMMessage;
        // The plain sendMessage event goes out as a text element and every other event as a custom
        // element holding the JSON string's bytes; onRecvNewMessage reads both kinds back. The
        // message is sent to sendMessage.groupID with its priority and a null receiver.
        if ("sendMessage".equals(sendMessage.event)) {
            v2TIMMessage = V2TIMManager.getMessageManager().createTextMessage(sendMessage.message);
        } else {
            v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(sendMessage.message.getBytes());
        }

        /**
         *  发送群消息，发送成功后通知工作线程继续取下一条消息
         */

        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, null, sendMessage.groupID, sendMessage.priority, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int i) {
                Log.i(TAG, "sendTencentMessage,progress = " + i);
            }

            // The next queued message is released on success or error. On success the sender's own copy is then
            // delivered locally when checkMsgHandlerOnSend allows it, stamped with the local time
            // in milliseconds.
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                Log.i(TAG, "sendTencentMessage,onSuccess = " + v2TIMMessage);
                if (mWorkThread != null) {
                    mWorkThread.requestNotify();
                }

                try {
                    // Re-parses the same envelope built by interceptSendMessage so the send-side
                    // filter can read the inner toID and id.
                    JSONObject object2 = new JSONObject(sendMessage.message);
                    String data1 = object2.optString("msg");
                    JSONObject msgJson = new JSONObject(data1);

                    //检测消息是否需要回调给自己
                    if (checkMsgHandlerOnSend(sendMessage.event, msgJson)) {
                        handleReceiveMessage(sendMessage.message, System.currentTimeMillis());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "sendTencentMessage,onError = " + i + "," + s);
                if (mWorkThread != null) {
                    mWorkThread.requestNotify();
                }

            }
        });


    }


    /**
     * Turns an envelope string into at most one onRoomNotification call keyed by msgType.
     * analysisMessage leaves message null when the envelope or its msg fails to parse, and empty
     * for a repeated uuid; either way nothing is sent.
     */
    private void handleReceiveMessage(String message, long timestamp) {
        ReceiveMessage receiveMessage = new ReceiveMessage();
        receiveMessage.analysisMessage(message, timestamp);
        if (mListener != null && !TextUtils.isEmpty(receiveMessage.message)) {

            JSONObject object = null;
            try {
                object = new JSONObject(receiveMessage.message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mListener.onRoomNotification(receiveMessage.event, new Object[]{object == null ? receiveMessage.message : object}, "signalConnection_tencent");
        }
    }

    /**
     * 添加发送任务到队列
     */
    private void addMessageTask(SendMessage sendMessage) {


        Log.i(TAG, "addMessageTask");
        try {
            // put blocks the calling thread while 10000 messages are already queued; if the wait
            // is interrupted, the message is logged and dropped.
            mArrayBlockingQueue.put(sendMessage);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the first data object into the envelope {"msgType": name, "msg": data}. fromID and a
     * ts in whole seconds are added to the caller's JSONObject itself, so the caller sees those
     * keys afterwards. Returns null when the first data item is missing or is not a JSONObject.
     */
    private SendMessage interceptSendMessage(JSONArray array) {
        SendMessage sendMessage = null;
        try {
            String name = array.getString(0);
            Object data = array.get(1);
            Log.i(TAG, "interceptSendMessage,name = " + name + ",data = " + data);
            if (data instanceof JSONObject) {
                JSONObject object = (JSONObject) data;
                sendMessage = new SendMessage();
                JSONObject object2 = new JSONObject();
                object.put("fromID", userId);
                object.put("ts", System.currentTimeMillis() / 1000);
                object2.put("msgType", name);
                object2.put("msg", object);

                sendMessage.groupID = mGroupId;
                // The sendMessage event gets priority 3 and every other event gets 2; the value
                // goes straight into the SDK send call.
                sendMessage.priority = "sendMessage".equals(name) ? 3 : 2;
                sendMessage.message = object2.toString();
                sendMessage.event = name;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessage;
    }

    /**
     * Routes one envelope by the inner msg's name. ClassBegin and EveryoneBanChat in a room of
     * type 7 are first written to group custom info and queued only after that write succeeds, and
     * in other room types they are not queued at all. UpdateTime is never sent but is delivered
     * locally with an adjusted timestamp. Every other message is queued.
     */
    private void checkGroupCacheAndSendMessage(final SendMessage sendMessage) {
        if (sendMessage == null) {
            return;
        }

        try {
            JSONObject object2 = new JSONObject(sendMessage.message);
            String msg = object2.optString("msg");
            JSONObject msgJson = new JSONObject(msg);

            if (msgJson.has("name")) {
                String name = msgJson.getString("name");
                if ("ClassBegin".equals(name) || "EveryoneBanChat".equals(name)) {
                    if (TKRoomManagerImpl.getInstance().getRoomType() == 7) {
                        // Each field of msg becomes a custom-info entry holding its string form's
                        // bytes; for example {"name":"ClassBegin","id":"c1"} gives name to
                        // "ClassBegin" and id to "c1". A nested object value is stored as its JSON
                        // text, which groupInfoBoxing can parse later.
                        Map<String, byte[]> customInfo = new HashMap<>();
                        Iterator it = msgJson.keys();
                        while (it.hasNext()) {
                            String key = String.valueOf(it.next().toString());
                            Object value = msgJson.get(key);
                            customInfo.put(key, String.valueOf(value).getBytes());

                        }
                        V2TIMGroupInfo info = new V2TIMGroupInfo();
                        info.setGroupID(sendMessage.groupID);
                        info.setCustomInfo(customInfo);
                        V2TIMManager.getGroupManager().setGroupInfo(info, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                addMessageTask(sendMessage);
                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });
                    }

                } else if ("UpdateTime".equals(name)) {

                    // updateBoxing copies msg with ts replaced by the adjusted time. If parsing
                    // fails, message.message stays null and the isEmpty check below skips the
                    // notification.
                    ReceiveMessage message = null;
                    message = updateBoxing(sendMessage);

                    if (mListener != null && !TextUtils.isEmpty(message.message)) {

                        JSONObject object = null;
                        try {
                            object = new JSONObject(message.message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mListener.onRoomNotification(message.event, new Object[]{object}, "signalConnection_tencent");
                    }
                } else {
                    addMessageTask(sendMessage);
                }
            } else {
                addMessageTask(sendMessage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends queued messages strictly one at a time on its own thread. work is volatile because
     * connect, clear and the connection callbacks write it from other threads, and the loop reads
     * it once per message.
     */
    private class WorkThread extends Thread {


        private volatile boolean work;


        /**
         * Guards the condition that the send callbacks signal; run holds this lock across each
         * send.
         */
        private ReentrantLock mMessageWorkLock = new ReentrantLock();
        private Condition mMessageWorkCondition = mMessageWorkLock.newCondition();

        WorkThread() {
        }

        /**
         * Sets work before start() so the first loop check passes.
         */
        void requestStart() {
            work = true;
            start();
        }

        /**
         * Clears work and wakes a thread that is waiting for a send result, so the loop ends at
         * its next check. A thread blocked in take() is not woken by this signal.
         */
        void requestStop() {
            work = false;
            mMessageWorkLock.lock();
            try {
                mMessageWorkCondition.signal();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMessageWorkLock.unlock();
            }
        }

        /**
         * Called from both send callbacks to release the single waiting send; Condition.signal
         * requires the lock to be held.
         */
        void requestNotify() {
            Log.i(TAG, "WorkThread Notify");
            mMessageWorkLock.lock();
            try {
                mMessageWorkCondition.signal();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMessageWorkLock.unlock();
            }
        }


        /**
         * Strictly one message in flight: after each take() the thread waits on the condition
         * until a send callback calls requestNotify(). Messages therefore go out in queue order,
         * one after another.
         */
        @Override
        public void run() {

            SendMessage sendMessage;
            while (work) {
                Log.i(TAG, "WorkThread wait get message");
                sendMessage = null;
                try {
                    // Blocks until a message is queued; on interruption sendMessage stays null and
                    // is passed on as such.
                    sendMessage = mArrayBlockingQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "WorkThread get message = " + sendMessage);

                // The lock is held from before the send until await releases it. A requestNotify
                // arriving from another thread in the meantime therefore blocks at lock() instead
                // of signalling before the worker waits.
                mMessageWorkLock.lock();
                Log.i(TAG, "WorkThread wait");
                try {
                    sendTencentMessage(sendMessage);
                    // Only requestNotify() from a finished send, or requestStop(), releases this
                    // wait.
                    mMessageWorkCondition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    mMessageWorkLock.unlock();
                }
            }
        }

    }

    /**
     * One queued envelope: event is the msgType name, message is the serialized {msgType, msg}
     * JSON, groupID is the target group and priority is the SDK send priority (3 or 2).
     */
    public static class SendMessage {

        private static final int TYPE_SEND_C2C = 0;

        private static final int TYPE_SEND_GROUP = 1;

        private String event;
        private int type;
        private String message;
        private String groupID; // 消息目标群组ID，与 userID 互斥
        private String userID;
        private int priority;
    }

    /**
     * One decoded notification: event is the envelope's msgType and message is the inner msg JSON
     * text, or empty for a repeated uuid.
     */
    public static class ReceiveMessage {

        private String event;
        private String message;

        void analysisMessage(String message, long timestamp) {
            try {
                JSONObject object = new JSONObject(message);
                this.event = object.optString("msgType");

                String info = object.optString("msg");
                JSONObject object1 = new JSONObject(info);

                // cacheMap records each uuid seen, so a second envelope with the same non-empty
                // uuid yields an empty message. An empty uuid never counts as a repeat because of
                // the isEmpty check.
                if (object1.has("uuid")) {
                    String uuid = object1.optString("uuid");
                    if (!TextUtils.isEmpty(uuid) && cacheMap.containsKey(uuid)) {
                        this.message = "";
                    } else {
                        cacheMap.put(uuid, uuid);
                        this.message = info;
                    }

                } else {
                    this.message = info;
                }

                if (!object.has("ts")) {
                    object.put("ts", timestamp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Turns group custom info into notifications. Each non-empty value that parses as a JSON
     * object becomes pubMsg when its isPub is 1 and delMsg otherwise, including when isPub is
     * absent, since optInt then gives 0. For example, {"isPub":1} gives pubMsg. Values that are
     * not JSON objects are logged and skipped.
     */
    private List<ReceiveMessage> groupInfoBoxing(Map<String, byte[]> customInfo) {
        Iterator<Map.Entry<String, byte[]>> entry = customInfo.entrySet().iterator();
        List<ReceiveMessage> list = new ArrayList<>();

        while (entry.hasNext()) {
            Map.Entry<String, byte[]> next = entry.next();
            String key = next.getKey();
            String data = new String(next.getValue());
            try {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject object = new JSONObject(data);
                    int isPub = object.optInt("isPub");
                    ReceiveMessage message = new ReceiveMessage();
                    long timestamp = System.currentTimeMillis();
                    JSONArray array = new JSONArray();
                    message.event = isPub == 1 ? "pubMsg" : "delMsg";
                    message.message = object.toString();
                    list.add(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;

    }


    private ReceiveMessage updateBoxing(SendMessage sendMessage) {
        // Adjusted time in ms, stored below in seconds. For example, local 10 000 000 ms with
        // mDifferenceTime 2 000 gives 9 998 000 ms and a json ts of 9998.
        long ts = System.currentTimeMillis() - mDifferenceTime;
        ReceiveMessage message = new ReceiveMessage();
        try {
            JSONObject object = new JSONObject(sendMessage.message);
            String msg = object.optString("msg");
            JSONObject json = new JSONObject(msg);
            json.put("ts", ts / 1000);
            message.message = json.toString();
            message.event = sendMessage.event;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }


    /**
     * 加入群组
     */
    private void joinGroup(String groupID) {
        // Joins with an empty join message. On success the listener gets a tencentImJoinRoom
        // response, and the group's custom info is fetched so values stored there by
        // checkGroupCacheAndSendMessage are replayed. A join error is only logged.
        V2TIMManager.getInstance().joinGroup(groupID, "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "joinGroup onSuccess");
                if (mListener != null) {
                    mListener.onRoomResponse("tencentImJoinRoom", null, null, null, "signalConnection_tencent");
                }

                // 获取群自定义属性
                getGroupInfo(mGroupId);

            }

            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "joinGroup onError , s = " + s + ",code = " + i);
            }
        });
    }

    /**
     * Requests this one group only. A null result list is covered by the loop condition, and an
     * error result produces no notifications.
     */
    private void getGroupInfo(String groupId) {
        List<String> groupIdList = new ArrayList<>(Arrays.asList(groupId));
        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                for (int i = 0; v2TIMGroupInfoResults != null && i < v2TIMGroupInfoResults.size(); i++) {
                    V2TIMGroupInfoResult v2TIMGroupInfoResult = v2TIMGroupInfoResults.get(i);
                    V2TIMGroupInfo groupInfo = v2TIMGroupInfoResult.getGroupInfo();

                    Map<String, byte[]> customInfo = groupInfo.getCustomInfo();
                    List<ReceiveMessage> messageList = groupInfoBoxing(customInfo);
                    for (int j = 0; j < messageList.size(); j++) {
                        ReceiveMessage message = messageList.get(j);
                        if (mListener != null && !TextUtils.isEmpty(message.message)) {

                            JSONObject object = null;
                            try {
                                object = new JSONObject(message.message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            mListener.onRoomNotification(message.event, new Object[]{object == null ? message.message : object}, "signalConnection_tencent");
                        }
                    }

                }

            }

            @Override
            public void onError(int i, String s) {

            }
        });


    }

    /**
     * init reads every field except roomId. appId must be empty or a decimal integer string, and
     * differenceTime is in milliseconds, since updateBoxing subtracts it from
     * System.currentTimeMillis.
     */
    public static class Params extends SignalingParams {


        private String userAccount;
        private String groupId;
        private String appId;
        private String userSign;
        private String roomId;
        private long differenceTime;
        private String userId;


        public Params(String userAccount, String groupId, String appId, String userSign, String roomId, String userId, long differenceTime) {
            this.userAccount = userAccount;
            this.groupId = groupId;
            this.appId = appId;
            this.userSign = userSign;
            this.roomId = roomId;
            this.differenceTime = differenceTime;
            this.userId = userId;

        }
    }


    /**
     * 判断自己发送成功的消息是否需要回调给自己
     */
    private boolean checkMsgHandlerOnSend(String currentEvent, JSONObject message) {
        // Decides whether the sender's own successful send is also delivered locally. For a toID
        // containing "__": the sender-excluding targets and __none give false; __allExceptAuditor
        // gives true unless the own role is 98; __allSuperUsers gives true only for roles 0, 1 and
        // 5; __all and any other such value, for example "a__b", give true. A plain toID gives
        // true only when it equals the own peer ID.
        String toID = message.optString("toID");
        boolean allowDo = false;
        String id = message.optString("id");

        int currentRole = TKRoomManager.getInstance().getMySelf().getRole();
        String roomPeerId = TKRoomManager.getInstance().getMySelf().getPeerId();

        if (toID.contains("__")) {
            switch (toID) {
                case "__allExceptSender":
                case "__allExceptAuditorAndSender":
                case "__none":
                    allowDo = false;
                    break;
                case "__allExceptAuditor":
                    if (currentRole != 98) {
                        allowDo = true;
                    }
                    break;
                case "__allSuperUsers":
                    if (isAllSuperUsers(currentRole)) {
                        allowDo = false;
                    } else {
                        allowDo = true;
                    }
                    break;
                case "__all":
                default:
                    allowDo = true;
                    break;
            }
        } else {
            if (TextUtils.equals(roomPeerId, toID)) {
                allowDo = true;
            }
        }

        // A setProperty whose id equals the own peer ID is delivered whatever toID says; for
        // example, toID __none with that id still returns true.
        if ("setProperty".equals(currentEvent)) {
            if (roomPeerId.equals(id)) {
                allowDo = true;//视为接收者。
            }
        }


        return allowDo;
    }


    /**
     * 判断收到的消息是否需要回调给自己
     */
    private boolean checkMsgHandlerOnRecv(String currentEvent, JSONObject message) {
        // Same rules as checkMsgHandlerOnSend except for the sender-related targets. Here
        // __allExceptSender delivers to everyone and __allExceptAuditorAndSender to everyone
        // except role 98, while the send side returns false for both.
        String toID = message.optString("toID");
        boolean allowDo = false;
        String id = message.optString("id");

        int currentRole = TKRoomManager.getInstance().getMySelf().getRole();
        String roomPeerId = TKRoomManager.getInstance().getMySelf().getPeerId();

        if (toID.contains("__")) {
            switch (toID) {
                case "__allExceptAuditor":
                case "__allExceptAuditorAndSender":

                    if (currentRole == 98) {
                        allowDo = false;
                    } else {
                        allowDo = true;
                    }
                    break;

                case "__none":

                    allowDo = false;
                    break;
                case "__allSuperUsers":
                    if (isAllSuperUsers(currentRole)) {
                        allowDo = false;
                    } else {
                        allowDo = true;
                    }
                    break;
                case "__all":
                case "__allExceptSender":
                default:
                    allowDo = true;
                    break;
            }
        } else {
            if (TextUtils.equals(roomPeerId, toID)) {
                allowDo = true;
            }
        }

        if ("setProperty".equals(currentEvent)) {
            if (roomPeerId.equals(id)) {
                allowDo = true;//视为接收者。
            }
        }


        return allowDo;
    }

    /**
     * A true result excludes the current user from __allSuperUsers messages in both filters; for
     * example, role 5 returns false, so such a message is delivered.
     */
    private boolean isAllSuperUsers(int currentRole) {
        // 角色不是 0、1、5 时返回 true
        if (currentRole == 0 || currentRole == 1 || currentRole == 5) {
            return false;
        } else {
            return true;
        }
    }


}
