/*
 * Builds a fresh popup list of page numbers for the shown document on each showPopPen, and reports
 * the tapped page through onNumListener. The arrow image is turned over while the list is open.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.bean.ShowPageBean;

/** The list of the document's pages over the page number: a tap turns to that page. */
public class PageNumsPopupWindow {
    public interface onNumListener {
        void setNum(int num, ShowPageBean currentShareDoc);
    }

    private final Context context;
    private onNumListener listener;
    private PopupWindow popupWindow;

    public PageNumsPopupWindow(Context context) {
        this.context = context;
    }

    public void SetonNumListener(onNumListener listener) {
        this.listener = listener;
    }

    /** Shows the pages 1..n of the document above the number (tv), the arrow (iv) turned. */
    public void showPopPen(TextView tv, final ImageView iv, int width, final ShowPageBean bean) {
        // A null bean or null file data gives 0 pages and an empty list.
        int pages = bean == null || bean.getFiledata() == null ? 0 : bean.getFiledata().getPagenum();
        String[] items = new String[pages];
        for (int i = 0; i < pages; i++) {
            items[i] = String.valueOf(i + 1);
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((p, v, position, id) -> {
            if (listener != null) {
                // Positions start at 0 and pages at 1, so the first row gives setNum(1, bean).
                listener.setNum(position + 1, bean);
            }
            dismisspop();
        });
        popupWindow = new PopupWindow(list, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // Set before showing, so the arrow turns back however the list closes, whether by a tap on
        // a page or by a dismiss from outside.
        popupWindow.setOnDismissListener(() -> iv.setRotation(0));
        iv.setRotation(180);
        popupWindow.showAsDropDown(tv);
    }

    public void dismisspop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
