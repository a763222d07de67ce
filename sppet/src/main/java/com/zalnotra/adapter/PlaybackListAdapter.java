/*
 * Shows recordings as rows with a title, a duration, and an icon and text colour picked from each
 * item's play state. Tapping a row that is not already in state 1 sets that row to 1 and every
 * other row to 3, then calls the abstract itemClick. The subclass supplies the playback. The
 * adapter does not notify itself after changing states, so the rows redraw only when the subclass
 * or another caller refreshes the adapter.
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
import com.zalnotra.entity.PlayBackListBean;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaybackListAdapter extends RecyclerView.Adapter<PlaybackListAdapter.MyRecyclerHolder> {
    /**
     * Public and replaced by the constructor's list reference. State changes made on click are
     * therefore seen by whoever holds that list.
     */
    public List<PlayBackListBean.RecordlistBean> userList = new ArrayList<>();
    public Context context;
    private View view;

    public PlaybackListAdapter(Context context, ArrayList<PlayBackListBean.RecordlistBean> list) {
        this.context = context;
        this.userList = list;
    }

    @NonNull
    @Override
    public MyRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.play_back_list_adapter, parent, false);
        MyRecyclerHolder myRecyclerHolder = new MyRecyclerHolder(view);
        return myRecyclerHolder;
    }

    @SuppressLint({"NewApi", "ResourceType"})
    @Override
    public void onBindViewHolder(@NonNull MyRecyclerHolder holder, @SuppressLint("RecyclerView") int position) {
        if (userList.get(position).getPlayState() == 1) {//等于1正在播放
            holder.live_adapter_iv.setImageResource(R.drawable.tk_live_pause);
            holder.live_adapter_name.setTextColor(context.getResources().getColor(R.color.color_306fff));
        } else if (userList.get(position).getPlayState() == 2) {
            holder.live_adapter_iv.setImageResource(R.drawable.tk_play_back_pause);
            holder.live_adapter_name.setTextColor(context.getResources().getColor(R.color.color_306fff));
        } else {
            holder.live_adapter_iv.setImageResource(R.drawable.tk_live_play);
            holder.live_adapter_name.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.live_adapter_name.setText(userList.get(position).getRecord_title());//录制标题
        holder.live_adapter_time.setText(userList.get(position).getDuration_text());//录制时间长
        holder.live_adapter_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userList.get(position).getPlayState() != 1) {//当前不是正在播放状态才可以点击
                    // Every row is rewritten, including one in state 2. With three rows, tapping
                    // row 1 leaves the states [3, 1, 3].
                    for (int i = 0; i < userList.size(); i++) {
                        if (i == position) {//判断i，position相等下设置正在播放
                            userList.get(position).setPlayState(1);
                        } else {
                            userList.get(i).setPlayState(3);
                        }
                    }
                    itemClick(position);
                }
            }
        });

    }

    /**
     * Called after the states are updated, so the subclass sees the tapped row already at state 1.
     */
    protected abstract void itemClick(int position);

    @Override
    public int getItemCount() {
        return userList.size();
    }


    /**
     * Holds the row container, the state icon, the title and the duration views, looked up once
     * per inflated row.
     */
    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        ConstraintLayout live_adapter_cl;
        ImageView live_adapter_iv;
        TextView live_adapter_name;
        TextView live_adapter_time;


        public MyRecyclerHolder(View itemView) {
            super(itemView);
            live_adapter_cl = itemView.findViewById(R.id.live_adapter_cl);
            live_adapter_iv = itemView.findViewById(R.id.live_adapter_iv);
            live_adapter_name = itemView.findViewById(R.id.live_adapter_name);
            live_adapter_time = itemView.findViewById(R.id.live_adapter_time);
        }
    }
}
