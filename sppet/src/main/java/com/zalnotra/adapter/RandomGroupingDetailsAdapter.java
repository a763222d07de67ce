/*
 * RecyclerView adapter over a discussion's groups, with the list held as given. Each row gets its
 * name from groupName and its students' nicknames joined by "、", and a tap reports the row's group
 * id to the OnGroupClick passed in. groupName is public and static and takes the list, so it gives
 * the same name for a group wherever it is called with the same list.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.entity.RandomGroupingDetailsBean;

import java.util.List;

/** The groups of a discussion: each group's name and its students. */
public class RandomGroupingDetailsAdapter extends RecyclerView.Adapter<RandomGroupingDetailsAdapter.MyRecyclerHolder> {
    private final Context context;
    private final List<RandomGroupingDetailsBean> list;
    /**
     * Every row's tap calls this, so it must not be null.
     */
    private final OnGroupClick onGroupClick;

    /** A group's row tapped, by its id. */
    public interface OnGroupClick {
        void onGroupClick(String groupId);
    }

    public RandomGroupingDetailsAdapter(Context context, List<RandomGroupingDetailsBean> list, OnGroupClick onGroupClick) {
        this.context = context;
        this.list = list;
        this.onGroupClick = onGroupClick;
    }

    public static class MyRecyclerHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView students;

        public MyRecyclerHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_group_name);
            students = v.findViewById(R.id.tv_group_students);
        }
    }

    @NonNull
    @Override
    public MyRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyRecyclerHolder(LayoutInflater.from(context).inflate(R.layout.tk_item_grouping_details, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyRecyclerHolder holder, int position) {
        RandomGroupingDetailsBean b = list.get(position);
        holder.name.setText(groupName(context, list, b.getGroupId()));
        StringBuilder s = new StringBuilder();
        if (b.getStudentData() != null) {
            for (RandomGroupingDetailsBean.StudentData d : b.getStudentData()) {
                // The separator goes before every name but the first, so nicknames a, b, c give
                // "a、b、c". A null student list leaves the row's text empty.
                s.append(s.length() == 0 ? "" : "、").append(d.getNickName());
            }
        }
        holder.students.setText(s);
        // The lambda captures the bean, not the position, so the reported id is always that of the
        // group bound here.
        holder.itemView.setOnClickListener(v -> onGroupClick.onGroupClick(b.getGroupId()));
    }

    /** A group as the panels name it: its number among the groups, the students not grouped apart. */
    public static String groupName(Context context, List<RandomGroupingDetailsBean> list, String groupId) {
        // The "unGrouped" entry gets its own label instead of a number.
        if ("unGrouped".equals(groupId)) {
            return context.getString(R.string.un_grouped);
        }
        // number counts the groups up to and including the match, skipping the unGrouped entry.
        // For [g1, unGrouped, g2], g2 is number 2, and its name is 2 followed by the group string.
        int number = 0;
        for (RandomGroupingDetailsBean g : list) {
            number += "unGrouped".equals(g.getGroupId()) ? 0 : 1;
            if (g.getGroupId().equals(groupId)) {
                return number + context.getString(R.string.group);
            }
        }
        // An id not found in the list gives an empty name.
        return "";
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never reached with it.
        return list == null ? 0 : list.size();
    }
}
