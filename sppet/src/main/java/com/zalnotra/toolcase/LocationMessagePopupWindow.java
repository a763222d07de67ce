/*
 * Shows a draggable popup that lists server areas fetched over HTTP, and switches the room service
 * to the area chosen from that list. One shared object is obtained through getInstance, and
 * setViewAndActivity must be called before showPopupWindow. Each show discards the previous
 * window, inflates a new layout, wires the close button and drag listener, and sends the area-list
 * request. The response binds the list with the saved area checked, and a selection updates the
 * checks, calls switchServiceToCountry and stores the area. Closing through dismissPop also clears
 * the shared reference.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talmeno.bean.LocationMessageBean;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.zalnotra.R;
import com.zalnotra.adapter.LocationMessageAdapter;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.utils.SharePreferenceUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.velmeren.room.TKRoomManager;

import java.util.Locale;

import org.json.JSONObject;

public class LocationMessagePopupWindow
        implements View.OnTouchListener, MovePopupwindowTouchListener.onMoveListener, LocationMessageAdapter.onClickListener {
    private PopupWindow popupWindow;
    private View mRootView;
    private Activity mActivity;
    private View contentView;
    private boolean isHaiping;
    private double moveX;
    private double movieY;
    private boolean isShow = false;
    private int offsetX, offsetY;

    /**
     * 弹窗拖动触摸处理
     */
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    private RecyclerView location_message_rv;
    private ImageView location_message_close;
    private LocationMessageAdapter locationMessageAdapter;
    /**
     * The URL is concatenated once, when the class is initialized, from the value of
     * RoomClient.webServer at that moment.
     */
    private static final String GETLOCAATIONLIST = "https://" + RoomClient.webServer + "/ClientAPI/getAreaList";
    private LocationMessageBean locationMessageBean;
    private Gson gson;

    /**
     * Throws if a shared object already exists, so a second object can only be built after
     * resetInstance has cleared the reference.
     */
    private LocationMessagePopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public void initPopupWindow() {
        // A new content view is inflated on every call, but an existing PopupWindow is reused;
        // showPopupWindow nulls the window first, so on that path both are new.
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.location_message_popupwindow, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close the popup; it closes only through the close button or
        // dismissPop.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // The drag listener is created once and kept across shows; showPopupWindow later points it
        // at each new window through setPopupWindow.
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);
        initData();
    }

    private void initData() {
        location_message_rv = (RecyclerView) contentView.findViewById(R.id.location_message_rv);
        location_message_close = (ImageView) contentView.findViewById(R.id.location_message_close);
        initClick();
    }

    private void initClick() {
        /**
         * 关闭
         */
        location_message_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });
        // The request is sent every time the window is built, so each show fetches the list again.
        getLocationList();
    }

    public void getLocationList() {

        RequestParams requestParams = new RequestParams();
        // Only the language code of the default locale is sent, for example "en" for an English
        // locale in any region.
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        requestParams.put("lang", language);
        HttpHelp.getInstance().post(GETLOCAATIONLIST, requestParams, new ResponseCallBack() {
            @Override
            public void success(int reason, JSONObject responseBody) {
                try {
                    // Any other result value leaves the RecyclerView without an adapter, and
                    // exceptions from parsing or binding are printed and swallowed.
                    if (responseBody.optInt("result") == 0) {
                        gson = new Gson();
                        locationMessageBean = gson.fromJson(responseBody.toString(), LocationMessageBean.class);
                        locationMessageAdapter = new LocationMessageAdapter(mActivity, locationMessageBean.getData(), R.layout.translation_language_item);
                        locationMessageAdapter.setOnClickListener(LocationMessagePopupWindow.this);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                        location_message_rv.setLayoutManager(linearLayoutManager);
                        // Checks the entry whose abbreviation matches the stored "locationMsg"
                        // value before the adapter is attached, so the first draw shows it
                        // selected.
                        for (int i = 0; i < locationMessageBean.getData().size(); i++) {
                            if (SharePreferenceUtil.getString(mActivity, "locationMsg", "").equals(locationMessageBean.getData().get(i).getAbbreviation())) {
                                locationMessageBean.getData().get(i).setChecked(true);
                            }
                        }
                        location_message_rv.setAdapter(locationMessageAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int reason, Throwable error, JSONObject responseBody) {
                Log.e("errorResponse", responseBody.toString());
            }
        });
    }

    public void showPopupWindow() {
        // Without a root view and activity from setViewAndActivity, nothing is shown.
        if (mRootView == null || mActivity == null) {
            return;
        }
        isShow = true;
        // Drops the old view and window so the new size and listener setup apply to a fresh
        // window.
        contentView = null;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        initPopupWindow();
        // Integer division runs first: a root 1000 high and 1400 wide gives a height of 900 and a
        // width of 1000.
        popupWindow.setHeight(mRootView.getMeasuredHeight() / 10 * 9);
        popupWindow.setWidth(mRootView.getMeasuredWidth() / 7 * 5);
        movePopupwindowTouchListener.setPopupWindow(popupWindow, mActivity);
        movePopupwindowTouchListener.setView(mRootView);
        int[] location = new int[2];
        /**
         * 获取在整个屏幕内的绝对坐标
         */
        mRootView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int width = mRootView.getMeasuredWidth();
        int height = mRootView.getMeasuredHeight();
        // These locals hide the drag-offset fields. The popup is centred horizontally and placed a
        // quarter of the spare height down: a root at (0,100), sized 1400 by 1000, gives offsets
        // 400 and 100, so it shows at (200,125).
        int offsetX = width - popupWindow.getWidth();
        int offsetY = height - popupWindow.getHeight();
        // 显示PopupWindow
        if (mActivity != null && !mActivity.isFinishing()) {
            popupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, x + offsetX / 2, y + offsetY / 4);
        }
    }

    /**
     * Double-checked locking; the volatile field below makes the first check see a fully built
     * object.
     */
    public static LocationMessagePopupWindow getInstance() {
        if (instance == null) {
            synchronized (LocationMessagePopupWindow.class) {
                if (instance == null) {
                    instance = new LocationMessagePopupWindow();
                }
            }
        }
        return instance;
    }

    private static volatile LocationMessagePopupWindow instance;

    /**
     * Only the shared reference is cleared; this object keeps working, but the next getInstance
     * builds a new one with empty state.
     */
    public void resetInstance() {
        instance = null;
    }

    /**
     * 隐藏PopupWindow
     */
    public void dismissPop() {
        //关闭弹窗
        if (popupWindow != null) {
            // The reference is reset only when a window is actually showing; dismissing a hidden
            // window keeps the current object.
            if (popupWindow.isShowing()) {
                resetInstance();
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 是否显示
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 保存根布局和Activity
     */
    public void setViewAndActivity(View view, Activity activity) {
        mRootView = view;
        mActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every event; the content view is given the drag listener, not this handler.
        return true;
    }

    @Override
    public void onMove(int offsetX, int offsetY) {
        // Keeps the latest drag offsets reported by the drag listener.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * 移动 PopupWindow
     */
    public void movePopupWindow(View view, double x, double y, boolean moveState) {
        mRootView = view;
        moveX = x;
        movieY = y;
        isHaiping = moveState;
        // Stores the position and mode, then leaves the actual repositioning to PopupWindowTools.
        PopupWindowTools.movePopupWindow(popupWindow, view, x, y, moveState);
    }

    @Override
    public void SelectedLocation(String area, int position) {
        // Clears every check so only the chosen row stays checked, then redraws the whole list.
        // This depends on a response having already filled locationMessageBean.
        for (int i = 0; i < locationMessageBean.getData().size(); i++) {
            locationMessageBean.getData().get(i).setChecked(false);
        }
        locationMessageBean.getData().get(position).setChecked(true);
        locationMessageAdapter.notifyDataSetChanged();
        TKRoomManager.getInstance().switchServiceToCountry(locationMessageBean.getData().get(position).getAbbreviation());
        // Stores the area under the key that getLocationList compares against each abbreviation on
        // the next load.
        SharePreferenceUtil.putString(mActivity, "locationMsg", area);
    }
}
