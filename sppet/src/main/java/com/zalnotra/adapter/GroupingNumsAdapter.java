/*
 * An abstract adapter listing GroupingNumsBean entries as text, with checked entries coloured
 * color_3997F8 and the rest color_2C2E33. Tapping a row passes that entry's groupNums string to
 * the subclass's itemClick. The list is kept by reference, so changes the caller makes appear
 * after a notify call.
 */
package com.zalnotra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.entity.GroupingNumsBean;

import java.util.List;

public abstract class GroupingNumsAdapter extends RecyclerView.Adapter<GroupingNumsAdapter.MyRecyclerHolder> {

    private Context mContent;
    private View view;
    private List<GroupingNumsBean> list;

    public GroupingNumsAdapter(Context context, List<GroupingNumsBean> list) {
        this.mContent = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view =LayoutInflater.from(mContent).inflate(R.layout.grouping_nums_adapter,parent,false);
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyRecyclerHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.tv_group_nums.setText(list.get(position).groupNums);
        if (list.get(position).isChecked) {
            // Context.getColor(int) exists only from API 23, so this binding needs at least that
            // level.
            holder.tv_group_nums.setTextColor(mContent.getColor(R.color.color_3997F8));
        }else {
            holder.tv_group_nums.setTextColor(mContent.getColor(R.color.color_2C2E33));
        }
        holder.tv_group_nums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group value is passed rather than the position, so the subclass works from
                // the label text.
                itemClick(list.get(position).groupNums);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public abstract void itemClick(String groupNums);


    public class MyRecyclerHolder extends RecyclerView.ViewHolder{
        private final TextView tv_group_nums;

        public MyRecyclerHolder(View itemView) {
            super(itemView);
            tv_group_nums = itemView.findViewById(R.id.tv_group_nums);
        }
    }
}
