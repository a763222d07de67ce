/*
 * Shows a web page in a WebView, choosing its address from the "name" extra, which also becomes
 * the title bar text. onCreate reads the name, and findView maps it to a URL (appending class,
 * course or record ids and user_id where needed) and sets up the WebView through show_web. onStart
 * then loads that URL every time the activity becomes visible. The WebViewClient keeps every link
 * inside this view and records the last finished page in urlString; the back icon and the back key
 * both read it to decide whether to step back in history or close. JavaScript alert and confirm
 * calls from the page are shown as native dialogs.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;

/**
 * 用于显示H5页面
 */
public class LocalWebActivity extends BaseActivity implements
        View.OnClickListener {
    private WebView mWebView;
    /**
     * Chosen once in findView and loaded again on every onStart, so coming back to this activity
     * reloads from this address, not from the page the user had reached.
     */
    private String url;
    private String name;

    /**
     * Address of the last page that finished loading, written only by onPageFinished; the back
     * handling tests it for a detail page.
     */
    private String urlString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_web);

        Intent intent = getIntent();
        // Required: findView calls name.equals on it, and the title bar shows it unchanged.
        name = intent.getStringExtra("name");

        // Runs before onStart, so url and the configured WebView are ready by the time onStart
        // loads the page.
        findView();
    }

    private void findView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView im_back = (ImageView) findViewById(R.id.iv_back);
        im_back.setOnClickListener(this);
        tv_title.setText(name);
        mWebView = (WebView) findViewById(R.id.mWebView);
        ll_loading = (LinearLayout) findViewById(R.id.ll_wv_loading);
        // Literal titles are tested first, then titles held in string resources; a name that
        // matches none falls back to the "url" extra, just like the recommendation branch.
        if (name.equals("教学评估")) {
            // user_id is not declared here, so it comes from BaseActivity; class_id is read from
            // the intent as a string.
            url = "http://www.elearning.example/tm/device/evaluation.do?class_id="
                    + getIntent().getStringExtra("class_id") + "&user_id="
                    + user_id;
        } else if (name.equals("考试中心")) {
            url = "http://www.elearning.example/tm/device/exam_user!classExam.do?class_id="
                    + getIntent().getStringExtra("class_id") + "&user_id="
                    + user_id;
        } else if (name.equals("推荐")) {
            url = getIntent().getStringExtra("url");
        } else if (name.equals("课程考试")) {
            // getIntExtra returns -1 when the extra is absent, so the request then carries
            // user_course_id=-1.
            url = "http://www.elearning.example/tm/device/course_exam!start.do?user_course_id="
                    + getIntent().getIntExtra("user_course_id", -1)
                    + "&user_id=" + user_id;
        } else if (name.equals(getResources().getString(R.string.item_zxdt))) {
            url = "http://www.elearning.example/portal/info!mobileInfoList.action?info.category_id=teaching";
        } else if (name.equals(getResources().getString(R.string.item_gszq))) {
            url = "http://www.elearning.example/portal/info!mobileInfoList.action?info.category_id=cityzone";
        } else if (name.equals(getResources().getString(R.string.item_tzgg))) {
            url = "http://www.elearning.example/portal/info!mobileInfoList.action?info.category_id=notice";
        } else if (name.equals(getResources().getString(R.string.item_zcwj))) {
            url = "http://www.elearning.example/portal/info!mobileInfoList.action?info.category_id=policy";
        } else if (name.equals(getResources().getString(R.string.item_xxph))) {
            url = "http://www.elearning.example/portal/index!mobileOrder.action";
        } else if (name.equals(getResources().getString(R.string.item_notice))) {
            // The record id defaults to 1 when the intent carries no "id" extra.
            url = "http://www.elearning.example/portal/info!mobileDetail.action?info.id="
                    + getIntent().getIntExtra("id", 1);
        } else {
            url = getIntent().getStringExtra("url");
        }
        // Settings and clients are attached here, before onStart issues the first loadUrl.
        show_web(mWebView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // The back icon follows the same rule as onBackPressed: it goes back in history only when
        // the last finished page is a detail page, and otherwise closes the activity.
        switch (v.getId()) {
            case R.id.iv_back:
                // 如果可返回则返回
                if (mWebView.canGoBack()
                        && urlString.contains("mobileDetail.action")) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * The loading overlay is hidden once the first page reports full progress; nothing in this
     * class shows it again.
     */
    private LinearLayout ll_loading;

    // 加载web View的方法
    // 配置参数
    @SuppressLint("SetJavaScriptEnabled")
    public void show_web(WebView m_webview) {
        m_webview.requestFocus();
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        m_webview.setHorizontalScrollBarEnabled(false);
        // 取消DoublieClice自动适应
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 自适应屏幕，自动调整缩放
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Every link is loaded in this same view and true is returned, so navigation never leaves
        // the app and each page is added to the history that goBack walks.
        m_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Keeps the address that the back handling checks for "mobileDetail.action".
                urlString = url;

            }

        });
        m_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The overlay is hidden only when progress reaches exactly 100; earlier progress
                // values leave it visible.
                if (newProgress == 100) {
                    ll_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Shows the page's alert text under the app name with a single confirm button and
                // no click handler.
                AlertDialog.Builder b2 = new AlertDialog.Builder(
                        view.getContext())
                        .setTitle(
                                getResources().getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton("确定", null);
                b2.setCancelable(false);
                b2.create().show();
                // The result is confirmed right after the dialog is shown, so the page script
                // resumes without waiting for the user to tap.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                // The page's confirm() receives true from the positive button and false from the
                // neutral button or from cancelling the dialog, so each path resolves the JsResult
                // exactly once.
                AlertDialog.Builder b = new AlertDialog.Builder(
                        view.getContext());
                b.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNeutralButton("取消", new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                b.create().show();
                b.setCancelable(false);
                // Returning true tells the WebView that this dialog handles the confirm, so it
                // shows none of its own.
                return true;
            }
        });
    }

    /**
     * Same rule as the back icon: step back from a detail page, otherwise finish.
     */
    @Override
    public void onBackPressed() {
        // 如果可返回则返回
        if (mWebView.canGoBack()
                && urlString.contains("mobileDetail.action")) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
