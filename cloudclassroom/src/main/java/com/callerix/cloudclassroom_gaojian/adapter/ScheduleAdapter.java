/*
 * Lists one day's lessons, one line per lesson: start and end time joined by a dash, then course,
 * lecturer and location, each separated by two spaces. setData swaps the list and redraws.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Course1;

import java.util.List;

/**
 * 教学日程中一天的课程：时间、课程、讲师、地点
 */
public class ScheduleAdapter extends BaseAdapter {

	private final Context context;
	private List<Course1> list;

	public ScheduleAdapter(Context context, List<Course1> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<Course1> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_downloadname, null);
		}
		// For example, start 09:00, end 10:30, course C, lecturer L and location R give
		// "09:00-10:30  C  L  R"; a null field appears as the text null.
		Course1 c = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(c.getStartTime() + "-" + c.getEndTime() + "  "
				+ c.getCourse_name() + "  " + c.getLecturer() + "  " + c.getLocation());
		return convertView;
	}
}
