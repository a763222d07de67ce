/*
 * Shows a user's User_Course entries as one-line labels, reusing rows through a view holder whose
 * TextView xUtils injects from its @ViewInject annotation.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.User_Course;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class DownloadNameAdapter extends BaseAdapter {
	private Activity ctx;
	private LayoutInflater mInflater;
	private List<User_Course> list;

	public DownloadNameAdapter(Activity ctx, List<User_Course> list) {
		this.ctx = ctx;
		this.list = list;
		// The literal "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		mInflater = (LayoutInflater) ctx.getSystemService("layout_inflater");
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
		MessageHolder holder = null;
		// A row is inflated and injected only when no recycled view is passed; otherwise the
		// holder comes back from the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_downloadname, null);
			holder = new MessageHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}
		final User_Course user_Course = list.get(position);
		// Type 0 shows the assign name with a required-course suffix, type 1 a fixed string
		// resource, and any other type the class name with a study-class suffix.
		if (user_Course.getType() == 0) {
			holder.tv_name.setText(user_Course.getAssign_name()+"(必修课)");
		} else if (user_Course.getType() == 1) {
			holder.tv_name.setText(ctx.getResources().getString(R.string.xuanxiu));
		}else {
			holder.tv_name.setText(user_Course.getClass_name()+"(学习班)");
		}
		return convertView;
	}

	private class MessageHolder {
		@ViewInject(R.id.name)
		TextView tv_name;
	}
}
