/*
 * Binds a list of Assign items to list rows and reuses row views through a holder whose TextView
 * is injected by xUtils ViewUtils. Rows alternate between gray1 and white backgrounds by position.
 * The row whose assign name equals the name given to the constructor is drawn in blue1. Every
 * other row gets back the text colors its layout had when it was first inflated.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Assign;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class AssignAdapter extends BaseAdapter {

    private Context ctx;
    private List<Assign> list;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    /**
     * Starts at 10 and only changes through refreshCount; getCount returns the list size, not this
     * value.
     */
    private int count = 10;
    private String name;

    public AssignAdapter(Context ctx, List<Assign> list, String name) {
        this.ctx = ctx;
        this.list = list;
        this.name = name;
        mInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListHolder mHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_assign, null);
            mHolder = new ListHolder();
            ViewUtils.inject(mHolder, view);
            // The layout's original colors are captured once per inflated row, so a recycled row
            // that was highlighted blue can be restored in the else branch below.
            mHolder.defaultColors = mHolder.tv_assign_name.getTextColors();
            view.setTag(mHolder);
        } else {
            mHolder = (ListHolder) view.getTag();
        }

        //判断奇偶，设置不同的颜色
        if ((position & 1) == 0) {
            // position & 1 is the lowest bit, so positions 0, 2 and 4 get gray1 and positions 1, 3
            // and 5 get white.
            view.setBackgroundResource(R.color.gray1);
        }else{
            view.setBackgroundResource(R.color.white);
        }

        mHolder.tv_assign_name.setText(list.get(position).getAssign_name());
        // The match is exact and case-sensitive, and equals is called on the item's name, so every
        // item needs a non-null assign name. A null name field simply matches no row.
        if(list.get(position).getAssign_name().equals(name)){
            mHolder.tv_assign_name.setTextColor(ctx.getResources().getColor(R.color.blue1));
        } else {
            mHolder.tv_assign_name.setTextColor(mHolder.defaultColors);
        }
        return view;
    }

    private class ListHolder {
        @ViewInject(R.id.tv_assign_name)
        TextView tv_assign_name;
        ColorStateList defaultColors;
    }

    /**
     * Adds 10 to count and has the list rebind its visible rows.
     */
    public void refreshCount() {
        count += 10;
        this.notifyDataSetChanged();
    }
}
