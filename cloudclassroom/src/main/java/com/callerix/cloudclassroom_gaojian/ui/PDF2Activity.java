/*
 * Shows a PDF as a scrolling list of pages, using a server that first answers with JSON pointing
 * to the file. onCreate reads the title and query address from the intent and looks up the last
 * downloaded filename for that title in preferences. It then calls download, or onFailureOpen when
 * offline. download parses the reply and calls downloadPDF only when the server's filename differs
 * from the saved one; downloadPDF records the new name and opens the file. The failure paths fall
 * back to onFailureOpen, which opens the saved copy if it exists. The callbacks share the loading
 * dialog, the preferences editor and nameString.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.ListViewPdfAdapter;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PDF2Activity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater mInflater;

    private ListView mListView;

    /**
     * Last path segment of the url from the JSON reply. It serves as the local file name and as
     * the value saved to preferences.
     */
    private String filename;

    /**
     * file holds the url from the JSON reply. nameString holds the filename saved after the
     * previous successful download for this title, or "no" when nothing is stored.
     */
    private String file, nameString;

    private TextView tvOtherPdfPage;
    private SharedPreferences.Editor edit;
    private ListViewPdfAdapter listViewAdapter;
    /**
     * Intent extras. name sets the title and selects the preferences key; path is the address
     * queried for the JSON reply.
     */
    private String name, path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf2);
        mInflater = getLayoutInflater();
        name = getIntent().getStringExtra("name");
        path = getIntent().getStringExtra("path");
        findView();
        edit = sp.edit();
        // Only the two known titles map to a preferences key; for any other title nameString stays
        // null.
        if (name.equals(getResources().getString(R.string.item_bzzx))) {
            nameString = sp.getString("name_bzzx_", "no");
        } else if (name.equals(getResources().getString(R.string.item_gywm))) {
            nameString = sp.getString("name_gywm_", "no");
        }
        // Offline, the saved copy is opened directly without any request.
        if (netWorkUtil.isNetworkAvailable()) {
            dialog_loading.show();
            download(path);
        } else {
            onFailureOpen();
        }

    }

    private void findView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        mListView = (ListView) findViewById(R.id.lv_pdf);
        tvOtherPdfPage = (TextView) findViewById(R.id.tv_pdf_page);
        tvOtherPdfPage.setVisibility(View.GONE);
        iv_back.setOnClickListener(this);
        tv_title.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Opens the file at url as a MuPDFCore and returns null when it has zero pages. Errors while
     * opening are thrown to the caller.
     */
    private MuPDFCore getPdfCore(String url) throws Exception {

        // Example: "/data/dir/guide.pdf" puts p at the last slash, giving fileName "guide.pdf"; a
        // path with no slash is used whole.
        int p = url.lastIndexOf('/');
        String fileName;
        if (p == -1) {
            fileName = url;
        } else {
            fileName = url.substring(p + 1);
        }

        String docTitle = new String(fileName);
        MuPDFCore core = null;
        core = new MuPDFCore(this, url);
        if (core != null && core.countPages() == 0) {
            return null;
        }
        return core;

    }

    /**
     * Opens the local file and binds its pages to the list. A null core and a thrown exception
     * each show their own error dialog, so an empty document can be told apart from a failed open.
     */
    private void openOtherPdf(String path) {
        File file = new File(path);
        try {
            MuPDFCore core = getPdfCore(file.getAbsolutePath());
            if (core == null) {
                new AlertDialog.Builder(PDF2Activity.this)
                        .setMessage("解析文件错误1!")
                        .setPositiveButton("确定", null).show();
            } else {
                listViewAdapter = new ListViewPdfAdapter(mInflater, core, mListView);

                mListView.setAdapter(listViewAdapter);
                // The page indicator starts at 1 of the adapter's count, before any scroll
                // callback fires.
                tvOtherPdfPage.setText("1" + "/" + listViewAdapter.getCount());
            }
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visibleCount, int total) {
                    // first is zero-based, so when row 0 is on top the text reads "1/total"; total
                    // is the adapter's item count.
                    tvOtherPdfPage.setText((first + 1) + "/" + total);
                }
            });

        } catch (Exception e) {
            new AlertDialog.Builder(PDF2Activity.this)
                    .setMessage("解析文件错误2!")
                    .setPositiveButton("确定", null).show();
        }
    }

    /**
     * Requests the JSON descriptor. Only status "1" with a new filename leads to a file download;
     * every other outcome tries the saved copy.
     */
    public void download(String path) {
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String result = arg0.result.toString();
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // A JSON parse error leaves the loading dialog open.
                    if (mJsonObject.getString("status").equals("1")) {
                        file = mJsonObject.optString("url");
                        // Example: a url of "/upload/docs/help.pdf" splits on slashes, and its
                        // last segment, "help.pdf", becomes filename.
                        String[] filenames = file.split("/");
                        filename = filenames[filenames.length - 1];
                        // When the name matches the saved one, the download is skipped and the
                        // copy already in the JSON directory is reused.
                        if (!nameString.equals(filename)) {
                            // The relative url is prefixed with the server base, and the file is
                            // saved under the JSON directory with its own name.
                            downloadPDF("http://www.classroom.example/tm" + file, MyApplication.getJsonDir() + "/" + filename, filename);
                        } else {
                            dialog_loading.dismiss();
                            onFailureOpen();
                        }

                    } else {
                        dialog_loading.dismiss();
                        onFailureOpen();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog_loading.dismiss();
                onFailureOpen();
            }
        });
    }

    /**
     * Downloads the PDF to target. On success it stores filename under the key for the current
     * title, so a later visit with the same file skips the download.
     */
    public void downloadPDF(String path, final String target, final String filename) {
        netWorkUtil.getHttp().download(path, target, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                if (name.equals(getResources().getString(R.string.item_bzzx))) {
                    edit.putString("name_bzzx_", filename);
                } else if (name.equals(getResources().getString(R.string.item_gywm))) {
                    edit.putString("name_gywm_", filename);
                }
                // commit writes synchronously, so the new name is saved before the file is opened.
                edit.commit();
                dialog_loading.dismiss();
                openOtherPdf(target);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog_loading.dismiss();
                onFailureOpen();
            }
        });
    }

    /**
     * Fallback for an offline start, a bad status, an unchanged filename and failed requests. It
     * opens the file named by nameString in the JSON directory if it exists, otherwise it shows a
     * toast.
     */
    private void onFailureOpen() {
        File f = new File(MyApplication.getJsonDir() + "/" + nameString);
        if (f.exists()) {
            openOtherPdf(MyApplication.getJsonDir() + "/" + nameString);
        } else {
            UIs.showToast_bottom(ctx, "暂无文件！");
        }
    }
}
