/*
 * Sets up a WebView for the page at the room web server's wei_qi path by wiring a JavaScript
 * bridge, an alert hook, SSL and page-load callbacks, then loading it. Messages stored in MSGMAP
 * are replayed into the page through WeiQiAndroidToJsUtil.remoteMsg once onPageFinished fires,
 * which also sets WEBVIEWPAGEFINSH. openWeiQi publishes or deletes the room's "WeiQi" message, and
 * showDialog asks for confirmation before deleting it. onWebInit must run before showDialog,
 * because showDialog reads the activity that onWebInit stores.
 */
package com.zalnotra.viewutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.WeiQiAndroidToJsUtil;
import com.velmeren.room.TKRoomManager;

import java.util.HashMap;
import java.util.Map;

public class WeiQiWebViewUtil {
    /**
     * Stays null until onWebInit assigns it; showDialog dereferences it directly.
     */
    private static Activity mActivity;
    public static boolean WEIQISHOESTATE, WEBVIEWPAGEFINSH;
    /**
     * Each entry is replayed into the page in onPageFinished. Every value must be non-null,
     * because toString is called on it there.
     */
    public static Map<String, Object> MSGMAP = new HashMap<>();

    @SuppressLint("JavascriptInterface")
    public static void onWebInit(Activity activity, WebView mWebView) {
        mActivity = activity;
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        WebView.setWebContentsDebuggingEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setBlockNetworkImage(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setBlockNetworkLoads(false);
        settings.setDomStorageEnabled(true);

        // Page script reaches the WeiQiAndroidToJsUtil instance as the global object
        // JSWhitePadInterface.
        mWebView.addJavascriptInterface(new WeiQiAndroidToJsUtil(activity, mWebView), "JSWhitePadInterface");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                TKToast.showToast(activity.getApplicationContext(), message);
                // The message is toasted, and the default alert handling still runs afterwards.
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(R.string.ssl_fail));
                // The dialog offers only this button, which cancels the pending load through the
                // handler.
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Acting only on ACTION_UP handles one Back press once rather than on both
                        // key down and key up; returning true consumes the event.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                // The dialog is created first but shown only while the activity is alive and has a
                // window, since showing it on a finishing or destroyed activity would throw.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (activity.getWindow() == null) {
                    return;
                }
                dialog.show();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks the page as loaded before the stored messages are replayed.
                WEBVIEWPAGEFINSH = true;
                for (String key : MSGMAP.keySet()) {
                    // Every key holding "WeiQi_playId_" is replayed under the shared name
                    // "WeiQi_play"; any other key is replayed under its own name.
                    if (key.contains("WeiQi_playId_")) {
                        String string = MSGMAP.get(key).toString();
                        WeiQiAndroidToJsUtil.remoteMsg(string, "WeiQi_play", true);
                    } else {
                        WeiQiAndroidToJsUtil.remoteMsg(MSGMAP.get(key).toString(), key, true);
                    }
                }

            }
        });
        mWebView.loadUrl(weiQiUrl());
    }


    private static String weiQiUrl() {
        // The role lets the page tell who is viewing, and ts changes on every call, so each load
        // asks for a distinct URL.
        String url = "https://" + RoomClient.webServer + "/static/wei_qi/index.html?client_type=app" + "&role=" + TKRoomManager.getInstance().getMySelf().getRole() + "&ts=" + System.currentTimeMillis();
        return url;
    }


    public static void openWeiQi(boolean open) {
        if (open) {
            // Once the class has begun, the message goes to the id from getToExauditor; before
            // that, it goes only to the local peer's id.
            TKRoomManager.getInstance().pubMsg("WeiQi", "WeiQi", RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToExauditor() : TKRoomManager.getInstance().getMySelf().getPeerId(), null, true, "ClassBegin", "");
        } else {
            // Uses the same target choice as the publish branch, so the deletion addresses the
            // same id.
            TKRoomManager.getInstance().delMsg("WeiQi", "WeiQi", RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToExauditor() : TKRoomManager.getInstance().getMySelf().getPeerId(), null);
        }
    }

    public static void showDialog() {
        // Confirming closes the board through openWeiQi(false) and dismisses the dialog;
        // cancelling only dismisses it.
        Tools.showDialog(mActivity,
                R.string.weiqi_dialog_title,
                mActivity.getString(R.string.weiqi_dialog_content),
                mActivity.getString(R.string.cancel),
                mActivity.getString(R.string.sure), mActivity.getDrawable(R.drawable.bg_eb4e3d_26), new Tools.OnDialogClickListener() {
                    @Override
                    public void dialog_ok(Dialog dialog) {
                        WeiQiWebViewUtil.openWeiQi(false);
                        dialog.dismiss();
                    }

                    @Override
                    public void dialog_cancle(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }


}
