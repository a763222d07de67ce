/*
 * Draws a grid of group cards. Each entry is either a group or an add-group button. A group card
 * shows its number and student count, a chip for each student in a FlexboxLayout, and a more menu
 * with clear and delete. Every user action goes through the OnClickItem listener. The adapter
 * never changes the list itself; the listener updates the beans (isCheckGroup, isShowPop, the
 * student lists) and refreshes the adapter. Deleting a group that still has students first asks
 * for confirmation in a dialog from Tools.showDialog.
 */
package com.zalnotra.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.entity.ManualGroupingStudentDetailsBean;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.GroupingNumsUtil;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class ManualGroupingStudentDetailsAdapter extends RecyclerView.Adapter<ManualGroupingStudentDetailsAdapter.MyRecyclerHolder>{
    private Context mContent;
    /**
     * The caller's list reference, read on every bind and every click.
     */
    private List<ManualGroupingStudentDetailsBean> list;
    private View view;
    /**
     * Has to be set before any tap, because every click handler calls it.
     */
    private OnClickItem onClickItem;
    /**
     * Made once on first use, then shared by every student chip in every card.
     */
    private Drawable drawable_2;
    public ManualGroupingStudentDetailsAdapter(Context context, List<ManualGroupingStudentDetailsBean> list){
        this.mContent=context;
        this.list=list;
    }
    @SuppressLint("RecyclerView")
    @NonNull
    @Override
    public MyRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view= LayoutInflater.from(mContent).inflate(R.layout.manual_grouping_student_details_adapter,parent,false);
        MyRecyclerHolder myRecyclerHolder=new MyRecyclerHolder(view);
        return myRecyclerHolder;
    }
    @SuppressLint({"NewApi", "ResourceType"})
    @Override
    public void onBindViewHolder(@NonNull MyRecyclerHolder holder, @SuppressLint("RecyclerView") int position) {
        initData(holder,position);
        initClick(holder,position);

    }

    private void initData(MyRecyclerHolder myRecyclerHolder,int position){
        // The group branch below never resets the size, margins or background that the add-button
        // branch sets. A holder kept out of the recycle pool cannot carry the add-button's 120x38
        // dp layout over to a group card.
        myRecyclerHolder.setIsRecyclable(false);
        // The add-button entry hides the tip, the more icon and the chip area. It also shrinks the
        // card to a fixed pill shape.
        if (list.get(position).isAddButton()){
            myRecyclerHolder.manual_details_group_name.setText(mContent.getString(R.string.add_group));
            myRecyclerHolder.manual_details_group_tip.setVisibility(View.GONE);
            myRecyclerHolder.manual_details_group_more.setVisibility(View.GONE);
            myRecyclerHolder.manual_details_group_student.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) myRecyclerHolder.cl_manual_details_group.getLayoutParams();
            layoutParams.width= KeyBoardUtil.dp2px(mContent,120);
            layoutParams.height=KeyBoardUtil.dp2px(mContent,38);
            myRecyclerHolder.cl_manual_details_group.setLayoutParams(layoutParams);
            myRecyclerHolder.cl_manual_details_group.setBackgroundResource(R.drawable.bg_0f8690ae_23);
            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) myRecyclerHolder.manual_details_group_name.getLayoutParams();
            layoutParams1.setMargins(KeyBoardUtil.dp2px(mContent,16),KeyBoardUtil.dp2px(mContent,8),0,0);
            myRecyclerHolder.manual_details_group_name.setLayoutParams(layoutParams1);
        }else {
            // position + 1 is added as an integer before the string is joined. Position 0 with 3
            // students gives "1", then the group text, then "(3)".
            myRecyclerHolder.manual_details_group_name.setText(position+1+mContent.getString(R.string.group)+"("+list.get(position).getList().size()+")");
            myRecyclerHolder.manual_details_group_more.setVisibility(View.VISIBLE);
            myRecyclerHolder.manual_details_group_student.setVisibility(View.VISIBLE);
        }
        // A checked group hides the v_manual_details_group view and uses the highlighted
        // background. It shows the tip only when the group has no students, whether its list is
        // null or empty.
        if (list.get(position).isCheckGroup()){
            myRecyclerHolder.v_manual_details_group.setVisibility(View.GONE);
            myRecyclerHolder.cl_manual_details_group.setBackground(mContent.getDrawable(R.drawable.bg_92c8ff_8));
            if (list.get(position).getList() == null || list.get(position).getList().size()==0){
                myRecyclerHolder.manual_details_group_tip.setVisibility(View.VISIBLE);
            }else {
                myRecyclerHolder.manual_details_group_tip.setVisibility(View.GONE);
            }

        }else {
            // In an unchecked entry the v_manual_details_group view is visible, so its click
            // listener handles taps for that card.
            myRecyclerHolder.v_manual_details_group.setVisibility(View.VISIBLE);
            myRecyclerHolder.manual_details_group_tip.setVisibility(View.GONE);
            if (list.get(position).isAddButton()){
                myRecyclerHolder.cl_manual_details_group.setBackgroundResource(R.drawable.bg_0f8690ae_23);
            }else {
                myRecyclerHolder.cl_manual_details_group.setBackground(mContent.getDrawable(R.drawable.bg_8690ae_8));
            }
        }
        if (list.get(position).isShowPop()){
            // Delete is disabled while the list has fewer than 4 entries. With 3 entries the
            // delete item is greyed out and ignores taps.
            if (list.size()<4){
                myRecyclerHolder.tv_manual_details_group_del.setTextColor(mContent.getColor(R.color.tk_4DFFFFFF));
                myRecyclerHolder.tv_manual_details_group_del.setEnabled(false);
                Drawable unselect = mContent.getDrawable(R.drawable.tk_group_del_unselect);
                // setCompoundDrawables draws only within the bounds already set on the drawable,
                // so the bounds are set to its minimum size first.
                unselect.setBounds( 0,0, unselect.getMinimumWidth(),unselect.getMinimumHeight());
                myRecyclerHolder.tv_manual_details_group_del.setCompoundDrawables(unselect,null,null,null);
            }else {
                myRecyclerHolder.tv_manual_details_group_del.setTextColor(mContent.getColor(R.color.white));
                myRecyclerHolder.tv_manual_details_group_del.setEnabled(true);
                Drawable unselect = mContent.getDrawable(R.drawable.tk_group_del);
                unselect.setBounds( 0,0, unselect.getMinimumWidth(),unselect.getMinimumHeight());
                myRecyclerHolder.tv_manual_details_group_del.setCompoundDrawables(unselect,null,null,null);
            }
            // Clear is disabled only for a list that exists but is empty. A null list leaves clear
            // enabled.
            if (list.get(position).getList() != null && list.get(position).getList().size() < 1){
                myRecyclerHolder.tv_manual_details_group_clear.setTextColor(mContent.getColor(R.color.tk_4DFFFFFF));
                myRecyclerHolder.tv_manual_details_group_clear.setEnabled(false);
                Drawable unselect = mContent.getDrawable(R.drawable.tk_group_clear_unselect);
                unselect.setBounds( 0,0, unselect.getMinimumWidth(),unselect.getMinimumHeight());
                myRecyclerHolder.tv_manual_details_group_clear.setCompoundDrawables(unselect,null,null,null);
            }else {
                myRecyclerHolder.tv_manual_details_group_clear.setTextColor(mContent.getColor(R.color.white));
                myRecyclerHolder.tv_manual_details_group_clear.setEnabled(true);
                Drawable unselect = mContent.getDrawable(R.drawable.tk_group_clear);
                unselect.setBounds( 0,0, unselect.getMinimumWidth(),unselect.getMinimumHeight());
                myRecyclerHolder.tv_manual_details_group_clear.setCompoundDrawables(unselect,null,null,null);
            }
            myRecyclerHolder.ll_manual_details_group_more_view.setVisibility(View.VISIBLE);
        }else {
            myRecyclerHolder.ll_manual_details_group_more_view.setVisibility(View.GONE);
        }
        // The chips are rebuilt on each bind. removeAllViews comes first so that binding again
        // does not duplicate them.
        if (list!=null&&list.get(position) != null&&list.get(position).getList()!=null &&list.get(position).getList().size()>0){
            myRecyclerHolder.manual_details_group_student.setVisibility(View.VISIBLE);
            myRecyclerHolder.manual_details_group_student.removeAllViews();
            for (int i = 0; i < list.get(position).getList().size(); i++) {
                TextView textView = new TextView(mContent);
                // Padding and the vertical margins are raw pixels. The left margin and the icon
                // gap are converted from dp.
                textView.setPadding(14, 13, 14, 13);
                textView.setText(list.get(position).getList().get(i).getNickNameDetails());
                textView.setBackgroundResource(R.drawable.bg_8690ae_8);
                textView.setTextColor(mContent.getColor(R.color.color_232325_));
                if (drawable_2==null){
                    drawable_2 = mContent.getDrawable(R.drawable.tk_manual_del_student);
                    // The shared delete icon has fixed 15x15 pixel bounds, which
                    // setCompoundDrawables needs.
                    drawable_2.setBounds(0,0,15,15);
                }

                textView.setCompoundDrawables(null,null,drawable_2,null);
                textView.setCompoundDrawablePadding(KeyBoardUtil.dp2px(mContent,13));
                textView.setTextSize(13);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(KeyBoardUtil.dp2px(mContent,13),10,0,10);
                textView.setLayoutParams(layoutParams);
                // Each chip is wrapped in its own LinearLayout. The wrapper is the FlexboxLayout's
                // child and receives the tap.
                LinearLayout linearLayout=new LinearLayout(mContent);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(textView);
                myRecyclerHolder.manual_details_group_student.addView(linearLayout);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked wrapper's index among the FlexboxLayout children equals the
                        // student's index, because the children are added in list order after
                        // clearing. Only that index is passed on, not the group position.
                        for (int j = 0; j < myRecyclerHolder.manual_details_group_student.getChildCount(); j++) {
                            if (v==(LinearLayout)myRecyclerHolder.manual_details_group_student.getChildAt(j)){
                                onClickItem.delGroupStudent(j);
                            }
                        }
                    }
                });
            }
        }else {
            myRecyclerHolder.manual_details_group_student.setVisibility(View.GONE);
        }
    }

    @SuppressLint({"ResourceType", "NewApi"})
    private void initClick(MyRecyclerHolder myRecyclerHolder,int position){
        // The add button checks the group limit and then asks for a new group. A group card
        // reports its position instead. In both cases the menu is closed afterwards.
        myRecyclerHolder.v_manual_details_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).isAddButton()){
                    // One less than the entry count is compared with the maximum. With a maximum
                    // of 6 and 7 entries, 6 >= 6 shows the limit toast and returns before addGroup
                    // and showPop.
                    if (list.size()-1>= GroupingNumsUtil.getMaxGroupNums()){
                        TKToast.showToast(mContent.getApplicationContext(),mContent.getString(R.string.achieve_max_group_tip));
                        return;
                    }
                    onClickItem.addGroup();
                }else {
                    onClickItem.detailsItemClick(position);
                }
                onClickItem.showPop(position,false);
            }
        });
        // A tap anywhere else on the card closes its menu.
        myRecyclerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem.showPop(position,false);
            }
        });
        myRecyclerHolder.manual_details_group_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu opens or closes only for a checked group. Taps on the more icon of
                // other cards do nothing.
                if (list.get(position).isCheckGroup()){
                    onClickItem.showPop(position,!list.get(position).isShowPop());
                }
            }
        });
        myRecyclerHolder.tv_manual_details_group_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem.clearGroup(position);
                onClickItem.showPop(position,false);
            }
        });
        myRecyclerHolder.tv_manual_details_group_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes first. An empty or null student list deletes at once; otherwise
                // the confirm dialog decides.
                onClickItem.showPop(position,false);
                if (list.get(position).getList() == null || list.get(position).getList().size()==0){
                    onClickItem.delGroup(position);
                }else {
                    showExceptionRemind(R.string.del_group,mContent.getString(R.string.del_group_tip),mContent.getString(R.string.cancel),mContent.getString(R.string.del),position,1);
                }

            }
        });
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyRecyclerHolder extends RecyclerView.ViewHolder{
        private final TextView manual_details_group_name;
        private final TextView manual_details_group_tip;
        private final FlexboxLayout manual_details_group_student;
        private final ImageView manual_details_group_more;
        private final ConstraintLayout cl_manual_details_group;
        private final LinearLayout ll_manual_details_group_more_view;
        private final TextView tv_manual_details_group_clear;
        private final TextView tv_manual_details_group_del;
        private final View v_manual_details_group;
        private final ConstraintLayout cl_manual_details_group_child;

        public MyRecyclerHolder(@NonNull View itemView) {
            super(itemView);
            manual_details_group_name=itemView.findViewById(R.id.manual_details_group_name);
            manual_details_group_tip=itemView.findViewById(R.id.manual_details_group_tip);
            manual_details_group_student=itemView.findViewById(R.id.manual_details_group_student);
            manual_details_group_more=itemView.findViewById(R.id.manual_details_group_more);
            cl_manual_details_group=itemView.findViewById(R.id.cl_manual_details_group);
            ll_manual_details_group_more_view=itemView.findViewById(R.id.ll_manual_details_group_more_view);
            tv_manual_details_group_clear=itemView.findViewById(R.id.tv_manual_details_group_clear);
            tv_manual_details_group_del=itemView.findViewById(R.id.tv_manual_details_group_del);
            v_manual_details_group=itemView.findViewById(R.id.v_manual_details_group);
            cl_manual_details_group_child=itemView.findViewById(R.id.cl_manual_details_group_child);
        }

    }
    /**
     * Only type 1 does anything on confirm, by deleting the group at position. Both buttons
     * dismiss the dialog.
     */
    private void showExceptionRemind(int title, String message, String leftButText, String rightButText, final int position,final int type) {
        Tools.showDialog(mContent, title, message, leftButText, rightButText, null,
                new Tools.OnDialogClickListener() {
                    @Override
                    public void dialog_ok(Dialog dialog) {
                        if (1==type){
                            onClickItem.delGroup(position);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void dialog_cancle(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }
    public interface OnClickItem{
        /**
         * Called when a group card (not the add button) is tapped.
         */
        void detailsItemClick(int position);
        void clearGroup(int position);
        void delGroup(int position);
        /**
         * b is the requested menu visibility for the card at position.
         */
        void showPop(int position,boolean b);
        void addGroup();
        /**
         * studentPosition is the chip index inside one card.
         */
        void delGroupStudent(int studentPosition);
    }
    public void setOnClickItem(OnClickItem onClickItem){
        this.onClickItem=onClickItem;
    }
}
