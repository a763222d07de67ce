/*
 * Shows a full-screen dialog that reminds the user before a class starts or when it runs over
 * time. It is built from one inflated layout whose views are looked up once in the constructor.
 * showDownPopwindow creates a single inner PopupWindow around that layout on first use, fills the
 * texts and buttons for the chosen case, and dims the activity window; dismissDownPopwindow undoes
 * the dimming and closes it. The two class buttons report to an optional OnItemClickListener
 * before closing, so callers react through setOnItemClickListener.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;

import java.util.Timer;

/**
 * 提示用户上课或下课警告
 *
 */
public class ClassOverTipsPop extends PopupWindow {
    private Activity activity;
    private View contentView;
    private TextView textView;
    
    private int secondMinute;
    /**
     * A separate PopupWindow actually displays contentView; it is created on the first show and
     * reused afterwards, so this object's own PopupWindow state is not what appears on screen.
     */
    private PopupWindow popWindow;

    private Timer mTimer;

    private ImageView iv_close;
    private ImageView tip_img;
    private TextView tip_tv;
    private TextView tip_content,tk_wait_no,tv_confirm_class;
    private TextView tv_confirm;
    private LinearLayout llyt_begin_class;

    /**
     * Optional; each button handler checks it for null, so it can be set or replaced at any time
     * before a click.
     */
    public OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ClassOverTipsPop(final Activity activity) {
        this.activity = activity;
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.class_over_pop, null);
        }
        ScreenScale.scaleView(contentView, "");
        if (tv_confirm == null) {
            tv_confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        }
        if (iv_close == null) {
            iv_close = (ImageView) contentView.findViewById(R.id.iv_close);
        }
        if (tip_img == null) {
            tip_img = (ImageView) contentView.findViewById(R.id.tip_img);
        }
        if (tip_tv == null) {
            tip_tv = (TextView) contentView.findViewById(R.id.tip_tv);
        }
        if (tip_content == null) {
            tip_content = (TextView) contentView.findViewById(R.id.tip_content);
        }
        if (llyt_begin_class == null) {
            llyt_begin_class = (LinearLayout) contentView.findViewById(R.id.llyt_begin_class);
        }
        if (tk_wait_no == null) {
            // The view with id tv_cancle is the one whose handler reports onCancleClassClick.
            tk_wait_no = (TextView) contentView.findViewById(R.id.tv_cancle);
        }
        if (tv_confirm_class == null) {
            tv_confirm_class = (TextView) contentView.findViewById(R.id.tv_confirm_class);
        }
        // The plain confirm button and the close icon only dismiss, without telling the listener;
        // the two class buttons below notify the listener first and then dismiss.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDownPopwindow();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDownPopwindow();
            }
        });
        tk_wait_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onCancleClassClick();
                }
                dismissDownPopwindow();
            }
        });

        tv_confirm_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onBeginClassClick();
                }
                dismissDownPopwindow();
            }
        });
    }

    // 显示popupWindow
    public void showDownPopwindow(View parent, boolean isClassOver, String beginclassTime) {
        if (popWindow == null) {
            popWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // Touches outside the dialog do not close it, and with clipping off the window may extend
        // past the screen bounds.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(false);
        popWindow.setClippingEnabled(false);
        // The dialog is configured before these checks but only shown on a live activity, because
        // adding a window to a destroyed or finishing activity can throw; an early return also
        // leaves the background undimmed.
        if (parent.getContext() == null){
            return;
        } else if (((Activity) parent.getContext()).getWindow() == null){
            return;
        } else if (((Activity) parent.getContext()).isDestroyed() || ((Activity) parent.getContext()).isFinishing()){
            return;
        }
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // Before class the text depends on beginclassTime. "5" gives until_class + "5" + the
        // minutes string. "0" switches to the begin-class description, hides the plain confirm and
        // shows the begin/cancel pair. Any other value uses the minute string.
        if (!isClassOver){
            tv_confirm.setVisibility(View.VISIBLE);
            tip_img.setImageResource(R.drawable.tk_class_begin_tip);
            tip_tv.setText(R.string.begin_class_reminder);
            if (beginclassTime.equals("5")){
                tip_content.setText(activity.getResources().getString(R.string.until_class)+beginclassTime+activity.getResources().getString(R.string.minutes));
            } else if (beginclassTime.equals("0")){
                tip_content.setText(activity.getResources().getString(R.string.tk_begin_class_desc));
                tv_confirm.setVisibility(View.GONE);
                llyt_begin_class.setVisibility(View.VISIBLE);
            } else {
                tip_content.setText(activity.getResources().getString(R.string.until_class)+beginclassTime+activity.getResources().getString(R.string.minute));
            }
        } else {
            // When class is over, the reminder string is formatted with the delay minutes taken
            // from RoomInfo.
            tip_content.setText(activity.getResources().
                    getString(R.string.reminder_content, RoomInfo.getInstance().getDelayOverMin()));
        }

        // 设置背景颜色变暗
        popOutShadow(0.5f);
    }

    /**
     * 弹出框外的区域变暗
     *
     * @param bgAlpha
     */
    private void popOutShadow(float bgAlpha) {
        // Sets the alpha of the host activity's whole window, so everything behind the dialog
        // fades: 0.5 on show and 1.0 on dismiss.
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = bgAlpha;
        window.setAttributes(layoutParams);
    }


    /*
     * 恢复背景并关闭popupWindow
     */
    public void dismissDownPopwindow() {
        // Restores full opacity first and unconditionally, so calling this when nothing is showing
        // still resets the window alpha.
        popOutShadow(1.0f);
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    /**
     * Callbacks for the two buttons shown when beginclassTime is "0"; each fires before the dialog
     * closes.
     */
    public interface OnItemClickListener {
        void onBeginClassClick();
        void onCancleClassClick();
    }
}
