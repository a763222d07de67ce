/*
 * A singleton: getPPTRemark posts the file id and page to the document server, and the reply,
 * success or failure, goes to whichever listener is set when it arrives. The reply names no page,
 * so with several requests open, the last one to arrive wins.
 */
package com.talmeno.utils;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.talmeno.Config;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.WhiteBoradConfig;

import org.json.JSONObject;

/** Fetches the speaker's notes of a PPT page from the document server. */
public class PPTRemarkUtil {
    /** Told the notes of the page shown. */
    public interface ChangePPtRemarkIF {
        void changePPtRemark(String remark);
    }

    private static final PPTRemarkUtil INSTANCE = new PPTRemarkUtil();
    private Activity activity;
    private ChangePPtRemarkIF listener;

    public static PPTRemarkUtil getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setChangePPtRemarkIF(ChangePPtRemarkIF listener) {
        this.listener = listener;
    }

    /** ClientAPI/getpptremark {fileid, page} -> {result, remark}; no notes: "". */
    public void getPPTRemark(String host, String fileid, int page) {
        RequestParams params = new RequestParams();
        params.put("fileid", fileid);
        params.put("page", String.valueOf(page));
        // Built as REQUEST_HEADERS + host + ":" + file server port + path, e.g. host h with port
        // 8080 gives REQUEST_HEADERS + "h:8080/ClientAPI/getpptremark".
        String url = Config.REQUEST_HEADERS + host + ":" + WhiteBoradConfig.getsInstance().getFileServierPort() + "/ClientAPI/getpptremark";
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // A missing result reads as -1, and any nonzero result gives ""; optString gives
                // "" when remark is absent.
                if (listener != null) listener.changePPtRemark(response.optInt("result", -1) == 0 ? response.optString("remark") : "");
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
                if (listener != null) listener.changePPtRemark("");
            }
        });
    }
}
