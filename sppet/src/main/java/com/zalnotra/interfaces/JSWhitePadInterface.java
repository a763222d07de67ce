/*
 * Lets a whiteboard web page call into Java through one shared instance, created lazily with
 * double-checked locking on a volatile field. Page script calls jsBridge, which forwards a numeric
 * status to the registered IWBCallback, or calls closeCustomerService, which hides the help views.
 * Both need setCallBack first: jsBridge does nothing without a callback, and closeCustomerService
 * does nothing without a web view. resetInstance clears the static reference, so the next
 * getInstance builds a fresh object without the earlier registrations.
 */
package com.zalnotra.interfaces;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.ui.view.X5HelpWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class JSWhitePadInterface {
    private static volatile JSWhitePadInterface mInstance;
    private IWBCallback callBack;
    private X5HelpWebView x5HelpWebView;
    public static boolean isClassbegin = false;
    private LinearLayout ll_help;
    private View.OnClickListener clickListener;
    private TextView tv_help;

    private JSWhitePadInterface(){
        // Refuses a second construction once the shared instance exists.
        if(mInstance != null){
            throw new RuntimeException("instance is exist!");
        }
    }

    public static JSWhitePadInterface getInstance(){
        if(mInstance == null){
            synchronized (JSWhitePadInterface.class){
                if (mInstance == null)
                    mInstance = new JSWhitePadInterface();
            }
        }

        return mInstance;
    }

    /**
     * 重置单例对象
     */
    public void resetInstance(){
        mInstance = null;
    }

    public void setCallBack(IWBCallback callBack, X5HelpWebView x5HelpWebView, LinearLayout ll_help, View.OnClickListener clickListener,TextView tv_help){
        this.callBack = callBack;
        this.x5HelpWebView=x5HelpWebView;
        this.ll_help = ll_help;
        this.clickListener = clickListener;
        this.tv_help = tv_help;
    }

    /**
     * 白板跟java交互相关回调
     */
    @JavascriptInterface
    public void jsBridge(String msg) {
        if (callBack != null){
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // A missing status becomes "-1", so {"status":"3"} gives the callback 3 and {}
                // gives it -1.
                String status = jsonObject.optString("status", "-1");
                callBack.jsBridge(Integer.parseInt(status));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void closeCustomerService(final boolean bopen) {
        // hides the help views on the UI thread unless bopen is true
        if (x5HelpWebView == null ||bopen) return;
        // Script calls arrive off the UI thread, so the view changes are posted to the web view's
        // thread.
        x5HelpWebView.post(new Runnable() {
            @Override
            public void run() {
                // Only x5HelpWebView is null-checked, so tv_help and ll_help must have been set in
                // the same setCallBack call.
                tv_help.setVisibility(View.GONE);
                x5HelpWebView.setVisibility(View.GONE);
                ll_help.setFocusable(true);
            }
        });
    }

    public interface IWBCallback{
        void jsBridge(int status);
    }
}
