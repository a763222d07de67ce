/*
 * Lists LocationMessageBean.DataBean entries by name, showing a check icon on entries marked
 * checked, and reports a tapped entry's abbreviation and position to the registered listener. The
 * adapter never changes isChecked itself, so selection updates come from outside followed by a
 * redraw.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.bean.LocationMessageBean;
import com.zalnotra.R;

import java.util.List;

public class LocationMessageAdapter extends BaseRecyclerViewAdapter<LocationMessageBean.DataBean> {
    private Context context;
    private List<LocationMessageBean.DataBean> data;
    private onClickListener onClickListener;
    private TextView translation_language_item_tv;
    private ConstraintLayout translation_language_item_cl;
    private ImageView translation_language_item_iv;

    public LocationMessageAdapter(Context context, List<LocationMessageBean.DataBean> list, int layoutResId) {
        super(context, list, layoutResId);
        this.data = list;
        this.context = context;
    }

    public void setOnClickListener(LocationMessageAdapter.onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, LocationMessageBean.DataBean bean, int position) {
        // These fields are reassigned to the current row's views on every bind.
        translation_language_item_tv = holder.itemView.findViewById(R.id.translation_language_item_tv);
        translation_language_item_cl = holder.itemView.findViewById(R.id.translation_language_item_cl);
        translation_language_item_iv = holder.itemView.findViewById(R.id.translation_language_item_iv);
        translation_language_item_tv.setText(bean.getName());
        translation_language_item_iv.setVisibility(bean.isChecked()? View.VISIBLE:View.GONE);
        translation_language_item_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener must have been called before any row is tapped, because the
                // listener is used without a null check.
                onClickListener.SelectedLocation(bean.getAbbreviation(),position);
            }
        });
    }

    /**
     * The first argument receives the bean's abbreviation, not its display name.
     */
    public interface onClickListener{
        void SelectedLocation(String language,int position);
    }
}
