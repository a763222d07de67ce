/*
 * Abstract RecyclerView adapter in which each row shows a bean's colour drawable, plus a ring view
 * that is visible when that bean is selected. Taps go to itemClick, which a subclass implements.
 * The adapter never changes the selection flags itself, so moving the ring means updating the
 * beans and notifying.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnotra.R;
import com.zalnotra.entity.WhiteBoardChangeBean;

import java.util.List;

/** The whiteboard's background colours to choose from; the chosen one ringed. */
public abstract class WhiteBoardBgChangeAdapter extends RecyclerView.Adapter<WhiteBoardBgChangeAdapter.Holder> {
    private final Context context;
    private final List<WhiteBoardChangeBean> list;

    public WhiteBoardBgChangeAdapter(Context context, List<WhiteBoardChangeBean> list) {
        this.context = context;
        this.list = list;
    }

    public abstract void itemClick(int position);

    static class Holder extends RecyclerView.ViewHolder {
        final View color;
        final View selected;

        Holder(View v) {
            super(v);
            color = v.findViewById(R.id.view_white_board_color);
            selected = v.findViewById(R.id.view_white_board_selected);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.tk_item_white_board_bg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        WhiteBoardChangeBean b = list.get(position);
        holder.color.setBackgroundResource(b.getImageId());
        // INVISIBLE rather than GONE keeps the ring view's layout space whether it is shown or
        // not.
        holder.selected.setVisibility(b.isWhiteBoardSelect() ? View.VISIBLE : View.INVISIBLE);
        // The position is the one at bind time. After an insert or removal without a rebind,
        // itemClick receives the old index.
        holder.itemView.setOnClickListener(v -> itemClick(position));
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list passed in must not be null.
        return list.size();
    }
}
