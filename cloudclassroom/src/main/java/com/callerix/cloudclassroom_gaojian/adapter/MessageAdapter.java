/*
 * Shows a list of Notice messages: content with line breaks removed, creation time, and a dot for
 * unread items. The read state is looked up in MyDbHelper every time a row is bound. refreshList
 * swaps in a new list and redraws.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Notice;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MessageAdapter extends BaseAdapter{

		private List<Notice> list;
		private MyDbHelper dbUtil;
		private Context ctx;
		private LayoutInflater mInflater;
		public MessageAdapter(Context ctx,List<Notice> list) {
			this.ctx=ctx;
			this.list=list;
			dbUtil=MyDbHelper.getInstance(this.ctx);
			mInflater = (LayoutInflater)this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The list must not be null here.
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

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_item, null);
				holder=new MessageHolder();
				ViewUtils.inject(holder,convertView);
				convertView.setTag(holder);
			} else {
				holder = (MessageHolder) convertView.getTag();
			}
			final Notice notice = list.get(position);
			// Content must not be null, because delBlank calls methods on it.
			holder.tv_name.setText(delBlank(notice.getContent()));
			holder.tv_time.setText(notice.getCreate_time());
			// Read state comes from the database on each bind, so a row updates once the stored
			// flag changes and the list is redrawn. INVISIBLE keeps the dot's space so text stays
			// aligned.
			if(dbUtil.getIsRead(notice.getId())==0){
				holder.iv.setVisibility(View.VISIBLE);
			}else{
				holder.iv.setVisibility(View.INVISIBLE);
			}
			// Alternates white and gray by position parity.
			if((position & 1)==0){
				convertView.setBackgroundResource(R.color.white);
			}else{
				convertView.setBackgroundResource(R.color.gray);
			}
			return convertView;
		}
		
		private class MessageHolder{
			@ViewInject(R.id.tv_notificationName)
			TextView tv_name;
			@ViewInject(R.id.tv_notificationTime)
			TextView tv_time;
			@ViewInject(R.id.iv_notificationDot)
			ImageView iv;
		}
		
		public void refreshList(List<Notice> list){
			this.list=list;
			notifyDataSetChanged();
		}
		
	    /**
	     * Removes every CR and LF, then trims; "  Hi\r\nthere " becomes "Hithere", with no space
	     * left where the break was.
	     */
	    private String delBlank(String name) {
	    	return name.replaceAll("\r", "").replaceAll("\n", "").trim();
		}
}
