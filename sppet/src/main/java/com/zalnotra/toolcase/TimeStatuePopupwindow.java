/*
 * Shows RoomInfo's start and end times as two lines in a dropdown centred below a given view.
 * dismiss hides the window but keeps the object; recycle hides it and drops the reference;
 * resetInstance clears the shared object that getInstance hands out.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.ui.view.BasePopupWindow;

/**
 * Singleton popup under the clock: the class's scheduled start and end, rebuilt on every show.
 */
public class TimeStatuePopupwindow {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built object.
     */
    private static volatile TimeStatuePopupwindow instance;

    private TimeStatuePopupwindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static TimeStatuePopupwindow getInstance() {
        if (instance == null) {
            synchronized (TimeStatuePopupwindow.class) {
                if (instance == null)
                    instance = new TimeStatuePopupwindow();
            }
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    private View contentView;
    public PopupWindow timeStatuePopupWindow;

    /**
     * Each call inflates a new layout and window. The room times are multiplied by 1000 because
     * Date takes milliseconds, so they are read as seconds since the epoch, and they are formatted
     * as yyyy-MM-dd HH:mm in the default locale.
     */
    public void initPopupWindow(Context mContext) {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_time_statue_desc, null);
        timeStatuePopupWindow = new BasePopupWindow(mContext);
        timeStatuePopupWindow.setContentView(contentView);
        // 设置弹出窗体可点击
        timeStatuePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        timeStatuePopupWindow.setFocusable(false);
        timeStatuePopupWindow.setOutsideTouchable(true);
        // the class's scheduled start and end
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
        ((TextView) contentView.findViewById(R.id.tv_time_statue_start)).setText(mContext.getString(R.string.class_start_time,
                format.format(new java.util.Date(RoomInfo.getInstance().getStartTime() * 1000))));
        ((TextView) contentView.findViewById(R.id.tv_time_statue_end)).setText(mContext.getString(R.string.class_end_time,
                format.format(new java.util.Date(RoomInfo.getInstance().getEndtime() * 1000))));
    }

    public void showPopupWindow(Context mContext, View view) {

        initPopupWindow(mContext);
        contentView.measure(0, 0);
        timeStatuePopupWindow.getContentView().measure(0, 0);

        // Centres by measured content width: a 300 px anchor and 200 px content give 150 - 100 =
        // 50, with 10 px of vertical gap.
        int offWidth = view.getWidth() / 2 - timeStatuePopupWindow.getContentView().getMeasuredWidth() / 2;
        if (timeStatuePopupWindow != null)
            timeStatuePopupWindow.showAsDropDown(view, offWidth, 10);
    }

    /**
     * Hides the window but keeps the reference; recycle also clears it.
     */
    public void dismiss() {
        if (timeStatuePopupWindow != null && timeStatuePopupWindow.isShowing()) {
                timeStatuePopupWindow.dismiss();
        }
    }

    public void recycle() {
        if (timeStatuePopupWindow != null) {
            if (timeStatuePopupWindow.isShowing())
                timeStatuePopupWindow.dismiss();

            timeStatuePopupWindow = null;
        }
    }
}
