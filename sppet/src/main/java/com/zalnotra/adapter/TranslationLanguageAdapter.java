/*
 * Shows each translation language as a row with its name and a check icon that is visible only
 * when isCheck() is true. Tapping a row passes the item's code, name and bound position to the
 * listener given to setOnClickListener. The adapter never changes isCheck itself.
 * setOnClickListener must be called before any tap, since the click handler calls the listener
 * without a null check.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.entity.TranslationLanguageBean;

import java.util.List;

public class TranslationLanguageAdapter extends BaseRecyclerViewAdapter<TranslationLanguageBean.DataBean> {
    private List<TranslationLanguageBean.DataBean> data;
    private Context context;
    private onClickListener onClickListener;
    private TextView translation_language_item_tv;
    private ConstraintLayout translation_language_item_cl;
    private ImageView translation_language_item_iv;

    public TranslationLanguageAdapter(Context mContext, List<TranslationLanguageBean.DataBean> mItemList, int layout) {
        super(mContext, mItemList, layout);
        this.data = mItemList;
        this.context = mContext;

    }

    public void setOnClickListener(TranslationLanguageAdapter.onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onBindData(RecyclerViewHolder viewHolder, TranslationLanguageBean.DataBean dataBean, final int position) {

        // Views are looked up through itemView on every bind, and the fields keep only the last
        // row's views.
        translation_language_item_tv = viewHolder.itemView.findViewById(R.id.translation_language_item_tv);
        translation_language_item_cl = viewHolder.itemView.findViewById(R.id.translation_language_item_cl);
        translation_language_item_iv = viewHolder.itemView.findViewById(R.id.translation_language_item_iv);
        translation_language_item_tv.setText(dataBean.getName());
        translation_language_item_iv.setVisibility(dataBean.isCheck() ? View.VISIBLE : View.GONE);
        // The position is captured when the row is bound, so if items move without a rebind, the
        // callback reports the earlier index.
        translation_language_item_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.SelectedLanguage(dataBean.getCode(), dataBean.getName(), position);
            }
        });
    }

    /**
     * Receives the chosen language's code, display name and row position.
     */
    public interface onClickListener {
        void SelectedLanguage(String code, String name, int position);
    }
}
