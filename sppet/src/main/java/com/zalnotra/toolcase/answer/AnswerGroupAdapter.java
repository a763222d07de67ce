/*
 * Binds a list of group titles and a matching list of per-group answer records to an expandable
 * list, so group i's child rows come from answerDetailsBeans.get(i) and both lists must stay
 * index-aligned. Group rows show the title, an arrow that follows the expanded state, and the
 * share of correct answers in that group. Child rows show each nickname, selected options and
 * time. They are coloured by comparing the selection with rightOptionString, so
 * setRightOptionString should be called before the list draws children. Inflated rows cache their
 * child views in a holder stored as the view tag and are reused through convertView.
 */
package com.zalnotra.toolcase.answer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.AnswerDetailsBean;
import com.zalnotra.R;

import java.util.List;

public class AnswerGroupAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> groups;
	private List<List<AnswerDetailsBean>> answerDetailsBeans;
	private String rightOptionString;
	/**
	 * Stores the given list references directly, so later changes to those lists show up after the
	 * list view refreshes.
	 */
	public AnswerGroupAdapter(Context context, List<String> groups, List<List<AnswerDetailsBean>> answerDetailsBeans) {
		this.mContext = context;
		this.groups = groups;
		this.answerDetailsBeans = answerDetailsBeans;
	}

	/**
	 * The value is compared with each child's answer after its commas are removed, for example
	 * "AC". If it is left null, every child takes the error styling.
	 */
	public void setRightOptionString(String rightOptionString){
		this.rightOptionString=rightOptionString;
	}


	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return answerDetailsBeans.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return answerDetailsBeans.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions within their level, so a group id and a child id can share a number.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// When convertView is reused, its holder comes from the tag set at inflation, so both
		// branches reach the same three views.
		GroupViewHolder groupViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tk_item_answer_details_group, null, false);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.amswer_item_group_ic = convertView.findViewById(R.id.amswer_item_group_ic);
			groupViewHolder.amswer_item_group_name = convertView.findViewById(R.id.amswer_item_group_name);
			groupViewHolder.amswer_item_group_correct = convertView.findViewById(R.id.amswer_item_group_correct);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		// The percentage is trueCount * 100 divided as a double by the group's size. For example,
		// 3 correct out of 4 gives 300 / 4.0 = 75.0, which is shown as "75.00%". The guard tests
		// the outer list, not this group.
		double correct = 0;
		if (answerDetailsBeans.size() > 0) {
			int trueCount = 0;
			for (AnswerDetailsBean bean : answerDetailsBeans.get(groupPosition)) {
				if (bean.isCorrect())
					trueCount++;
			}
			correct = ((double) (trueCount * 100) / answerDetailsBeans.get(groupPosition).size());
		}
		// "%.2f" without an explicit locale uses the device's default decimal separator.
		groupViewHolder.amswer_item_group_correct.setText(String.format("%.2f", correct) + "%");
		groupViewHolder.amswer_item_group_name.setText(groups.get(groupPosition));
		groupViewHolder.amswer_item_group_ic
				.setImageResource(isExpanded ? R.drawable.tk_amswer_group_down : R.drawable.tk_amswer_group_ic_right);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChileViewHolder chileViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tk_item_answer_details, null, false);
			chileViewHolder = new ChileViewHolder();
			chileViewHolder.rlRoot=convertView.findViewById(R.id.rl_root);
			chileViewHolder.amswer_item_details_name = convertView.findViewById(R.id.amswer_item_details_name);
			chileViewHolder.amswer_item_details_answers = convertView.findViewById(R.id.amswer_item_details_answers);
			chileViewHolder.amswer_item_details_time = convertView.findViewById(R.id.amswer_item_details_time);
			convertView.setTag(chileViewHolder);
		} else {
			chileViewHolder = (ChileViewHolder) convertView.getTag();
		}
		chileViewHolder.amswer_item_details_name
				.setText(answerDetailsBeans.get(groupPosition).get(childPosition).getNickname());


		// Removing the commas turns a stored "A,C" into "AC", so it can be compared as a single
		// string with rightOptionString.
		String selectoption=answerDetailsBeans.get(groupPosition).get(childPosition).getAnswer().replace(",","");
		chileViewHolder.amswer_item_details_answers.setText(mContext.getString(R.string.answer_selections)+selectoption);



		// This is an exact, order-sensitive match: "CA" does not equal "AC" and is styled as
		// wrong.
		if(selectoption.equals(rightOptionString)){
			chileViewHolder.amswer_item_details_answers.setTextColor(mContext.getColor(R.color.color_4a4b4e));
			chileViewHolder.rlRoot.setBackground(mContext.getDrawable(R.drawable.tk_answer_item_details_bg));
		}else {
			chileViewHolder.amswer_item_details_answers.setTextColor(mContext.getColor(R.color.color_ffeb4e3d));
			chileViewHolder.rlRoot.setBackground(mContext.getDrawable(R.drawable.tk_answer_item_details_error_bg));
		}
		chileViewHolder.amswer_item_details_time
				.setText(answerDetailsBeans.get(groupPosition).get(childPosition).getTime());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows only display results, so taps on them are not treated as selections.
		return false;
	}

	class GroupViewHolder {
		ImageView amswer_item_group_ic;
		TextView amswer_item_group_name;
		TextView amswer_item_group_correct;
	}

	class ChileViewHolder {
		TextView amswer_item_details_name;
		TextView amswer_item_details_answers;
		TextView amswer_item_details_time;
		RelativeLayout rlRoot;
	}
}
