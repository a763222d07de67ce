/*
 * Supplies one view per PDF page, each scaled to the parent's width while keeping the page's
 * aspect ratio, and renders the page bitmap off the main thread. getView sizes the ImageView,
 * shows a progress bar and starts an AsyncTask that draws the page through MuPDFCore1. When the
 * task finishes, the bitmap is shown only if the view's tag still holds the same page. The page
 * count comes straight from the core.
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
import com.callerix.pdf.MuPDFCore1;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PdfAdapter extends BaseAdapter{

    private MuPDFCore1 core;
    private LayoutInflater mLayoutInflater;

	private View parentView;

    public PdfAdapter(LayoutInflater layoutInflater, MuPDFCore1 core, View parentView) {
      
        this.mLayoutInflater = layoutInflater;
        this.core = core;
        this.parentView = parentView;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        // Items are just page numbers; the page content lives in the core.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_vp_pdf, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }
        // Sizing example: a 600 x 800 page in a parent 1080 px wide gives a height of 800 * 1080 /
        // 600 = 1440 px.
        PointF p = core.getPageSize(position);
        int viewWidth = parentView.getWidth();
        int viewHeight = (int)(p.y * viewWidth / p.x);  // 保证每页的长宽都能根据parentView来
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        holder.iv.setLayoutParams(lParams);
        // Tags the image with its page so the completion check can tell whether the row now shows
        // another page.
        holder.iv.setTag(position);
        // Hides the previous page's bitmap until the new render arrives.
        holder.pb.setVisibility(View.VISIBLE);
        holder.iv.setVisibility(View.INVISIBLE);
        // A new task starts on every bind, including rebinds of the same page; rendered bitmaps
        // are not cached here.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Recomputes the size on the background thread from the parent's current width, so
                // it matches the layout set above unless the parent was resized in between.
                PointF p = core.getPageSize(position);
                int viewWidth = parentView.getWidth();
                int viewHeight = (int)(p.y * viewWidth / p.x);
                return core.drawPage(position, viewWidth , viewHeight, 0, 0, viewWidth, viewHeight);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
            	// the holder may have been recycled for another page meanwhile
            	if ( (Integer)holder.iv.getTag() == position) {
            		holder.pb.setVisibility(View.GONE);
                	holder.iv.setVisibility(View.VISIBLE);
            		holder.iv.setImageBitmap(result);
            	}
                
            }

        }.execute();

       return convertView;
    }
    /**
     * Fields are filled by ViewUtils.inject from the item_vp_pdf layout.
     */
    static class ViewHolder{
    	@ViewInject(R.id.iv)
    	private ImageView iv;
    	@ViewInject(R.id.pb)
    	private ProgressBar pb;
    	@SuppressWarnings("unused")
		@ViewInject(R.id.item)
    	private FrameLayout item;
    }
}
