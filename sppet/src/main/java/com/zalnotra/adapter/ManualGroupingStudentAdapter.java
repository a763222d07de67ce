/*
 * Shows a list of students, one row each, with a name and an icon for the student's state. Tapping
 * a row does one of two things. For a tagged student it sends the flipped checked state to the
 * listener. For an untagged student it finds the matching member in the static
 * RoomSession.memberList and may show a toast, picked from the member's version and properties.
 * The adapter reads the caller's list but never changes it. The listener has to be set through
 * setManualGroupingStudentAdapterClick before any tagged row is tapped.
 */
package com.zalnotra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.entity.ManualGroupingStudentBean;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.velmeren.room.entity.RoomUser;

import java.util.List;

public class ManualGroupingStudentAdapter extends RecyclerView.Adapter<ManualGroupingStudentAdapter.MyRecyclerHolder> {
    private Context mContent;
    /**
     * The list reference from the caller is kept as is, so the caller's later changes show up once
     * the RecyclerView is notified.
     */
    private List<ManualGroupingStudentBean> mList;
    private View view;
    /**
     * Set only through the setter. Taps on tagged rows call it.
     */
    private ManualGroupingStudentAdapterClick manualGroupingStudentAdapterClick;
    public ManualGroupingStudentAdapter(Context context, List<ManualGroupingStudentBean> list){
        this.mContent=context;
        this.mList=list;
    }
    @SuppressLint("RecyclerView")
    @NonNull
    @Override
    public MyRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        view= LayoutInflater.from(mContent).inflate(R.layout.manual_grouping_student_adapter,parent,false);
        MyRecyclerHolder myRecyclerHolder=new MyRecyclerHolder(view);
        return myRecyclerHolder;
    }
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull MyRecyclerHolder holder, int position) {
        holder.tv_manual_grouping_student.setText(mList.get(position).getNickName());
        // The checked flag picks between the selected and default icons. The untagged check below
        // runs afterwards, so an untagged row gets the unclick icon even when it is checked.
        if (mList.get(position).isChecked()){
            holder.iv_manual_grouping_student.setImageResource(R.drawable.tk_manual_grouping_selected);
        }else {
            holder.iv_manual_grouping_student.setImageResource(R.drawable.tk_manual_grouping_default);
        }
        if (!mList.get(position).isTag()){
            holder.iv_manual_grouping_student.setImageResource(R.drawable.tk_manual_grouping_unclick);
        }
        holder.cl_manual_grouping_student.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NewApi", "ResourceType"})
            @Override
            public void onClick(View v) {
                // A tagged row passes the opposite of its current checked flag, so checked true
                // becomes false. The bean is left unchanged, so the listener must update it and
                // refresh the row.
                if (mList.get(position).isTag()){
                    manualGroupingStudentAdapterClick.itemClick(position,!mList.get(position).isChecked());
                }else {
                    toastTip(mList.get(position).getPeerId());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Caches the three row views so binding does not search the layout again.
     */
    public class MyRecyclerHolder extends RecyclerView.ViewHolder{
        private final ImageView iv_manual_grouping_student;
        private final TextView tv_manual_grouping_student;
        private final ConstraintLayout cl_manual_grouping_student;

        public MyRecyclerHolder(@NonNull View itemView) {
            super(itemView);
            iv_manual_grouping_student=itemView.findViewById(R.id.iv_manual_grouping_student);
            tv_manual_grouping_student=itemView.findViewById(R.id.tv_manual_grouping_student);
            cl_manual_grouping_student=itemView.findViewById(R.id.cl_manual_grouping_student);

        }
    }
    public interface ManualGroupingStudentAdapterClick{
        /**
         * b is the checked state the row should switch to.
         */
        void itemClick(int position,boolean b);
    }
    public void setManualGroupingStudentAdapterClick(ManualGroupingStudentAdapterClick manualGroupingStudentAdapterClick){
        this.manualGroupingStudentAdapterClick=manualGroupingStudentAdapterClick;
    }
    /**
     * Checks every member whose peer id equals peerId. If no member matches, no toast is shown.
     */
    private void toastTip(String peerId){
        for (int i = 0; i < RoomSession.memberList.size(); i++) {

            final RoomUser user = RoomSession.memberList.get(i);
            if(peerId.equals(RoomSession.memberList.get(i).getPeerId())){
                // Integer.parseInt throws NumberFormatException when tkVersion is not a plain
                // integer. A version below 9 shows only the version tip.
                final int appVersion = Integer.parseInt(user.getTkVersion());
                if (appVersion < 9) {
                    TKToast.showToast(mContent.getApplicationContext(),mContent.getString(R.string.group_version_tip));
                } else {
                    // When tk_lowConsume is present, devicetype is not checked, even if the value
                    // is not "0".
                    if (user.getProperties().containsKey("tk_lowConsume")) {
                        // The property may be stored as an Integer or a String, so both are turned
                        // into a String before comparing. For example, Integer 0 becomes "0" and
                        // shows the low equipment tip.
                        final String tk_lowConsume = (user.getProperties().get("tk_lowConsume")
                                instanceof Integer) ? String.valueOf(user.getProperties()
                                .get("tk_lowConsume")) : (String) user.getProperties().get("tk_lowConsume");
                        if ("0".equals(tk_lowConsume)) {
                            TKToast.showToast(mContent.getApplicationContext(),mContent.getString(R.string.group_low_equipment_tip));
                        }
                    } else {
                        // Reached only when tk_lowConsume is absent. Only a devicetype equal to
                        // "MobileBrowser" shows the phone browser tip.
                        if (user.getProperties().containsKey("devicetype")) {
                            final String devicetype2 = (String) user.getProperties().get("devicetype");
                            if ("MobileBrowser".equals(devicetype2)) {
                                TKToast.showToast(mContent.getApplicationContext(),mContent.getString(R.string.group_phone_browser_tip));
                            }
                        }
                    }
                }
            }
        }
    }
}
