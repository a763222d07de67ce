/*
 * Receives a request's outcome: text on success, or a code with a message on failure.
 */
package com.zalnotra.ui.live.helper;

/** The answer of a live-room request: the reply's data as text, or the failure. */
public interface TKBaseResponseCallBack {
    void onSuccess(String data);

    void onFailure(int code, String msg);
}
