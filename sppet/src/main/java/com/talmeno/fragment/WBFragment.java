package com.talmeno.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.common.ToolsType;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.manage.WhiteBoradManager;

/**
 * The whiteboard. Drawing a document's pages is a renderer this build does not have: the board
 * shows its background colour, the file's name and the page ("3 / 12").
 */
public class WBFragment extends Fragment {
    private static final int[] BACKGROUNDS = {Color.WHITE, Color.rgb(0x20, 0x20, 0x20), Color.rgb(0x1E, 0x4D, 0x2B),
            Color.rgb(0xF4, 0xF8, 0xFF), Color.rgb(0xFF, 0xFD, 0xF0), Color.rgb(0xF0, 0xFF, 0xF4)};
    private Board board;

    /** The board's plain view. */
    public static class Board extends View implements SharePadMgr.PadView {
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Board(Context context) {
            super(context);
            text.setTextAlign(Paint.Align.CENTER);
        }

        /** What it shows: the file and the page. */
        public String caption() {
            ShareDoc doc = WhiteBoradManager.getInstance().getCurrentFileDoc();
            ShowPageBean page = SharePadMgr.getInstance().mCurrentShareDoc;
            int current = page != null ? page.getFiledata().getCurrpage() : doc.getCurrentPage();
            int total = page != null ? page.getFiledata().getPagenum() : doc.getPagenum();
            return doc.getFilename() + "  " + current + " / " + total;
        }

        @Override
        public void onPadChanged() {
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int p = WhiteBoradConfig.getsInstance().getWhiteBoardPosition();
            int bg = BACKGROUNDS[p < 0 || p >= BACKGROUNDS.length ? 0 : p];
            canvas.drawColor(bg);
            text.setColor(p == 1 || p == 2 ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
            text.setTextSize(Math.max(16, getHeight() / 16f));
            canvas.drawText(caption(), getWidth() / 2f, getHeight() / 2f, text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        board = new Board(getContext());
        SharePadMgr.getInstance().addPadView(board);
        return board;
    }

    @Override
    public void onDestroyView() {
        SharePadMgr.getInstance().removePadView(board);
        super.onDestroyView();
    }

    public Board getBoard() {
        return board;
    }

    /** Back to the mouse tool (the tool bar chose it). */
    public void setDefaultTools() {
        WhiteBoradConfig.getsInstance().setToolsType(ToolsType.defaule);
    }
}
