/*
 * Wraps a JavaScript-enabled WebView that fills the frame and exposes a bridge object to the
 * loaded page. The page stores its answers by calling answer. Its submit, close and error calls
 * are posted to the UI thread before reaching the listener, and getAnswerData hands back the last
 * stored answers. onDestroy must come last, since it detaches and destroys the WebView.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live form (questionnaire) page. The page tells its answers, its submission, its closing and
 * its errors through the "TKLiveForm" object.
 */
public class TKLiveWebView extends FrameLayout {
    public interface OnLiveFormListener {
        void onSubmitListener();

        void onCloseListener();

        void onErrorListener(String errorMessage);
    }

    private final WebView webView;
    private OnLiveFormListener listener;
    private JSONObject answerData;
    private String mode = "write";

    public TKLiveWebView(Context context) {
        this(context, null);
    }

    public TKLiveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before any page loads, so the first page already sees the
        // object; only methods marked @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new Bridge(), "TKLiveForm");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private class Bridge {
        @JavascriptInterface
        public void answer(String data) {
            // Runs on the WebView's script thread, not the UI thread. Text that is not a JSON
            // object clears the stored answers to null.
            try {
                answerData = new JSONObject(data);
            } catch (JSONException e) {
                answerData = null;
            }
        }

        @JavascriptInterface
        public void submit() {
            // Bridge calls arrive off the UI thread, so the listener is reached through post. A
            // listener set or cleared in the meantime is read when the posted task runs.
            post(() -> {
                if (listener != null) listener.onSubmitListener();
            });
        }

        @JavascriptInterface
        public void close() {
            post(() -> {
                if (listener != null) listener.onCloseListener();
            });
        }

        @JavascriptInterface
        public void error(String msg) {
            post(() -> {
                if (listener != null) listener.onErrorListener(msg);
            });
        }
    }

    public void setOnLiveFormListener(OnLiveFormListener listener) {
        this.listener = listener;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The answers filled in so far, or null. */
    public JSONObject getAnswerData() {
        return answerData;
    }

    public void setAnswerData(JSONObject answerData) {
        this.answerData = answerData;
    }

    /** "write" or "preview". */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void onDestroy() {
        removeView(webView);
        webView.destroy();
    }
}
