/*
 * Shows the results panel for a multiple-choice question: per-option counts on eight read-only
 * seek bars A to H, a respondent count, an elapsed-time chronometer, and a details list of each
 * respondent's answer that the user can switch to. Counts arrive in two ways. setStuCommit adds
 * one commit at a time to the bars' current progress, while setQuestionCount and answerEnd replace
 * the whole tally; in each case a bar's progress is its option's count and its max is the
 * respondent count. The details list is filled from an HTTP query in getDetailsData, and from live
 * commits while it is open. The end/restart button's own label acts as state, deciding whether a
 * click ends the round (details query, then gifts or sendEnd) or restarts it through clear. Right
 * options are kept both as a JSON index array and as a name string, and correctness is always
 * exact equality between an answer string and that name string.
 */
package com.zalnotra.toolcase.answer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmeno.Config;
import com.talmeno.bean.AnswerBean;
import com.talmeno.bean.AnswerDetailsBean;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.viewUi.TimerChronometer;
import com.zalnotra.R;
import com.zalnotra.adapter.AnswerDetailsAdapter;
import com.zalnotra.entity.Trophy;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.view.FixItemListView;
import com.zalnotra.viewutils.PlayBackSeekPopupWindow;
import com.loopj.android.http.RequestParams;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of the end/restart, publish and details buttons, and as
 * the touch listener of all eight bars, so onClick and onTouch serve every one of them.
 */
public class AnswerStatisticsView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private Context context;
    /**
     * Count labels for options A to H, each paired with the bar of the same letter.
     */
    private TextView answer_detail, answer_tv_a_number, answer_tv_b_number, answer_tv_c_number, answer_tv_d_number, answer_tv_e_number, answer_tv_f_number
            , answer_tv_g_number, answer_tv_h_number;
    private TextView tvAnswerEndOrRestart, tvAnswerPublic, tvAnswerAccuracy, tvAnswerRightOrMy;
    /**
     * answer_ll_a to d and answer_rl_a to h are the containers that answerCount() hides and
     * initAnswerCount shows again; answer_ll_content and answer_ll_details are the two panels the
     * details button switches between.
     */
    private LinearLayout answer_ll_content, answer_ll_details, answer_ll_a, answer_ll_b, answer_ll_c, answer_ll_d,
            answer_rl_a, answer_rl_b, answer_rl_c, answer_rl_d, answer_rl_e,
            answer_rl_f, answer_rl_g, answer_rl_h;
    /**
     * Eight bars used only for display: progress is an option's count and max is the respondent
     * count.
     */
    private SeekBar answer_sbar_a, answer_sbar_b, answer_sbar_c, answer_sbar_d, answer_sbar_e, answer_sbar_f, answer_sbar_g, answer_sbar_h;
    /**
     * True while the statistics panel is shown and the details button offers details; onClick
     * flips it on each switch, and setStuCommit appends live rows only while it is false, that is
     * while the details panel is open.
     */
    private boolean isDetail = true;
    private FixItemListView listView;
    /**
     * Options as given to setAnswerList; sendEnd reads each entry's checked flag and name, so this
     * must be set before sendEnd runs in class.
     */
    private List<AnswerBean> answerList;
    private AnswerDetailsAdapter answerDetailsAdapter;
    private TextView amswer_nodata, tv_answer_people_count;
    private TimerChronometer answer_time;
    /**
     * Elapsed-realtime instant at which playback last stopped the chronometer, or 0 if it never
     * stopped; used to shift the chronometer base on resume.
     */
    private long mRecordTime;
    /**
     * Localized labels the end/restart button switches between; onClick compares the button text
     * with them to decide what a click means.
     */
    private String END_ANSWER_STRING;
    private String RESTART_ANSWER_STRING;

    private int answerCount; //答案的总个数，2 3 4 5 6 7  8
    private int answerPeopleCount = 0; //答题人数
    /**
     * Sent as the id parameter of the details request and as quesID in the end message.
     */
    private String questionId;

    /**
     * Right option indices, sent as rightOptions in every result message; replaced by
     * setRightOptions and answerEnd.
     */
    private JSONArray rightOptions = new JSONArray();
    /**
     * Text of this user's own choice, shown by studentAnswerEnd and publishResultOperation; null
     * means no own answer, and clear resets it to null.
     */
    private StringBuffer lastAnswerBuffer;
    /**
     * Right options as concatenated PublishAnswerView.answerNames entries, rebuilt from the index
     * array each time; an answer is marked correct only when its string equals this exactly, so
     * both the order and the number of options matter.
     */
    private StringBuilder rightAnswerStringBuilder;

    /**
     * Running tally kept by setStuCommit: answerCount counts commits received and values holds
     * per-option totals. It is created lazily, and sendEnd resets it to null so the next round
     * starts from zero.
     */
    private JSONObject stuCommitJson;

    /**
     * Rows for the flat details list; created on first use by setStuCommit or getDetailsData.
     */
    private List<AnswerDetailsBean> detailsBeanList;


    private ExpandableListView expandableListView;
    /**
     * Parallel lists for grouped mode: groupDetailsList.get(i) holds the rows of the group named
     * groupList.get(i), so both must be added to and cleared together. They are created only when
     * group offline answering is on at construction.
     */
    private List<String> groupList;
    private List<List<AnswerDetailsBean>> groupDetailsList;
    private AnswerGroupAdapter expandableListAdapter;


    /**
     * Each constructor stores the context, creates the right-answer builder and then builds the
     * view; all three do the same setup.
     */
    public AnswerStatisticsView(@NonNull Context context) {
        super(context);
        this.context = context;
        rightAnswerStringBuilder = new StringBuilder();
        setContentView();
    }

    /**
     * Stores the list itself, not a copy; sendEnd iterates it later.
     */
    public void setAnswerList(List<AnswerBean> answerList) {
        this.answerList = answerList;
    }

    public AnswerStatisticsView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rightAnswerStringBuilder = new StringBuilder();
        setContentView();
    }

    public AnswerStatisticsView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rightAnswerStringBuilder = new StringBuilder();
        setContentView();
    }

    /**
     * A null array is ignored and the previous options stay. Otherwise the name string is rebuilt
     * from scratch, so indices [0, 2] become answerNames[0] followed by answerNames[2], and an
     * empty array leaves only the right-answer label.
     */
    public void setRightOptions(JSONArray rightOptions) {
        if (rightOptions == null) return;
        this.rightOptions = rightOptions;
        rightAnswerStringBuilder.delete(0, rightAnswerStringBuilder.length());
        if (rightOptions.length() > 0) {
            for (int i = 0; i < rightOptions.length(); i++) {
                try {
                    int rightOption = (int) rightOptions.get(i);
                    rightAnswerStringBuilder.append(PublishAnswerView.answerNames[rightOption]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The label is refreshed right away, so calling this alone is enough to show the new right
        // answer.
        tvAnswerRightOrMy.setText(context.getString(R.string.answer_right) + rightAnswerStringBuilder.toString());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setContentView() {
        END_ANSWER_STRING = context.getString(R.string.answer_end);
        RESTART_ANSWER_STRING = context.getString(R.string.answer_restart);
        // Passing this as the root attaches the inflated layout to this FrameLayout, so lookups on
        // view find this view's own children.
        View view = View.inflate(context, R.layout.tk_tools_answer_statistcs, this);
        answer_ll_a = view.findViewById(R.id.answer_ll_a);
        answer_ll_b = view.findViewById(R.id.answer_ll_b);
        answer_ll_c = view.findViewById(R.id.answer_ll_c);
        answer_ll_d = view.findViewById(R.id.answer_ll_d);
        answer_rl_a = view.findViewById(R.id.answer_rl_a);
        answer_rl_b = view.findViewById(R.id.answer_rl_b);
        answer_rl_c = view.findViewById(R.id.answer_rl_c);
        answer_rl_d = view.findViewById(R.id.answer_rl_d);
        answer_rl_e = view.findViewById(R.id.answer_rl_e);
        answer_rl_f = view.findViewById(R.id.answer_rl_f);
        answer_rl_g = view.findViewById(R.id.answer_rl_g);
        answer_rl_h = view.findViewById(R.id.answer_rl_h);

        answer_sbar_a = view.findViewById(R.id.answer_sbar_a);
        answer_sbar_b = view.findViewById(R.id.answer_sbar_b);
        answer_sbar_c = view.findViewById(R.id.answer_sbar_c);
        answer_sbar_d = view.findViewById(R.id.answer_sbar_d);
        answer_sbar_e = view.findViewById(R.id.answer_sbar_e);
        answer_sbar_f = view.findViewById(R.id.answer_sbar_f);
        answer_sbar_g = view.findViewById(R.id.answer_sbar_g);

        answer_sbar_h = view.findViewById(R.id.answer_sbar_h);

        answer_sbar_a.setOnTouchListener(this);
        answer_sbar_b.setOnTouchListener(this);
        answer_sbar_c.setOnTouchListener(this);
        answer_sbar_d.setOnTouchListener(this);
        answer_sbar_e.setOnTouchListener(this);
        answer_sbar_f.setOnTouchListener(this);
        answer_sbar_g.setOnTouchListener(this);
        answer_sbar_h.setOnTouchListener(this);

        answer_tv_a_number = view.findViewById(R.id.answer_tv_a_number);
        answer_tv_b_number = view.findViewById(R.id.answer_tv_b_number);
        answer_tv_c_number = view.findViewById(R.id.answer_tv_c_number);
        answer_tv_d_number = view.findViewById(R.id.answer_tv_d_number);
        answer_tv_e_number = view.findViewById(R.id.answer_tv_e_number);
        answer_tv_f_number = view.findViewById(R.id.answer_tv_f_number);
        answer_tv_g_number = view.findViewById(R.id.answer_tv_g_number);
        answer_tv_h_number = view.findViewById(R.id.answer_tv_h_number);

        tvAnswerEndOrRestart = view.findViewById(R.id.tv_answer_end_or_restart);
        tvAnswerPublic = view.findViewById(R.id.answer_public);
        tvAnswerEndOrRestart.setOnClickListener(this);
        tvAnswerPublic.setOnClickListener(this);

        tv_answer_people_count = view.findViewById(R.id.tv_answer_people_count);
        answer_time = view.findViewById(R.id.answer_time);
        answer_detail = view.findViewById(R.id.answer_detail);
        answer_detail.setOnClickListener(this);
        answer_ll_content = view.findViewById(R.id.answer_ll_content);
        answer_ll_details = view.findViewById(R.id.answer_ll_details);
        listView = view.findViewById(R.id.answer_details_lv);
        expandableListView = view.findViewById(R.id.answer_details_lv1);
        amswer_nodata = view.findViewById(R.id.amswer_nodata);
        tvAnswerRightOrMy = view.findViewById(R.id.tv_answer_right_or_my);
        tvAnswerAccuracy = view.findViewById(R.id.tv_answer_accuracy);
        // Accuracy starts at zero until getDetailsData computes it from server rows.
        tvAnswerAccuracy.setText(context.getString(R.string.answer_accuracy) + "0.00%");

        // The mode is read once here. Grouped offline answering uses the expandable list and the
        // group lists; otherwise the flat list is used, with its empty view. Later methods recheck
        // the same flag and expect it to match, since the other mode's lists and adapter are never
        // created.
        if (RoomControler.isGroupOfflineAnswer()) {
            listView.setVisibility(GONE);
            groupList = new ArrayList<>();
            groupDetailsList = new ArrayList<>();
            expandableListAdapter = new AnswerGroupAdapter(context, groupList, groupDetailsList);
            expandableListView.setAdapter(expandableListAdapter);
        } else {
            if (answerDetailsAdapter == null) answerDetailsAdapter = new AnswerDetailsAdapter(context);
            listView.setAdapter(answerDetailsAdapter);
            listView.setEmptyView(amswer_nodata);
        }
        // Users whose role is 4 never see the end/restart and publish buttons.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
            tvAnswerPublic.setVisibility(GONE);
            tvAnswerEndOrRestart.setVisibility(GONE);
        }
    }

    /**
     * Makes every option row visible again and sets the bar maximum to zero; answerCount() only
     * hides rows, so this is the step that undoes an earlier round's hiding.
     */
    public void initAnswerCount() {
        answer_ll_a.setVisibility(VISIBLE);
        answer_ll_b.setVisibility(VISIBLE);
        answer_ll_c.setVisibility(VISIBLE);
        answer_ll_d.setVisibility(VISIBLE);

        answer_rl_a.setVisibility(VISIBLE);
        answer_rl_b.setVisibility(VISIBLE);
        answer_rl_c.setVisibility(VISIBLE);
        answer_rl_d.setVisibility(VISIBLE);
        answer_rl_e.setVisibility(VISIBLE);
        answer_rl_f.setVisibility(VISIBLE);
        answer_rl_g.setVisibility(VISIBLE);
        answer_rl_h.setVisibility(VISIBLE);
        setSeeBarMax(0);
    }

    /**
     * Folds one commit into the tally without a server round trip. Each new total is the bar's
     * current progress plus one if the commit's actions object has that option's key, so bar C at
     * 3 with actions holding "2" gives "4". The tally is then redrawn through setQuestionCount,
     * with the respondent count as the bar maximum.
     */
    public void setStuCommit(JSONObject jsonObject) {
        if (stuCommitJson == null) {
            stuCommitJson = new JSONObject();
        }
        JSONObject comObj = jsonObject.optJSONObject("actions");
        try {
            // Every call counts as one more respondent, whatever options it holds.
            stuCommitJson.put("answerCount", stuCommitJson.optInt("answerCount") + 1);
            JSONObject json = new JSONObject();
            json.put("0", String.valueOf((answer_sbar_a.getProgress() + (comObj.has("0") ? 1 : 0))));
            json.put("1", String.valueOf((answer_sbar_b.getProgress() + (comObj.has("1") ? 1 : 0))));
            json.put("2", String.valueOf((answer_sbar_c.getProgress() + (comObj.has("2") ? 1 : 0))));
            json.put("3", String.valueOf((answer_sbar_d.getProgress() + (comObj.has("3") ? 1 : 0))));
            json.put("4", String.valueOf((answer_sbar_e.getProgress() + (comObj.has("4") ? 1 : 0))));
            json.put("5", String.valueOf((answer_sbar_f.getProgress() + (comObj.has("5") ? 1 : 0))));
            json.put("6", String.valueOf((answer_sbar_g.getProgress() + (comObj.has("6") ? 1 : 0))));
            json.put("7", String.valueOf((answer_sbar_h.getProgress() + (comObj.has("7") ? 1 : 0))));
            stuCommitJson.put("values", json);
            // setQuestionCount reads answerCount and values back from this object; isEnd false
            // keeps the round open.
            setQuestionCount(stuCommitJson, false);

            // Rows are appended only while the details panel is open; when it is closed, opening
            // it reloads the full list through getDetailsData instead.
            if (!isDetail) {
                AnswerDetailsBean answerDetailsBean = new AnswerDetailsBean();
                StringBuffer stringBuffer = new StringBuffer();
                // Every matching option is recorded, in A to H order. A multi-option
                // commit such as {"0","2"} is stored as "AC", as in the details fetched from the
                // server.
                if (comObj.has("0")) {
                    stringBuffer.append("A");
                }
                if (comObj.has("1")) {
                    stringBuffer.append("B");
                }
                if (comObj.has("2")) {
                    stringBuffer.append("C");
                }
                if (comObj.has("3")) {
                    stringBuffer.append("D");
                }
                if (comObj.has("4")) {
                    stringBuffer.append("E");
                }
                if (comObj.has("5")) {
                    stringBuffer.append("F");
                }
                if (comObj.has("6")) {
                    stringBuffer.append("G");
                }
                if (comObj.has("7")) {
                    stringBuffer.append("H");
                }

                // A commit with no recognised keys gives an empty answer string, which counts as
                // correct only if the right string is also empty.
                answerDetailsBean.setAnswer(stringBuffer.toString());
                answerDetailsBean.setCorrect(stringBuffer.toString().equals(rightAnswerStringBuilder.toString()));
                answerDetailsBean.setNickname(jsonObject.optString("stuName"));
                // The row time is the chronometer text at the moment the commit arrives.
                answerDetailsBean.setTime(answer_time.getText().toString());

                if (RoomControler.isGroupOfflineAnswer()) {
                    // Rows without a class name are put in a group named after the room.
                    String groupName = jsonObject.optString("clientClasses");
                    if (TextUtils.isEmpty(groupName)) {
                        groupName = RoomInfo.getInstance().getRoomName();
                    }
                    String sid = jsonObject.optString("clientStudentId");
                    // A new group name gets a new list appended at the same position in both
                    // parallel lists; a known name gets the row added to its existing list.
                    if (!groupList.contains(groupName)) {
                        groupList.add(groupName);
                        List<AnswerDetailsBean> detailsBeans = new ArrayList<>();
                        detailsBeans.add(answerDetailsBean);
                        groupDetailsList.add(detailsBeans);
                    } else {
                        int index = groupList.indexOf(groupName);
                        groupDetailsList.get(index).add(answerDetailsBean);
                    }
                    expandableListAdapter.notifyDataSetChanged();
                    // Only the first group is expanded after each change.
                    expandableListView.expandGroup(0);
                } else {
                    if (detailsBeanList == null) {
                        detailsBeanList = new ArrayList<>();
                    }
                    detailsBeanList.add(answerDetailsBean);
                    answerDetailsAdapter.notifyDataSetChanged();
                    // Passes 6 on a pad and 4 otherwise.
                    listView.setFixItemCount(Tools.isPad(getContext()) ? 6 : 4);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置答题中人数
     */
    public void setQuestionCount(JSONObject responseJson, boolean isEnd) throws JSONException {
        // Redraws all eight bars from a full tally. It resets the labels, progress and max, then
        // sets max to answerCount and the progress of each listed option. Keys are option indices
        // and values are counts, both as strings, so {"1":"3"} sets bar B to 3 and its label to "3
        // " plus the people suffix. Keys outside 0 to 7 are ignored, unlisted options stay at 0,
        // and a missing answerCount or values throws JSONException to the caller.
        answerPeopleCount = responseJson.getInt("answerCount");
        String peopleCount = answerPeopleCount + context.getString(R.string.answer_people);
        tv_answer_people_count.setText(peopleCount);
        // Dropping the max to 0 first also clamps every bar's progress to 0 before the real max is
        // set.
        setSeeBarMax(0);
        initAnswerNumber();
        initAnswerSeeBar();

        setSeeBarMax(answerPeopleCount);
        JSONObject valueJson = responseJson.getJSONObject("values");
        for (Iterator iterator = valueJson.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            int index = Integer.parseInt(key);
            int num = Integer.parseInt(valueJson.getString(key));
            String count = num + " " + context.getString(R.string.answer_people);
            if (index == 0) {
                answer_sbar_a.setProgress(num);
                answer_tv_a_number.setText(count);
            } else if (index == 1) {
                answer_sbar_b.setProgress(num);
                answer_tv_b_number.setText(count);
            } else if (index == 2) {
                answer_sbar_c.setProgress(num);
                answer_tv_c_number.setText(count);
            } else if (index == 3) {
                answer_sbar_d.setProgress(num);
                answer_tv_d_number.setText(count);
            } else if (index == 4) {
                answer_sbar_e.setProgress(num);
                answer_tv_e_number.setText(count);
            } else if (index == 5) {
                answer_sbar_f.setProgress(num);
                answer_tv_f_number.setText(count);
            } else if (index == 6) {
                answer_sbar_g.setProgress(num);
                answer_tv_g_number.setText(count);
            } else if (index == 7) {
                answer_sbar_h.setProgress(num);
                answer_tv_h_number.setText(count);
            }
        }

        // With isEnd set, the round is closed right after the final tally is drawn.
        if (isEnd) {
            sendEnd();
        }
    }


    /**
     * 设置进度条的进度
     */
    public void setSeeBarProgress(JSONArray options) {
        // Fills bars by array position, not by key: element 0 goes to bar A, element 1 to B, and
        // so on, with each element a count, and elements after the eighth are ignored. These
        // labels have no space before the people suffix. An element that is not a number throws,
        // is logged and stops the loop, leaving the earlier bars filled.
        try {
            int option;
            for (int i = 0; i < options.length(); i++) {
                option = options.getInt(i);
                String count = option + context.getString(R.string.answer_people);
                if (i == 0) {
                    answer_sbar_a.setProgress(option);
                    answer_tv_a_number.setText(count);
                } else if (i == 1) {
                    answer_sbar_b.setProgress(option);
                    answer_tv_b_number.setText(count);
                } else if (i == 2) {
                    answer_sbar_c.setProgress(option);
                    answer_tv_c_number.setText(count);
                } else if (i == 3) {
                    answer_sbar_d.setProgress(option);
                    answer_tv_d_number.setText(count);
                } else if (i == 4) {
                    answer_sbar_e.setProgress(option);
                    answer_tv_e_number.setText(count);
                } else if (i == 5) {
                    answer_sbar_f.setProgress(option);
                    answer_tv_f_number.setText(count);
                } else if (i == 6) {
                    answer_sbar_g.setProgress(option);
                    answer_tv_g_number.setText(count);
                } else if (i == 7) {
                    answer_sbar_h.setProgress(option);
                    answer_tv_h_number.setText(count);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLastAnswer(StringBuffer buffer) {
        // Stores the buffer itself; its text is read only when it is shown.
        lastAnswerBuffer = buffer;
    }

    public void studentAnswerEnd() {
        // Student-side end view: forces the statistics panel back, hides the accuracy and both
        // teacher buttons, and shows the user's own answer if one was recorded.
        isDetail = true;
        answer_detail.setText(context.getString(R.string.answer_details));
        answer_ll_content.setVisibility(VISIBLE);
        answer_ll_details.setVisibility(GONE);
        tvAnswerAccuracy.setVisibility(GONE);
        if (lastAnswerBuffer != null) {
            tvAnswerRightOrMy.setVisibility(VISIBLE);
            tvAnswerRightOrMy.setText(lastAnswerBuffer.toString());
        } else {
            tvAnswerRightOrMy.setVisibility(GONE);
        }
        tvAnswerEndOrRestart.setVisibility(GONE);
        tvAnswerPublic.setVisibility(GONE);
    }

    public void teacherAnswerEnd() {
        // stopTime relabels the button to restart, so the next click on it takes the restart path.
        // The role 4 hiding is repeated here because stopTime can make the publish button visible.
        stopTime();
        if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
            tvAnswerPublic.setVisibility(GONE);
            tvAnswerEndOrRestart.setVisibility(GONE);
        }
        tvAnswerRightOrMy.setText(context.getString(R.string.answer_right) + rightAnswerStringBuilder.toString());
    }


    /**
     * 收齐答案
     *
     * @param responseJson
     */
    public void answerEnd(JSONObject responseJson) throws JSONException {
        // Applies a final state received for the round, and the order matters. answerCount is
        // updated before answerCount() hides the unused rows. The right string is rebuilt before
        // the role-specific end views display it. setSeeBarMax runs before setSeeBarProgress so
        // that progress is not clamped by an old max. A missing state, rightOptions or ansTime
        // throws to the caller.
        JSONObject state = responseJson.getJSONObject("state");
        // "result" may be absent. In that case answerCount keeps its earlier value, and
        // setSeeBarProgress below is skipped.
        JSONArray options = state.optJSONArray("result");
        if (options != null) answerCount = options.length();
        // A missing resultNum becomes 0.
        answerPeopleCount = state.optInt("resultNum");
        String count = answerPeopleCount + context.getString(R.string.answer_people);
        tv_answer_people_count.setText(count);

        //根据答案个数设置显示
        answerCount();

        initAnswerNumber();

        rightAnswerStringBuilder.delete(0, rightAnswerStringBuilder.length());
        // Unlike setRightOptions, this path requires rightOptions, and a missing array throws.
        rightOptions = state.getJSONArray("rightOptions");
        if (rightOptions.length() > 0) {
            for (int i = 0; i < rightOptions.length(); i++) {
                int rightOption = (int) rightOptions.get(i);
                rightAnswerStringBuilder.append(PublishAnswerView.answerNames[rightOption]);
            }
        }

        // Roles 2, 98 and 6 get the student end view; every other role gets the teacher end view,
        // which also stops the chronometer.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 2
                || TKRoomManager.getInstance().getMySelf().getRole() == 98
                || TKRoomManager.getInstance().getMySelf().getRole() == 6) {
            //学生方法;
            studentAnswerEnd();
        } else {
            //老师方法
            teacherAnswerEnd();
        }

        if (RoomControler.isGroupOfflineAnswer()) {
            // This is the only place the grouped adapter receives the right string.
            expandableListAdapter.setRightOptionString(rightAnswerStringBuilder.toString());
        }

        int ansTime = state.getInt("ansTime");
        // ansTime is in seconds and is converted to milliseconds for formatting, so 75 becomes
        // 75000.
        answer_time.setText(com.talmeno.utils.Tools.formatTime(ansTime * 1000));

        setSeeBarMax(answerPeopleCount);
        if (options != null) setSeeBarProgress(options);
    }


    /**
     * 设置进度条的最大值
     */
    public void setSeeBarMax(int answerPeopleCount) {
        // Applies the same maximum to all eight bars; a value of 0 also clamps any progress to 0.
        answer_sbar_a.setMax(answerPeopleCount);
        answer_sbar_b.setMax(answerPeopleCount);
        answer_sbar_c.setMax(answerPeopleCount);
        answer_sbar_d.setMax(answerPeopleCount);
        answer_sbar_e.setMax(answerPeopleCount);
        answer_sbar_f.setMax(answerPeopleCount);
        answer_sbar_g.setMax(answerPeopleCount);
        answer_sbar_h.setMax(answerPeopleCount);
    }


    public void initAnswerNumber() {
        // Resets every count label to the generic people text, whether or not its row is visible.
        answer_tv_a_number.setText(context.getString(R.string.answer_peoples));
        answer_tv_b_number.setText(context.getString(R.string.answer_peoples));
        answer_tv_c_number.setText(context.getString(R.string.answer_peoples));
        answer_tv_d_number.setText(context.getString(R.string.answer_peoples));
        answer_tv_e_number.setText(context.getString(R.string.answer_peoples));
        answer_tv_f_number.setText(context.getString(R.string.answer_peoples));
        answer_tv_g_number.setText(context.getString(R.string.answer_peoples));
        answer_tv_h_number.setText(context.getString(R.string.answer_peoples));
    }

    /**
     * 初始化进度条的进度
     */
    public void initAnswerSeeBar() {
        answer_sbar_a.setProgress(0);
        answer_sbar_b.setProgress(0);
        answer_sbar_c.setProgress(0);
        answer_sbar_d.setProgress(0);
        answer_sbar_e.setProgress(0);
        answer_sbar_f.setProgress(0);
        answer_sbar_g.setProgress(0);
        answer_sbar_h.setProgress(0);
    }

    @Override
    public void onClick(View view) {
        // Any click is ignored while the user's role is -1.
        if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
            return;
        }
        int id = view.getId();
        // For the end/restart button, the current label chooses the action. The end label fetches
        // details with isEnd set, and the response leads on to getCount and sendGift, or to
        // sendEnd. The restart label clears the panel and, in class, deletes the Question message
        // and publishes it again with action open.
        if (id == R.id.tv_answer_end_or_restart) {
            String endOrRestart = ((TextView) view).getText().toString();
            if (endOrRestart.equals(END_ANSWER_STRING)) {
                //结束答题
                getDetailsData(true);
            } else if (endOrRestart.equals(RESTART_ANSWER_STRING)) {
                // The panel is cleared locally even when no class is running; only the messages
                // depend on class state.
                clear();
                //重新编辑
                if (RoomSession.isClassBegin) {
                    //如果是上课模式
                    String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
                    TKRoomManager.getInstance().delMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<String, Object>());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "open");
                        TKRoomManager.getInstance().pubMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), jsonObject.toString(), true, "ClassBegin", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Toggles the panels. Leaving statistics shows details and reloads them with isEnd false;
        // accuracy is shown only in flat mode, since grouped mode never computes it.
        if (id == R.id.answer_detail) {
            if (isDetail) {
                answer_detail.setText(context.getString(R.string.answer_statistics));
                answer_ll_content.setVisibility(GONE);
                answer_ll_details.setVisibility(VISIBLE);
                if (!RoomControler.isGroupOfflineAnswer()) {
                    tvAnswerAccuracy.setVisibility(VISIBLE);
                }
                getDetailsData(false);
            } else {
                answer_detail.setText(context.getString(R.string.answer_details));
                answer_ll_content.setVisibility(VISIBLE);
                answer_ll_details.setVisibility(GONE);
                tvAnswerAccuracy.setVisibility(GONE);
            }
            isDetail = !isDetail;
        } else if (id == R.id.answer_public) {
            // In class, publishes the current tally as a PublishResult message; outside class no
            // message is sent, and the button is only relabelled and disabled.
            try {
                if (RoomSession.isClassBegin) {
                    JSONObject resultJson = new JSONObject();
                    // The result array has answerCount entries taken from the bars' progress.
                    resultJson.put("result", getQuestionCount());
                    resultJson.put("resultNum", answerPeopleCount);
                    resultJson.put("ansTime", PopupWindowTools.getChronometerSeconds(answer_time));
                    resultJson.put("rightOptions", rightOptions);

                    // hasPub is true here, while the state sent by sendEnd carries false.
                    resultJson.put("hasPub", true);
                    TKRoomManager.getInstance().pubMsg("PublishResult", "PublishResult", RoomPubMsgToIdUtil.getInstance().getToExauditor(), resultJson.toString(), true, "ClassBegin", null);
                } else {
                    tvAnswerPublic.setText(context.getString(R.string.answer_published));
                    tvAnswerPublic.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning true keeps the bar from reacting to touches, so its progress only shows the
        // counts.
        return true;
    }

    /**
     * Only stores the count; call answerCount() afterwards to apply it to the rows.
     */
    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setAnswerPeopleCount(int answerPeopleCount) {
        this.answerPeopleCount = answerPeopleCount;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * Hides the rows beyond answerCount. Counts 2 to 4 use GONE, so the layout collapses; counts 5
     * to 7 use INVISIBLE, so the hidden rows keep their space. Any other count, such as 8, hides
     * nothing, and nothing here makes a row visible again.
     */
    public void answerCount() {
        if (answerCount == 2) {
            answer_rl_e.setVisibility(GONE);
            answer_rl_f.setVisibility(GONE);
            answer_ll_c.setVisibility(GONE);
            answer_ll_d.setVisibility(GONE);
        } else if (answerCount == 3) {
            answer_rl_e.setVisibility(GONE);
            answer_rl_f.setVisibility(GONE);
            answer_rl_g.setVisibility(GONE);
            answer_ll_d.setVisibility(GONE);
        } else if (answerCount == 4) {
            answer_rl_e.setVisibility(GONE);
            answer_rl_f.setVisibility(GONE);
            answer_rl_g.setVisibility(GONE);
            answer_rl_h.setVisibility(GONE);
        } else if (answerCount == 5) {
            answer_rl_f.setVisibility(INVISIBLE);
            answer_rl_g.setVisibility(INVISIBLE);
            answer_rl_h.setVisibility(INVISIBLE);
        } else if (answerCount == 6) {
            answer_rl_g.setVisibility(INVISIBLE);
            answer_rl_h.setVisibility(INVISIBLE);
        } else if (answerCount == 7) {
            answer_rl_h.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only for role -1 does the playback state drive the chronometer. With true it resumes; with
     * false it stops and records the instant of stopping.
     */
    public void setPlayBackSeekPopupWindow(PlayBackSeekPopupWindow playBackSeekPopupWindow) {
        if (playBackSeekPopupWindow != null) {
            playBackSeekPopupWindow.setPlayBackListener(new PlayBackSeekPopupWindow.PlayBackListener() {
                @Override
                public void playingState(boolean isPause) {
                    if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
                        if (isPause) {
                            if (mRecordTime != 0) {
                                // Moves the base forward by the time spent stopped, so a stop at
                                // 100000 ms and a resume at 105000 ms shift it by 5000 ms and
                                // those 5 seconds are not counted; with no recorded stop, it
                                // starts from zero.
                                answer_time.setBase(answer_time.getBase() + (SystemClock.elapsedRealtime() - mRecordTime));
                            } else {
                                answer_time.setBase(SystemClock.elapsedRealtime());
                            }
                            answer_time.start();
                        } else {
                            answer_time.stop();
                            mRecordTime = SystemClock.elapsedRealtime();
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取题目详细的数据
     */
    public void getDetailsData(boolean isEnd) {
        // Posts id, is_all 1 and the room serial to the simplifyAnswer path on the file server
        // port; the response drives either the end-of-round steps or the details list.
        String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
        String urlString = Config.REQUEST_HEADERS + "server.example:" + WhiteBoradConfig.getsInstance().getFileServierPort() + "/ClientAPI/simplifyAnswer";

        RequestParams paramsObject = new RequestParams();
        paramsObject.put("id", questionId);
        paramsObject.put("is_all", 1);
        paramsObject.put("serial", serial);
        HttpHelp.getInstance().post(urlString, paramsObject, new ResponseCallBack() {
            @Override
            public void failure(int statusCode, Throwable error, JSONObject content) {

            }

            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    int result = response.getInt("result");
                    // A result of 0 carries the answer rows in data; 15002 matters only when
                    // ending, where it leads straight to sendEnd. Any other result does nothing.
                    if (result == 0) {
                        JSONArray data = response.getJSONArray("data");
                        // When ending, the rows are used only to choose gift recipients, and the
                        // details list is not rebuilt.
                        if (isEnd) {
                            getCount();
                            sendGift(data);
                            return;
                        }
                        // An empty data array returns before the lists are cleared, so the
                        // previous rows stay and the accuracy division below never sees zero.
                        if (data == null || data.length() <= 0) return;
                        if (RoomControler.isGroupOfflineAnswer()) {
                            // Lists are rebuilt from scratch each time, which also drops rows
                            // appended live by setStuCommit.
                            groupList.clear();
                            groupDetailsList.clear();
                        } else {
                            if (detailsBeanList == null) {
                                detailsBeanList = new ArrayList<>();
                            } else {
                                detailsBeanList.clear();
                            }
                        }
                        int rightCount = 0;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = (JSONObject) data.get(i);
                            AnswerDetailsBean detailsBean = getAnswerDetailsBean(jsonObject);
                            if (RoomControler.isGroupOfflineAnswer()) {
                                String groupName = jsonObject.optString("clientClasses");
                                if (TextUtils.isEmpty(groupName)) {
                                    RoomInfo info = RoomInfo.getInstance();
                                    groupName = info.getRoomName();
                                }
                                if (!groupList.contains(groupName)) {
                                    groupList.add(groupName);
                                    List<AnswerDetailsBean> detailsBeans = new ArrayList<>();
                                    detailsBeans.add(detailsBean);
                                    groupDetailsList.add(detailsBeans);
                                } else {
                                    int index = groupList.indexOf(groupName);
                                    groupDetailsList.get(index).add(detailsBean);
                                }
                            } else {
                                detailsBeanList.add(detailsBean);
                            }

                            // Counted against the right string as it is now, so setRightOptions or
                            // answerEnd must run first for the accuracy to reflect the current
                            // round.
                            if (detailsBean.getAnswer().equals(rightAnswerStringBuilder.toString())) {
                                rightCount++;
                            }
                        }
                        if (RoomControler.isGroupOfflineAnswer()) {
                            expandableListAdapter.notifyDataSetChanged();
                            expandableListView.expandGroup(0);
                        } else {
                            // Percentage of rows whose answer equals the right string, rounded
                            // half up to two places: 2 right out of 3 gives about 66.67, and the
                            // label shows 66.67%.
                            double accuracy = rightCount * 100f / (float) data.length();
                            BigDecimal bg = new BigDecimal(accuracy);
                            bg = bg.setScale(2, RoundingMode.HALF_UP);
                            tvAnswerAccuracy.setText(context.getString(R.string.answer_accuracy) + bg.toString() + "%");
                            // The adapter receives the right string and the rebuilt rows together.
                            answerDetailsAdapter.setRightOptionString(rightAnswerStringBuilder.toString());
                            answerDetailsAdapter.setData(detailsBeanList);
                            listView.setFixItemCount(Tools.isPad(getContext()) ? 6 : 4);
                        }
                    } else if (result == 15002) {
                        if (isEnd) {
                            sendEnd();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds a row from a server record and requires studentname, timestr and options. Option
     * indices become letters in array order, so [2, 0] gives "CA" and [0, 2] gives "AC", and the
     * two compare differently against the right string; indices outside 0 to 7 are dropped.
     */
    private AnswerDetailsBean getAnswerDetailsBean(JSONObject jsonObject) throws JSONException {
        AnswerDetailsBean answerDetailsBean = new AnswerDetailsBean();
        String nickName = jsonObject.getString("studentname");
        String time = jsonObject.getString("timestr");
        answerDetailsBean.setNickname(nickName);
        answerDetailsBean.setTime(time);
        JSONArray jsonArray = jsonObject.getJSONArray("options");
        StringBuffer stringBuffer = new StringBuffer();
        for (int j = 0; j < jsonArray.length(); j++) {
            if (jsonArray.getInt(j) == 0) {
                stringBuffer.append("A");
            } else if (jsonArray.getInt(j) == 1) {
                stringBuffer.append("B");
            } else if (jsonArray.getInt(j) == 2) {
                stringBuffer.append("C");
            } else if (jsonArray.getInt(j) == 3) {
                stringBuffer.append("D");
            } else if (jsonArray.getInt(j) == 4) {
                stringBuffer.append("E");
            } else if (jsonArray.getInt(j) == 5) {
                stringBuffer.append("F");
            } else if (jsonArray.getInt(j) == 6) {
                stringBuffer.append("G");
            } else if (jsonArray.getInt(j) == 7) {
                stringBuffer.append("H");
            }
        }
        answerDetailsBean.setAnswer(stringBuffer.toString());
        answerDetailsBean.setCorrect(stringBuffer.toString().equals(rightAnswerStringBuilder.toString()));
        return answerDetailsBean;
    }


    /**
     * 获取每个答案的数量
     */
    public JSONArray getQuestionCount() {
        // Returns the bar progress of the first answerCount options in order, so 3 options with
        // bars at 2, 0 and 5 give [2,0,5]. An answerCount of 0 gives an empty array, and counts
        // above 8 stop at bar H.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < answerCount; i++) {
            if (i == 0) {
                jsonArray.put(answer_sbar_a.getProgress());
            } else if (i == 1) {
                jsonArray.put(answer_sbar_b.getProgress());
            } else if (i == 2) {
                jsonArray.put(answer_sbar_c.getProgress());
            } else if (i == 3) {
                jsonArray.put(answer_sbar_d.getProgress());
            } else if (i == 4) {
                jsonArray.put(answer_sbar_e.getProgress());
            } else if (i == 5) {
                jsonArray.put(answer_sbar_f.getProgress());
            } else if (i == 6) {
                jsonArray.put(answer_sbar_g.getProgress());
            } else if (i == 7) {
                jsonArray.put(answer_sbar_h.getProgress());
            }
        }
        return jsonArray;
    }

    /**
     * 开始答题
     */
    public void startTime(long questionShowTime) {
        // Starts the chronometer. With no show time it counts from now. If the server time is
        // ahead of the show time, the difference is taken as seconds already elapsed and the base
        // is moved back by that many milliseconds, so a 90-second difference starts the count 90
        // seconds in. Otherwise, including a show time in the future, it counts from now.
        if (questionShowTime == 0) {
            answer_time.setBase(SystemClock.elapsedRealtime());
            // Right after the base is set, the elapsed time is about zero, so the prefix becomes
            // "00:".
            int hour = (int) ((SystemClock.elapsedRealtime() - answer_time.getBase()) / 1000 / 60);
            answer_time.setFormat("0" + String.valueOf(hour) + ":%s");
            answer_time.start();
        } else if ((RoomOperation.serviceTime - questionShowTime) > 0) {
            long time = RoomOperation.serviceTime - questionShowTime;
            answer_time.setBase(SystemClock.elapsedRealtime() - time * 1000);
            // The prefix is "0" plus the whole hours already elapsed, so a difference of 3700
            // seconds gives "01:" and 90 seconds gives "00:".
            int hour = (int) ((SystemClock.elapsedRealtime() - answer_time.getBase()) / 1000 / 60 / 60);
            answer_time.setFormat("0" + String.valueOf(hour) + ":%s");
            answer_time.start();
        } else {
            answer_time.setBase(SystemClock.elapsedRealtime());
            int hour = (int) ((SystemClock.elapsedRealtime() - answer_time.getBase()) / 1000 / 60);
            answer_time.setFormat("0" + String.valueOf(hour) + ":%s");
            answer_time.start();
        }
    }


    /**
     * 停止计时器
     */
    public void stopTime() {
        // Ends the timing and switches the end/restart button to its restart look and label, which
        // onClick later reads to pick the restart path. The publish button is shown and re-enabled
        // only when the end-of-answer card option is on.
        if (com.talmeno.common.RoomControler.isShowEndOfTheAnswerCard()) {
            tvAnswerPublic.setVisibility(VISIBLE);
            tvAnswerPublic.setText(context.getString(R.string.answer_publish));
            tvAnswerPublic.setEnabled(true);
        }
        answer_time.stop();
        tvAnswerEndOrRestart.setText(context.getString(R.string.answer_restart));
        tvAnswerEndOrRestart.setTextColor(context.getColor(R.color.color_848493));
        tvAnswerEndOrRestart.setBackground(context.getDrawable(R.drawable.bg_0f8690ae_23));
    }

    /**
     * 发Answer结束
     */
    public void sendEnd() {
        // Only role 0 goes on; any other role returns without changing anything.
        if (TKRoomManager.getInstance().getMySelf().getRole() != 0) {
            return;
        }
        // Drops the commit tally so the next round's setStuCommit starts counting from zero.
        stuCommitJson = null;
        // Outside class nothing is published: the button becomes restart, and the publish button
        // is shown whatever the card option.
        if (!RoomSession.isClassBegin) {
            stopTime();
            tvAnswerEndOrRestart.setText(context.getText(R.string.answer_restart));
            tvAnswerPublic.setVisibility(VISIBLE);
            return;
        }
        String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // Each option entry records its index, name and checked flag from answerList.
            for (int i = 0; i < answerList.size(); i++) {
                JSONObject answerJson = new JSONObject();
                answerJson.put("hasChose", answerList.get(i).isChecked());
                answerJson.put("answer", answerList.get(i).getName());
                answerJson.put("answerIndex", i);
                jsonArray.put(answerJson);
            }
            JSONObject stateJson = new JSONObject();
            stateJson.put("show", true);
            stateJson.put("questionState", "FINISHED");
            // 页面信息
            JSONObject page = new JSONObject();
            page.put("index", "STATISTICS");
            JSONObject pageData = new JSONObject();
            page.put("data", pageData);
            stateJson.put("page", page);
            stateJson.put("options", jsonArray);
            // result, ansTime and resultNum are read from the bars, the chronometer and the
            // respondent count at this moment.
            stateJson.put("result", getQuestionCount());

            stateJson.put("hasPub", false);
            stateJson.put("ansTime", PopupWindowTools.getChronometerSeconds(answer_time));
            stateJson.put("resultNum", answerPeopleCount);
            stateJson.put("rightOptions", rightOptions);
            // 客户端的data
            stateJson.put("detailData", new JSONArray());
            stateJson.put("resizeInfo", (new JSONObject()).put("width", 5.2).put("height", 3.26));
            stateJson.put("detailPageInfo", (new JSONObject()).put("current", 1).put("total", 1));
            stateJson.put("hintShow", false);
            stateJson.put("role", TKRoomManager.getInstance().getMySelf().getRole());
            JSONObject owner = new JSONObject();
            owner.put("id", TKRoomManager.getInstance().getMySelf().getPeerId());
            owner.put("watchStatus", 0);
            owner.put("role", TKRoomManager.getInstance().getMySelf().getRole());
            owner.put("nickname", TKRoomManager.getInstance().getMySelf().getNickName());
            owner.put("publishstate", TKRoomManager.getInstance().getMySelf().getPublishState());
            owner.put("hasvideo", TKRoomManager.getInstance().getMySelf().isHasVideo());
            owner.put("hasaudio", TKRoomManager.getInstance().getMySelf().isHasAudio());
            //handUp
            owner.put("raisehand", false);
            owner.put("giftnumber", 0);
            owner.put("candraw", TKRoomManager.getInstance().getMySelf().isCanDraw());

            // Uses this default unless the user's properties hold primaryColor.
            String primaryColor = "#00000000";
            if (TKRoomManager.getInstance().getMySelf().getProperties().containsKey("primaryColor")) {
                primaryColor = (String) TKRoomManager.getInstance().getMySelf().getProperties().get("primaryColor");
            }
            owner.put("pointerstate", false);
            owner.put("disablechat", false);
            owner.put("primaryColor", primaryColor);
            owner.put("systemversion", "");
            owner.put("version", "");
            owner.put("appType", "");
            owner.put("codeVersion", "");
            // servername is required; if the room properties lack it, getString throws, the catch
            // logs it, and neither message is sent.
            owner.put("servername", TKRoomManager.getInstance().getRoomProperties().getString("servername"));
            owner.put("tk_ip", "");
            owner.put("tk_area", "");
            owner.put("tk_carrier", "");

            stateJson.put("owner", owner);
            JSONObject event = new JSONObject();
            event.put("type", "roompubmsg");
            event.put("message", new JSONObject());
            stateJson.put("event", event);

            jsonObject.put("options", jsonArray);
            jsonObject.put("action", "end");
            jsonObject.put("rightOptions", rightOptions);
            jsonObject.put("quesID", questionId);
            jsonObject.put("state", stateJson);
            // The end message goes out first, followed by a PublishResult with the same tally,
            // respondent count, time and right options.
            TKRoomManager.getInstance().pubMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), jsonObject.toString(), true, "ClassBegin", null);

            JSONObject resultJson = new JSONObject();
            resultJson.put("result", getQuestionCount());
            resultJson.put("resultNum", answerPeopleCount);
            resultJson.put("ansTime", PopupWindowTools.getChronometerSeconds(answer_time));
            resultJson.put("rightOptions", rightOptions);
            TKRoomManager.getInstance().pubMsg("PublishResult", "PublishResult", RoomPubMsgToIdUtil.getInstance().getToExauditor(), resultJson.toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void getCount() {
        // Requests the question count by publishing GetQuestionCount to this user's own peer id
        // with type getCount; nothing is sent outside class or when room properties are null.
        if (!RoomSession.isClassBegin) return;
        JSONObject roomProperties = TKRoomManager.getInstance().getRoomProperties();
        if (roomProperties != null) {
            String serial = roomProperties.optString("serial");
            Map<String, Object> map = new HashMap<>();
            map.put("type", "getCount");
            TKRoomManager.getInstance().pubMsg("GetQuestionCount", "Question_" + serial, TKRoomManager.getInstance().getMySelf().getPeerId(),
                    new JSONObject().toString(), false, "Question", null, map);
        }
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        // Returns the panel to its start state: statistics shown, end label and look restored,
        // counts, bars and visible rows reset, own answer and respondent count cleared, and the
        // active mode's details emptied. stuCommitJson and the right options keep their values.
        answer_detail.setText(context.getString(R.string.answer_details));
        answer_ll_content.setVisibility(VISIBLE);
        answer_ll_details.setVisibility(GONE);
        tvAnswerAccuracy.setVisibility(GONE);
        tvAnswerPublic.setVisibility(GONE);
        tvAnswerEndOrRestart.setText(context.getString(R.string.answer_end));
        tvAnswerEndOrRestart.setTextColor(context.getColor(R.color.white));
        tvAnswerEndOrRestart.setBackground(context.getDrawable(R.drawable.tk_shape_btn_answer_bg));
        tv_answer_people_count.setText(context.getString(R.string.answer_peoples));
        lastAnswerBuffer = null;
        answerPeopleCount = 0;
        initAnswerCount();
        initAnswerNumber();
        initAnswerSeeBar();
        if (RoomControler.isGroupOfflineAnswer()) {
            groupList.clear();
            groupDetailsList.clear();
            expandableListAdapter.notifyDataSetChanged();
        } else {
            answerDetailsAdapter.clear();
        }
    }

    public void publishResultOperation(boolean isPublish) {
        // Roles 2, 98 and 6 see answers. Publishing shows the right-answer label and right string,
        // followed by a space and their own text when one exists; unpublishing hides the line only
        // when the right string is empty. Other roles only see the publish button toggled, and
        // only when the end-of-answer card option is on.
        if (TKRoomManager.getInstance().getMySelf().getRole() == 2 ||
                TKRoomManager.getInstance().getMySelf().getRole() == 98 || TKRoomManager.getInstance().getMySelf().getRole() == 6) {
            if (isPublish) {
                String stringAnswer = "";
                if (lastAnswerBuffer != null) {
                    if (rightAnswerStringBuilder != null) {
                        stringAnswer = context.getString(R.string.answer_right) + rightAnswerStringBuilder.toString() + " " + lastAnswerBuffer.toString();
                    } else {
                        stringAnswer = lastAnswerBuffer.toString();
                    }
                } else {
                    if (rightAnswerStringBuilder != null) {
                        stringAnswer = context.getString(R.string.answer_right) + rightAnswerStringBuilder.toString();
                    }
                }
                tvAnswerRightOrMy.setVisibility(VISIBLE);
                tvAnswerRightOrMy.setText(stringAnswer);
            } else {
                if (TextUtils.isEmpty(rightAnswerStringBuilder.toString())) {
                    tvAnswerRightOrMy.setVisibility(GONE);
                }
            }
        } else {
            if (com.talmeno.common.RoomControler.isShowEndOfTheAnswerCard()) {
                if (isPublish) {
                    tvAnswerPublic.setText(context.getString(R.string.answer_published));
                    tvAnswerPublic.setEnabled(false);
                } else {
                    tvAnswerPublic.setText(context.getString(R.string.answer_publish));
                    tvAnswerPublic.setEnabled(true);
                }
            }
        }
    }

    private void sendGift(JSONArray data) throws JSONException {
        // Gifts go out only when automatic gifts are on and the role is 0. Each row whose answer
        // equals the right string adds a user keyed by clientStudentId, so repeated ids collapse
        // into one entry.
        if (!com.talmeno.common.RoomControler.autoSendGift()) return;
        if (TKRoomManager.getInstance().getMySelf().getRole() != 0) return;
        Map<String, RoomUser> userMap = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = (JSONObject) data.get(i);
            String userId = jsonObject.optString("clientStudentId");
            AnswerDetailsBean detailsBean = getAnswerDetailsBean(jsonObject);
            if (detailsBean.getAnswer().equals(rightAnswerStringBuilder.toString())) {
                RoomUser user = new RoomUser();
                user.setNickName(detailsBean.getNickname());
                user.setPeerId(userId);
                userMap.put(userId, user);
            }
        }
        // The first trophy in the room list supplies effect, voice, name and image; with no
        // trophies the map stays empty and is passed as it is.
        List<Trophy> trophyList = RoomInfo.getInstance().getTrophyList();
        Map<String, Object> trophyMap = new HashMap<>();
        if (trophyList != null && !trophyList.isEmpty()) {
            //取第一个奖杯
            Trophy trophy = trophyList.get(0);
            trophyMap.put("trophyeffect", trophy.getTrophyeffect());
            trophyMap.put("trophyvoice", trophy.getTrophyvoice());
            trophyMap.put("trophyname", trophy.getTrophyname());
            trophyMap.put("trophyimg", trophy.getTrophyimg());
        }
        RoomOperation.getInstance().sendGift(userMap, trophyMap, getContext());
    }

    /**
     * Callback with a single no-argument method for the end of answering.
     */
    public interface StatisticsListener {
        void endAnswerCallBack();
    }

}
