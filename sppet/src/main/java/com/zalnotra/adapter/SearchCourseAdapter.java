/*
 * Course search results on top of BaseRecyclerViewAdapter. Each row shows its title with the first
 * occurrence of the search key coloured, a file or folder icon chosen by the bean's type, and a
 * check box that appears only for files while multi-select is on. setAllCb writes the selection
 * into the beans themselves, so it survives rebinding and is seen by anyone reading the list.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.entity.SearchCourseBean;

import java.util.List;

/** The company's course files and folders to add to the room; the search key marked in the names. */
public class SearchCourseAdapter extends BaseRecyclerViewAdapter<SearchCourseBean> {
    private String searchKey = "";
    private boolean showCb;
    private boolean allCb;

    public SearchCourseAdapter(Context context, List<SearchCourseBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    public void setSearchKey(String searchKey) {
        // Null becomes empty, which turns highlighting off. Neither this nor setShowCb refreshes
        // rows, so the caller must notify afterwards.
        this.searchKey = searchKey == null ? "" : searchKey;
    }

    /** Whether the files show their check box (choosing several). */
    public void setShowCb(boolean showCb) {
        this.showCb = showCb;
    }

    /** Checks every file. */
    public void setAllCb(boolean allCb) {
        this.allCb = allCb;
        // Only beans of type "fileinfo" change; folders keep their flag and never show a check
        // box.
        for (SearchCourseBean b : mData) {
            if ("fileinfo".equals(b.getType())) {
                b.setSelect(allCb);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, SearchCourseBean bean, int position) {
        String name = bean.getTitle() == null ? "" : bean.getTitle();
        SpannableString s = new SpannableString(name);
        if (!TextUtils.isEmpty(searchKey)) {
            // indexOf is case-sensitive and finds only the first match. Key "ab" in "xabab"
            // colours characters 1 to 3 (end exclusive), and the second "ab" stays plain.
            int i = name.indexOf(searchKey);
            if (i >= 0) {
                s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tk_course_state_tip)), i, i + searchKey.length(), 0);
            }
        }
        holder.getTextView(R.id.tv_course_name).setText(s);
        boolean file = "fileinfo".equals(bean.getType());
        holder.getImageView(R.id.iv_course_type).setImageResource(file ? R.drawable.tk_course_file : R.drawable.tk_course_folder);
        holder.getImageView(R.id.iv_select_course).setVisibility(showCb && file ? View.VISIBLE : View.GONE);
        // The selected state is set even when the box is hidden, so a recycled row never keeps
        // another bean's state.
        holder.getImageView(R.id.iv_select_course).setSelected(bean.isSelect());
    }
}
