/*
 * Prepares a WebView to show a help page, enabling JavaScript and exposing the JSWhitePadInterface
 * singleton to page scripts. JavaScript alerts also appear as toasts, and SSL errors prompt a
 * dialog whose only actions cancel the load. It then loads a help URL built from the serial and
 * contact details.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnotra.R;
import com.zalnotra.interfaces.JSWhitePadInterface;
import com.zalnotra.tools.TKToast;

public class WebViewUtil {
    public static void onHelpWebInit(final Activity context, WebView wv, String name, String serial, String email, String telphone) {
        final WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages read this object as a global named JSWhitePadInterface; it applies to pages loaded
        // after this call, such as the one loaded below.
        wv.addJavascriptInterface(JSWhitePadInterface.getInstance(), "JSWhitePadInterface");
        wv.setVisibility(View.VISIBLE);
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                TKToast.showToast(context.getApplicationContext(), message);
                // The default implementation returns false, so WebView's own alert handling still
                // runs after the toast.
                return super.onJsAlert(view, url, message, result);
            }
        });
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.ssl_fail));
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling stops the failing load; no button lets it proceed.
                        handler.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Matching only ACTION_UP runs the cancel once per Back press rather than
                        // on both key down and key up.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                final AlertDialog dialog = builder.create();
                // The dialog is shown only on a live activity window; otherwise it is created but
                // never shown.
                if(context!=null&&!context.isFinishing()&&!context.isDestroyed()&&context.getWindow()!=null) {
                    dialog.show();
                }
            }
        });
        // The serial becomes the hash route and the other values its query, e.g. serial "A1", name
        // "Li" gives "#/A1?from=web&name=Li&telphone=...".
        wv.loadUrl("https://help.example/office/login.html#/" + serial + "?from=web&name=" + name + "&telphone=" + telphone + "&email=" + email + "");

    }
}
