package com.zalnotra.toolcase.groups;

import android.app.Activity;
import android.view.View;

import com.zalnotra.utils.ManualGroupDataHoldingUtil;

/** The groups of a discussion the teacher made by hand: the random grouping's panel, on the held manual groups. */
public class ManualGroupingDetailsPopupWindow {
    private static volatile ManualGroupingDetailsPopupWindow instance;

    public static ManualGroupingDetailsPopupWindow getInstance() {
        if (instance == null) {
            synchronized (ManualGroupingDetailsPopupWindow.class) {
                if (instance == null) {
                    instance = new ManualGroupingDetailsPopupWindow();
                }
            }
        }
        return instance;
    }

    private final RandomGroupingDetailsPopupWindow panel = new RandomGroupingDetailsPopupWindow();

    public boolean isShowing() {
        return panel.isShowing();
    }

    /** Shows (visible) the manual groups over the root view (started: the discussion runs). */
    public void setPopVisibility(Activity activity, View root, boolean visible, boolean started, int position, boolean checked, int type) {
        java.util.List<com.zalnotra.entity.RandomGroupingDetailsBean> groups = ManualGroupDataHoldingUtil.ManualGroupDiscussioningData;
        panel.setPopVisibility(activity, root, visible, String.valueOf(groups == null ? 0 : groups.size()),
                groups == null ? new java.util.ArrayList<>() : groups, !started, "");
    }

    public void changeAVButton(boolean synchronize) {
        panel.changeAVButton(synchronize);
    }

    public void changeDVButton(String groupId, String type, boolean on) {
        panel.changeDVButton(groupId, type, on);
    }

    public void doMinimizeEvent(boolean minimize) {
        panel.doMinimizeEvent(minimize);
    }
}
