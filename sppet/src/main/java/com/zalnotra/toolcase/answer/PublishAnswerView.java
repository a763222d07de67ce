/*
 * Builds the student's answer card as a row of option buttons. Each button toggles an AnswerBean
 * kept in answerList at the same index as the button. Options are single-choice unless
 * setRightAnswerSize gave more than 1. Submitting turns the checked indexes into a JSON object and
 * publishes it once per student and question, then disables the submit button until
 * studentStartAnswer enables it again. The question id must be set before submitting, because it
 * goes into the message, its id and its association.
 */
package com.zalnotra.toolcase.answer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeno.bean.AnswerBean;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The student's answer card: an option button for each of the question's options (A, B, ...), one
 * chosen (or several when the right answer has several), then submitted to the teachers
 * (AnswerCommit {quesID, actions: the chosen options' indexes, stuName}).
 */
public class PublishAnswerView extends LinearLayout {
    /**
     * Caps the card at eight options; initData ignores any count beyond this.
     */
    public static final String[] answerNames = {"A", "B", "C", "D", "E", "F", "G", "H"};
    private List<AnswerBean> answerList = new ArrayList<>();
    private String questionId = "";
    /**
     * 1 or less means single choice: a tap clears every other option first.
     */
    private int rightAnswerSize = 1;
    private final LinearLayout options;
    private final TextView submit;

    public PublishAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tk_layout_publish_answer, this, true);
        options = findViewById(R.id.ll_answer_options);
        submit = findViewById(R.id.tv_answer_submit);
        submit.setOnClickListener(v -> submit());
    }

    public void setAnswerList(List<AnswerBean> list) {
        // A null list is ignored and the previous list kept. A list that is given is held as is,
        // so initData and clear empty the caller's list too.
        if (list != null) {
            answerList = list;
        }
    }

    public void setQuestionId(String id) {
        questionId = id;
    }

    /** How many options the right answer has (more than 1: several may be chosen). */
    public void setRightAnswerSize(int size) {
        rightAnswerSize = size;
    }

    /** The card with count options (A.. ), none chosen. */
    public void initData(boolean enabled, int count) {
        answerList.clear();
        options.removeAllViews();
        // For example, count 10 gives options A to H, and count 0 gives an empty card.
        for (int i = 0; i < count && i < answerNames.length; i++) {
            final AnswerBean bean = new AnswerBean(answerNames[i], false);
            answerList.add(bean);
            final TextView option = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tk_item_answer_option, options, false);
            option.setText(bean.getName());
            option.setEnabled(enabled);
            option.setOnClickListener(v -> {
                // In single choice a tap first unchecks everything, so tapping the chosen option
                // rechecks it and it cannot be deselected. With several right answers a tap only
                // toggles the tapped option.
                if (rightAnswerSize <= 1) {
                    // Child j and answerList entry j describe the same option, because both are
                    // filled in the same loop order.
                    for (int j = 0; j < options.getChildCount(); j++) {
                        options.getChildAt(j).setSelected(false);
                        answerList.get(j).setChecked(false);
                    }
                }
                boolean on = !bean.isChecked();
                bean.setChecked(on);
                option.setSelected(on);
            });
            options.addView(option);
        }
    }

    public void studentStartAnswer() {
        submit.setEnabled(true);
        submit.setVisibility(View.VISIBLE);
    }

    private void submit() {
        JSONObject actions = new JSONObject();
        try {
            for (int i = 0; i < answerList.size(); i++) {
                if (answerList.get(i).isChecked()) {
                    // Keys are option indexes, so choosing B and D gives {"1":1,"3":1}.
                    actions.put(String.valueOf(i), 1);
                }
            }
            // With nothing chosen nothing is sent, and the submit button stays enabled.
            if (actions.length() == 0) {
                return;
            }
            JSONObject data = new JSONObject().put("quesID", questionId).put("actions", actions)
                    .put("stuName", TKRoomManager.getInstance().getMySelf().getNickName());
            // The message id joins the question id and the student's peer id, so a second submit
            // for the same question carries the same id. The message is associated with
            // "Question_" plus the question id.
            TKRoomManager.getInstance().pubMsg("AnswerCommit", "AnswerCommit_" + questionId + "_" + TKRoomManager.getInstance().getMySelf().getPeerId(),
                    RoomPubMsgToIdUtil.getInstance().getToExauditor(), data.toString(), true, "Question_" + questionId, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Reached only after a message was published. The button stays disabled until
        // studentStartAnswer.
        submit.setEnabled(false);
    }

    /**
     * Also resets the question id, so a submit before the next setQuestionId sends with an empty
     * id.
     */
    public void clear() {
        answerList.clear();
        options.removeAllViews();
        questionId = "";
    }
}
