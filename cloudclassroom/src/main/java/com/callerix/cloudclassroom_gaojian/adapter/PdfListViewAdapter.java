/*
 * Shows each page of a MuPDFCore document as a list row, drawing the page bitmap off the main
 * thread with one AsyncTask per bind. Bitmaps are scaled to the current width of parentView, which
 * refresh can replace. Each row shows its progress bar until its bitmap arrives, and the shared
 * loading view is hidden when the first page finishes.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.pdf.MuPDFCore;

public class PdfListViewAdapter extends BaseAdapter {
	private MuPDFCore		core;

	public class ViewHolder {
		public ImageView	iv;
		public ProgressBar	pb;
	}

	/**
	 * Holds only the most recently started task; each getView call replaces it.
	 */
	private AsyncTask<Void, Void, Bitmap>	mDrawEntire;
	private View							parentView;
	private Context							mContext;
	private LinearLayout					loading;

	public PdfListViewAdapter(MuPDFCore core, View parentView, Context mContext, LinearLayout ll_loading) {
		super();
		this.core = core;
		this.parentView = parentView;
		this.mContext = mContext;
		loading = ll_loading;
	}

	public int getCount() {
		// One row per page of the document.
		return core.countPages();
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holderRef;
		if (convertView == null) {
			holderRef = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pdf, parent, false);
			holderRef.iv = (ImageView) convertView.findViewById(R.id.iv_pdf);
			holderRef.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			convertView.setTag(holderRef);
		} else {
			holderRef = (ViewHolder) convertView.getTag();
		}
		// Tagging the image with its position lets the finished task tell whether the row has
		// since been recycled for another page.
		holderRef.iv.setTag(position);
		holderRef.pb.setVisibility(View.VISIBLE);
		holderRef.iv.setVisibility(View.GONE);
		mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				PointF pageSize;
				pageSize = core.getPageSize(position);
				int wpixel = (int) pageSize.x;
				int hpixel = (int) pageSize.y;
				int width = parentView.getWidth();
				// The height keeps the page's aspect ratio at the parent's width: a 600 by 800
				// page in a parent 1080 pixels wide renders at 1080 by 1440.
				int height = (hpixel * width / wpixel);
				Bitmap drawPage1 = core.drawPage1(position, width, height, 0, 0, width, height, 0);
				return drawPage1;
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				loading.setVisibility(View.GONE);
				// Only a task whose position still matches the image tag updates the row, so
				// results for recycled rows are dropped; the loading view is hidden either way.
				if (((Integer) holderRef.iv.getTag()).intValue() == position) {
					holderRef.pb.setVisibility(View.GONE);
					holderRef.iv.setVisibility(View.VISIBLE);
					holderRef.iv.setImageBitmap(bm);
				}
			}
		};
		mDrawEntire.execute();
		return convertView;
	}

	/**
	 * Swaps the view whose width sets the render size, then redraws all rows so pages render again
	 * at the new width.
	 */
	public void refresh(View parentView) {
		this.parentView = parentView;
		notifyDataSetChanged();
	}
}
