/*
 * An adapter for RoomUser rows that splits view types by role: role -1 gives type 0 and any other
 * role gives type 1. Binding leaves both kinds of row exactly as inflated.
 */
package com.zalnotra.adapter;

import android.content.Context;

import com.velmeren.room.entity.RoomUser;

import java.util.List;

public class LiveUserListAdapter extends BaseRecyclerViewAdapter<RoomUser> {


    public LiveUserListAdapter(Context context, List<RoomUser> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.get(position).getRole() == -1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, RoomUser bean, int position) {

    }




}
