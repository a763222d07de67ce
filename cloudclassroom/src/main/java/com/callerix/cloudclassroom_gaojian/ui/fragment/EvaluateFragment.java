/*
 * Shows a course's comments in a pull-to-refresh list, with a header that either invites the user
 * to rate the course (ll_pj) or shows the rating the user already gave (ll_mypj). downloadJson
 * posts the request and writes the response to a cache file. getFileJson then reads that file in
 * every case (success, failure or no network), parses it with Gson, replaces or appends to list
 * and picks which header panel to show. A tap on the header stars or on tv_edit opens the popup
 * built by initPopup, whose button calls submitComment. On success the new text and score are
 * stored and message 0 switches the header to the user's own rating. infoTitleView must run before
 * the first downloadJson, because getFileJson writes to the header views it creates.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.EvaluateAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Comment;
import com.callerix.cloudclassroom_gaojian.bean.CommentBean;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EvaluateFragment extends BaseFragment {
    private LayoutInflater mInflater;
    private ListView mListView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Handles only message 0, which submitComment sends after the server accepts a comment: it
     * hides the invite panel, shows the user's panel and puts EvaluateRating into rb. It runs on
     * the Looper of the thread that built the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ll_pj.setVisibility(View.GONE);
                ll_mypj.setVisibility(View.VISIBLE);
                rb.setRating(EvaluateRating);
            }
            super.handleMessage(msg);
        }

        ;
    };
    private EvaluateAdapter evaluateAdapter;
    private CourseDetailOneActivity parentActivity;
    /**
     * Shared with evaluateAdapter, but getFileJson replaces it with a new object when the first
     * page loads, so evaluateAdapter.refresh(list) is what hands the current reference back to the
     * adapter.
     */
    private List<Comment> list = new ArrayList<Comment>();
    private LinearLayout ll_main;
    private Comment mycomment;
    LinearLayout ll_pj;
    RelativeLayout ll_mypj;
    TextView tv_edit;
    RatingBar rb, rb_t;
    private EditText et_comment;
    private RatingBar rb_pop;
    private TextView tv_poptitle;
    private PopupWindow mPopupWindow;
    /**
     * Whole-star score. The header stars set it from 0 to 5, and the server's mycomment sets it
     * from the score without clamping. It prefills the popup stars and, after a submit, rb.
     */
    private int EvaluateRating;
    private String evaluateTV;
    /**
     * Callbacks read this field when they run, so they parse whatever path the latest downloadJson
     * call set, not necessarily the path of their own request.
     */
    private String target;// 存储json路径

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast makes this fragment usable only inside CourseDetailOneActivity; any other host
        // throws ClassCastException here.
        parentActivity = (CourseDetailOneActivity) getActivity();
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_evaluate, null);
        findView(v);
        // Only pulling up at the end of the list triggers a load, so the gesture pages forward and
        // never reloads the first page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @SuppressLint("NewApi")
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Pages by cursor: the id of the last loaded comment goes to the server. For
                // example, if 10 comments are loaded and the last has id 57, downloadJson("57")
                // appends the next page; with an empty list it reloads the first page.
                if (list.size() > 0) {
                    downloadJson(list.get(list.size() - 1).getId() + "");
                } else downloadJson("");
            }
        });
        evaluateAdapter = new EvaluateAdapter(ctx, list);
        View mTitle = infoTitleView();
        // The header goes on before setAdapter, which older Android versions require for ListView
        // headers. It also creates ll_pj and the other header views that getFileJson needs.
        mListView.addHeaderView(mTitle);
        mListView.setAdapter(evaluateAdapter);
        // An empty id asks for the first page and makes getFileJson start a fresh list.
        downloadJson("");
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                switch (arg1) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触摸
                        scrollFlag = true;
                        break;

                    // Once scrolling stops, the activity title is shown only if position 0 (the
                    // rating header) is the first visible row.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停
                        scrollFlag = false;
                        // 判断滚动如果结束
                        if (mListView.getFirstVisiblePosition() == 0)
                            parentActivity.showTitle();
                        else
                            parentActivity.hideTitle();
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动
                        scrollFlag = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        return v;
    }

    /**
     * 下载课程评论json
     *
     * @param comment_id
     */
    private void downloadJson(final String comment_id) {
        // The first page and later pages go to separate cache files, so loading more never
        // overwrites the cached first page that is read when offline.
        if (TextUtils.isEmpty(comment_id))// 不存在，就为空
            target = MyApplication.getUserJsonDir() + "/comment.json";
        else
            target = MyApplication.getUserJsonDir() + "/comment1.json";
        if (netWorkUtil.isNetworkAvailable()) {
            // The loading dialog appears only while this fragment is visible, so a load started
            // off-screen shows nothing.
            if (parentActivity.dialog_loading != null && isVisible()) {
                parentActivity.dialog_loading.show();
            }
            RequestParams params = new RequestParams();
            params.addBodyParameter("course_id", parentActivity.course_id);
            params.addBodyParameter("comment_id", comment_id);
            params.addBodyParameter("user_id", user_id);
            netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.cloudclass.example/tm/device/comment!list.do",
                    target, params, false, true,
                    new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> arg0) {
                            // The dialog is dismissed only when the activity's pager is on item 2;
                            // on any other page it stays as it is.
                            if (parentActivity.dialog_loading != null
                                    && parentActivity.dialog_loading.isShowing() && parentActivity.mPageVp.getCurrentItem() == 2) {
                                parentActivity.dialog_loading.dismiss();
                            }
                            getFileJson(target, comment_id);
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            if (parentActivity.dialog_loading != null
                                    && parentActivity.dialog_loading.isShowing() && parentActivity.mPageVp.getCurrentItem() == 2) {
                                parentActivity.dialog_loading.dismiss();
                            }
                            // Even after a failed request, the cached file is parsed, so comments
                            // saved by an earlier successful load still appear alongside the
                            // network toast.
                            getFileJson(target, comment_id);
                            UIs.showToast_bottom(ctx, R.string.network_not_available);
                        }
                    });
        } else {
            if (parentActivity.dialog_loading != null
                    && parentActivity.dialog_loading.isShowing()  && parentActivity.mPageVp.getCurrentItem() == 2) {
                parentActivity.dialog_loading.dismiss();
            }
            getFileJson(target, comment_id);
            UIs.showToast_bottom(ctx, R.string.network_not_available);
        }
    }

    /**
     * Tracks whether a finger drag is under way: set on TOUCH_SCROLL and cleared on IDLE or FLING.
     */
    private boolean scrollFlag = false;// 标记是否滑动
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置

    /**
     * 读取缓存json
     *
     * @param target
     * @param comment_id
     */
    protected void getFileJson(final String target, final String comment_id) {
        // Content that fails FileUtil.isJson is treated as a load error. The pull indicator is
        // closed and a toast is shown, with no change to the list.
        String result = FileUtil.ReadTxtFile(target);
        if (FileUtil.isJson(result)) {
            Gson gson = new Gson();
            CommentBean mBean = gson.fromJson(result, CommentBean.class);
            // A status of 1 means the server returned data. Any other status ends the refresh with
            // the getdata_err toast.
            if (mBean.getStatus() == 1) {
                // An empty comment_id marks a first-page load, so earlier comments are dropped; a
                // non-empty id keeps them and the new page is appended.
                if (TextUtils.isEmpty(comment_id))
                    list = new ArrayList<Comment>();
                List<Comment> mlist = mBean.getComment();
                mycomment = mBean.getMycomment();
                // The user's own panel is shown only when mycomment exists and its realname equals
                // the current user's realname. Otherwise the invite panel is shown.
                if (mycomment != null && mycomment.getRealname() != null && mycomment.getRealname().equals(realname)) {
                    ll_pj.setVisibility(View.GONE);
                    ll_mypj.setVisibility(View.VISIBLE);
                    // Only the displayed value is capped at 5. A score of 7 shows 5 stars in rb
                    // while EvaluateRating stays 7, and a fractional score such as 4.5 is cut to 4
                    // by the casts.
                    int i = (int) mycomment.getScore();
                    EvaluateRating = (int) mycomment.getScore();
                    evaluateTV = mycomment.getComment();
                    if (i > 5) i = 5;
                    rb.setNumStars(5);
                    rb.setMax(5);
                    rb.setRating(i);
                } else {
                    ll_pj.setVisibility(View.VISIBLE);
                    ll_mypj.setVisibility(View.GONE);
                }
                for (int i = 0; i < mlist.size(); i++) {
                    list.add(mlist.get(i));
                }
                evaluateAdapter.refresh(list);
                // Ends the pull-to-refresh spinner started by the user's pull or left over from a
                // load.
                mPullRefreshListView.onRefreshComplete();
            } else {
                mPullRefreshListView.onRefreshComplete();
                UIs.showToast_bottom(ctx, R.string.getdata_err);
            }
            // Runs 300 ms later after any JSON result, even a non-1 status, and passes the list
            // size to the activity's setHeight with index 3.
            ll_pj.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parentActivity.setHeight(3, list.size());
                }
            }, 300);
        } else {
            mPullRefreshListView.onRefreshComplete();
            UIs.showToast_bottom(ctx, R.string.getdata_err);
        }
    }

    /**
     * 绑定控件
     *
     * @param v
     */
    private void findView(View v) {
        mPullRefreshListView = (PullToRefreshListView) v
                .findViewById(R.id.pull_refresh_list);
        ll_main = (LinearLayout) v.findViewById(R.id.ll_main);
        // Headers, the adapter and the scroll listener all go on this inner ListView, not on the
        // PullToRefreshListView wrapper.
        mListView = mPullRefreshListView.getRefreshableView();
    }

    /**
     * Builds a new popup on every call, three quarters of the screen wide (1080 px gives 810 px),
     * prefilled from evaluateTV and EvaluateRating. It is focusable so the EditText can take
     * input, and touching outside it closes it.
     */
    public void initPopup() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        final int mCurrentWinWidth = displayMetrics.widthPixels;
        View layoutContent = LayoutInflater.from(ctx).inflate(
                R.layout.popup_evaluate, null);
        mPopupWindow = new PopupWindow(layoutContent,
                3*mCurrentWinWidth / 4, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.getContentView().setFocusable(true);
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(
                android.R.color.white));
        mPopupWindow.setAnimationStyle(R.style.main_tab_but_linear);
        Button commit = (Button) layoutContent.findViewById(R.id.iv_sub);
        rb_pop = (RatingBar) layoutContent.findViewById(R.id.rb_pop);
        et_comment = (EditText) layoutContent.findViewById(R.id.et_comment);
        et_comment.setText(evaluateTV);
        rb_pop.setRating(EvaluateRating);
        // Puts the header star bar back to zero, so the stars the user tapped there do not stay
        // lit behind the popup.
        rb_t.setRating(0);
        tv_poptitle = (TextView) layoutContent.findViewById(R.id.tv_title);
        rb_pop.setOnRatingBarChangeListener(new RatingBarChangeListener());
        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提交评论

                if (netWorkUtil.isNetworkAvailable())
                    mPopupWindow.dismiss();
                submitComment();
            }
        });
    }

    /**
     * Reads rb_pop and et_comment, so initPopup must have run at least once before this is called.
     */
    protected void submitComment() {
        if (netWorkUtil.isNetworkAvailable()) {
            parentActivity.dialog_loading.show();
            // Fractional stars are cut to a whole score; a popup rating of 3.5 is sent as "3".
            final int grade = (int)rb_pop.getRating();
            final String content = et_comment.getText().toString();
            RequestParams params = new RequestParams();
            params.addBodyParameter("course_id", parentActivity.course_id);
            params.addBodyParameter("comment", content);
            params.addBodyParameter("score", grade+"");
            params.addBodyParameter("user_id", user_id);
            netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.cloudclass.example/tm/device/comment!send.do", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    parentActivity.dialog_loading.dismiss();
                    String result = arg0.result;
                    // The reply body must be exactly "1" to count as success. Any other body shows
                    // the failure toast and leaves the stored text and rating unchanged.
                    if (result.equals("1")) {
                        UIs.showToast_bottom(ctx, "提交评论成功！");
                        evaluateTV = content;
                        EvaluateRating = grade;
                        // The header update goes through the handler with message 0, which reads
                        // the EvaluateRating value just assigned.
                        handler.sendEmptyMessage(0);
                    } else {
                        UIs.showToast_bottom(ctx, "提交评论失败！");
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    parentActivity.dialog_loading.dismiss();
                    UIs.showToast_bottom(ctx, R.string.network_not_available);
                }
            });
        } else {
            UIs.showToast_bottom(ctx, R.string.network_not_available);
        }
    }

    /**
     * 初始化顶部评分视图
     */
    private View infoTitleView() {
        // Both panels start hidden and stay that way until getFileJson parses data and chooses
        // one.
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_evaluate_top,
                null);
        ll_pj = (LinearLayout) view.findViewById(R.id.ll_pj);
        ll_mypj = (RelativeLayout) view.findViewById(R.id.ll_mypj);
        tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        rb = (RatingBar) view.findViewById(R.id.rb);
        rb_t = (RatingBar) view.findViewById(R.id.rb_t);
        ll_pj.setVisibility(View.GONE);
        ll_mypj.setVisibility(View.GONE);
        // The big header stars do not rate directly; BigRatingBarChangeListener uses them to open
        // the popup.
        rb_t.setOnRatingBarChangeListener(new BigRatingBarChangeListener());
        tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 提交评论
                initPopup();
                mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
            }
        });
        return view;
    }

    /**
     * listview滑动 监听
     *
     * @ClassName: TouchListenerImpl
     */
    private class TouchListenerImpl implements View.OnTouchListener {

        /**
         * On a move with the view unscrolled and the touch more than 10 px down, the title is
         * shown only for courseware_type 1; every other move hides it. It returns false so the
         * view still handles the touch.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 记录按下的Y坐标
                    float tempMotionDownLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int scrollY = (int) event.getY();

                    // 判断滚动到顶部
                    if (v.getScrollY() == 0 && (scrollY - 0) > 10) {
                        if (parentActivity.courseware_type == 1)
                            parentActivity.showTitle();
                        else
                            parentActivity.hideTitle();
                    } else parentActivity.hideTitle();
            }
            return false;
        }
    }

    /**
     * Checks through dbHelper whether the user has joined this course. A joined user with a
     * non-zero star value gets a popup with empty text and that rating. Zero, or a user who has
     * not joined, resets the bar to 0, and only the user who has not joined also gets the
     * tv_jion_course toast.
     */
    class BigRatingBarChangeListener implements
            RatingBar.OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            boolean jion = dbHelper.isUserCourseHave(parentActivity.ID, parentActivity.mUser_CourseID, parentActivity.mAssign_id);
            //设置评分
            switch ((int) rating) {
                case 0:
                    EvaluateRating = 0;
                    break;
                case 1:
                    EvaluateRating = 1;
                    break;
                case 2:
                    EvaluateRating = 2;
                    break;
                case 3:
                    EvaluateRating = 3;
                    break;
                case 4:
                    EvaluateRating = 4;
                    break;
                case 5:
                    EvaluateRating = 5;
                    break;
            }
            if (jion && EvaluateRating != 0) {
                evaluateTV = "";
                initPopup();
                mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
            } else if (jion && EvaluateRating == 0) {
                rb_t.setRating(0);
            } else {
                rb_t.setRating(0);
                UIs.showToast(ctx, R.string.tv_jion_course,Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Shows a caption in the popup title for 1 to 5 stars. A zero rating leaves the previous
     * caption.
     */
    class RatingBarChangeListener implements
            RatingBar.OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            switch ((int) rating) {
                case 1:
                    tv_poptitle.setText(ctx.getResources().getString(
                            R.string.eva_one));
                    break;
                case 2:
                    tv_poptitle.setText(ctx.getResources().getString(
                            R.string.eva_two));
                    break;
                case 3:
                    tv_poptitle.setText(ctx.getResources().getString(
                            R.string.eva_three));
                    break;
                case 4:
                    tv_poptitle.setText(ctx.getResources().getString(
                            R.string.eva_four));
                    break;
                case 5:
                    tv_poptitle.setText(ctx.getResources().getString(
                            R.string.eva_five));
                    break;
            }
        }
    }
}
