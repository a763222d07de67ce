/*
 * Lists course sections as rows with a fixed icon and a title, highlighting the row whose position
 * equals the index field of the hosting study activity. getView reads that index on every bind, so
 * callers change the activity's index and then call refresh or notifyDataSetChanged to move the
 * highlight. refreshList replaces the whole list and redraws.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.CourseNavchild;
import com.callerix.cloudclassroom_gaojian.ui.StudyActivity;
import com.callerix.cloudclassroom_gaojian.ui.StudyCourseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OtherPdfAdapter extends BaseAdapter {

	private List<CourseNavchild> list;
	private Activity ctx;
	private LayoutInflater mInflater;
	private int selectedIndex;

	/** ctx: the StudyCourseActivity or the older StudyActivity, whose index marks the open item. */
	public OtherPdfAdapter(Activity ctx, List<CourseNavchild> list) {
		super();
		this.ctx = ctx;
		this.list = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class MessageHolder {
		@ViewInject(R.id.iv_child)
		ImageView iv_child;
		@ViewInject(R.id.tv_child)
		TextView tv_name;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_elv_child, null);
			holder = new MessageHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}
		CourseNavchild child = list.get(position);
		holder.tv_name.setText(child.getTitle());
		holder.iv_child.setImageResource(R.drawable.cell);
		// Any Activity that is not a StudyActivity is cast to StudyCourseActivity, so any other
		// host throws ClassCastException on the first bind.
		int index = ctx instanceof StudyActivity ? ((StudyActivity) ctx).index : ((StudyCourseActivity) ctx).index;
		// The matching row gets rgb(81, 115, 164) and every other row gets white; both branches
		// run on every bind, so recycled rows drop an old highlight.
		if (index == position) {
			holder.tv_name.setTextColor(Color.rgb(81, 115, 164));
		} else {
			holder.tv_name.setTextColor(ctx.getResources().getColor(
					R.color.white));
		}
		return convertView;
	}

	public void refreshList(List<CourseNavchild> l) {
		list = l;
		notifyDataSetChanged();
	}

	/**
	 * Redraws all rows so that the highlight follows the activity's current index.
	 */
	public void refresh(int position) {
		selectedIndex = position;
		notifyDataSetChanged();
	}
}
