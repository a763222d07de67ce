/*
 * Receives one HttpHelp post's result: success gets a JSON object, and failure gets the status,
 * the error and the JSON body or null.
 */
package com.talmeno.http;

import org.json.JSONObject;

/** The answer to a HttpHelp request, on the main thread: a JSON reply, or the failure (with the reply if it was JSON). */
public abstract class ResponseCallBack {
    public abstract void success(int statusCode, JSONObject response);

    public abstract void failure(int statusCode, Throwable error, JSONObject response);
}
