/*
 * Shows a course's comments under a header holding the user's own rating, and lets the user rate
 * and comment through a popup. Loading always goes through a file: downloadJson POSTs and saves
 * the reply to target, then getFileJson parses that file on success and on failure. Offline,
 * getFileJson reads the last saved file directly. An empty comment_id loads the first page into
 * comment.json and replaces list. A comment id loads the page after it into comment1.json and
 * appends to list. submitComment posts a rating; on success, handler message 0 switches the header
 * to the user's own rating.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.EvaluateAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Comment;
import com.callerix.cloudclassroom_gaojian.bean.CommentBean;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情 评论
 */

public class EvaluateFragmentOne extends BaseFragment implements OnClickListener {
	/**
	 * The user's own comment from the last parsed reply, or null if the reply had none.
	 */
	private Comment mycomment;
	private RatingBar rb_pop;
	private PopupWindow mPopupWindow;
	private EditText et_comment;
	private TextView tv_poptitle;

	private MyListView mListView;
	RatingBar rb;
	TextView tv_edit;
	RelativeLayout ll_mypj;
	LinearLayout ll_pj;

	private LinearLayout ll_main;

	private EvaluateAdapter evaluateAdapter;
	private CourseDetailOneActivity parentActivity;

	/**
	 * Text placed into the popup's comment box. It is filled from the user's parsed comment,
	 * cleared when rating from the header bar, and set after a successful submit.
	 */
	private String evaluateTV;
	/**
	 * Stars placed into the popup's bar. Set by parsing, by the header bar rb_t, or by a
	 * successful submit.
	 */
	private int EvaluateRating;
	/**
	 * Comments shown by the adapter. Replaced on a first-page load and appended to on later pages.
	 */
	private List<Comment> list = new ArrayList<Comment>();
	/**
	 * Message 0 is sent only after a successful submit. It swaps the prompt ll_pj for the
	 * own-rating view and shows EvaluateRating.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ll_pj.setVisibility(View.GONE);
				ll_mypj.setVisibility(View.VISIBLE);
				rb.setRating(EvaluateRating);
				break;

			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Path of the reply file. The download callbacks read this field when they run, so a later
	 * downloadJson call changes which file they parse.
	 */
	private String target;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a CourseDetailOneActivity, or this cast throws. Its loading dialog,
		// mCourse and scroll view are used throughout.
		parentActivity = (CourseDetailOneActivity) getActivity();
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout holds the list and ll_main, which is used for the popup position and the
		// reported height.
		View view = inflater.inflate(R.layout.fragment_evaluate, null);
		findView(view);

		evaluateAdapter = new EvaluateAdapter(ctx, list);
		// Building the header also sets ll_pj, ll_mypj, rb and rb_t. getFileJson needs these, so
		// it must run before any load.
		View TitleView = infoTitleView();

		mListView.addHeaderView(TitleView);

		mListView.setAdapter(evaluateAdapter);
		if (netWorkUtil.isNetworkAvailable()) {
			downloadJson("");
		} else {
			target = MyApplication.getUserJsonDir() + "/comment.json";
			getFileJson(target, "");
		}
		return view;
	}

	/**
	 * An empty comment_id requests the first page. Otherwise it requests comments after that id,
	 * e.g. "57", into a separate file.
	 */
	private void downloadJson(final String comment_id) {

		if (TextUtils.isEmpty(comment_id)) {
			target = MyApplication.getUserJsonDir() + "/comment.json";
		} else {
			target = MyApplication.getUserJsonDir() + "/comment1.json";
		}

		if (netWorkUtil.isNetworkAvailable()) {
			parentActivity.dialog_loading.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("course_id",
					parentActivity.mCourse.getId() + "");
			params.addBodyParameter("comment_id", comment_id);
			params.addBodyParameter("user_id", user_id);
			// On success and on failure alike, the file at target is parsed. After a failed
			// download it still shows whatever file is already there.
			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
					"http://api.courseserver.example/tm/device/comment!list.do",
					target, params, false, true, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							parentActivity.DisDialog();
							getFileJson(target, comment_id);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							parentActivity.DisDialog();
							getFileJson(target, comment_id);
							UIs.showToast_bottom(ctx,
									R.string.network_not_available);

						}
					});
		} else {
			getFileJson(target, comment_id);
			UIs.showToast_bottom(ctx, R.string.network_not_available);

			
		}

	}

	/**
	 * A reply counts as valid only if the file holds JSON and status is 1. Any other case ends the
	 * pull refresh and shows a data error.
	 */
	protected void getFileJson(String target, String comment_id) {
		String json = FileUtil.ReadTxtFile(target);
		if (FileUtil.isJson(json)) {

			Gson gson = new Gson();
			CommentBean mBean = gson.fromJson(json, CommentBean.class);
			if (mBean.getStatus() == 1) {
				// An empty comment_id means a first page, so earlier comments are dropped rather
				// than shown twice.
				if (TextUtils.isEmpty(comment_id)) {
					list = new ArrayList<Comment>();
				}
				List<Comment> comment = mBean.getComment();
				mycomment = mBean.getMycomment();

				// The own-rating view is shown only when the reply's mycomment belongs to the
				// current realname. Otherwise the rating prompt is shown.
				if (mycomment != null && mycomment.getRealname() != null
						&& mycomment.getRealname().equals(realname)) {
					ll_pj.setVisibility(View.GONE);
					ll_mypj.setVisibility(View.VISIBLE);
					// The float score is truncated, so 4.5 becomes 4. The header bar is capped at
					// 5, but EvaluateRating keeps the uncapped value, e.g. 7 stays 7.
					int score = (int) mycomment.getScore();
					// 自己的评论 rating
					EvaluateRating = (int) mycomment.getScore();
					evaluateTV = mycomment.getComment();
					if (score > 5) {
						score = 5;
					}

					rb.setNumStars(5);
					rb.setMax(5);
					rb.setRating(score);
				} else {
					ll_pj.setVisibility(View.VISIBLE);
					ll_mypj.setVisibility(View.GONE);

				}

				for (int i = 0; i < comment.size(); i++) {

					list.add(comment.get(i));
				}


				// The paging file is deleted after parsing, so an offline paging read cannot
				// append the same page again.
				if (!TextUtils.isEmpty(comment_id)) {
					new File(target).delete();
				}

				evaluateAdapter.refresh(list);
				parentActivity.mPullScrollView.onRefreshComplete();

			} else {

				parentActivity.mPullScrollView.onRefreshComplete();
				UIs.showToast_bottom(ctx, R.string.getdata_err);
			}
		} else {

			parentActivity.mPullScrollView.onRefreshComplete();

			UIs.showToast_bottom(ctx, R.string.getdata_err);
		}

		// After 300 ms, once layout has measured the updated list, the height of ll_main is passed
		// to the parent as index 3. This runs on the error paths too.
		ll_pj.postDelayed(new Runnable() {

			@Override
			public void run() {

				parentActivity.setHeight(3, ll_main.getHeight());

			}
		}, 300);

	}

	private void findView(View view) {

		mListView = (MyListView) view.findViewById(R.id.mListView);
		ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
	}

	/**
	 * Rebuilds the popup on every open. Its width is 3/8 of the screen, e.g. 1080 px gives 405; -2
	 * is WRAP_CONTENT. Being focusable lets the EditText receive typing.
	 */
	public void initPopup() {

		DisplayMetrics dpMetrics = new DisplayMetrics();
		ctx.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		int screenWidth = dpMetrics.widthPixels;

		View popup = LayoutInflater.from(ctx).inflate(
				R.layout.popup_evaluate, null);
		mPopupWindow = new PopupWindow(popup, screenWidth * 3 / 8, -2, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.getContentView().setFocusable(true); // 设置PopupWindow可获得焦点
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(
				android.R.color.white));
		mPopupWindow.setAnimationStyle(R.style.main_tab_but_linear);// 动画
		Button iv_sub = (Button) popup.findViewById(R.id.iv_sub);

		rb_pop = (RatingBar) popup.findViewById(R.id.rb_pop);
		et_comment = (EditText) popup.findViewById(R.id.et_comment);
		et_comment.setText(evaluateTV);
		// rb_pop is filled from EvaluateRating before rb_t is reset. Resetting rb_t can fire
		// BigRatingBarChangeListener, which rewrites EvaluateRating.
		rb_pop.setRating(EvaluateRating);
		rb_t.setRating(0);
		tv_poptitle = (TextView) popup.findViewById(R.id.tv_title);

		// Keeps the popup title matched to the chosen star count.
		rb_pop.setOnRatingBarChangeListener(new RatingBarChangeListener());

		iv_sub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed first. submitComment then reads rb_pop and et_comment,
				// which still hold their values.
				mPopupWindow.dismiss();
				submitComment();

			}

		});

	}

	/**
	 * 评论 提交
	 */
	protected void submitComment() {
		// Offline, nothing is sent and no message is shown.
		if (netWorkUtil.isNetworkAvailable()) {
			parentActivity.dialog_loading.show();
			// A fractional rating is truncated, e.g. 3.5 is sent as 3.
			final int score = (int) rb_pop.getRating();
			final String content = et_comment.getText().toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("course_id",parentActivity.mCourse.getId() + "");
			params.addBodyParameter("comment", content);
			params.addBodyParameter("score", score + "");
			params.addBodyParameter("user_id",user_id);
			netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
					"http://api.courseserver.example/tm/device/comment!send.do", params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							parentActivity.DisDialog();
							// Success is a reply body of exactly "1". The list is not reloaded;
							// only the header changes.
							if (responseInfo.result.equals("1")) {
								UIs.showToast_bottom(ctx, "提交评论成功！");

								// The cached text and stars are updated so the next popup opens
								// with what was just submitted.
								evaluateTV = content;
								EvaluateRating = score;
								handler.sendEmptyMessage(0);

							} else {

								UIs.showToast_bottom(ctx, "提交评论失败！");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							parentActivity.DisDialog();
							UIs.showToast_bottom(ctx,
									R.string.network_not_available);
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		// tv_edit opens the popup centred over ll_main, filled with the user's existing comment
		// and score.
		switch (v.getId()) {
		case R.id.tv_edit:

			initPopup();
			mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);

			break;

		}

	}

	/**
	 * 头部简介
	 * 
	 * @return
	 */
	private View infoTitleView() {

		View title_view = LayoutInflater.from(ctx).inflate(
				R.layout.fragment_evaluate_top, null);
		ll_pj = (LinearLayout) title_view.findViewById(R.id.ll_pj);
		ll_mypj = (RelativeLayout) title_view.findViewById(R.id.ll_mypj);
		tv_edit = (TextView) title_view.findViewById(R.id.tv_edit);
		rb = (RatingBar) title_view.findViewById(R.id.rb);
		rb_t = (RatingBar) title_view.findViewById(R.id.rb_t);

		// Both header sections stay hidden until a parsed reply decides which one to show.
		ll_pj.setVisibility(View.GONE);
		ll_mypj.setVisibility(View.GONE);

		// rb_t is the quick-rate bar inside the prompt section, shown when the user has no
		// comment.
		rb_t.setOnRatingBarChangeListener(new BigRatingBarChangeListener());
		tv_edit.setOnClickListener(this);

		return title_view;
	}

	RatingBar rb_t;

	class RatingBarChangeListener implements OnRatingBarChangeListener {

		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The rating is truncated, so 2.5 picks eva_two. A value of 0 leaves the title
			// unchanged.
			switch ((int) rating) {
			case 1:
				tv_poptitle.setText(ctx.getResources().getString(
						R.string.eva_one));
				break;
			case 2:
				tv_poptitle.setText(ctx.getResources()
						.getString(R.string.eva_two));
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
				tv_poptitle.setText(ctx.getResources()
						.getString(R.string.eva_five));
				break;

			}

		}
	}

	class BigRatingBarChangeListener implements OnRatingBarChangeListener {

		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {

			Course mCourse = parentActivity.mCourse;
			// Whether this user holds the course, looked up by course id, user-course id and
			// assign id. The result decides whether rating is allowed.
			boolean userCourseHave = dbHelper.isUserCourseHave(mCourse.getId(),
					parentActivity.mUser_CourseID,
					parentActivity.mAssign_id);
			// Values 0 to 5 are copied as they are. Any other truncated value leaves
			// EvaluateRating unchanged.
			switch ((int) rating) {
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
			case 0:
				EvaluateRating = 0;

				break;
			}
			// If the user holds the course and picked stars, the popup opens with an empty comment
			// and those stars. A rating of 0 just resets the bar.
			if (userCourseHave && EvaluateRating != 0) {
				evaluateTV = "";
				initPopup();
				mPopupWindow.showAtLocation(ll_main,
						Gravity.CENTER, 0, 0);

			} else if (userCourseHave && EvaluateRating == 0) {
				rb_t.setRating(0);
			} else {
				// Without the course, the bar is reset and the user is told to join first.
				rb_t.setRating(0);
				UIs.showToast(ctx, R.string.tv_jion_course, Toast.LENGTH_SHORT);

			}
		}
	}

	/**
	 * 加载评论列表，列表非空时从最后一条评论之后继续加载
	 */
	public void updateDate(boolean isUserHave, int sType, int sid) {
		// Only sType -30 triggers loading; any other value does nothing.
		if (sType == -30) {
			if (list.size() > 0) {
				if (netWorkUtil.isNetworkAvailable()) {
					// With a last comment id of 57, "57" is requested and the next page is
					// appended.
					downloadJson(list.get(list.size() - 1).getId() + "");
				} else {
					// Offline, the saved paging file is read. It is deleted after each parse, so
					// it only exists if it has not yet been read.
					target = MyApplication.getUserJsonDir() + "/comment1.json";
					getFileJson(target, "" + list.get(list.size() - 1).getId());

				}
			} else {
				// With an empty list, the first page is loaded as on creation.
				if (netWorkUtil.isNetworkAvailable()) {
					downloadJson("");
				} else {
					target = MyApplication.getUserJsonDir() + "/comment.json";
					getFileJson(target, "");
				}

			}
		}
	}
}
