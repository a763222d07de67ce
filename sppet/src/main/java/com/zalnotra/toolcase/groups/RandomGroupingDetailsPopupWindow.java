package com.zalnotra.toolcase.groups;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.adapter.RandomGroupingDetailsAdapter;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.velmeren.room.TKRoomManager;

import java.util.List;

/** The groups of a discussion in progress (random grouping): each group with its students. */
public class RandomGroupingDetailsPopupWindow {
    private static volatile RandomGroupingDetailsPopupWindow instance;
    PopupWindow popupWindow;
    View content;
    boolean synchronize;

    public static RandomGroupingDetailsPopupWindow getInstance() {
        if (instance == null) {
            synchronized (RandomGroupingDetailsPopupWindow.class) {
                if (instance == null) {
                    instance = new RandomGroupingDetailsPopupWindow();
                }
            }
        }
        return instance;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** Shows (visible) the groups over the root view: their count, the list, whether it can be changed, a note. */
    public void setPopVisibility(Activity activity, View root, boolean visible, String count, List<RandomGroupingDetailsBean> groups,
                                 boolean editable, String note) {
        if (!visible) {
            dismiss();
            return;
        }
        if (popupWindow == null) {
            content = LayoutInflater.from(activity).inflate(R.layout.tk_layout_grouping_details, null);
            popupWindow = new PopupWindow(content, root.getWidth() / 2, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            content.findViewById(R.id.iv_grouping_close).setOnClickListener(v -> dismiss());
            // the teacher's audio / video for all groups (synchronised) or for the group she is in
            content.findViewById(R.id.tv_grouping_av).setOnClickListener(v -> TKRoomManager.getInstance().pubMsg("SynchronizeTeacherAV",
                    "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), "{\"synchronize\":" + !synchronize + "}", true, "ClassBegin", null));
        }
        ((TextView) content.findViewById(R.id.tv_grouping_title)).setText(activity.getString(R.string.group_num, count));
        RecyclerView list = content.findViewById(R.id.rv_grouping);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // a group tapped: the teacher joins its discussion; the group she is in tapped: she leaves it
        list.setAdapter(new RandomGroupingDetailsAdapter(activity, groups, groupId -> {
            if (groupId.equals(StartGroupingDataUtil.teacherInGroupId)) {
                TKRoomManager.getInstance().delMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
            } else {
                TKRoomManager.getInstance().pubMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(),
                        "{\"groupid\":\"" + groupId + "\",\"type\":\"discussion\"}", true, "ClassBegin", null);
            }
        }));
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        }
    }

    /** The teacher's video and audio go with the groups (synchronised) or not: the button says which. */
    public void changeAVButton(boolean synchronize) {
        this.synchronize = synchronize;
        if (content != null) {
            ((TextView) content.findViewById(R.id.tv_grouping_av)).setText(synchronize ? R.string.group_av_sync : R.string.group_av_not_sync);
        }
    }

    /** The teacher joined (discuss) or watches (view) a group: that group's button shows it. */
    public void changeDVButton(String groupId, String type, boolean on) {
        if (content != null) {
            ((TextView) content.findViewById(R.id.tv_grouping_state)).setText(on ? groupId + " " + type : "");
        }
    }

    /** Minimised (true) the panel hides; brought back it shows. */
    public void doMinimizeEvent(boolean minimize) {
        if (content != null) {
            content.setVisibility(minimize ? View.GONE : View.VISIBLE);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
