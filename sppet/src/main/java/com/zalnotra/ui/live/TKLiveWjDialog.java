/*
 * Shows a web questionnaire inside a centred dialog sized from the screen height, and tracks
 * whether the current form has been submitted. A caller sets formId and formNum, then calls
 * loadUrl, which clears the submitted flag when either value changed. It then asks the server for
 * the answer status, picks preview or write mode and loads the form URL into the web view. Web
 * view callbacks and endQuestionnaire share isSubmit and the web view's held answers, so a form is
 * posted at most once unless the post fails.
 */
package com.zalnotra.ui.live;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.zalnotra.R;
import com.zalnotra.tools.AnimationUtil;
import com.zalnotra.tools.GetSystenLanguageUtil;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TKLiveWjDialog extends Dialog {

	private Context mContext;

	/**
	 * Starting value only; requestAnswerReview overwrites it from the server reply before each
	 * load.
	 */
	private String mode = "write";//preview  write
	private String formId;
	private String formNum;
	private String lang = "en_us";

	/**
	 * True when the latest setFormId matched the previous id; the first call compares against
	 * null, so it is false.
	 */
	private boolean isPreFormId;//是否相同formId
	private boolean isPreFormNum;//是否相同formNum

	public static final String FORM_TYPE = "qa";

	private TKLiveWebView mWjWebView;

	private boolean isSubmit = false;//是否提交过
	private int rootViewVisibleHeight;//纪录根视图的显示高度

	private View mView;

	/**
	 * Raw screen Y of the last finger lift in the web view, used by upWjView to decide how far to
	 * lift the form.
	 */
	private int upY;
	private String webFormVersion;

	public TKLiveWjDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		this.mContext = context;
		// Order matters: initView looks up the web view inside the layout inflated here, and
		// initListener needs that web view.
		initWindowView();
		initView();
		initData();
		initListener();
	}

	public TKLiveWjDialog(Context context) {
		this(context, R.style.TKLiveFormDialog);
	}

	private void initWindowView() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_wj, null);
		setContentView(mView);
		int screenHeight = ScreenScale.getScreenHeight();
		// Keeps a 680 by 633 proportion against a 768-pixel reference height; for example, a
		// 1536-pixel screen gives 1360 high and 1266 wide.
		int viewHeight = 680 * screenHeight / 768;
		int viewWidth = 633 * viewHeight / 680;
		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = viewWidth;
		attributes.height = viewHeight;
		attributes.gravity = Gravity.CENTER;
		window.setAttributes(attributes);
		setCanceledOnTouchOutside(false);
	}

	private void initView() {
		mWjWebView = (TKLiveWebView) mView.findViewById(R.id.wv_live_wj);
	}

	private void initData() {
		// A system language such as "zh-CN" becomes "zh_cn" for the form URL and the submit
		// request.
		lang = GetSystenLanguageUtil.getSysytemLanguage(mContext).toLowerCase().replace("-", "_");
		webFormVersion = TKRoomManager.getInstance().getFormVersion();
		if (TextUtils.isEmpty(webFormVersion)) {
			// The version is fetched asynchronously, so it is filled in later, not before this
			// method returns.
			getWebFormVersion();
		}
	}

	/**
	 * 设置问卷的模式
	 */
	public TKLiveWjDialog setMode(String mode) {
		this.mode = mode;
		return this;
	}

	/**
	 * 设置问卷的id
	 */
	public TKLiveWjDialog setFormId(String formId) {
		isPreFormId = formId.equals(this.formId);
		this.formId = formId;
		return this;
	}

	public String getFormId() {
		return formId;
	}


	/**
	 * 设置问卷的编号
	 */
	public TKLiveWjDialog setFormNum(String formNum) {
		isPreFormNum = formNum.equals(this.formNum);
		this.formNum = formNum;
		return this;
	}

	public void loadUrl() {
		// Answers already submitted for the same form are kept; a new id or number allows a fresh
		// submission.
		if (!isPreFormId || !isPreFormNum) {//重置提交状态
			isSubmit = false;
		}
		requestAnswerReview();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {
		//获取问卷提交情况
		mWjWebView.setOnLiveFormListener(new TKLiveWebView.OnLiveFormListener() {
			@Override
			public void onSubmitListener() {
				TKToast.showToast(mContext, R.string.submit_sucuess);
				// Clearing the held answers and setting isSubmit stops endQuestionnaire from
				// posting them again.
				mWjWebView.setAnswerData(null);
				isSubmit = true;
				dismiss();
			}

			@Override
			public void onCloseListener() {
				dismiss();
			}

			@Override
			public void onErrorListener(String errorMessage) {
				if (TextUtils.isEmpty(errorMessage)) {
					return;
				}
				TKToast.showToast(mContext.getApplicationContext(), errorMessage);
			}
		});

		mWjWebView.getWebView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						upY = (int) event.getRawY();
						break;
				}
				// Returning false lets the web view still handle the touch normally.
				return false;
			}
		});
	}

	/**
	 * 结束答题
	 */
	public void endQuestionnaire() {
		if (isShowing()) {
			dismiss();
		}
		// 角色 4 不提交答案
		if (TKRoomManager.getInstance().getMySelf().getRole() == 4) {
			return;
		}
		// isSubmit is set before the request, so repeated calls do not post twice; a failed post
		// resets it and restores the answers.
		if (null != mWjWebView && !isSubmit) {
			isSubmit = true;
			TKToast.showToast(mContext, R.string.stop_answering);
			requestSubmitForm(mWjWebView.getAnswerData());
			mWjWebView.setAnswerData(null);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * 获得根视图显示的高度
	 */
	private void getInPutHight() {
		if (null != mView) {
			mView.getViewTreeObserver().addOnGlobalLayoutListener(wjGlobalLayoutListener);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (null != mWjWebView) {
			// The web view is destroyed and the layout listener removed when the dialog leaves the
			// window.
			mWjWebView.onDestroy();
		}
		if (null != mView) {
			mView.getViewTreeObserver().removeOnGlobalLayoutListener(wjGlobalLayoutListener);
		}
	}

	private void getWebFormVersion() {

		TKLiveApi.getInstance().getWebFormVersion(new TKBaseResponseCallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject resultJson = new JSONObject(result);
					webFormVersion = resultJson.getString("data");
					// The fetched version is also stored in shared preferences; a parse failure
					// leaves the field unchanged.
					SharePreferenceUtil.saveLiveRoomWebFormVersion(mContext, webFormVersion);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {

			}
		});
	}

	/**
	 * 提交答案
	 */
	private void requestSubmitForm(final JSONObject answerData) {
		TKLiveApi.getInstance().requestSubmitForm(formId, formNum, lang, answerData, new TKBaseResponseCallBack() {
			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onFailure(int errorCode, String msg) {
				isSubmit = false;
				if (null != mWjWebView) {
					mWjWebView.setAnswerData(answerData);
				}
			}
		});
	}

	/**
	 * 获取答题情况
	 */
	private void requestAnswerReview() {
		TKLiveApi.getInstance().requestAnswerReview(formId, formNum, new TKBaseResponseCallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject answerJson = new JSONObject(result).getJSONObject("data");
					String mark = answerJson.getString("publish_status");
					String hasAnswer = answerJson.getString("has_answer");
					// Preview is chosen when publish_status is "3" or "2", when has_answer is "1",
					// or when the user's role is 4; otherwise the form opens for writing.
					if ("3".equals(mark) || "2".equals(mark) || "1".equals(hasAnswer) || TKRoomManager.getInstance().getMySelf().getRole() == 4) {
						mode = "preview";
					} else {
						mode = "write";
					}
				} catch (JSONException e) {
					// On a parse error the previous mode is kept and the form URL still loads.
					e.printStackTrace();
				}
				String loadUrl = TKLiveConstants.getLiveFormUrl(webFormVersion, mode, formId,formNum, FORM_TYPE, lang);
				mWjWebView.setMode(mode);
				mWjWebView.loadUrl(loadUrl);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				if (!TextUtils.isEmpty(msg)) {
					TKToast.showToast(mContext.getApplicationContext(), msg);
				}
			}
		});
	}

	/**
	 * 问答的覆盖键盘的监听
	 */
	ViewTreeObserver.OnGlobalLayoutListener wjGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			mView.getWindowVisibleDisplayFrame(r);
			int rootVisibleHeight = r.height();
			// The first layout pass only records the baseline height.
			if (rootViewVisibleHeight == 0) {
				rootViewVisibleHeight = rootVisibleHeight;
				return;
			}
			//视图显示高度未发生改变
			if (rootViewVisibleHeight == rootVisibleHeight) {
				return;
			}
			//键盘弹出
			if (rootViewVisibleHeight - rootVisibleHeight > 200) {
				upWjView(rootVisibleHeight);
				rootViewVisibleHeight = rootVisibleHeight;
				return;
			}
			//键盘隐藏
			if (rootVisibleHeight - rootViewVisibleHeight > 200) {
				downWjView();
				rootViewVisibleHeight = rootVisibleHeight;
				return;
			}

		}
	};

	/**
	 * 视图返回原位置
	 */
	private void downWjView() {
		AnimationUtil.getInstance(mContext).roleBackView(mWjWebView);
	}

	/**
	 * 视图往上移动
	 */
	private void upWjView(int rootVisibleHeight) {
		// Example: baseline 1000, visible 600, upY 700 gives 400 - (600 - 700) = 500. With upY 900
		// it is 700, plus 900 - 800 = 800 because the lift point is above 800. With upY 250 it is
		// 0, because 250 is not more than 300.
		int moveUpHeight = rootViewVisibleHeight - rootVisibleHeight - (rootVisibleHeight - upY);
		if (upY <= rootVisibleHeight / 2) {
			moveUpHeight = 0;
		} else if (upY > ((rootViewVisibleHeight - rootVisibleHeight) / 2 + rootVisibleHeight)) {
			moveUpHeight = moveUpHeight + (upY - (rootVisibleHeight + (rootViewVisibleHeight - rootVisibleHeight) / 2));
		}
		AnimationUtil.getInstance(mContext).rolemoveUpView(mWjWebView, KeyBoardUtil.px2dp(mContext, ScreenScale.getScaleValueByHeight(moveUpHeight)));
	}
}
