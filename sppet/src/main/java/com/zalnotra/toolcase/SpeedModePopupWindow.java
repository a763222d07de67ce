/*
 * Shows a speed-mode notice with a checkbox and a confirm button as a dropdown under a given view.
 * Unless a window is already showing, each showPopupWindow call rebuilds the layout through
 * initPopupWindow, centres a 365 dp window under the anchor and registers a dismiss listener. The
 * confirm button stores the checkbox under the speedmode preference and calls dismiss, which also
 * drops the window; the CloseSpeedModeWindow callback runs on every close.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.ui.view.BasePopupWindow;
import com.zalnotra.utils.SharePreferenceUtil;

public class SpeedModePopupWindow {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built object.
     */
    private static volatile SpeedModePopupWindow instance;

    private SpeedModePopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static SpeedModePopupWindow getInstance() {
        if (instance == null) {
            synchronized (SpeedModePopupWindow.class) {
                if (instance == null)
                    instance = new SpeedModePopupWindow();
            }
        }
        return instance;
    }

    /**
     * Clears the shared reference so the next getInstance builds a new object and the
     * constructor's guard passes; the old object keeps its own fields.
     */
    public void resetInstance() {
        instance = null;
    }

    private View contentView;
    /**
     * Null after dismiss; showPopupWindow reads it only to avoid showing twice.
     */
    public PopupWindow speedModePopupWindow;
    private ConstraintLayout speedModeCl;
    private TextView speed_mode_tv_know;
    private CheckBox speed_mode_cb;
    private CloseSpeedModeWindow popup_click;
    
    /**
     * Each call inflates a new layout and a new window, replacing the earlier ones.
     */
    public void initPopupWindow(Context mContext) {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_speed_model_pop, null);
        speedModeCl = contentView.findViewById(R.id.speed_mode_cl);
        speed_mode_cb = contentView.findViewById(R.id.speed_mode_cb);
        speed_mode_tv_know = contentView.findViewById(R.id.speed_mode_tv_know);
        speedModePopupWindow = new BasePopupWindow(mContext);
        speedModePopupWindow.setContentView(contentView);
        // 设置弹出窗体可点击
        speedModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        speedModePopupWindow.setFocusable(false);
        speedModePopupWindow.setOutsideTouchable(true);


        speed_mode_tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read only when the confirm button is tapped, not when it is
                // ticked.
                SharePreferenceUtil.putBoolean(mContext, "speedmode", speed_mode_cb.isChecked());
                dismiss();
            }
        });

        speedModeCl.setBackgroundResource(R.drawable.tk_round_423c71);
        speed_mode_tv_know.setBackgroundResource(R.drawable.tk_round_ffdc54);
        speed_mode_cb.setBackgroundResource(R.drawable.tk_speed_model_checkbox);
    }

    public void showPopupWindow(Context mContext, View view) {
        if (speedModePopupWindow != null && speedModePopupWindow.isShowing()) return;
        initPopupWindow(mContext);
        contentView.measure(0, 0);

        speedModePopupWindow.setWidth(KeyBoardUtil.dp2px(mContext, 365));
        speedModePopupWindow.getContentView().measure(0, 0);
        
        // Centres the fixed-width window: a 200 px anchor and 365 dp at density 2 (730 px) give
        // 100 - 365 = -265.
        int offWidth = view.getWidth() / 2 - KeyBoardUtil.dp2px(mContext, 365) / 2;
        if (speedModePopupWindow != null)
            speedModePopupWindow.showAsDropDown(view, offWidth, 0);
        //窗口关闭时通知外部监听
        if (speedModePopupWindow != null)
            speedModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (popup_click != null){
                        popup_click.close_speed_mode_window();
                    }
                }
            });
    }

    public void dismiss() {
        if (speedModePopupWindow != null) {
            if (speedModePopupWindow.isShowing()) {
                speedModePopupWindow.dismiss();
            }
            // Dropping the reference lets the next showPopupWindow pass its early return and
            // rebuild.
            speedModePopupWindow = null;
        }
    }

    public void setPopupWindowClick(CloseSpeedModeWindow popup_click){
        this.popup_click = popup_click;
    }

    public interface CloseSpeedModeWindow{
        void close_speed_mode_window();
    }
}
