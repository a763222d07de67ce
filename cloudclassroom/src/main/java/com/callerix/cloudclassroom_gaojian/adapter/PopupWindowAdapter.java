/*
 * Shows channel names in one-line rows. setList replaces both the list and the context used for
 * inflating, then redraws.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Channel1;

import java.util.ArrayList;

/**
 * 检索条件中的频道列表
 */
public class PopupWindowAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starting with an empty list keeps getCount at 0 before setList is called. setList must not
	 * be given null, since getCount calls size on the list.
	 */
	private ArrayList<Channel1> list = new ArrayList<Channel1>();

	public PopupWindowAdapter(Context context) {
		this.context = context;
	}

	public void setList(Context context, ArrayList<Channel1> list) {
		this.context = context;
		this.list = list;
		notifyDataSetChanged();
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
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_downloadname, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(list.get(position).getChannel_name());
		return convertView;
	}
}
