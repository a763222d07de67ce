/*
 * Keeps the teacher's open tools in one instance made on first use, so the room screens can close
 * them together. closePopupWindowWithClassBegin closes the answer card and the small board when
 * class begins. cleanData hides the lottery, dismisses the co-editor and closes the small board;
 * with all set, it also forgets the video tiles moved onto the whiteboard. The lottery and
 * co-editor views are public fields that may never be set, so each is checked for null first.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.synchronousediting.TKSyncEditView;
import com.zalnotra.ui.view.LotteryVideoView;
import com.zalnotra.viewutils.WeiQiWebViewUtil;

import java.util.ArrayList;

/** The teacher's tool case: the tools open in the room (answer card, lottery, co-editor, small board, Go). */
public class ToolCaseMgr {
    private static volatile ToolCaseMgr instance;
    public LotteryVideoView lotteryVideoView;
    public TKSyncEditView syncEditView;
    public SmallWhiteBoardPopupWindow mSmallWhiteBoardPopupWindow = new SmallWhiteBoardPopupWindow();
    /** The video tiles dragged onto the whiteboard. */
    private final ArrayList<VideoItemToMany> movedVideoItems = new ArrayList<>();

    public static ToolCaseMgr getInstance() {
        if (instance == null) {
            synchronized (ToolCaseMgr.class) {
                if (instance == null) {
                    instance = new ToolCaseMgr();
                }
            }
        }
        return instance;
    }

    /** The small whiteboard each student writes on. */
    public static class SmallWhiteBoardPopupWindow {
        private PopupWindow popupWindow;

        public void showPopWindow(Context context, View parent) {
            // The popup is made once, at half the parent's size at that moment. closePopWindow
            // drops it, so the next show measures the parent again. Example: a 1200×800 parent
            // gives a 600×400 board.
            if (popupWindow == null) {
                View board = new View(context);
                board.setBackgroundColor(0xFFFFFFFF);
                popupWindow = new PopupWindow(board, parent.getWidth() / 2, parent.getHeight() / 2);
            }
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }

        public void closePopWindow() {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        /** Minimised (isInit: as the tool opens) it hides; brought back it shows again. */
        public void doMinimizeEvent(boolean isInit) {
            if (popupWindow != null) {
                // isInit true hides the content and false shows it; with no board open, nothing
                // happens.
                popupWindow.getContentView().setVisibility(isInit ? View.GONE : View.VISIBLE);
            }
        }
    }

    public ArrayList<VideoItemToMany> getMovedVideoItems() {
        // The list itself is returned, not a copy.
        return movedVideoItems;
    }

    /** The class began: the tools opened before it close. */
    public void closePopupWindowWithClassBegin() {
        if (AnswerPopupWindow.getInstance().isShowing()) {
            AnswerPopupWindow.getInstance().dismiss();
        }
        mSmallWhiteBoardPopupWindow.closePopWindow();
    }

    /** Forgets the open tools (all: the moved tiles too). */
    public void cleanData(boolean all) {
        if (lotteryVideoView != null) {
            lotteryVideoView.setVisibility(View.GONE);
        }
        if (syncEditView != null) {
            syncEditView.dismiss();
        }
        mSmallWhiteBoardPopupWindow.closePopWindow();
        if (all) {
            movedVideoItems.clear();
        }
    }

    /** The Go board minimised (true) or back. */
    public void doMinimizeWeiQi(boolean minimize) {
        // The flag is inverted: minimising passes false to openWeiQi, and bringing the board back
        // passes true.
        WeiQiWebViewUtil.openWeiQi(!minimize);
    }
}
