/*
 * Shows the about page from HttpUrls.URL_GYWM in a WebView, with a loading view that is hidden
 * once a page finishes; the back arrow closes the screen.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_web);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.item_gywm);
		findViewById(R.id.iv_back).setOnClickListener(this);
		final View loading = findViewById(R.id.ll_wv_loading);
		WebView webView = (WebView) findViewById(R.id.mWebView);
		// Only onPageFinished is overridden, so link handling keeps the default WebViewClient
		// behaviour of loading inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(HttpUrls.URL_GYWM);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
