/*
 * Shows every page of a MuPDFCore document as one list row, with one row per page. All rows get
 * the same image size: a fixed width, and a height scaled by the aspect ratio of page 0. Each
 * getView starts an AsyncTask that renders its page off the main thread, then hides the row's
 * progress bar and shows the bitmap.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ListViewPdfAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private MuPDFCore core;
    private int width;
    private int height;
    private int widthPopup;

    private View parentView;

    /**
     * Width is the given width minus 20. For example, 600 gives 580, and a 595x842 page 0 gives a
     * height of 580*842/595 = 820.77, which is truncated to 820.
     */
    public ListViewPdfAdapter(LayoutInflater inflater, MuPDFCore core, int width) {
        this.mLayoutInflater = inflater;
        this.core = core;
        this.widthPopup = width;

        PointF size = core.getPageSize(0);
        this.width = this.widthPopup - 20;
        if (parentView != null) {
            this.width = parentView.getWidth();
        }
        this.height = (int) ((this.width * size.y) / size.x);
    }

    public ListViewPdfAdapter(LayoutInflater inflater, MuPDFCore core,
                              View parentView) {
        this.mLayoutInflater = inflater;
        this.core = core;
        this.parentView = parentView;

        PointF size = core.getPageSize(0);
        // The parent must already be laid out: before layout, getWidth returns 0, and so would the
        // height.
        this.width = parentView.getWidth();
        this.height = (int) ((this.width * size.y) / size.x);
    }

    @Override
    public int getCount() {
        // One row per page, counted directly from the document each time.
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        // The page index is the item; no other page data is held.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_vp_pdf, null);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every page uses page 0's ratio, so pages of a different shape are stretched to this
        // size.
        holder.iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        final ViewHolder holder0 = holder;

        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                // doInBackground runs on a worker thread, so rendering never blocks the UI; the
                // bitmap reaches onPostExecute on the main thread.
                Bitmap bmp = core.drawPage1(position, width, height, 0, 0,
                        width, height, 0L);
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                holder0.pb.setVisibility(View.GONE);
                holder0.iv.setVisibility(View.VISIBLE);
                holder0.iv.setImageBitmap(result);
            }

        }.execute();

        return convertView;
    }

    /**
     * xUtils fills these fields by resource id when ViewUtils.inject is called on a new row.
     */
    static class ViewHolder {
        @ViewInject(R.id.item)
        private FrameLayout item;
        @ViewInject(R.id.iv)
        private ImageView iv;
        @ViewInject(R.id.pb)
        private ProgressBar pb;
    }

}
