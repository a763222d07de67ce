/*
 * Lists navigation entries by name and colours the entry at the selected index blue, and the rest
 * black; refreshList moves that index and redraws.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.CourseNav;

import java.util.List;

/**
 * 音频课件的导航菜单（course.xml 的 nav），选中项高亮
 */
public class MenuAdapter extends BaseAdapter {

	private final Context context;
	private final List<CourseNav> navs;
	/**
	 * Index of the highlighted entry; a negative or out-of-range value leaves every entry black.
	 */
	private int selected;

	public MenuAdapter(Context context, List<CourseNav> navs, int selected) {
		this.context = context;
		this.navs = navs;
		this.selected = selected;
	}

	public void refreshList(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return navs.size();
	}

	@Override
	public Object getItem(int position) {
		return navs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Shares the one-line row layout item_downloadname with the channel and schedule
			// lists, using its name TextView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_downloadname, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		tv.setText(navs.get(position).getName());
		tv.setTextColor(position == selected ? Color.BLUE : Color.BLACK);
		return convertView;
	}
}
