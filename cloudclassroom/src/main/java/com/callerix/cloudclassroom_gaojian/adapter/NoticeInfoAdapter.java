/*
 * Shows notices as a numbered list of titles, binding a NoticeInfo list to recycled rows whose
 * TextViews are filled from the xUtils ViewInject annotations on InfoHolder.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.NoticeInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class NoticeInfoAdapter extends BaseAdapter {

	private List<NoticeInfo> list;
	private Activity ctx;
	private LayoutInflater mInflater;

	public NoticeInfoAdapter(Activity ctx, List<NoticeInfo> list) {
		super();
		this.ctx = ctx;
		this.list = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list must be non-null; it is held by reference, so changes the caller makes appear
		// after notifyDataSetChanged.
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

	private class InfoHolder {
		@ViewInject(R.id.tv_id)
		TextView tv_id;
		@ViewInject(R.id.tv_title_info)
		TextView tv_title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notice_info, null);
			holder = new InfoHolder();
			// Fills the annotated holder fields from a new row only once, so recycled rows skip
			// the lookup.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (InfoHolder) convertView.getTag();
		}
		NoticeInfo info = list.get(position);
		// Numbering starts at 1: the int sum is evaluated before string concatenation, so position
		// 0 shows "1、", not "01、".
		holder.tv_id.setText(position + 1 + "、");
		holder.tv_title.setText(info.getTitle());
		return convertView;
	}
}
