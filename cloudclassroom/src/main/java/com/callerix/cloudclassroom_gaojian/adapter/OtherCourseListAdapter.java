/*
 * Binds courses to list rows showing the name, lecturer, lecturer introduction, a cover image, an
 * elective count and a period with the number coloured blue, and the upload date. A "new" icon
 * appears when dateDiff finds the upload date within 30 days of today. For course types 1 to 3 and
 * 9, courses whose courseware type is not 2 also show a progress bar read from MyDbHelper, and
 * type 3 always shows as complete. Each row's delete action passes its position to the registered
 * OnDeleteListioner.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.widget.OnDeleteListioner;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 我的课程：全部上传课程适配器
 */
@SuppressWarnings("deprecation")
public class OtherCourseListAdapter extends BaseAdapter {

	/**
	 * Database instance queried on every bind for the elective count and the progress.
	 */
	private MyDbHelper	dbHelper;
	private BitmapUtils	bitmapUtils;
	private Context		ctx;
	public List<DownCourse>		list;
	private LayoutInflater	mInflater;
	private int				courseType;

	public OtherCourseListAdapter(Context context, List<DownCourse> list, int courseType) {
		this.ctx = context;
		this.list = list;
		this.courseType = courseType;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 图片的缓存
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		dbHelper = MyDbHelper.getInstance(ctx);

	}
	private boolean visflag = false;
	public Boolean mClick = false;
	private OnDeleteListioner mOnDeleteListioner;

	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_course, null);
			holder = new ViewHolder();
			holder.course_name = (TextView) convertView.findViewById(R.id.course_name);
			holder.tv_lecturer = (TextView) convertView.findViewById(R.id.tv_lecturer);
			holder.tv_lecturer_introduction = (TextView) convertView.findViewById(R.id.tv_lecturer_introduction);
			holder.tv_lecturer_period = (TextView) convertView.findViewById(R.id.tv_lecturer_period);
			holder.iv_coursebg = (ImageView) convertView.findViewById(R.id.iv_coursebg);
			holder.tv_elective_count = (TextView) convertView.findViewById(R.id.tv_elective_count);
			holder.ll_bottom = (RelativeLayout) convertView.findViewById(R.id.ll_bottom);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.delete_action);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
			holder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.course_time = (TextView) convertView.findViewById(R.id.course_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if ((position & 1) == 0) { // 奇数行白色，偶数行灰色
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundResource(R.color.gray1);
		}
		// A new listener is made on each bind and captures this call's position, so a recycled row
		// reports the position it now shows; with no listener registered, taps do nothing.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}

			}
		};
		holder.tv_delete.setOnClickListener(mOnClickListener);

		final DownCourse mCourse = list.get(position);

		// Hidden first so a recycled row never keeps the progress area from its previous course;
		// the type checks below show it again when they apply.
		holder.ll_bottom.setVisibility(View.GONE);

		// Placeholder and failure images are set before each display call, so the row shows the
		// course background while loading or when the logo fails to load.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
		String imageUrl = list.get(position).getLogo2();
		bitmapUtils.display(holder.iv_coursebg, imageUrl);

		int elective_count = dbHelper.getElectiveCount(mCourse.getId());
		holder.course_name.setText(mCourse.getCourse_name());
		holder.tv_lecturer.setText(String.format(ctx.getResources().getString(R.string.tv_lecturer), mCourse.getLecturer()));
		// The count is put into a format string, then its first occurrence in the result is found
		// so only those digits are coloured: if a count of 12 starts at index 3, the blue span
		// covers 3 to 5, end exclusive.
		String string = String.format(ctx.getResources().getString(R.string.tv_elective_count), elective_count + "");
		int start = string.indexOf(String.valueOf(elective_count));
		int end = start + String.valueOf(elective_count).length();
		SpannableStringBuilder style = new SpannableStringBuilder(string);
		style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tv_elective_count.setText(style);

		holder.tv_lecturer_introduction.setText(mCourse.getLecturer_introduction());

		// The period is formatted as a double, but the span is placed where String.valueOf(period)
		// occurs in the result, so the blue range depends on the two texts matching.
		String string2 = String.format(ctx.getResources().getString(R.string.tv_lecturer_period), (double) mCourse.getPeriod());
		int start2 = string2.indexOf(String.valueOf(mCourse.getPeriod()));
		int end2 = start2 + String.valueOf(mCourse.getPeriod()).length();
		SpannableStringBuilder style2 = new SpannableStringBuilder(string2);
		style2.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tv_lecturer_period.setText(style2);
		holder.course_time.setText("上传：" + mCourse.getCreate_time());
		// Both dates are compared in yyyy-MM-dd form; a gap of 30 days or less, in either
		// direction, shows the new icon.
		int dateDiff = dateDiff(mCourse.getCreate_time(), DateUtil.getdate());
		if (dateDiff <= 30) {
			holder.iv_type.setVisibility(View.VISIBLE);
			holder.iv_type.setImageResource(R.drawable.ico_new);
		} else {
			holder.iv_type.setVisibility(View.GONE);
		}

		// Only types 1, 2, 3 and 9 can show progress; for any other type the bottom area stays
		// hidden.
		if ((courseType < 4 && courseType > 0) || courseType == 9) {
			//资源性课程不显示
			if (mCourse.getCourseware_type()!=2) {
				holder.ll_bottom.setVisibility(View.VISIBLE);
				// For courseType 3 the stored value is overridden with 100, so those rows show a
				// full bar.
				double progress = dbHelper.getprogressBar(mCourse.getId(), mCourse, mCourse.getUser_course_id());
				if (courseType == 3) {
					progress = 100;
				}
				holder.progressBar1.setMax(100);
				holder.progressBar1.setProgress((int) progress);
				// progress is a double, so the label reads like 45.0% while the bar takes the
				// truncated int 45.
				holder.tv_progress.setText(progress + "%");
			}else {
				holder.ll_bottom.setVisibility(View.GONE);
			}
		} else {
			holder.ll_bottom.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setList(List<DownCourse> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Changing the type also changes which rows show the progress area after the redraw.
	 */
	public void setList(List<DownCourse> list, int type) {
		this.list = list;
		this.courseType = type;
		notifyDataSetChanged();
	}

	/**
	 * Returns the absolute whole-day gap between two yyyy-MM-dd dates, dropping partial days: the
	 * 1st to the 31st of a month is 2592000000 ms / 86400000 = 30.
	 */
	public int dateDiff(String dateStart, String dateEnd) {
		// 按yyyy-MM-dd格式解析日期
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		// 86,400,000 ms in a day; this fits in an int, so the int multiplication does not
		// overflow.
		long nd = 1000 * 24 * 60 * 60;
		// 一天的毫秒数
		long diff;
		// 获得两个时间的毫秒时间差异
		long day = 0;
		try {
			Date d1 = sd.parse(dateStart);// 日期
			Date d2 = sd.parse(dateEnd);// 日期
			diff = d2.getTime() - d1.getTime();
			day = diff / nd;// 计算差多少天
		} catch (ParseException e) {
			// If either string fails to parse, day stays 0, so the result is 0 and the course
			// counts as new.
			e.printStackTrace();
		}
		return (int) Math.abs(day);

	}

	public void setVisflag(Boolean visflag) {
		this.visflag = visflag;
		notifyDataSetChanged();
	}

}
