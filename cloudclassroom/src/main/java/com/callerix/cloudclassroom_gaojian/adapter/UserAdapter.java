/*
 * Shows group members by real name, with an avatar loaded from a fixed URL prefix plus each
 * member's avatar path, and opens a person detail screen when a row is tapped. getFilter lazily
 * builds a name filter whose results replace the displayed list. Both filtering and setData work
 * by swapping the data reference and calling notifyDataSetChanged.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.GroupUser;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.ui.PersonDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {

	private ArrayList<GroupUser> data;
	private Context ctx;
	private PersonFilter filter;
	private BitmapUtils bitmapUtils;

	public UserAdapter(Context ctx, ArrayList<GroupUser> data) {
		this.ctx = ctx;
		this.data = data;
		// The loading and failure placeholders are set once here, because the display calls in
		// getView always use the person_null image.
		bitmapUtils = BitmapHelp.getBitmapUtils(this.ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
	}

	public void setData(ArrayList<GroupUser> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public Filter getFilter() {
		// The filter is created once and keeps the list that data referred to at that moment. It
		// always searches that list, so an empty query restores it even after earlier filtering
		// has replaced data.
		if (filter == null) {
			filter = new PersonFilter(data);
		}
		return filter;
	}

	@Override
	public int getCount() {
		// A null list, including one passed to setData, gives an empty view.
		if (data != null) {
			return data.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserViewHolder holder = null;
		if (convertView == null) {
			holder = new UserViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.person_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		GroupUser item = data.get(position);
		holder.name.setText(item.getRealname());
		bitmapUtils
				.display(holder.image, "http://www.avatar-host.example/tm" + item.getAvatar());
		
		// A new listener is attached on every bind. At click time it reads data at the bound
		// position and passes that member as an extra under the key "Serializable", so GroupUser
		// must implement Serializable for the cast to succeed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, PersonDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("Serializable", (Serializable) data.get(position));
				intent.putExtras(b);
				ctx.startActivity(intent);
				
			}
		});
		return convertView;
	}

	private class PersonFilter extends Filter {
		private ArrayList<GroupUser> original;

		public PersonFilter(ArrayList<GroupUser> original) {
			this.original = original;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty query returns the original list itself, together with its size.
			if (constraint == null || constraint.length() == 0) {
				results.values = original;
				results.count = original.size();
			} else {
				ArrayList<GroupUser> filterData = new ArrayList<GroupUser>();
				for (GroupUser person : original) {
					// Matching is a case-insensitive substring test on the real name, with both
					// sides upper-cased. The query "li" matches "Li Ming" and "WILLIAM".
					if (person.getRealname().toUpperCase()
							.contains(constraint.toString().toUpperCase())) {
						filterData.add(person);
					}
				}
				results.values = filterData;
				results.count = filterData.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Filter delivers results on the UI thread. The result list becomes data, so getCount
			// and getView show only the matches until the next filter or setData.
			data = (ArrayList<GroupUser>) results.values;
			notifyDataSetChanged();
		}
	}

	class UserViewHolder {
		TextView name;
		ImageView image;

	}

}
