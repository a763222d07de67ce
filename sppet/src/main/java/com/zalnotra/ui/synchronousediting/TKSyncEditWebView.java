/*
 * Hosts the collaborative editor web page and passes messages both ways between it and the room.
 * Each constructor sets up the WebView and starts loading the page built by getURL. The page's
 * script calls coopEditorAction through the object registered as JSWhitePadInterface; that method
 * marks the editor ready, notifies the callback, and republishes edit and scroll updates as room
 * messages. Room data going the other way enters through nativeToJavaScriptAction and reaches the
 * page's window.nativeToCoopEditorAction after a delay. isJsEditorReady is set by the page's ready
 * message and cleared by reset, so callers can check it before sending to a newly loaded page.
 */
package com.zalnotra.ui.synchronousediting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmeno.R;
import com.talmeno.common.RoomControler;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.velmeren.room.TKRoomManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKSyncEditWebView extends WebView {

    private static String TAG = "TKSyncEditWebView";

    private Context mContext;
    /**
     * Only a CoopEditor_ready message makes this true, and only reset makes it false again.
     * LoadWebUrl leaves it unchanged, so after a reload it keeps its old value until the new page
     * reports.
     */
    private boolean isJsEditorReady = false;
    /**
     * Called from coopEditorAction on each CoopEditor_ready message. When it is null, readiness is
     * only recorded in isJsEditorReady.
     */
    private WebViewLoadUrlCallBack callBack;
    private WebSettings webSetting;

    public interface WebViewLoadUrlCallBack{

        void loadUrlReady();

    }

    public void setCallBack(WebViewLoadUrlCallBack callBack) {
        this.callBack = callBack;
    }

    public TKSyncEditWebView(Context context) {
        super(context);
        this.mContext = context;
        initWebView();

    }

    public TKSyncEditWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initWebView();
    }

    public TKSyncEditWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initWebView();
    }

    /**
     * Runs from every constructor, so loading starts as soon as the view exists, and getURL reads
     * room and user state at that moment. Role -1 gets a view that cannot take focus; every other
     * role gets a focusable one.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        if (TKRoomManager.getInstance().getMySelf().getRole() == -1){
            this.setFocusable(false);
        }else {
            this.setFocusable(true);
        }
        // Remote debugging of page content is turned on only in debuggable builds. This setting is
        // static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(
                (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        this.setWebViewClient(new WebViewClient() {
            //在跳转链接时强制在当前webview中加载
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TKLog.d(TAG,"shouldOverrideUrlLoading_"+ url);
                // Only links whose host matches the host of TKLiveConstants.BASE_URL load in this
                // view. Any other link goes to another app through ACTION_VIEW; if no app can open
                // it, the link is dropped. Returning true in both cases stops the WebView from
                // loading the link itself.
                if (isEditorUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                           SslError error) {
                // The page is never loaded past a certificate error: the dialog tells the user, and
                // its button or Back ends in cancel().
                new AlertDialog.Builder(mContext)
                        .setMessage(mContext.getResources().getString(R.string.ssl_fail))
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), (dialog, which) -> handler.cancel())
                        .setOnKeyListener((dialog, keyCode, event) -> {

                            if (event.getAction() == KeyEvent.ACTION_UP
                                    && keyCode == KeyEvent.KEYCODE_BACK) {
                                handler.cancel();
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }).create().show();
            }
        });
        this.setWebChromeClient(new WebChromeClient());
        // Only methods marked @JavascriptInterface, here coopEditorAction, can be called from the
        // page under this name.
        this.addJavascriptInterface(this,"JSWhitePadInterface");
        this.loadUrl(getURL());
    }

    /**
     * Builds the URL again, so the reload uses the current version, role, serial and nickname.
     */
    public void LoadWebUrl(){
        this.loadUrl(getURL());

    }

    /**
     * Hosts are compared without regard to case. A null URL, or one with no host, counts as
     * external.
     */
    private static boolean isEditorUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(TKLiveConstants.BASE_URL).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    /**
     * Shows about:blank, clears the navigation history and clears readiness. The callback is not
     * called here, so a later LoadWebUrl has to wait for a fresh CoopEditor_ready before the
     * editor counts as usable.
     */
    public void reset(){
        clearHistory();
        isJsEditorReady = false;
        loadUrl("about:blank");
    }

    /**
     * Only removes the script bridge. The page stays loaded and WebView.destroy is not called
     * here.
     */
    public void onDestroy() {
        removeJavascriptInterface("JSWhitePadInterface");
    }

    public boolean isJsEditorReady() {
        return isJsEditorReady;
    }

    /**
     * The WebView calls this on a background thread rather than the main thread, so loadUrlReady
     * also runs there. The body must be a JSON object with a type. CoopEditor_ready marks the
     * editor ready. CoopEditor_update_message republishes its data array, and
     * CoopEditor_update_scroll republishes its data object, as room messages to the target given
     * by RoomPubMsgToIdUtil. A missing type or data, or an unknown type, is ignored; text that is
     * not valid JSON is logged and dropped.
     */
    @JavascriptInterface
    public void coopEditorAction(String body){
        TKLog.d(TAG,"coopEditorAction : "+ body);
        try {
            JSONObject jsonBody = new JSONObject(body);
            if (jsonBody.has("type")) {
                String type = jsonBody.getString("type");
                switch (type) {
                    case "CoopEditor_ready":
                        isJsEditorReady = true;
                        if (callBack != null) {
                            callBack.loadUrlReady();
                        }
                        break;
                    case "CoopEditor_update_message":
                        if (jsonBody.has("data")){
                            JSONArray data = jsonBody.getJSONArray("data");
                            TKRoomManager.getInstance().pubMsg("CoopEditor_message", "CoopEditor_message",
                                    RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(), data, true, "CoopEditor", null);
                        }
                        break;
                    case "CoopEditor_update_scroll":
                        if (jsonBody.has("data")) {
                            JSONObject jsonData = jsonBody.getJSONObject("data");
                            TKRoomManager.getInstance().pubMsg("CoopEditor_scroll", "CoopEditor_scroll",
                                    RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(), jsonData, true, "CoopEditor", null);
                        }
                        break;
                    case "CoopEditor_result":

                        break;
                    default:
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a boolean inList and an object jsonData. It forwards jsonData to the page after 2000
     * ms when inList is true, or after 200 ms otherwise. inList is read first, so a missing or
     * non-boolean inList leaves jsonData null and nothing is sent. Posting through the view runs
     * evaluateJavascript on the main thread.
     */
    public void nativeToJavaScriptAction(JSONObject jsonObj) {
        if (jsonObj == null){
            return;
        }
        TKLog.d(TAG,"nativeToJavaScriptAction:"+ jsonObj.toString());

        boolean inList = false;
        JSONObject jsonData = null;
        try {
            inList = jsonObj.getBoolean("inList");
            jsonData = jsonObj.getJSONObject("jsonData");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int delayTime;
        if (inList){
            delayTime = 2000;
        }else {
            delayTime = 200;
        }

        if (jsonData != null){
            TKLog.d(TAG,"nativeToJavaScriptAction:"+ jsonData.toString() + "  delayTime:" + delayTime);
            JSONObject finalJsonData = jsonData;
            // The JSON text is the call's argument, run as script and not percent-decoded as a URL.
            postDelayed(() -> evaluateJavascript("window.nativeToCoopEditorAction(" + finalJsonData.toString() + ")", null),delayTime);
        }

    }

    public String getURL() {
        String coopeditorVersion = "1.0.0.6";
        if (RoomClient.getInstance().getCheckRoomBean() != null) {
            String syncediting = RoomClient.getInstance().getCheckRoomBean().getSynceditingversion();
            if (TextUtils.isEmpty(syncediting)) {
                coopeditorVersion = "1.0.0.6";
            } else {
                coopeditorVersion = syncediting;
            }

        }
        String baseUrl = TKLiveConstants.BASE_URL + "/static/coop_editor_" + coopeditorVersion + "/index.html?";
        StringBuilder webUrl = new StringBuilder(baseUrl);
        try {
            webUrl.append("clientType=app");
            webUrl.append("&cursor=").append(RoomControler.isShowWriteUpTheName());
            webUrl.append("&role=" + TKRoomManager.getInstance().getMySelf().getRole());
            webUrl.append("&serial=" + RoomInfo.getInstance().getSerial());
            // Every Java platform must support UTF-8, so this catch does not fire in practice; if
            // it did, the query would end after serial.
            webUrl.append("&userName=" + URLEncoder.encode(TKRoomManager.getInstance().getMySelf().getNickName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TKLog.d(TAG, webUrl.toString());
        return webUrl.toString();
    }

}
