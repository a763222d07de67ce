/*
 * Lists Comment entries, each showing the commenter's name, time, text, avatar and a star rating.
 * Rows are reused through a holder whose views xUtils fills from @ViewInject annotations, and
 * refresh swaps in a new list and redraws.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Comment;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.view.CircularImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.List;

public class EvaluateAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context ctx;
	private List<Comment> list;
	private BitmapUtils bitmapUtils;

	public EvaluateAdapter(Context ctx, List<Comment> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shared BitmapUtils from BitmapHelp that loads each avatar URL into the holder's round
		// image.
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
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
		CourseListHolder holder;
		// A row is inflated and injected only when no recycled view is passed; otherwise the
		// holder comes back from the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_evaluate, null);
			holder = new CourseListHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CourseListHolder) convertView.getTag();
		}
		final Comment comment = list.get(position);
		holder.tv_name.setText(comment.getRealname());
		holder.tv_time.setText(comment.getCreate_time());
		holder.tv_detail.setText(comment.getComment());
		// Placeholders are set on the shared BitmapUtils on every call, before display is called
		// for this row.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic); // 加载失败显示的图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic); // 默认加载图片
		bitmapUtils.display(holder.iv_head_portrait, comment.getAvatar());
		double grage = comment.getScore();
		// The score is rounded half up to whole stars, e.g. 3.5 becomes 4 and 3.4 becomes 3; new
		// BigDecimal takes the double's exact binary value.
		BigDecimal bd = new BigDecimal(grage);
		bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
		holder.rb.setRating(bd.intValue());
		return convertView;
	}

	private class CourseListHolder {
		@ViewInject(R.id.tv_name)
		TextView tv_name;
		@ViewInject(R.id.tv_time)
		TextView tv_time;
		@ViewInject(R.id.tv_detail)
		TextView tv_detail;
		@ViewInject(R.id.rb)
		RatingBar rb;
		@ViewInject(R.id.roundImage_two_border)
		CircularImage iv_head_portrait;
	}
	 
	/**
	 * Keeps the caller's list reference rather than copying it, then redraws.
	 */
	public void refresh(List<Comment> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
