/*
 * An adapter typed on RandomGroupingDetailsAdapter's holder that reports zero items, so
 * RecyclerView never asks it to create or bind a row.
 */
package com.zalnotra.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class ManualGroupingDetailsAdapter extends RecyclerView.Adapter<RandomGroupingDetailsAdapter.MyRecyclerHolder> {

    @NonNull
    @Override
    public RandomGroupingDetailsAdapter.MyRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RandomGroupingDetailsAdapter.MyRecyclerHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
