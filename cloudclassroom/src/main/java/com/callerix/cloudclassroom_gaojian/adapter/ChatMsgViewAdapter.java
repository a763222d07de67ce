/*
 * Backs a chat list where each row shows a message's sender name, time and text. A row is pushed
 * to the right with a blue1 background when its sender name equals the name given at construction,
 * and to the left with gray1 otherwise. The list reference is held as passed in, and setlist swaps
 * it and asks the attached list view to redraw.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Chat;

import java.util.List;

/**
 * 班级交流的消息列表：自己发的消息靠右，别人的靠左
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<Chat> list;
	/**
	 * Each message's realname is compared with this name; if it is null, every message is drawn as
	 * someone else's.
	 */
	private final String realname;

	public ChatMsgViewAdapter(Context context, List<Chat> list, String realname) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.realname = realname;
	}

	public void setlist(List<Chat> list) {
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
			convertView = inflater.inflate(R.layout.item_chat_msg, null);
		}
		Chat chat = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		name.setText(chat.getRealname());
		time.setText(chat.getCreate_time());
		content.setText(chat.getContent());
		// Rows are recycled, so gravity and background must be set on every bind, or a reused row
		// would keep the previous message's side and colour. The cast requires the root view of
		// item_chat_msg to be a LinearLayout, or it throws ClassCastException.
		boolean mine = realname != null && realname.equals(chat.getRealname());
		((LinearLayout) convertView).setGravity(mine ? Gravity.END : Gravity.START);
		content.setBackgroundResource(mine ? R.color.blue1 : R.color.gray1);
		return convertView;
	}
}
