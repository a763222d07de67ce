/*
 * Publishes room messages about live questions through the room manager, using one lazily created
 * shared instance.
 */
package com.zalnotra.ui.live.helper;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.ui.live.model.TKMyQuestionModel;

import org.json.JSONException;
import org.json.JSONObject;

/** The live room's signals. */
public class TKLiveSignalingApi {
    private static volatile TKLiveSignalingApi instance;

    public static TKLiveSignalingApi getInstance() {
        if (instance == null) {
            synchronized (TKLiveSignalingApi.class) {
                if (instance == null) {
                    instance = new TKLiveSignalingApi();
                }
            }
        }
        return instance;
    }

    /** Tells the teachers of this user's new question: questionAnswer {type "question", questionId, data: the question}. */
    public void sendSignalingMyQuestion(TKMyQuestionModel.MyQuestionData question) {
        try {
            JSONObject data = new JSONObject().put("id", question.getId()).put("content", question.getContent())
                    .put("userName", question.getUserName()).put("type", question.getType()).put("createTime", question.getCreateTime());
            // The message id ends in the question id, so each question gets its own message. The
            // body nests the question fields as data inside an object of type question, and the
            // message goes to the recipients given by getToExauditor.
            TKRoomManager.getInstance().pubMsg("questionAnswer", "questionAnswer_" + question.getId(),
                    RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                    new JSONObject().put("type", "question").put("questionId", question.getId()).put("data", data).toString(), false, null, null);
        } catch (JSONException e) {
            // Errors while building the JSON are rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
