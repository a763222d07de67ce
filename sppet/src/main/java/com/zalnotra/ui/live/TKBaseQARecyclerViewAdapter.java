/*
 * Holds the list a subclass binds; setData swaps the list and redraws every row, and the item
 * count follows its size.
 */
package com.zalnotra.ui.live;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list of questions (T) shown by the subclass's holders. */
public abstract class TKBaseQARecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> dataList = new ArrayList<>();

    public void setData(List<T> list) {
        // A null list becomes empty, so getItemCount never fails; a given list is kept by
        // reference, not copied.
        dataList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
