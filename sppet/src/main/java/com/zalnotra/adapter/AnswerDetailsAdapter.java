/*
 * ListView adapter that keeps its own copy of the answer list plus the right answer's option
 * string. setData replaces the copy and refreshes the list. getView inflates or reuses a row,
 * fills in name, answer and time, and colours the row by comparing the answer with the right
 * option string. setRightOptionString does not refresh anything, so call it before setData or
 * before notifying.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.AnswerDetailsBean;
import com.zalnotra.R;

import java.util.ArrayList;
import java.util.List;

/** Each student's answer to the question; the right ones in one colour, the wrong in another. */
public class AnswerDetailsAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * A private copy: setData copies the caller's list, so later changes to that list show only
     * after setData is called again.
     */
    private final List<AnswerDetailsBean> data = new ArrayList<>();
    /**
     * Starts empty, so until it is set only an empty answer matches and is shown as right.
     */
    private String rightOptionString = "";

    public AnswerDetailsAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<AnswerDetailsBean> list) {
        data.clear();
        // A null list simply empties the adapter.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /** The right answer's options, such as "AC". */
    public void setRightOptionString(String right) {
        this.rightOptionString = right == null ? "" : right;
    }

    @Override
    public int getCount() {
        return data.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Every view below is set again, colours and
        // background included, so nothing from the row's previous position remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tk_item_answer_details, parent, false);
        }
        AnswerDetailsBean bean = data.get(position);
        ((TextView) convertView.findViewById(R.id.amswer_item_details_name)).setText(bean.getNickname());
        // Answers arrive comma-separated, and dropping the commas turns "A,C" into "AC", which is
        // then compared whole with the right string. Order therefore matters: "C,A" becomes "CA"
        // and is shown as wrong.
        String option = bean.getAnswer() == null ? "" : bean.getAnswer().replace(",", "");
        TextView answers = convertView.findViewById(R.id.amswer_item_details_answers);
        answers.setText(mContext.getString(R.string.answer_selections) + option);
        RelativeLayout root = convertView.findViewById(R.id.rl_root);
        // An exact match gets the normal text colour and background; anything else, a partial
        // answer included, gets the error colour and background.
        if (option.equals(rightOptionString)) {
            answers.setTextColor(mContext.getResources().getColor(R.color.color_4a4b4e));
            root.setBackgroundResource(R.drawable.tk_answer_item_details_bg);
        } else {
            answers.setTextColor(mContext.getResources().getColor(R.color.color_ffeb4e3d));
            root.setBackgroundResource(R.drawable.tk_answer_item_details_error_bg);
        }
        ((TextView) convertView.findViewById(R.id.amswer_item_details_time)).setText(bean.getTime());
        return convertView;
    }
}
