/*
 * Runs the grouping panel in two phases, with started telling them apart. Before the start, a row
 * of group counts from 2 up builds a group list, and the start button sends it as DivideIntoGroup.
 * After the start, the panel shows the discussing groups, and a tap joins or leaves one. The
 * window is built once and reused until dismiss discards it. Every setPopVisibility call refreshes
 * the title, the buttons and both lists. The package-private fields and the showGroups and
 * groupsToStart methods let the manual grouping's subclass reuse the whole panel with its own
 * lists.
 */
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
import com.zalnotra.adapter.GroupingNumsAdapter;
import com.zalnotra.adapter.RandomGroupingDetailsAdapter;
import com.zalnotra.entity.GroupingNumsBean;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.utils.CanNotParticipateGroupPopupWindow;
import com.zalnotra.utils.GroupingNumsUtil;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.viewutils.GroupingRecyclerView;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.List;

/** The teacher's grouping panel (random grouping): the group count chosen and the groups started, then the groups of the discussion. */
public class RandomGroupingDetailsPopupWindow {
    private static volatile RandomGroupingDetailsPopupWindow instance;
    /**
     * These fields are package-private so the manual grouping's subclass can read the content
     * view, the phase and the groups.
     */
    PopupWindow popupWindow;
    View content;
    /**
     * The last value given to changeAVButton. The AV button publishes its negation and does not
     * change it itself.
     */
    boolean synchronize;
    Activity activity;
    View root;
    /** The discussion runs (the groups were sent); before, the groups are being made. */
    boolean started;
    List<RandomGroupingDetailsBean> groups;
    /**
     * Remembered so the chosen count stays highlighted when the count row is rebuilt. showStart
     * clears it.
     */
    private String chosenNums;
    /** The grouping's mode as DivideIntoGroup names it: "1" random, "0" manual. */
    private final String mode;

    public RandomGroupingDetailsPopupWindow() {
        // The public constructor and getInstance give random grouping (mode "1").
        this("1");
    }

    RandomGroupingDetailsPopupWindow(String mode) {
        this.mode = mode;
    }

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

    /** The tool case's grouping: the panel to make the groups, and the students who can't take part, if any. */
    public void showStart(Activity activity, View root) {
        chosenNums = null;
        // A new grouping starts with the title count "0", no groups and the start phase.
        setPopVisibility(activity, root, true, "0", new ArrayList<>(), false, "");
        tipCanNotParticipate(activity, root);
    }

    /** The students who can't take part in a grouping, named over the panel (none: no tip). */
    static void tipCanNotParticipate(Activity activity, View root) {
        if (!GroupingNumsUtil.notCanGroupingStudentList().isEmpty()) {
            CanNotParticipateGroupPopupWindow.getInstance().setPopVisibility(activity, root, true, "");
        }
    }

    /** Shows (visible) the groups over the root view: their count, the list, whether the discussion runs, a note. */
    public void setPopVisibility(Activity activity, View root, boolean visible, String count, List<RandomGroupingDetailsBean> groups,
                                 boolean started, String note) {
        if (!visible) {
            dismiss();
            return;
        }
        if (root.getWidth() == 0) {
            // the screen not laid out yet (a running grouping replayed as it opens): the panel comes once it is
            root.post(() -> {
                setPopVisibility(activity, root, true, count, groups, started, note);
                // The AV label is reapplied in case changeAVButton ran before the content view
                // existed.
                changeAVButton(synchronize);
            });
            return;
        }
        // Stored for the close button, the minimise button and changeDVButton, which run later
        // without these arguments.
        this.activity = activity;
        this.root = root;
        this.started = started;
        this.groups = groups;
        // The window is built only once; dismiss clears it, so the next call inflates fresh
        // content and registers the listeners again.
        if (popupWindow == null) {
            content = LayoutInflater.from(activity).inflate(R.layout.tk_layout_grouping_details, null);
            // The panel is half the root's width, which is why a root not yet laid out (width 0)
            // is deferred above.
            popupWindow = new PopupWindow(content, root.getWidth() / 2, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            ((GroupingRecyclerView) content.findViewById(R.id.rv_grouping)).setMaxHeight(KeyBoardUtil.dp2px(activity, 200));
            ((GroupingRecyclerView) content.findViewById(R.id.rv_grouping_students)).setMaxHeight(KeyBoardUtil.dp2px(activity, 200));
            // before the start the panel closes; once the groups discuss, the teacher ends the grouping (asked first)
            content.findViewById(R.id.iv_grouping_close).setOnClickListener(v -> {
                // The lambda reads this.started and this.activity at click time, so it follows the
                // current phase rather than the one at build time.
                if (this.started) {
                    MinimizeToolsPopupWindow.getInstance().quitGroup(this.activity);
                } else {
                    dismiss();
                }
            });
            content.findViewById(R.id.tv_grouping_start).setOnClickListener(v -> start());
            content.findViewById(R.id.tv_grouping_minimize).setOnClickListener(v -> doMinimizeEvent(true));
            // the teacher's audio / video for all groups (synchronised) or for the group she is in
            content.findViewById(R.id.tv_grouping_av).setOnClickListener(v -> TKRoomManager.getInstance().pubMsg("SynchronizeTeacherAV",
                    "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), "{\"synchronize\":" + !synchronize + "}", true, "ClassBegin", null));
        }
        ((TextView) content.findViewById(R.id.tv_grouping_title)).setText(activity.getString(R.string.group_num, count));
        // Before the start only the start button shows. After it, the minimise and AV buttons show
        // instead.
        content.findViewById(R.id.tv_grouping_start).setVisibility(started ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.tv_grouping_minimize).setVisibility(started ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.tv_grouping_av).setVisibility(started ? View.VISIBLE : View.GONE);
        showGroups(activity);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        }
    }

    /** The groups; before the start, the group counts to choose from (a count chosen makes the groups). */
    void showGroups(Activity activity) {
        RecyclerView counts = content.findViewById(R.id.rv_grouping_nums);
        counts.setVisibility(started ? View.GONE : View.VISIBLE);
        counts.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        List<GroupingNumsBean> nums = new ArrayList<>();
        // For example, with a maximum of 8 and 5 students who can be grouped, the counts are 2 to
        // 5. With 1 student, only 2 is offered. If the maximum is below 2, no count is offered.
        int most = Math.min(GroupingNumsUtil.getMaxGroupNums(), Math.max(2, GroupingNumsUtil.canGroupingStudentNum()));
        for (int n = 2; n <= most; n++) {
            nums.add(new GroupingNumsBean(String.valueOf(n), String.valueOf(n).equals(chosenNums)));
        }
        counts.setAdapter(new GroupingNumsAdapter(activity, nums) {
            @Override
            public void itemClick(String groupNums) {
                chosenNums = groupNums;
                // Going back through setPopVisibility also retitles the panel and rebuilds both
                // lists with the new groups.
                setPopVisibility(activity, root, true, groupNums, StartGroupingDataUtil.getGroupList(groupNums), false, "");
            }
        });
        RecyclerView list = content.findViewById(R.id.rv_grouping);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // a group tapped: the teacher joins its discussion; the group she is in tapped: she leaves it
        list.setAdapter(new RandomGroupingDetailsAdapter(activity, groups, this::joinGroup));
    }

    /** While the groups discuss, the teacher joins a group (by its id), or leaves the one she is in. */
    void joinGroup(String groupId) {
        // Before the start a group tap does nothing.
        if (!started) {
            return;
        }
        // Tapping the group the teacher is already in deletes the DiscussionOrView message, so the
        // teacher leaves. Any other group is joined by publishing it with type discussion.
        if (groupId.equals(StartGroupingDataUtil.teacherInGroupId)) {
            TKRoomManager.getInstance().delMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
        } else {
            TKRoomManager.getInstance().pubMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(),
                    "{\"groupid\":\"" + groupId + "\",\"type\":\"discussion\"}", true, "ClassBegin", null);
        }
    }

    /** The groups made, as the grouping sends them. */
    List<RandomGroupingDetailsBean> groupsToStart() {
        return groups;
    }

    /** The groups are sent to all (DivideIntoGroup); the panel shows them again as they arrive. Without a group to send, nothing is. */
    void start() {
        // The subclass overrides the source, so this method sends either the random groups or the
        // hand-made ones.
        List<RandomGroupingDetailsBean> send = groupsToStart();
        boolean anyGroup = false;
        for (RandomGroupingDetailsBean g : send) {
            // Only the "unGrouped" entry, or no entry at all, means there is nothing to send.
            anyGroup |= !"unGrouped".equals(g.getGroupId());
        }
        if (!anyGroup) {
            return;
        }
        // The panel closes before the message is sent, so it shows again only when the grouping
        // arrives.
        dismiss();
        TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(),
                StartGroupingDataUtil.getManualSendGroupMsgData(send, mode), true, "ClassBegin", null);
    }

    /** The teacher's video and audio go with the groups (synchronised) or not: the button says which. */
    public void changeAVButton(boolean synchronize) {
        this.synchronize = synchronize;
        // Without content only the field is set; setPopVisibility's deferred path applies the
        // label later.
        if (content != null) {
            ((TextView) content.findViewById(R.id.tv_grouping_av)).setText(synchronize ? R.string.group_av_sync : R.string.group_av_not_sync);
        }
    }

    /** The teacher joined (discuss) or watches (view) a group: that group's button shows it. */
    public void changeDVButton(String groupId, String type, boolean on) {
        if (content != null) {
            ((TextView) content.findViewById(R.id.tv_grouping_state)).setText(on ? RandomGroupingDetailsAdapter.groupName(activity, groups, groupId) + " " + type : "");
        }
    }

    /** Minimised (true) the panel hides and waits in the minimised tools bar; brought back it shows. */
    public void doMinimizeEvent(boolean minimize) {
        if (content != null) {
            // Only the content is hidden; the window stays open and keeps its place.
            content.setVisibility(minimize ? View.GONE : View.VISIBLE);
        }
        if (minimize) {
            // Mode "0" is registered as manual grouping and any other mode as random, which
            // decides which panel the bar restores.
            MinimizeToolsPopupWindow.getInstance().addMinimizeTool(activity, "0".equals(mode) ? ToolsMinimizeType.group_manual
                    : ToolsMinimizeType.group_random, null, true);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Cleared so that isShowing reports false and the next setPopVisibility builds a new
            // window.
            popupWindow = null;
        }
    }
}
