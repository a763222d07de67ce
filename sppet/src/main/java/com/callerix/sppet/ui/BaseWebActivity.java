package com.callerix.sppet.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callerix.sppet.R;

/** A web page of the app (the intent's "url"), its title in the title bar ("title"). */
public class BaseWebActivity extends BaseActivity {
    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_web;
    }

    @Override
    public void initViewData() {
        tvTitleBar.setText(getIntent().getStringExtra("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
