/*
 * Pages through a PDF one page per screen, with the page count taken from the MuPDFCore. Each page
 * view is inflated with a spinner and added to the pager at once. A background task then renders
 * the page to a bitmap and puts it in place. The page view itself serves as the key object, so
 * isViewFromObject compares identity and destroyItem removes that view.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.pdf.MuPDFCore;

/**
 * 一页一屏的PDF翻页，页面按屏幕高度和页面比例在后台绘制
 */
public class ViewPagerPdfAdapter extends PagerAdapter {

	private final LayoutInflater inflater;
	private final MuPDFCore core;

	public ViewPagerPdfAdapter(Activity activity, LayoutInflater inflater, MuPDFCore core) {
		this(inflater, core);
	}

	public ViewPagerPdfAdapter(LayoutInflater inflater, MuPDFCore core) {
		this.inflater = inflater;
		this.core = core;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = inflater.inflate(R.layout.item_vp_pdf, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.iv);
		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				PointF size = core.getPageSize(position);
				int height = MyApplication.getHeight();
				// The page is rendered at the screen height, with the width keeping the page's
				// aspect ratio; for example, a 600 x 800 page on a 1920 px tall screen renders at
				// 1440 x 1920.
				int width = (int) (height * size.x / size.y);
				return core.drawPage1(position, width, height, 0, 0, width, height, 0);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// onPostExecute runs on the main thread, so the views can be touched here; the
				// spinner is hidden even if the bitmap is null.
				pb.setVisibility(View.GONE);
				iv.setImageBitmap(bitmap);
			}
		}.execute();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
