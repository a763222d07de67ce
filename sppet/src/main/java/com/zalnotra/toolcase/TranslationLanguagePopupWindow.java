/*
 * Shows a draggable popup that lists translation languages fetched from a server and saves the
 * chosen language in shared preferences. A caller gets the single instance and passes the root
 * view and activity with setViewAndActivity. It then calls showPopupWindow, which throws away any
 * earlier window, inflates a fresh layout, sizes and places the window from the root view, and
 * starts the list request. When the POST reply carries result 0, the parsed list is marked against
 * the saved language code and bound to the RecyclerView. A tap on a row moves the check and saves
 * that row's code and name, and dismissPop also clears the instance.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.zalnotra.R;
import com.zalnotra.adapter.TranslationLanguageAdapter;
import com.zalnotra.entity.TranslationLanguageBean;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.utils.SharePreferenceUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import org.json.JSONObject;

/*
* 选择翻译语言的popupWindow
* */
public class TranslationLanguagePopupWindow implements MovePopupwindowTouchListener.onMoveListener, View.OnTouchListener,
	TranslationLanguageAdapter.onClickListener{

	private View mRootView;
	private Activity mActivity;
	private View contentView;
	private PopupWindow popupWindow;
	private double moveX;
	private double movieY;
	private boolean isHaiping;

	private RecyclerView translate_language_rv;
	private ImageView translate_language_close;

	private TranslationLanguageAdapter translationLanguageAdapter;
	private TranslationLanguageBean translationLanguageBean;

	/**
	 * The URL is built once, when the class loads, from whatever host RoomClient.webServer holds
	 * at that moment.
	 */
	private static final String GETTRANSLATELIST = "https://"+ RoomClient.webServer +"/ClientAPI/getTranslateList";

	private Gson gson;

	private MovePopupwindowTouchListener movePopupwindowTouchListener;

	private boolean isShow = false;

	private int offsetX;
	private int offsetY;

	/**
	 * Volatile so that the double-checked lock in getInstance sees a fully built object;
	 * resetInstance sets it back to null.
	 */
	private volatile static TranslationLanguagePopupWindow instance; //声明成 volatile

	/**
	 * Throws if an instance already exists, so only getInstance, while instance is still null, can
	 * create one.
	 */
	private TranslationLanguagePopupWindow() {
		if (instance != null) {
			throw new RuntimeException("instance is exist!");
		}
	}

	public static TranslationLanguagePopupWindow getInstance() {
		if (instance == null) {
			synchronized (TranslationLanguagePopupWindow.class) {
				if (instance == null) {
					instance = new TranslationLanguagePopupWindow();
				}
			}
		}
		return instance;
	}

	/**
	 * Inflates a new content view on every call and reuses the PopupWindow only if it is still
	 * set, which showPopupWindow prevents by nulling it first. The drag listener is created only
	 * once, so each later show must point it at the new window, as showPopupWindow does.
	 */
	public void initPopupWindow() {

		contentView = LayoutInflater.from(mActivity).inflate(R.layout.translation_language_popupwindow, null);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setContentView(contentView);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);

		if(movePopupwindowTouchListener == null){
			movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow,mActivity);
			movePopupwindowTouchListener.setOnMoveListener(this);
		}
		contentView.setOnTouchListener(movePopupwindowTouchListener);

		translate_language_close = contentView.findViewById(R.id.translate_language_close);
		translate_language_rv = contentView.findViewById(R.id.translate_language_rv);

		// Click wiring and data loading must come after the findViewById calls, since both use the
		// views just looked up.
		initClick();
		initData();
	}

	private void initData() {

		// The request is asynchronous, so the layout manager set next is already in place when the
		// reply attaches an adapter.
		getTranslateList();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
		translate_language_rv.setLayoutManager(linearLayoutManager);

	}

	private void initClick() {

		translate_language_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissPop();
			}
		});
	}

	/**
	 * Must be called before showPopupWindow; if either value is missing, that method returns
	 * without showing anything.
	 */
	public void setViewAndActivity(View rootView, Activity activity) {
		mRootView = rootView;
		mActivity = activity;
	}

	public void showPopupWindow() {
		if (mRootView == null || mActivity == null) {
			return;
		}
		isShow = true;
		// Clearing contentView and the old window makes initPopupWindow build everything again, so
		// each show gets fresh views and a new language request.
		contentView = null;
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
		initPopupWindow();
		// Integer division truncates before the multiplication. For example, a root of 1400 by 800
		// px gives a window 600 wide and 720 tall.
		popupWindow.setHeight(mRootView.getMeasuredHeight()/10*9);
		popupWindow.setWidth(mRootView.getMeasuredWidth()/7*3);
		movePopupwindowTouchListener.setPopupWindow(popupWindow,mActivity);
		movePopupwindowTouchListener.setView(mRootView);
		int[] location = new int[2];
		mRootView.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
		int x = location[0];
		int y = location[1];
		int recordViewWidth = mRootView.getMeasuredWidth();
		int recordViewHeight = mRootView.getMeasuredHeight();

		//xoff yoff的单位是px
		int xoff = recordViewWidth - popupWindow.getWidth();
		int yoff = recordViewHeight - popupWindow.getHeight();
		// With that root, xoff is 800 and yoff is 80, so the window opens at x+400, y+20. That
		// centres it horizontally and puts it a quarter of the spare height down from the root's
		// top.
		if (mActivity != null && !mActivity.isFinishing()) {
			popupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, x+xoff/2, y+yoff/4);
		}
	}

	public void resetInstance() {
		instance = null;
	}

	/**
	 * The singleton is cleared only when the window is actually showing, so the next getInstance
	 * returns a new object; a dismiss done any other way keeps the old instance.
	 */
	public void dismissPop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			resetInstance();
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return true;
	}

	@Override
	public void onMove(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Stores the new root view and offsets, then has PopupWindowTools reposition the current
	 * window. popupWindow is still null if the window has never been shown.
	 */
	public void movePopupWindow(View mRootView, double moveX, double movieY, boolean isHaiping){
		this.mRootView = mRootView;
		this.moveX = moveX;
		this.movieY = movieY;
		this.isHaiping = isHaiping;
		PopupWindowTools.movePopupWindow(popupWindow,mRootView,moveX,movieY,isHaiping);
	}


	/**
	 * 获取可选的翻译语言列表
	 */
	public void getTranslateList() {

		// Sends the default locale's language code, for example "en", as the lang parameter.
		String mLang = Locale.getDefault().getLanguage();
		RequestParams params = new RequestParams();
		params.put("lang", mLang);
		HttpHelp.getInstance().post(GETTRANSLATELIST, params, new ResponseCallBack() {
				@Override
				public void success(int statusCode, JSONObject response) {
					try {
						int returncode = response.optInt("result");
						// Only result 0 is treated as a list. Any other code, or a call to the
						// empty failure handler, leaves the RecyclerView with no adapter.
						if (returncode == 0) {
							gson = new Gson();
							translationLanguageBean = gson.fromJson(response.toString(),TranslationLanguageBean.class);
							translationLanguageAdapter = new TranslationLanguageAdapter(mActivity,translationLanguageBean.getData(),R.layout.translation_language_item);

							// The check flags are set on the bean list before the adapter is
							// attached, so the first draw already shows the saved choice.
							initCheckedData();
							translationLanguageAdapter.setOnClickListener(TranslationLanguagePopupWindow.this);
							translate_language_rv.setAdapter(translationLanguageAdapter);

						}
					} catch (Exception e) {
						// Parse or binding errors are only printed, and the popup stays open with
						// whatever list it had before.
						e.printStackTrace();
					}
				}

				@Override
				public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {

				}
			});
	}

	/**
	 * 初始化默认选中数据
	 */
	private void initCheckedData() {

		// Reads the code that SelectedLanguage saves; an empty string means nothing has been
		// picked yet.
		String languageCode = SharePreferenceUtil.getString(mActivity,"languageCode","");

		// With no saved code, the first server entry is checked. Otherwise every entry whose code
		// equals the saved one is checked, and if none match, no entry is checked.
		if (TextUtils.isEmpty(languageCode)){
			for (int i = 0; i < translationLanguageBean.getData().size(); i++) {
				if (i == 0){
					translationLanguageBean.getData().get(i).setCheck(true);
				}else {
					translationLanguageBean.getData().get(i).setCheck(false);
				}
			}
		}else {
			for (int i = 0; i < translationLanguageBean.getData().size(); i++) {
				if (languageCode.equals(translationLanguageBean.getData().get(i).getCode())){
					translationLanguageBean.getData().get(i).setCheck(true);
				}else {
					translationLanguageBean.getData().get(i).setCheck(false);
				}
			}
		}
	}

	@Override
	public void SelectedLanguage(String languageCode, String languageName, int position) {

		for (int i = 0; i < translationLanguageBean.getData().size(); i++) {
			translationLanguageBean.getData().get(i).setCheck(false);
		}

		translationLanguageBean.getData().get(position).setCheck(true);
		translationLanguageAdapter.notifyDataSetChanged();

		SharePreferenceUtil.putString(mActivity,"languageCode",languageCode);
		SharePreferenceUtil.putString(mActivity,"languageName",languageName);

	}
}
