/*
 * Feeds an expandable list with outline groups and their children, taken from a list of
 * CourseMenu. The entry matching the current position is coloured blue. That position is read from
 * the static fields StudyCourseActivity.mGroupPosition and mChildPosition on every row bind. The
 * list must therefore be redrawn after those fields change, or the highlight stays on the old
 * entry.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenu;
import com.callerix.cloudclassroom_gaojian.bean.CourseMenuChild;
import com.callerix.cloudclassroom_gaojian.ui.StudyCourseActivity;

import java.util.List;

/**
 * 音频课件的大纲（data.xml 的 section），当前播放到的章节和小节高亮
 */
public class ELVMenuAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final List<CourseMenu> menus;

	public ELVMenuAdapter(LayoutInflater inflater, List<CourseMenu> menus) {
		this.inflater = inflater;
		this.menus = menus;
	}

	@Override
	public int getGroupCount() {
		return menus.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<CourseMenuChild> children = menus.get(groupPosition).getMenu();
		// A group whose children list is null counts as having no children, so it expands to
		// nothing instead of throwing.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return menus.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no null check here; a valid childPosition needs getChildrenCount to have
		// returned more than zero, so the list exists.
		return menus.get(groupPosition).getMenu().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions declared stable, which holds only while the menus list is not
	 * reordered or edited.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popup_group_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		tv.setText(menus.get(groupPosition).getTitle());
		// For example, mGroupPosition 2 with mChildPosition -1 highlights group 2 itself, while
		// mChildPosition 0 moves the highlight to that group's first child instead.
		boolean current = groupPosition == StudyCourseActivity.mGroupPosition && StudyCourseActivity.mChildPosition < 0;
		tv.setTextColor(current ? Color.BLUE : Color.BLACK);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_elv_child, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_child);
		tv.setText(menus.get(groupPosition).getMenu().get(childPosition).getTitle());
		boolean current = groupPosition == StudyCourseActivity.mGroupPosition
				&& childPosition == StudyCourseActivity.mChildPosition;
		tv.setTextColor(current ? Color.BLUE : Color.BLACK);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
