/*
 * Backs a horizontal strip of date options, each cell a fifth of the screen wide. The cell at
 * selectPosition gets the highlighted text style and a visible underline. Subclasses change the
 * shown text through label and may replace dates. setSelectPosition only stores the index, so the
 * caller must trigger a redraw itself.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;

/**
 * 日期选择条的选项，选中项高亮并显示下划线
 */
public class DateAdapter extends BaseAdapter {

	private final Context context;
	protected String[] dates;
	/**
	 * Starts at 0, so the first option is highlighted until this is set; a value outside the array
	 * highlights nothing.
	 */
	private int selectPosition;

	public DateAdapter(Context context, String[] dates) {
		this.context = context;
		this.dates = dates;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		return dates.length;
	}

	@Override
	public Object getItem(int position) {
		return dates[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 选项显示的文字 */
	protected String label(int position) {
		return dates[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ywcdate, null);
			// The width is set once, when a cell is first created, so five cells span the screen;
			// for example, a width of 1080 px gives 216 px per cell.
			convertView.setLayoutParams(new ViewGroup.LayoutParams(MyApplication.getWidth() / 5,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		View line = convertView.findViewById(R.id.line);
		tv.setText(label(position));
		boolean selected = position == selectPosition;
		tv.setTextAppearance(context, selected ? R.style.VariableCheck_date : R.style.Variable_date_black);
		line.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
