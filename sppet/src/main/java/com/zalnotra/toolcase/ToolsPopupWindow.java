/*
 * Shows the teacher's tool case under its button. Each tool's click opens that tool and then
 * closes the case. The grouping tools first check whether a discussion is already running; if one
 * is, its minimised panel is brought back instead of a new start panel. A single shared instance
 * keeps two pieces of state across shows. The answer button stays disabled until
 * setAnswerBtnReset. The sharing flag, flipped by screenScreen, hides the share-screen item the
 * next time the case is built.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.zalnotra.entity.SendGroupMsgDataBean;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.toolcase.groups.ManualGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.groups.RandomGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.minimize.MinimizeToolsBean;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.viewutils.WeiQiWebViewUtil;

/** The teacher's tool case popup, under its button: the answer card, the lottery wheel, the Go board, grouping (random or manual), screen sharing. */
public class ToolsPopupWindow {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ToolsPopupWindow instance;
    private PopupWindow popupWindow;
    private View answerButton;
    /**
     * Read only while the case is being built, so a toggle takes effect at the next
     * showPopupWindow.
     */
    private boolean sharing;

    public static ToolsPopupWindow getInstance() {
        if (instance == null) {
            synchronized (ToolsPopupWindow.class) {
                if (instance == null) {
                    instance = new ToolsPopupWindow();
                }
            }
        }
        return instance;
    }

    /** While a grouping runs, its panel comes back (as from the minimised bar's icon) instead of a new one. */
    private static boolean groupingRestored() {
        // Both the running flag and the stored message bean must be present; otherwise the caller
        // opens a fresh start panel. A group mode of "0" reopens the manual panel, and any other
        // value reopens the random one, through the same path the minimised bar's icon uses.
        SendGroupMsgDataBean running = StartGroupingDataUtil.mSendGroupMsgDataBean;
        if (!StartGroupingDataUtil.isDiscussioning || running == null) {
            return false;
        }
        MinimizeToolsPopupWindow.getInstance().onAdapterClick(MinimizeToolsBean.createBeanWithType(
                "0".equals(running.getGroupMode()) ? ToolsMinimizeType.group_manual : ToolsMinimizeType.group_random, null, true));
        return true;
    }

    /** Shows the tools under the button (anchor), beside the title bar's right part (layoutState: the room's layout). */
    public void showPopupWindow(View anchor, View right, int layoutState) {
        // The anchor's context must be an Activity and a TKBaseActivity, because the clicks below
        // cast it to both.
        final Context context = anchor.getContext();
        View content = LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_case, null);
        answerButton = content.findViewById(R.id.tools_answer);
        answerButton.setOnClickListener(v -> {
            // The button stays disabled so the answer card cannot be opened twice;
            // setAnswerBtnReset re-enables it.
            v.setEnabled(false);
            AnswerPopupWindow.getInstance().setActivity((Activity) context);
            // The answer card and the grouping panels are shown over the root view of right, not
            // of the anchor.
            AnswerPopupWindow.getInstance().showPopupWindow(right.getRootView());
            dismiss();
        });
        content.findViewById(R.id.tools_lottery).setOnClickListener(v -> {
            ((TKBaseActivity) context).openLottery();
            dismiss();
        });
        content.findViewById(R.id.tools_weiqi).setOnClickListener(v -> {
            ((TKBaseActivity) context).openWeiQi(true); // here, and for the class
            WeiQiWebViewUtil.openWeiQi(true);
            dismiss();
        });
        content.findViewById(R.id.tools_group_random).setOnClickListener(v -> {
            // When a running grouping was restored, no start panel is opened. The case closes
            // either way.
            if (!groupingRestored()) {
                RandomGroupingDetailsPopupWindow.getInstance().showStart((Activity) context, right.getRootView());
            }
            dismiss();
        });
        content.findViewById(R.id.tools_group_manual).setOnClickListener(v -> {
            if (!groupingRestored()) {
                ManualGroupingDetailsPopupWindow.getInstance().showStart((Activity) context, right.getRootView());
            }
            dismiss();
        });
        content.findViewById(R.id.tools_share_screen).setVisibility(sharing ? View.GONE : View.VISIBLE);
        popupWindow = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Gives the popup a fully transparent background, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Null until the first showPopupWindow. Afterwards it returns the last window built, shown or
     * not.
     */
    public PopupWindow getToolsPopupWindow() {
        return popupWindow;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** A screen is being shared (or no longer): the share tool is offered only when none is. */
    public void screenShare() {
        sharing = !sharing;
    }

    /** The answer card closed: its tool may be opened again. */
    public void setAnswerBtnReset() {
        if (answerButton != null) {
            answerButton.setEnabled(true);
        }
    }
}
