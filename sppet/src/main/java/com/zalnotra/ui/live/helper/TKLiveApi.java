/*
 * Sends form-encoded POSTs to the room server, each carrying the room's serial and, for user
 * requests, this user's peer id. Every request goes through post, which builds the address from
 * the current host and port. It turns the reply into one callback call: onSuccess with the whole
 * reply object's text when result is 0, otherwise onFailure. Answers to questions go to the
 * callback set by setCallBack1, so it must be set before requestAskQuestion for the answer to be
 * heard.
 */
package com.zalnotra.ui.live.helper;

import com.loopj.android.http.RequestParams;
import com.talmeno.Config;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;

import org.json.JSONObject;

/**
 * The live room's requests to the room server (ClientAPI): the room's files, the questions and
 * answers, the forms. Each reply with result 0 goes to onSuccess as text.
 */
public class TKLiveApi {
    private static volatile TKLiveApi instance;
    private TKBaseResponseCallBack callBack1;

    public static TKLiveApi getInstance() {
        // Double-checked locking: the volatile field lets the first check skip the lock once an
        // instance is published, and the second check stops two threads from both creating one.
        if (instance == null) {
            synchronized (TKLiveApi.class) {
                if (instance == null) {
                    instance = new TKLiveApi();
                }
            }
        }
        return instance;
    }

    /** Where the answer to requestAskQuestion goes. */
    public void setCallBack1(TKBaseResponseCallBack callBack1) {
        this.callBack1 = callBack1;
    }

    private static RequestParams room() {
        RequestParams p = new RequestParams();
        p.put("serial", RoomInfo.getInstance().getSerial());
        return p;
    }

    private static void post(String call, RequestParams params, final TKBaseResponseCallBack cb) {
        // The address is rebuilt on each call from RoomVariable, so a changed host or port applies
        // to the next request.
        String url = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/" + call;
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // A null callback still sends the request; the reply is simply dropped.
                if (cb == null) {
                    return;
                }
                // A missing result counts as -1, and so as failure. Example:
                // {"result":3,"msg":"full"} gives onFailure(3, "full"), while {"result":0,...}
                // passes the whole object as text, not only its data.
                if (response.optInt("result", -1) == 0) {
                    cb.onSuccess(response.toString());
                } else {
                    cb.onFailure(response.optInt("result", -1), response.optString("msg"));
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                if (cb != null) {
                    // Here the code is the HTTP status, not a server result. With no throwable the
                    // message is empty, and a throwable without a message gives the text null.
                    cb.onFailure(statusCode, error == null ? "" : String.valueOf(error.getMessage()));
                }
            }
        });
    }

    public void requestRoomFile(TKBaseResponseCallBack cb) {
        post("getroomfile", room(), cb);
    }

    public void getWebFormVersion(TKBaseResponseCallBack cb) {
        post("getformversion", room(), cb);
    }

    public void requestSubmitForm(String formId, String formNum, String lang, JSONObject answerData, TKBaseResponseCallBack cb) {
        RequestParams p = room();
        p.put("formId", formId);
        p.put("formNum", formNum);
        p.put("lang", lang);
        // Missing answers are sent as an empty string rather than left out.
        p.put("answer", answerData == null ? "" : answerData.toString());
        p.put("userid", TKRoomManager.getInstance().getMySelf().getPeerId());
        post("submitform", p, cb);
    }

    public void requestAnswerReview(String formId, String formNum, TKBaseResponseCallBack cb) {
        RequestParams p = room();
        p.put("formId", formId);
        p.put("formNum", formNum);
        p.put("userid", TKRoomManager.getInstance().getMySelf().getPeerId());
        post("formreview", p, cb);
    }

    /** Asks a question (type 1 text, 2 a picture's file name); the answer goes to callBack1. */
    public void requestAskQuestion(String content, int type) {
        RequestParams p = room();
        p.put("content", content);
        p.put("type", type);
        p.put("userid", TKRoomManager.getInstance().getMySelf().getPeerId());
        p.put("username", TKRoomManager.getInstance().getMySelf().getNickName());
        post("askquestion", p, callBack1);
    }

    /** A page of the questions of one kind (TKBaseQAFragment's types). */
    public void requestQAData(String type, int pageNum, TKBaseResponseCallBack cb) {
        RequestParams p = room();
        p.put("type", type);
        p.put("page", pageNum);
        p.put("userid", TKRoomManager.getInstance().getMySelf().getPeerId());
        post("getquestions", p, cb);
    }
}
