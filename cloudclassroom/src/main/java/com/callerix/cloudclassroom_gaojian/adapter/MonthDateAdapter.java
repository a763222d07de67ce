/*
 * Reuses the date strip for months and appends 月 to each label, so "03" shows as "03月". refresh
 * replaces the array and the selection, then redraws once.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;

/**
 * 月份选择条，选项显示为“MM月”
 */
public class MonthDateAdapter extends DateAdapter {

	public MonthDateAdapter(Context context, String[] months) {
		super(context, months);
	}

	public void refresh(String[] months, int selectPosition) {
		dates = months;
		setSelectPosition(selectPosition);
		notifyDataSetChanged();
	}

	@Override
	protected String label(int position) {
		return dates[position] + "月";
	}
}
