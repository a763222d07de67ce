/*
 * Builds the teacher's hand-made groups on the panel of a RandomGroupingDetailsPopupWindow created
 * in mode "0". Its subclass replaces the group-count row with two lists: groups on the left and
 * students on the right. The groups are built from them when the grouping starts. Both lists live
 * in static fields of ManualGroupDataHoldingUtil: showStart fills them, showLists binds adapters
 * to them, and every click edits them in place and refreshes both adapters. The last left entry is
 * always the add-group button, and exactly one other entry is the chosen group that checked
 * students join. Once the discussion has started, group taps join a discussion and student edits
 * are ignored.
 */
package com.zalnotra.toolcase.groups;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.adapter.ManualGroupingStudentAdapter;
import com.zalnotra.adapter.ManualGroupingStudentDetailsAdapter;
import com.zalnotra.entity.ManualGroupingStudentBean;
import com.zalnotra.entity.ManualGroupingStudentDetailsBean;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.utils.GroupingNumsUtil;
import com.zalnotra.utils.ManualGroupDataHoldingUtil;
import com.zalnotra.utils.StartGroupingDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the teacher makes by hand: the groups (ManualGroupDataHoldingUtil's left list) and the students not yet in one
 * (its right list), a student checked into the chosen group; in the frame of the random grouping's panel.
 */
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

    /**
     * The subclass reuses the random panel's window, buttons and start message. Only the lists it
     * shows and the groups it sends differ.
     */
    private final RandomGroupingDetailsPopupWindow panel = new RandomGroupingDetailsPopupWindow("0") {
        @Override
        void showGroups(Activity activity) {
            showLists(activity);
        }

        @Override
        List<RandomGroupingDetailsBean> groupsToStart() {
            // Builds the groups to send from the two holding lists, so start sends what the
            // teacher arranged rather than the panel's groups field.
            return StartGroupingDataUtil.getManualGroupList(ManualGroupDataHoldingUtil.manualGroupingLeftDataList,
                    ManualGroupDataHoldingUtil.manualGroupingRightDataList);
        }
    };

    public boolean isShowing() {
        return panel.isShowing();
    }

    /** The tool case's manual grouping: two empty groups (the first chosen) and the room's students, those who can't take part last. */
    public void showStart(Activity activity, View root) {
        List<ManualGroupingStudentDetailsBean> groups = new ArrayList<>();
        // Entries 0 and 1 are empty groups, with 0 chosen. Entry 2 is the add button, with a null
        // list, which the student click skips.
        for (int i = 0; i < 3; i++) {
            ManualGroupingStudentDetailsBean g = new ManualGroupingStudentDetailsBean();
            g.setAddButton(i == 2);
            g.setCheckGroup(i == 0);
            g.setList(i == 2 ? null : new ArrayList<>());
            groups.add(g);
        }
        List<ManualGroupingStudentBean> students = new ArrayList<>();
        // Students who can be grouped come first, tagged true. Those who can't take part follow,
        // tagged false.
        for (RoomUser u : GroupingNumsUtil.canGroupingStudentLists()) {
            students.add(student(u, true));
        }
        for (RoomUser u : GroupingNumsUtil.notCanGroupingStudentList()) {
            students.add(student(u, false));
        }
        // These must be stored before setPopVisibility, because the panel's showGroups reads them
        // through showLists.
        ManualGroupDataHoldingUtil.manualGroupingLeftDataList = groups;
        ManualGroupDataHoldingUtil.manualGroupingRightDataList = students;
        setPopVisibility(activity, root, true, false, -1, false, -1);
        RandomGroupingDetailsPopupWindow.tipCanNotParticipate(activity, root);
    }

    private static ManualGroupingStudentBean student(RoomUser u, boolean canGroup) {
        ManualGroupingStudentBean s = new ManualGroupingStudentBean();
        s.setPeerId(u.getPeerId());
        s.setNickName(u.getNickName());
        s.setTag(canGroup);
        return s;
    }

    /** Shows (visible) the manual groups over the root view (started: the discussion runs). */
    public void setPopVisibility(Activity activity, View root, boolean visible, boolean started, int position, boolean checked, int type) {
        List<RandomGroupingDetailsBean> groups = ManualGroupDataHoldingUtil.ManualGroupDiscussioningData;
        List<ManualGroupingStudentDetailsBean> left = ManualGroupDataHoldingUtil.manualGroupingLeftDataList;
        // Before the start the add button is not counted: the three entries from showStart give
        // the title count "2". After the start the whole list size is used. The discussion's
        // groups come from ManualGroupDiscussioningData, or an empty list when it is null.
        panel.setPopVisibility(activity, root, visible, String.valueOf(left == null ? 0 : left.size() - (started ? 0 : 1)),
                groups == null ? new ArrayList<>() : groups, started, "");
    }

    private void showLists(Activity activity) {
        List<ManualGroupingStudentDetailsBean> groups = ManualGroupDataHoldingUtil.manualGroupingLeftDataList;
        List<ManualGroupingStudentBean> students = ManualGroupDataHoldingUtil.manualGroupingRightDataList;
        // Hides the random panel's group-count row and shows the student list in its place.
        panel.content.findViewById(R.id.rv_grouping_nums).setVisibility(View.GONE);
        RecyclerView groupList = panel.content.findViewById(R.id.rv_grouping);
        RecyclerView studentList = panel.content.findViewById(R.id.rv_grouping_students);
        studentList.setVisibility(View.VISIBLE);
        groupList.setLayoutManager(new LinearLayoutManager(activity));
        studentList.setLayoutManager(new LinearLayoutManager(activity));
        ManualGroupingStudentDetailsAdapter groupAdapter = new ManualGroupingStudentDetailsAdapter(activity, groups);
        ManualGroupingStudentAdapter studentAdapter = new ManualGroupingStudentAdapter(activity, students);
        // Both adapters are refreshed together, because a change in one list also changes marks in
        // the other.
        Runnable changed = () -> {
            groupAdapter.notifyDataSetChanged();
            studentAdapter.notifyDataSetChanged();
        };
        groupAdapter.setOnClickItem(new ManualGroupingStudentDetailsAdapter.OnClickItem() {
            @Override
            public void detailsItemClick(int position) {
                if (panel.started) {
                    // while the groups discuss, a group tapped is joined (its place among the sent groups, the ungrouped aside)
                    List<String> ids = new ArrayList<>();
                    for (RandomGroupingDetailsBean g : panel.groups) {
                        if (!"unGrouped".equals(g.getGroupId())) ids.add(g.getGroupId());
                    }
                    panel.joinGroup(ids.get(position));
                    return;
                }
                // Keeps exactly one group chosen: the tapped one.
                for (int i = 0; i < groups.size(); i++) {
                    groups.get(i).setCheckGroup(i == position);
                }
                changed.run();
            }

            @Override
            public void clearGroup(int position) {
                // Unchecks, in the student list, every student held by the group before the group
                // is emptied.
                for (ManualGroupingStudentDetailsBean.StudentAttr a : groups.get(position).getList()) {
                    for (ManualGroupingStudentBean s : students) {
                        if (s.getPeerId().equals(a.getPeerIdDetails())) s.setChecked(false);
                    }
                }
                groups.get(position).getList().clear();
                changed.run();
            }

            @Override
            public void delGroup(int position) {
                clearGroup(position);
                // When the removed group was the chosen one, the first entry becomes chosen, so
                // checked students still have a group to go to.
                if (groups.remove(position).isCheckGroup()) {
                    groups.get(0).setCheckGroup(true);
                }
                changed.run();
            }

            @Override
            public void showPop(int position, boolean b) {
                groups.get(position).setShowPop(b);
                changed.run();
            }

            @Override
            public void addGroup() {
                ManualGroupingStudentDetailsBean g = new ManualGroupingStudentDetailsBean();
                g.setList(new ArrayList<>());
                // Inserting before the last entry keeps the add button last. For example, [g0, g1,
                // add] becomes [g0, g1, new, add], and detailsItemClick(2) chooses the new group.
                groups.add(groups.size() - 1, g);
                detailsItemClick(groups.size() - 2);
            }

            @Override
            public void delGroupStudent(int studentPosition) {
                // The groups are fixed once the discussion has started.
                if (panel.started) {
                    return;
                }
                for (ManualGroupingStudentDetailsBean g : groups) {
                    if (g.isCheckGroup()) {
                        // studentPosition indexes the chosen group's own list, not the student
                        // list.
                        String peerId = g.getList().remove(studentPosition).getPeerIdDetails();
                        for (ManualGroupingStudentBean s : students) {
                            if (s.getPeerId().equals(peerId)) s.setChecked(false);
                        }
                    }
                }
                changed.run();
            }
        });
        // a student checked goes into the chosen group, unchecked out of the group that holds it
        studentAdapter.setManualGroupingStudentAdapterClick((position, b) -> {
            if (panel.started) {
                return;
            }
            // Checking adds the student only to the chosen group. Unchecking removes it from every
            // group that holds it.
            ManualGroupingStudentBean s = students.get(position);
            for (ManualGroupingStudentDetailsBean g : groups) {
                // The add button's list is null, so it must be skipped before getList is called.
                if (g.isAddButton()) continue;
                if (b && g.isCheckGroup()) {
                    ManualGroupingStudentDetailsBean.StudentAttr a = new ManualGroupingStudentDetailsBean.StudentAttr();
                    a.setPeerIdDetails(s.getPeerId());
                    a.setNickNameDetails(s.getNickName());
                    g.getList().add(a);
                    s.setChecked(true);
                } else if (!b) {
                    g.getList().removeIf(a -> a.getPeerIdDetails().equals(s.getPeerId()));
                    s.setChecked(false);
                }
            }
            changed.run();
        });
        groupList.setAdapter(groupAdapter);
        studentList.setAdapter(studentAdapter);
    }

    /**
     * The remaining methods forward to the shared panel, so the AV and DV labels, minimising and
     * closing behave as in random grouping.
     */
    public void changeAVButton(boolean synchronize) {
        panel.changeAVButton(synchronize);
    }

    public void changeDVButton(String groupId, String type, boolean on) {
        panel.changeDVButton(groupId, type, on);
    }

    public void doMinimizeEvent(boolean minimize) {
        panel.doMinimizeEvent(minimize);
    }

    public void dismiss() {
        panel.dismiss();
    }
}
