/*
 * Shows Category names as a single-choice list, with the selected index held in cur_pos. refresh
 * moves the selection and redraws, so the chosen row gets blue text on border_checked and every
 * other row gets black text on border. refreshList swaps the backing list and keeps the selected
 * index.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Category;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private List<Category> list;
    private LayoutInflater mInflater;// view的服务
    /**
     * Index of the highlighted row. It starts at 0, so the first category is selected until
     * refresh is called.
     */
    private int cur_pos = 0;
    private Context context;

    public CategoryAdapter(Context context, List<Category> list) {
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {

        return list.size();
    }

    public Object getItem(int position) {

        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_category, null);
            holder = new CategoryHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position).getName());
        // Both branches set the color and the background, because a recycled view keeps whatever
        // styling its previous position left.
        if(cur_pos == position){
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.blue));
            holder.tv_name.setBackgroundResource(R.drawable.border_checked);
        }else{
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
            holder.tv_name.setBackgroundResource(R.drawable.border);
        }
        return convertView;
    }

    /**
     * pos is not checked against the list size. For example, refresh(2) on a two-item list
     * highlights nothing, since the positions are 0 and 1.
     */
    public void refresh(int pos) {
        cur_pos = pos;
        this.notifyDataSetChanged();
    }

    /**
     * Stores the given list reference and leaves cur_pos as it is, so the same index stays
     * highlighted in the new list.
     */
    public void refreshList(List<Category> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    private class CategoryHolder {
        @ViewInject(R.id.category_tv)
        TextView tv_name;
    }

}
