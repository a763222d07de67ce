/*
 * Sends form-encoded POST requests through one shared loopj client and turns each outcome into
 * exactly one ResponseCallBack call. Object replies pass through as they are. Array replies are
 * wrapped under "data", so success always receives a JSONObject. Any other reply text, and every
 * failure, goes to failure, with the error body only when it parsed as a JSON object.
 */
package com.talmeno.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/** The whiteboard SDK's HTTP posts (loopj): form parameters in, a JSON object back. */
public class HttpHelp {
    private static final HttpHelp INSTANCE = new HttpHelp();
    /**
     * One client serves every post, so cancel stops all requests started through post.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static HttpHelp getInstance() {
        return INSTANCE;
    }

    public void post(String url, RequestParams params, final ResponseCallBack callBack) {
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                callBack.success(statusCode, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    // Example: a reply of [1,2] reaches success as {"data":[1,2]}.
                    callBack.success(statusCode, new JSONObject().put("data", response));
                } catch (JSONException e) {
                    callBack.failure(statusCode, e, null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // loopj calls this variant when the body parses as neither object nor array. The
                // body goes into the exception message, and the call counts as a failure even on
                // status 200.
                callBack.failure(statusCode, new JSONException("not JSON: " + responseString), null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callBack.failure(statusCode, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callBack.failure(statusCode, throwable, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                callBack.failure(statusCode, throwable, null);
            }
        });
    }

    /** Drops the requests still running. */
    public void cancel() {
        client.cancelAllRequests(true);
    }
}
