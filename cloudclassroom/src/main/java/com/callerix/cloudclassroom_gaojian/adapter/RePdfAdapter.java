/*
 * Lists every page of a MuPDF document as a full-width image row. Each getView sizes the ImageView
 * to the screen width at the page's aspect ratio, shows the spinner, and renders the page on a
 * background AsyncTask. The position stored in the ImageView's tag lets a finished render discard
 * itself when the recycled row has moved on to another page.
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

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.pdf.MuPDFCore;

public class RePdfAdapter extends BaseAdapter {

	private MuPDFCore core;

	/**
	 * Allocated at the screen size when the first row is created, and allocated again whenever the
	 * screen dimensions no longer match it.
	 */
	private Bitmap mSharedHqBm;

	private LayoutInflater mLayoutInflater;

	private View parentView;

	public RePdfAdapter(LayoutInflater mLayoutInflater, MuPDFCore core, View parentView) {
		this.mLayoutInflater = mLayoutInflater;
		this.core = core;
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = mLayoutInflater.inflate(R.layout.item_vp_pdf, null);
			viewHolder = new ViewHolder();

			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);

			viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb);

			if (mSharedHqBm == null || mSharedHqBm.getWidth() != MyApplication.getWidth() || mSharedHqBm.getHeight() != MyApplication.getHeight()) {
				mSharedHqBm = Bitmap.createBitmap(MyApplication.getWidth(), MyApplication.getHeight(), Bitmap.Config.ARGB_8888);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PointF pointF = core.getPageSize(position);

		int width = MyApplication.getWidth();
		// Height keeps the page's aspect ratio: a 612x792 page on a screen 1080 wide gives 1080 *
		// 792 / 612 = 1397.6, truncated to 1397.
		int height = (int) (width * pointF.y / pointF.x);

		viewHolder.iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));

		// Tagging the view with its current position is what the finished task compares against
		// before showing its bitmap.
		viewHolder.iv.setTag(position);

		viewHolder.pb.setVisibility(View.VISIBLE);
		viewHolder.iv.setVisibility(View.INVISIBLE);

		final ViewHolder holder = viewHolder;

		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... arg0) {

				PointF pointF = core.getPageSize(position);

				int width = MyApplication.getWidth();

				int height = (int) (width * pointF.y / pointF.x);

				// The page bitmap is requested from core at the same width and height used for the
				// layout, so the image fills the sized ImageView.
				Bitmap bitmap = core.drawPage1(position, width, height, 0, 0, width, height, 0);

				return bitmap;

			}

			@Override
			protected void onPostExecute(Bitmap result) {

				// A recycled row may already show another position by the time rendering ends, in
				// which case this result is dropped and that row's spinner stays up until its own
				// task finishes.
				if ((Integer) holder.iv.getTag() == position) {

					holder.pb.setVisibility(View.GONE);
					holder.iv.setVisibility(View.VISIBLE);
					holder.iv.setImageBitmap(result);
				}
			};

		}.execute();

		return convertView;
	}

	class ViewHolder {

		private ImageView iv;

		private ProgressBar pb;
	}

}
