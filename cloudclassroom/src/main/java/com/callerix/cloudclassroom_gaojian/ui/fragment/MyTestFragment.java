/*
 * Shows the user's exam list as a web page. The page is loaded from TEST_URL with the inherited
 * user_id as a query parameter. Every link is kept inside the same WebView, and the loading
 * overlay is hidden after each page finishes.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.HttpUrls;
import com.callerix.cloudclassroom_gaojian.R;

/**
 * 考试：用户的考试列表页面
 */
public class MyTestFragment extends BaseFragment {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means layout parameters on the root element of
		// fragment_test are not applied against the container.
		View view = inflater.inflate(R.layout.fragment_test, null);
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.fm_test);
		final View loading = view.findViewById(R.id.ll_wv_loading);
		WebView webView = (WebView) view.findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				v.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView v, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		// The user_id field comes from BaseFragment. If it is null, the query becomes
		// "?user_id=null".
		webView.loadUrl(HttpUrls.TEST_URL + "?user_id=" + user_id);
		return view;
	}
}
