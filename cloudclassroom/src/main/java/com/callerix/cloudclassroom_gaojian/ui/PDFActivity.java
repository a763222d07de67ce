/*
 * Shows a local PDF as a scrolling list of pages with a page indicator. onCreate picks the file
 * path and title from the intent, then calls openOtherPdf once. getPdfCore opens the document and
 * rejects one with no pages, and the adapter renders the pages into the list.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.RePdfAdapter;
import com.callerix.pdf.MuPDFCore;

import java.io.File;

/**
 * 云课堂云课堂显示PDF文档
 *
 */
public class PDFActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater mInflater;
    private ListView mListView;
    private TextView tvOtherPdfPage;
    private RePdfAdapter listViewAdapter2;
    private String pathString;
    /**
     * Intent extra "type". A value of 0, which is also the default when the extra is absent, means
     * a file name under the resource directory; any other value means a full path is passed in.
     */
    private int type;
    private TextView tView;
    /**
     * Container handed to the page adapter instead of the list itself.
     */
    private RelativeLayout view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        mInflater = getLayoutInflater();
        findView();
        type = getIntent().getIntExtra("type", 0);
        // Example: type 0 with name "a.pdf" opens the resource directory plus "/a.pdf" under a
        // fixed title. Otherwise "PDFStr" gives the path and "scoName" the title.
        if (type == 0) {
            String name = getIntent().getStringExtra("name");
            pathString = MyApplication.getResourceDir() + "/" + name;
            tView.setText("资料");
        } else {
            String sconame = getIntent().getStringExtra("scoName");
            tView.setText(sconame);
            pathString = getIntent().getStringExtra("PDFStr");
        }
        openOtherPdf(pathString);

    }

    private void findView() {
        tView = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        mListView = (ListView) findViewById(R.id.lv_pdf);
        view = (RelativeLayout) findViewById(R.id.rl_other_pdf);
        tvOtherPdfPage = (TextView) findViewById(R.id.tv_pdf_page);
        iv_back.setOnClickListener(this);
    }

    /**
     * Only calls the base class; nothing extra happens when the screen starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Returns null for a document with no pages, which leads the caller to show the first error
     * dialog. Errors while opening are thrown and lead to the second dialog.
     */
    private MuPDFCore getPdfCore(String key) throws Exception {

        int p = key.lastIndexOf('/');
        String name;
        if (p == -1) {
            name = key;
        } else {
            name = key.substring(p + 1);
        }

        String docTitle = new String(name);
        MuPDFCore core = null;
        core = new MuPDFCore(this, key);
        if (core != null && core.countPages() == 0) {
            return null;
        }
        return core;

    }

    /**
     * Binds the pages to the list and sets the indicator to 1/count; scrolling then keeps the
     * indicator current.
     */
    private void openOtherPdf(String filePath) {
        File file = new File(filePath);
        try {
            MuPDFCore core = getPdfCore(file.getAbsolutePath());
            if (core == null) {
                new AlertDialog.Builder(PDFActivity.this)
                        .setMessage("解析文件错误1!")
                        .setPositiveButton("确定", null).show();
            } else {
                listViewAdapter2 = new RePdfAdapter(mInflater, core, view);

                mListView.setAdapter(listViewAdapter2);
                tvOtherPdfPage.setText("1" + "/" + listViewAdapter2.getCount());

            }
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visibleCount, int total) {
                    // first is zero-based, so adding one gives the page number shown; total is the
                    // adapter's count.
                    tvOtherPdfPage.setText((first + 1) + "/" + total);
                }
            });

        } catch (Exception e) {
            new AlertDialog.Builder(PDFActivity.this)
                    .setMessage("解析文件错误2!")
                    .setPositiveButton("确定", null).show();
        }
    }

}
