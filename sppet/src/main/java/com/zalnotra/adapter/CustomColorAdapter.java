/*
 * An abstract adapter that shows up to 20 colour swatches from the shared
 * CustomColorDataUtil.coustomColorList, marking checked entries with a background view; subclasses
 * decide what a tap does through onClickItem. Pad and phone layouts are chosen per Tools.isPad.
 */
package com.zalnotra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnotra.R;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.CustomColorDataUtil;

import org.jetbrains.annotations.NotNull;

public abstract class CustomColorAdapter extends RecyclerView.Adapter<CustomColorAdapter.MyRecyclerHolder> {

    private Context mContent;
    /**
     * Holds the row inflated most recently and is reassigned on every onCreateViewHolder call.
     */
    private View view;

    public CustomColorAdapter(Context context){
        this.mContent = context;
    }

    @NonNull
    @NotNull
    @Override
    public MyRecyclerHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        if (Tools.isPad(mContent)) {
            view = LayoutInflater.from(mContent).inflate(R.layout.custom_color_adapter, parent, false);
        }else {
            view = LayoutInflater.from(mContent).inflate(R.layout.custom_color_adapter_phone, parent, false);
        }
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull MyRecyclerHolder holder, @SuppressLint("RecyclerView") int position) {
        // The swatch background must be a GradientDrawable for this cast. mutate() gives this view
        // its own drawable state, so recolouring one swatch does not recolour other views sharing
        // the same resource.
        GradientDrawable dra = (GradientDrawable) holder.viewCustomColor.getBackground().mutate();
        dra.setColor(CustomColorDataUtil.coustomColorList.get(position).getColor());
        holder.viewCustomColor.setBackgroundDrawable(dra);
        // INVISIBLE rather than GONE keeps the marker's space, so checked and unchecked swatches
        // stay the same size.
        holder.viewCustomColorBg.setVisibility(CustomColorDataUtil.coustomColorList.get(position).isCheck() ? View.VISIBLE : View.INVISIBLE);
        holder.viewCustomColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The subclass receives an index into coustomColorList, captured when the row was
              // bound.
              onClickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is capped at 20. With 25 colours, entries 20 to 24 are never shown or bound.
        if (CustomColorDataUtil.coustomColorList.size() > 20 ){
            return 20;
        }else {
            return CustomColorDataUtil.coustomColorList.size();
        }
    }

    public abstract void onClickItem(int position);

    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        private final View viewCustomColor;
        private final View viewCustomColorBg;

        public MyRecyclerHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            this.viewCustomColor = itemView.findViewById(R.id.view_custom_color);
            this.viewCustomColorBg = itemView.findViewById(R.id.view_custom_color_bg);
        }
    }
}
