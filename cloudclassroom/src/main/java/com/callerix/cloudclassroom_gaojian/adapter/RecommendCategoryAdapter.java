/*
 * Supplies up to six subject tiles, each showing a subject name and a logo loaded asynchronously
 * through BitmapUtils. Rows are recycled through a holder kept in the view tag, and the tile size
 * follows the screen width. setList swaps the backing list and asks the attached view to redraw.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Subject;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class RecommendCategoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Subject> mList;
	private Context ctx;
	private BitmapUtils bitmapUtils;

	public RecommendCategoryAdapter(Context ctx, List<Subject> mList) {
		this.ctx = ctx;
		this.mList = mList;
		
		
		mInflater = (LayoutInflater) this.ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(this.ctx);
	}

	@Override
	public int getCount() {
		// A null list yields zero items, so the adapter can be built before data arrives and
		// filled later through setList. More than six subjects are cut to six.
		if (mList != null) {
			if (mList.size() > 6) {
				return 6;
			} else {
				return mList.size();
			}
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_main_subject, null);
			holder = new ViewHolder();
			holder.iv_subject = (ImageView) convertView.findViewById(R.id.iv_subject);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Subject item = mList.get(position);

		// 设置ImageView大小
		int imab_width = (MyApplication.getWidth() / 3) - 10;
		// Width is a third of the screen minus 10, and height is (width - 24) scaled by 123/90
		// with integer truncation. On a 720-wide screen the width is 230 and the height is
		// 206*123/90 = 281.
		int imag_height = (imab_width - 24) * 123 / 90;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imab_width, imag_height);
		holder.iv_subject.setLayoutParams(params);
		holder.tv_name.setText(item.getName());

		// The placeholders are set on the loader right before display, so the subject image shows
		// while loading and on failure.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		String LogoUrl = item.getLogo2();
		bitmapUtils.display(holder.iv_subject, LogoUrl);

		return convertView;
	}
	
	/**
	 * Replacing the reference and then calling notifyDataSetChanged makes the view query getCount
	 * and getView again. Passing null shows an empty grid.
	 */
	public void setList(List<Subject> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_subject;
		TextView tv_name;
	}
}
