/*
 * Starts a file download for a Resource: it marks its status 1 in the database, saves the file
 * under the resource directory using the URL's last path segment, and registers the handler in
 * DownLoadCourseAdapter.downloadHandlers by resource id.
 */
package com.callerix.cloudclassroom_gaojian.download;

import android.content.Context;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.adapter.DownLoadCourseAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Resource;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class DownloadManager {

    private MyDbHelper dbHelper;

    DownloadManager(Context context) {
        dbHelper = MyDbHelper.getInstance(context);
    }

    /**
     * The caller supplies the callback, so any status update after the transfer is left to it.
     */
    public void downloadResource(Resource resource, RequestCallBack<File> callBack) {
        HttpUtils utils = new HttpUtils();
        HttpHandler<File> handler = null;
        //更新下载状态
        dbHelper.updateDownloadStatus(resource.getId(), 1);

        String id = resource.getId();

        String[] strs = resource.getUrl().split("/");

        // For a url "/docs/a.pdf", strs ends with "a.pdf", so the file is saved as
        // getResourceDir() + "/a.pdf".
        String filepath = MyApplication.getResourceDir() + "/" + strs[strs.length - 1];

        String httpUrl = "http://www.course-server.example/tm" + resource.getUrl();
        handler = utils.download(HttpRequest.HttpMethod.GET, httpUrl, filepath, null, true, callBack);

        DownLoadCourseAdapter.downloadHandlers.put(id, handler);

    }
}
