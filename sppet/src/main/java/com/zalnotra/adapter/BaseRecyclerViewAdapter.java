/*
 * Base for RecyclerView adapters. A subclass supplies a layout id and implements onBindData, while
 * the base inflates rows, caches their views by id, keeps the data list and routes taps.
 * onBindViewHolder stores the position as the row's tag and sets this adapter as its click
 * listener; onClick reads the tag back and calls the item listener. A subclass can do the same for
 * any child view. An optional second layout serves rows whose view type is 0.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T, each row the item layout bound by onBindData. A tap on a row, or on a view the row
 * hands this adapter as its click listener (its tag the position), goes to the item listener.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.RecyclerViewHolder>
        implements View.OnClickListener {
    public interface OnItemClickListener {
        void onItemClick(RecyclerView.Adapter adapter, View view, int position);
    }

    /** A row: its views found once by id. */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public final View RootView;
        /**
         * Per-row cache: each id is looked up with findViewById once and then served from here. A
         * view not found is stored as null and looked up again next time.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            RootView = itemView;
        }

        /**
         * The cast is unchecked, so asking for the wrong view class fails with ClassCastException
         * at the caller's assignment, not here.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }
            return (V) v;
        }

        public TextView getTextView(int id) {
            return getView(id);
        }

        public ImageView getImageView(int id) {
            return getView(id);
        }
    }

    public Context mContext;
    /**
     * Held by reference, not copied: the constructor and updateData keep the caller's list, so its
     * changes appear once the adapter is notified.
     */
    protected List<T> mData;
    private final int layoutId;
    /** The rows of view type 0 (a second kind of row), when set. */
    private int mLayoutIds;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(Context context, List<T> list, int layoutId) {
        this.mContext = context;
        this.mData = list == null ? new ArrayList<T>() : list;
        this.layoutId = layoutId;
    }

    public void setmLayoutIds(int layoutId) {
        this.mLayoutIds = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Shows this list instead. */
    public void updateData(List<T> list) {
        this.mData = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView's default getItemViewType is 0 for every row. Unless a subclass overrides
        // it, setting mLayoutIds switches all rows to that layout, and 0 means the second layout
        // is not set.
        int layout = mLayoutIds != 0 && viewType == 0 ? mLayoutIds : layoutId;
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        // The tag is the position at bind time. A tap reports that value, so rows that move
        // without being rebound report their old position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        onBindData(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored, so any child view given this listener must
        // carry its position as its tag.
        if (onItemClickListener != null && v.getTag() instanceof Integer) {
            onItemClickListener.onItemClick(this, v, (Integer) v.getTag());
        }
    }

    protected abstract void onBindData(RecyclerViewHolder holder, T bean, int position);
}
