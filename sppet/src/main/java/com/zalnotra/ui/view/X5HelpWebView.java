/*
 * A WebView for help pages that keeps link navigation inside itself and can restrict touches to
 * one chosen child area. Only the constructor that takes AttributeSet, which is used when
 * inflating from XML, installs the client and the settings. Touch filtering applies when
 * RoomInfo's help type is false, viewState is not 2 and a clickView has been set. In that case a
 * touch outside clickView is refused in dispatchTouchEvent and intercepted in
 * onInterceptTouchEvent, so neither the page nor its children act on it.
 */
package com.zalnotra.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalnotra.room.RoomInfo;
import com.zalnotra.tools.Tools;

public class X5HelpWebView extends WebView{

	TextView title;
	/**
	 * The only area that accepts touches while filtering is active; null turns filtering off.
	 */
	private View clickView;

	public X5HelpWebView(Context context) {
		super(context);
	}

    @SuppressLint("SetJavaScriptEnabled")
	public X5HelpWebView(Context context, AttributeSet attrs){
        super(context, attrs);
        setWebViewClient(client);
        initWebViewSettings();
    }
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    
    // Web视图
    private WebViewClient client = new WebViewClient(){
        // 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }

    };
    /*
	 * 功能：WebView中的setting配置
	 */
    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();  //获得WebSettings对象
        webSetting.setJavaScriptEnabled(true);  //设置js功能允许
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); //让JavaScript自动打开windows
        webSetting.setAllowFileAccess(false); //禁止访问文件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //让webview自动调整布局
        webSetting.setSupportZoom(true); //支持缩放
        //设置缩放图标
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true); //设置应用程序的缓存开启
        webSetting.setDomStorageEnabled(true); //设置dom缓存允许
        webSetting.setGeolocationEnabled(true); //设置是否支持地址定位获取
        // The maximum long value sets no practical limit on the app cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        //禁止文件URL跨域访问
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Every load goes to the network rather than the cache, even though app cache and DOM
        // storage are turned on above.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);  //设置加载时的cache模式
    }
    @Override
   	public boolean dispatchTouchEvent(MotionEvent ev) {
           // Returning false reports the event as unhandled, so a touch that starts outside
           // clickView gets no later events in this view.
           if(!RoomInfo.getInstance().getHelpaType() && viewState != 2 && clickView != null){
         	  if (!Tools.isInView(ev, clickView)) {
         		  return false;
         	  }
           }
       	return super.dispatchTouchEvent(ev);
   	}
   	/**
   	 * Defaults to 0, which keeps filtering active; setState(2) turns it off.
   	 */
   	private int viewState = 0;
   	@Override
   	public boolean onInterceptTouchEvent(MotionEvent ev) {
           // Intercepting here keeps a touch outside clickView away from child views as well.
           if(!RoomInfo.getInstance().getHelpaType() && viewState != 2 && clickView != null){
        	   if(!Tools.isInView(ev, clickView)){
                   return true;
               }
           }
       	return super.onInterceptTouchEvent(ev);
   	}

	public void setClickView(View clickView){
		this.clickView = clickView;
	}

	/**
	 * The value is stored as given and checked against 2 only in the two touch methods.
	 */
	public void setState(int state){
		viewState = state;
	}

}
