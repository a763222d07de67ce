/*
 * Sends xUtils HTTP requests and sends each outcome back to an IComponentInit callback exactly
 * once. Every request first registers a ResultError in a static map keyed by its callback. When a
 * response arrives, callSuccess or callError removes that entry and only delivers the result if
 * the removal worked, so removeRequestQueueAll silences a caller's late replies. httpRequest, used
 * by post, get and requestSave, checks connectivity, shows a waiting dialog and requires JSON with
 * status 1. httpRequestX skips all three checks and hands back the raw body. The static helpers
 * also report whether the device is on Wi-Fi, on mobile data or offline.
 */
package com.callerix.sppet.utils.XutilsUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.callerix.sppet.MyApplication;
import com.callerix.sppet.R;
import com.callerix.sppet.bean.BaseBean;
import com.callerix.sppet.utils.GsonUtils;
import com.callerix.sppet.utils.LogUtils;
import com.callerix.sppet.utils.SharedPreUtil;
import com.callerix.sppet.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求管理<br>
 * ClassName:NetXutils
 */
public class NetXutils {

    private static NetXutils instance;
    /**
     * The map holds each callback's requests that have not yet been answered. A result is
     * delivered only while its bean is still in the list, so removing the list drops every later
     * reply for that callback.
     */
    private static Map<Object, List<NetResultBean.Result>> requestQueueMap = new HashMap<Object, List<NetResultBean.Result>>();

    /**
     * Http 工具访问网络
     */
    private final HttpManager http;
    private Gson gson;

    private NetXutils() {
        http = x.http();
        gson = GsonUtils.gson();
    }

    public HttpManager getHttp() {
        return http;
    }

    /**
     * Created on first use; the second null check inside the lock stops two threads that race here
     * from each building an instance.
     */
    public static NetXutils instance() {
        if (instance == null) {
            synchronized (NetXutils.class) {
                if (instance == null) {
                    instance = new NetXutils();
                }
            }
        }
        return instance;
    }

    public void post(final int requestCode, RequestParams params, IComponentInit callback) {
        // post and get pass true as the fourth flag and requestSave passes false; the flag reaches
        // paraseData with the response.
        httpRequest(HttpMethod.POST, requestCode, params, callback, true);
    }

    public void get(int requestCode, RequestParams params, IComponentInit callback) {
        httpRequest(HttpMethod.GET, requestCode, params, callback, true);
    }

    public void requestSave(int requestCode, RequestParams params, IComponentInit callback) {
        httpRequest(HttpMethod.GET, requestCode, params, callback, false);
    }

    public void PostSync(RequestParams params) {
        try {
            // This blocks the calling thread until the reply arrives, throws the body away, and
            // only prints failures to the log.
            http.postSync(params, String.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }




    /**
     * 一般请求
     *
     */
    public void httpRequestX(HttpMethod method, final int requestCode, final RequestParams params, final IComponentInit callback) {
        // The bean starts with the net-fail message and code, and it is queued before sending so
        // the reply can find it. Unlike httpRequest, this path does no null or network check,
        // shows no waiting dialog, ignores isCallDestroy and does not store the Cancelable.
        final NetResultBean.ResultError resultBean = new NetResultBean.ResultError(
                requestCode,
                MyApplication.getStringResid(R.string.network_code_error_net_fail),
                NetResultBean.CODE_ERROR_NET_FAIL);
        addRequestQueue(callback, resultBean);

        params.setMethod(method);
        params.toString();
        LogUtils.e(callback, requestCode, "请求URL：" + getRequestString(params));

        http.request(method, params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        // An HttpException supplies the HTTP code, message and body. Any other
                        // throwable leaves the net-fail defaults.
                        if (arg0 instanceof HttpException) {
                            HttpException ex = (HttpException) arg0;
                            int errorCode = ex.getCode();
                            String resultMessage = ex.getMessage();
                            String result = ex.getResult();

                            resultBean.resultMessage = resultMessage;
                            resultBean.errorCode = errorCode;
                            resultBean.resultString = result;
                            callError(callback, resultBean, params);
                        } else {
                            callError(callback, resultBean, params);
                        }

                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String resultString) {
                        // The raw body goes to onNetSuccess without checking its JSON status, so
                        // the caller has to parse it itself.
                        resultBean.resultMessage = MyApplication.getStringResid(R.string.network_code_ok_data);
                        resultBean.resultString = resultString;
                        callSuccess(callback, resultBean, params);
                    }
                });
    }



    /**
     * 一般请求
     *
     */
    private void httpRequest(HttpMethod method, final int requestCode, final RequestParams params, final IComponentInit callback, final boolean isTestData) {
        // Null params return before anything is queued, so the callback never hears back.
        if (params == null) {
            return;
        }

        final NetResultBean.ResultError resultBean = new NetResultBean.ResultError(
                requestCode,
                MyApplication.getStringResid(R.string.network_code_error_net_fail),
                NetResultBean.CODE_ERROR_NET_FAIL);
        addRequestQueue(callback, resultBean);

        params.setMethod(method);
        params.toString();
        LogUtils.e(callback, requestCode, "请求URL：" + getRequestString(params));
        // Offline, the error with CODE_ERROR_NONET is delivered right away, before this method
        // returns.
        if (isNetworkAvailable()) {
            // A callback that reports itself destroyed gets no request sent and no reply.
            if (callback.isCallDestroy()) return;
            // The waiting dialog is shown only on the main thread. dismWaitingDialog is called
            // both in onFinished and in callSuccess or callError, so it must handle being called
            // twice.
            if (Looper.getMainLooper() == Looper.myLooper())
                callback.showWaitingDialog();// 仅在主线程显示等待框
            // Storing the Cancelable lets removeRequestQueueAll stop this request.
            resultBean.cancelable = http.request(method, params,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onCancelled(Callback.CancelledException arg0) {
                        }

                        @Override
                        public void onError(Throwable arg0, boolean arg1) {
                            LogUtils.e(callback, requestCode, "请求URLll：" + getRequestString(params));
                            LogUtils.e("错误信息：" + arg0);
                            if (arg0 instanceof HttpException) {
                                HttpException ex = (HttpException) arg0;
                                int errorCode = ex.getCode();
                                String resultMessage = ex.getMessage();
                                String result = ex.getResult();

                                resultBean.resultMessage = resultMessage;
                                resultBean.errorCode = errorCode;
                                resultBean.resultString = result;
                                callError(callback, resultBean, params);
                            } else {
                                callError(callback, resultBean, params);
                            }
                        }

                        @Override
                        public void onFinished() {
                            callback.dismWaitingDialog();
                        }

                        @Override
                        public void onSuccess(String resultString) {
                            paraseData(isTestData, resultBean, callback, params, resultString);
                        }
                    });
        } else {
            resultBean.resultMessage = MyApplication.getStringResid(R.string.hint_no_net);
            resultBean.errorCode = NetResultBean.CODE_ERROR_NONET;
            callError(callback, resultBean, params);
        }
    }

    /**
     * The body is parsed as a BaseBean, and the server's message replaces the default. For
     * example, {"status":0,"message":"bad"} reaches onNetError with errorCode 3 and message "bad",
     * status 1 reaches onNetSuccess, and plain text gives errorCode 4 with the net-fail message.
     */
    void paraseData(boolean isTestData, NetResultBean.ResultError resultBean, IComponentInit callback, RequestParams params, String resultString) {
        if (StringUtils.isJson(resultString)) {
            BaseBean baseBean = GsonUtils.gson().fromJson(resultString, BaseBean.class);
            resultBean.resultString = resultString;
            resultBean.resultMessage = baseBean.message;
            if (baseBean.status == 1) {
                callSuccess(callback, resultBean, params);
                return;
            } else {
                resultBean.errorCode = NetResultBean.CODE_ERROR_DATA_FAIL;
                callError(callback, resultBean, params);
                return;
            }
        } else {
            resultBean.resultMessage = MyApplication.getStringResid(R.string.network_code_error_net_fail);
            resultBean.errorCode = NetResultBean.CODE_ERROR_DATA_PARASE_FAIL;
            callError(callback, resultBean, params);
            return;
        }
    }

    String getRequestString(RequestParams params) {
        String uri = params.getUri();

        List<KeyValue> bplist = params.getQueryStringParams();
        List<KeyValue> body = params.getBodyParams();
        // The query-string params are appended to the list of body params, so both kinds are
        // logged together.
        body.addAll(bplist);

        String bodyStr = "";
        // A query already in the URI starts bodyStr; a URI that cannot be parsed just logs the
        // exception and adds nothing.
        if (uri != null && !TextUtils.isEmpty(uri)) {
            try {
                URI uri2 = new URI(uri);
                String s = uri2.getQuery();
                if (s != null) {
                    bodyStr = s;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < body.size(); i++) {
            KeyValue keyValue = body.get(i);
            String item = keyValue.key + "=" + keyValue.value;

            // The first pair starts with "?" when nothing came before it. Otherwise it starts with
            // "&", unless bodyStr already ends in one.
            if (i == 0) {
                if (TextUtils.isEmpty(bodyStr)) {
                    bodyStr += "?" + item;
                } else {
                    if (bodyStr.endsWith("&")) {
                        bodyStr += item;
                    } else {
                        bodyStr += "&" + item;
                    }
                }
            } else {
                bodyStr += item;
            }
            if (i != body.size() - 1) {
                bodyStr += "&";
            }
        }

        // Newlines are removed so each log entry stays on one line.
        return (uri + bodyStr).replaceAll("\n", "");
    }


    /**
     * Returns true when the bean was not in the queue, meaning it was already handled or the
     * caller's queue was cleared. Callers stop early when this is true.
     */
    boolean isOk(IComponentInit callback, NetResultBean.Result resultBean) {
        boolean removeRequestQueue = removeRequestQueue(callback, resultBean);
        return !removeRequestQueue;
    }

    /**
     * Removal and delivery both happen in this call, so a second response for the same bean is
     * ignored.
     */
    void callSuccess(IComponentInit callback, NetResultBean.Result resultBean, RequestParams params) {
        if (isOk(callback, resultBean))
            return;
        callback.onNetSuccess(resultBean);
        callback.dismWaitingDialog();
    }

    /**
     * Errors are logged in full before delivery, with the code, message and body; an error already
     * handled or cleared is not logged again.
     */
    void callError(IComponentInit callback, NetResultBean.ResultError e, RequestParams params) {
        if (isOk(callback, e))
            return;
        LogUtils.e("ERROR", callback, "请求CODE：" + e.requestCode, "请求URL：" + getRequestString(params),
                "错误CODE：" + e.errorCode + "，错误Message：" + e.resultMessage, "返回结果：", e.resultString);

        callback.onNetError(e);
        callback.dismWaitingDialog();
    }

    /**
     * 添加到请求队列
     *
     */
    public synchronized static void addRequestQueue(Object request, NetResultBean.Result resultBean) {
        // The list for a callback is created on first use, and each call adds one bean even if the
        // callback is already listed.
        List<NetResultBean.Result> list = requestQueueMap.get(request);
        if (list == null) {
            list = new ArrayList<>();
            requestQueueMap.put(request, list);
        }
        list.add(resultBean);
    }

    /**
     * 移除请求队列
     *
     */
    public synchronized static boolean removeRequestQueue(Object request, NetResultBean.Result resultBean) {
        // Result does not override equals, so only the exact bean instance is removed. A callback
        // with no list gives false, which makes isOk true and drops the result.
        List<NetResultBean.Result> list = requestQueueMap.get(request);
        if (list == null) {
            return false;
        }
        return list.remove(resultBean);
    }

    /**
     * Cancels each request that has a Cancelable and drops the whole list. Beans from httpRequestX
     * have no Cancelable, so those requests still run, but their replies are dropped.
     */
    public synchronized static void removeRequestQueueAll(Object request) {
        List<NetResultBean.Result> list = requestQueueMap.get(request);
        if (list == null) {
            return;
        }
        for (NetResultBean.Result it : list) {
            if (it.cancelable != null) {
                it.cancelable.cancel();
            }
        }
        requestQueueMap.remove(request);
    }

    public static boolean isNetworkAvailable() {
        // Any result other than NETCODE_NO_NET counts as available, so Wi-Fi and mobile both pass.
        return getNetWorkStatus() != NETCODE_NO_NET;
    }

    public static final int NETCODE_NO_NET = 0x00;
    public static final int NETCODE_WIFI = 0x01;
    public static final int NETCODE_MOBILE = 0x02;

    /**
     * Uses the active network only. Wi-Fi gives NETCODE_WIFI and mobile gives NETCODE_MOBILE. No
     * network, or any other type, gives NETCODE_NO_NET.
     */
    public static int getNetWorkStatus() {
        Context context = MyApplication.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();

        LogUtils.e("networkInfo=" + networkInfo);

        if (networkInfo == null)
            return NETCODE_NO_NET;

        // wifi
        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {// wifi
            return NETCODE_WIFI;
        }

        // 移动网络，各子类型最终都返回NETCODE_MOBILE
        if (type == ConnectivityManager.TYPE_MOBILE) {
            int type2 = networkInfo.getSubtype();
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Because the cases fall through, every subtype and every roaming branch ends in
            // NETCODE_MOBILE; the switch never yields another value.
            switch (type2) {
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    if (type2 == TelephonyManager.NETWORK_TYPE_HSUPA && manager.isNetworkRoaming()) {
                        return NETCODE_MOBILE;
                    }
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    if (type2 == TelephonyManager.NETWORK_TYPE_EHRPD && manager.isNetworkRoaming()) {
                        return NETCODE_MOBILE;
                    }
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    if (type2 == TelephonyManager.NETWORK_TYPE_EVDO_B && manager.isNetworkRoaming()) {
                        return NETCODE_MOBILE;
                    }
                default:

                    return NETCODE_MOBILE;
            }
        }
        return NETCODE_NO_NET;
    }

    public static boolean isNotNetDownload() {
        SharedPreUtil util = SharedPreUtil.i();
        // A missing SharedPreUtil counts as not allowing downloads over mobile data.
        boolean canDownloadByMobile = util != null && util.getMobileDownloadOrPlay();
        // True only on mobile data with that setting off; Wi-Fi or no network always gives false.
        return NetXutils.getNetWorkStatus() == NetXutils.NETCODE_MOBILE && !canDownloadByMobile;
    }

}
