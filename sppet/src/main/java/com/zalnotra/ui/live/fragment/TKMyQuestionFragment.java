/*
 * Shows one question list, chosen by the type string passed to newInstance: the user's own
 * questions, published ones or all of them. Pages are loaded from TKLiveApi into qaDataList, which
 * is also what the adapter is given. Each pull-to-refresh prepends an older page, and the running
 * count is reported to the owning TKLiveQAView tab. In the own-questions mode an input popup
 * collects text and asks a question through TKLiveApi. The registered callback then appends the
 * returned question, raises the count and passes the question on as a signal. Signals dispatched
 * by the base class add answers, published or unpublished items, or all-question entries, each
 * only in its matching mode.
 */
package com.zalnotra.ui.live.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talmeno.Config;
import com.talmeno.manage.WhiteBoradConfig;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.activity.LargeClassRoomActivity;
import com.zalnotra.ui.live.TKBaseQARecyclerViewAdapter;
import com.zalnotra.ui.live.TKLiveAnswerView;
import com.zalnotra.ui.live.TKLiveQAView;
import com.zalnotra.ui.live.TKQuestionTextView;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.live.helper.TKLiveSignalingApi;
import com.zalnotra.ui.live.model.TKLiveAnswerModel;
import com.zalnotra.ui.live.model.TKMyQuestionModel;
import com.zalnotra.ui.live.model.TKQADataModel;
import com.zalnotra.ui.live.model.TKQAModel;
import com.zalnotra.utils.DataUtil;
import com.zalnotra.utils.TKJsonUtil;
import com.zalnotra.viewutils.InputWindowPop;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The lint check is suppressed because the only constructor takes an argument, through which the
 * fragment receives the TKLiveQAView it reports counts and dots to.
 */
@SuppressLint("ValidFragment")
public class TKMyQuestionFragment extends TKBaseQAFragment {
    private RecyclerView mRecyclerView;
    private TextView mInputTv;
    private LinearLayout mInputLl;
    private SmartRefreshLayout mRefresh;
    private LinearLayoutManager mLayoutManger;
    private MyQAdapter mQAAdapter;
    private InputWindowPop mInputWindowPop;
    /**
     * Latest text from the input popup, stored before requestAskQuestion reads it.
     */
    private String questionContent;
    private String mType;
    /**
     * 1-based page index for requestQAData; raised before each pull-to-refresh request and lowered
     * again by finishRefresh on failure, so a failed page is requested again on the next pull.
     */
    private int pageNum = 1;
    /**
     * A page shorter than this is treated as the last one, which turns pull-to-refresh off.
     */
    private int pageSize = 20;
    /**
     * Rows handed to the adapter; loaded pages are inserted at the front and live additions
     * appended at the end.
     */
    private List<TKQADataModel> qaDataList = new ArrayList<>();
    private TKLiveQAView mTKLiveQAView;
    /**
     * Count shown on this list's tab; replaced by each loaded response and adjusted by local
     * additions and removals.
     */
    private int mCount;

    public TKMyQuestionFragment(TKLiveQAView tkLiveQAView) {
        this.mTKLiveQAView = tkLiveQAView;
    }

    /**
     * Stores the list type in the arguments bundle, which onCreate reads back into mType.
     */
    public static TKMyQuestionFragment newInstance(String param1, TKLiveQAView tkLiveQAView) {
        TKMyQuestionFragment fragment = new TKMyQuestionFragment(tkLiveQAView);
        Bundle args = new Bundle();
        args.putString(KEY_ARG_PARAM, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mType stays null without arguments, and initView calls equals on it, so instances
            // must be made through newInstance.
            mType = getArguments().getString(KEY_ARG_PARAM);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tk_layout_fragment_my_question;
    }

    @Override
    protected void initView() {
        ScreenScale.scaleView(mView);
        mRefresh = mView.findViewById(R.id.refresh_my_question);
        mRecyclerView = mView.findViewById(R.id.rv_my_question);
        mInputTv = mView.findViewById(R.id.tv_input_question);
        mInputLl = mView.findViewById(R.id.ll_input_question);

        //判断是否显示输入框
        if(mType.equals(TKMyQuestionFragment.TYPE_MY_QUESTION)) {
            mInputLl.setVisibility(View.VISIBLE);
            // Only this mode builds the popup; the input row that opens it is hidden in the other
            // modes. Empty input is ignored by the listener below.
            mInputWindowPop = new InputWindowPop(getActivity(), RoomSession.chatList,1);
            mInputWindowPop.setOnInputTextListener(new InputWindowPop.OnInputTextListener() {
                @Override
                public void input(String content) {
                    if(!StringUtils.isEmpty(content)) {
                        questionContent = content;
                        requestAskQuestion();
                    }
                }

            });
        } else {
            mInputLl.setVisibility(View.GONE);
        }

        if(mType.equals(TYPE_MY_QUESTION)) {
            // On success the response is parsed as a TKMyQuestionModel; its data is added to this
            // list by setMyQuestionData and then passed to sendSignalingMyQuestion.
            TKLiveApi.getInstance().setCallBack1(new TKBaseResponseCallBack() {
                @Override
                public void onSuccess(String data) {
                    TKMyQuestionModel myQuestionModel = TKJsonUtil.jsonToBean(data,TKMyQuestionModel.class);
                    TKMyQuestionModel.MyQuestionData questionModel = myQuestionModel.getData();
                    setMyQuestionData(questionModel);
                    TKLiveSignalingApi.getInstance().sendSignalingMyQuestion(questionModel);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // A failure only shows a toast; the list and count are left unchanged.
                    TKToast.showToast(mContext.getApplicationContext(),mContext.getString(R.string.request_failed));
                }
            });
        }

        //设置列表
        mLayoutManger = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManger);
        mQAAdapter = new MyQAdapter(mContext);
        mRecyclerView.setAdapter(mQAAdapter);
        mQAAdapter.setData(qaDataList);
    }

    @Override
    public void initData() {
        requestQAData();
    }

    @Override
    protected void initListener() {
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh fetches the next older page: with page 1 loaded, a pull requests
                // page 2, whose items setQAData inserts above the current ones.
                pageNum++;
                requestQAData();
            }
        });

        mInputTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is 60% of the screen wide. The activity is cast to
                // LargeClassRoomActivity, so this fragment must be hosted by one.
                mInputWindowPop.showInputPopupWindow(ScreenScale.getScreenWidth()*6/10, ScreenScale.getScreenHeight(),
                        mView, mInputTv, 0, false , (LargeClassRoomActivity) getActivity());
            }
        });
    }

    public void requestAskQuestion() {
        TKLiveApi.getInstance().requestAskQuestion(questionContent, 1);
    }

    private void setMyQuestionData(TKMyQuestionModel.MyQuestionData questionModel) {
        // Converts the asked question into a list entry, appends it at the bottom, raises the
        // count by one and scrolls to the new last row.
        TKQADataModel  dataModel = TKQADataModel.clone(questionModel);
        qaDataList.add(dataModel);
        mQAAdapter.setData(qaDataList);
        mCount++;
        setQACountData(mCount);
        mLayoutManger.scrollToPositionWithOffset(mQAAdapter.getItemCount()-1, 0);
    }

    /**
     * 请求答疑数据
     */
    public void requestQAData() {
        // mType selects which list is requested and pageNum which page; on success the list is
        // filled and the count replaced by the response's count.
        TKLiveApi.getInstance().requestQAData(mType,pageNum,new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String data) {
                // Parsing, list update and count update all finish before finishRefresh, so the
                // refresh indicator stops only after the data is in place.
                TKQAModel qaModel = TKJsonUtil.jsonToBean(data.toString(), TKQAModel.class);
                setQAData(qaModel.getData());
                setQACountData(qaModel.getCount());
                finishRefresh(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                TKToast.showToast(mContext.getApplicationContext(),mContext.getString(R.string.request_failed));
                // A failure also undoes the page increment, inside finishRefresh.
                finishRefresh(false);
            }
        });
    }

    //设置问题数量
    private void setQACountData(int count) {
        // The stored count is overwritten here, so later increments and decrements start from this
        // value.
        mCount = count;
        if(mTKLiveQAView != null) {
            mTKLiveQAView.setTabPositionCount(mType,count);
        }
    }

    private void setQAData(List<TKQADataModel> models) {
        if(models != null && !models.isEmpty()) {
            // A short page means no older pages remain. With pageSize 20, a page of 7 items turns
            // refresh off, and a no-more toast appears unless this was page 1.
            if(models.size() < pageSize) {
                mRefresh.setEnableRefresh(false);
                if(pageNum != 1) {
                    TKToast.showToast(mContext,R.string.footer_nothing);
                }
            }
            // Each earlier page is placed above what is already shown, keeping the list in load
            // order from top to bottom.
            qaDataList.addAll(0,models);
            mQAAdapter.setData(qaDataList);
            // Only the first load jumps to the last row; later pages keep the current scroll
            // position.
            if(pageNum == 1) {
                mLayoutManger.scrollToPositionWithOffset(mQAAdapter.getItemCount() - 1, 0);
            }
        } else {
            // An empty or null page also ends paging; an empty first page shows no toast.
            mRefresh.setEnableRefresh(false);
            if(pageNum != 1) {
                TKToast.showToast(mContext, R.string.footer_nothing);
            }
        }
    }

    private void finishRefresh(boolean success) {
        mRefresh.finishRefresh(success);
        if(!success) {
            // A failed request takes back the increment made by the refresh listener. If the first
            // load fails, pageNum drops to 0, and the next pull asks for page 1 again.
            pageNum--;
        }
    }

    /**
     * 所有的-数据
     * @param Modeldata
     */
    @Override
    protected void setAllData(TKQADataModel Modeldata) {
        // Only the all-questions list takes new questions; other modes ignore this signal. The
        // item is appended, the list scrolls to it and a broadcast is sent.
        if(TYPE_ALL_QUESTION.equals(mType)){
            qaDataList.add(Modeldata);
            if(mQAAdapter != null) {
                mQAAdapter.notifyDataSetChanged();
            }
            if(mLayoutManger != null) {
                mLayoutManger.scrollToPositionWithOffset(mQAAdapter.getItemCount()-1, 0);
            }
            // A broadcast with this action is sent each time an entry is added here.
            Intent intent = new Intent("com.velmeren.plus.live.dot.show");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 答疑-数据
     */
    @Override
    protected void setAnswerData(String questionId, TKLiveAnswerModel data) {
        // Linear search by question id; the answer goes to the first match only, and an unknown id
        // changes nothing.
        for (int i = 0; i < qaDataList.size(); i++) {
            String id = qaDataList.get(i).getId();
            if(id.equals(questionId)){
                TKQADataModel mTKQADataModel = qaDataList.get(i);
                List<TKLiveAnswerModel> replyList =  mTKQADataModel.getReplyList();
                // A question without replies gets a new list attached to it, so the reply is kept
                // on the model and drawn on the next bind.
                if (replyList == null) {
                    replyList = new ArrayList<>();
                    mTKQADataModel.setReplyList(replyList);
                }
                replyList.add(data);

                if(mQAAdapter != null) {
                    mQAAdapter.notifyDataSetChanged();
                }

                // Only the own-questions list shows the reply toast, while every mode marks its
                // tab with a dot.
                if(mType.equals(TKMyQuestionFragment.TYPE_MY_QUESTION)) {
                    TKToast.showToast(mContext, R.string.remind_reply_content);
                }

                if(mTKLiveQAView != null) {
                    mTKLiveQAView.setTabPositionDot(mType);
                }

                break;
            }
        }
    }

    /**
     * 取消发布-数据
     */
    @Override
    protected void setUnPublishData(String questionId, TKQADataModel Modeldata) {
        if(TYPE_PUBLISHED_QUESTION.equals(mType)){
            // Matching uses TKQADataModel equality, because the signal's model is a new object
            // parsed from JSON; an item not in the list leaves the list and count untouched.
            if(!qaDataList.contains(Modeldata)) return;

            qaDataList.remove(Modeldata);

            if(mQAAdapter != null) {
                mQAAdapter.notifyDataSetChanged();
            }

            if(mTKLiveQAView != null) {
                // The count is only lowered when a tab view exists to show it.
                mCount--;
                mTKLiveQAView.setTabPositionCount(mType,mCount);
            }
        }
    }

    /**
     * 发布-数据
     */
    @Override
    protected void setPublishData(String questionId, TKQADataModel Modeldata) {
        if(TYPE_PUBLISHED_QUESTION.equals(mType)){
            // Items already present, by TKQADataModel equality, are ignored, so a repeated publish
            // signal neither adds the item twice nor raises the count again.
            if(qaDataList.contains(Modeldata)) return;

            qaDataList.add(Modeldata);
            if(mQAAdapter != null) {
                mQAAdapter.notifyDataSetChanged();
            }

            if(mLayoutManger != null) {
                mLayoutManger.scrollToPositionWithOffset(mQAAdapter.getItemCount()-1, 0);
            }

            if(mTKLiveQAView != null) {
                mCount++;
                mTKLiveQAView.setTabPositionCount(mType,mCount);
                mTKLiveQAView.setTabPositionDot(mType);
            }
        }
    }

    //禁言
    @Override
    protected void setDisableQuestion(boolean disable) {
        // Turning the mute on disables the input and shows the forbidden text; turning it off
        // restores the prompt and enables the input. mInputTv is found in initView, so this
        // depends on initView having run.
        if(disable ) {
            mInputTv.setText(mContext.getString(R.string.forbidden_ask_questions));
            mInputTv.setEnabled(false);
        }else {
            mInputTv.setText(mContext.getString(R.string.enter_your_question));
            mInputTv.setEnabled(true);
        }
    }

    /**
     * Adapter over TKQADataModel rows. Each row shows the question, an optional asker name, an
     * image for type 2 items, the date and its replies, and it reads mType from the fragment.
     */
    class MyQAdapter extends TKBaseQARecyclerViewAdapter<TKQADataModel,MyQAdapter.MyQuestionViewHolder> {

        private Context mContext;
        private LayoutInflater inflater;

        MyQAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public MyQuestionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.tk_layout_live_question_rv_item, viewGroup, false);
            return new MyQuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyQuestionViewHolder holder, int pos) {
            TKQADataModel dataModel = dataList.get(pos);
            String name = dataModel.getContent();

            // The asker's name is hidden in the own-questions list and shown in the others.
            if(mType.equals(TKMyQuestionFragment.TYPE_MY_QUESTION)) {
                holder.nameTv.setVisibility(View.GONE);
            } else {
                holder.nameTv.setVisibility(View.VISIBLE);
                holder.nameTv.setText(dataModel.getUserName());
            }

            holder.labelTv.setVisibility(View.VISIBLE);
            // Text is set even for image items, where the text view is then hidden.
            holder.contentTv.setQuestionText(dataModel.getUserRoleId(), name);
            // type 2: image question
            if(dataModel.getType() == 2) {
                holder.contentTv.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.qaIamge.setVisibility(View.VISIBLE);
                // Image content is split on dots, and only a name with exactly one dot builds a
                // URL. The URL adds -1 before the extension, so abc.png becomes abc-1.png after
                // the request header and file server URL. Any other name loads nothing.
                String[] nameSplit = dataModel.getContent().split("\\.");
                if(nameSplit.length == 2) {
                    String url = Config.REQUEST_HEADERS + WhiteBoradConfig.getsInstance().getFileServierUrl() + nameSplit[0] + "-1." + nameSplit[1];
                    Glide.with(mContext).load(url).into(holder.qaIamge);
                }
            } else {
                holder.qaIamge.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.contentTv.setVisibility(View.VISIBLE);
            }

            holder.dateTv.setText(DataUtil.formatDate(dataModel.getCreateTime()));

            List<TKLiveAnswerModel> replyList = dataModel.getReplyList();
            // Answer views are rebuilt on every bind because a recycled holder still holds the
            // views of an earlier row.
            holder.answerContainerLl.removeAllViews();
            if(replyList != null && !replyList.isEmpty()) {
                holder.answerContainerLl.setVisibility(View.VISIBLE);
                for (int i = 0; i < replyList.size() ; i++) {
                    TKLiveAnswerModel liveAnswerModel = replyList.get(i);
                    // Only replies whose questionId matches this row's id are drawn.
                    if(liveAnswerModel.getQuestionId().equals(dataModel.getId())) {
                        TKLiveAnswerView liveAnswerView = new TKLiveAnswerView(mContext);
                        liveAnswerView.setLiveAnswerData(liveAnswerModel);
                        holder.answerContainerLl.addView(liveAnswerView);

                        // A divider follows each drawn reply except the one at the last position
                        // of the reply list.
                        if(i != replyList.size() -1) {
                            LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_answer_line,holder.answerContainerLl);
                        }
                    }
                }

            } else {
                holder.answerContainerLl.setVisibility(View.GONE);
            }

            // The bottom divider is hidden on the last row only.
            if (pos != dataList.size()-1) {
                holder.bottomLineView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLineView.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the row's child views, looked up once when the holder is created.
         */
        class MyQuestionViewHolder extends RecyclerView.ViewHolder {

            View bottomLineView;
            TextView labelTv;
            TKQuestionTextView contentTv;
            TextView nameTv;
            ImageView qaIamge;
            TextView dateTv;
            ProgressBar progressBar;
            LinearLayout answerContainerLl;


            public MyQuestionViewHolder(View itemView) {
                super(itemView);
                labelTv = itemView.findViewById(R.id.tv_question_item_label);
                contentTv = itemView.findViewById(R.id.tv_question_item_content);
                nameTv = itemView.findViewById(R.id.tv_question_item_name);
                qaIamge=itemView.findViewById(R.id.tv_question_item_image);
                dateTv=itemView.findViewById(R.id.tv_question_item_date);
                progressBar=itemView.findViewById(R.id.tv_question_item_pro);
                bottomLineView = itemView.findViewById(R.id.view_bottom_line_question);
                answerContainerLl = itemView.findViewById(R.id.ll_answer_container);
            }
        }


    }



}
