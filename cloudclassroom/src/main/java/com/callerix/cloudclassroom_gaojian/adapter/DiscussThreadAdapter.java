/*
 * Binds Thread1 discussion posts to rows showing the topic, post date, author, browse and reply
 * counts, and a body first clipped to five lines. After each bind, a posted Runnable checks the
 * body's laid-out line count. Longer bodies get an expand button, and shorter ones shrink to their
 * real height. Tapping the button swaps its drawable and animates the body's height between five
 * lines and its full length over 350 ms. The expanded or collapsed state is kept inside that row's
 * click listener.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Thread1;

import java.util.List;

public class DiscussThreadAdapter extends BaseAdapter {
    private Context ctx;
    private LayoutInflater mInflater;
    private List<Thread1> list;
    /**
     * Number of lines at which a body is clipped and the expand button appears.
     */
    int maxDescripLine = 5;

    public DiscussThreadAdapter(Context context, List<Thread1> thread1s) {
        this.ctx = context;
        this.list = thread1s;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        if(list!=null){
            return list.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if(view==null){
            view = mInflater.inflate(R.layout.discuss_thread_item,null);
            holder = new ViewHolder();
            holder.tv_topic = (TextView) view.findViewById(R.id.tv_topic);
            holder.tv_post_time = (TextView) view.findViewById(R.id.tv_post_time);
            holder.tv_realname = (TextView) view.findViewById(R.id.tv_realname);
            holder.tv_browse_count = (TextView) view.findViewById(R.id.tv_browse_count);
            holder.tv_reply_count = (TextView) view.findViewById(R.id.tv_reply_count);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.expand_view = (ImageView) view.findViewById(R.id.expand_view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        Thread1 thread = list.get(i);// 获取数据对象
        holder.tv_topic.setText(thread.getTopic());
        // Shows only the first 11 characters of the post time. A post time shorter than 11
        // characters throws StringIndexOutOfBoundsException.
        holder.tv_post_time.setText(thread.getPost_time().substring(0,11));
        holder.tv_realname.setText(thread.getRealname());
        holder.tv_browse_count.setText(thread.getBrowse_count());
        holder.tv_reply_count.setText(thread.getReply_count());
        holder.tv_content.setText(thread.getContent());

        // Every row starts at a fixed five-line height, because the body's real line count is not
        // known until layout.
        holder.tv_content.setHeight(holder.tv_content.getLineHeight()* maxDescripLine);

        // A body whose text equals the empty string is hidden entirely.
        if(!holder.tv_content.getText().equals("")){
            holder.tv_content.setVisibility(View.VISIBLE);
        }else{
            holder.tv_content.setVisibility(View.GONE);
        }

        // getLineCount is only meaningful after layout. Posting to the calling thread's queue, the
        // UI thread that getView runs on, delays the check until the pending layout pass has run.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int lineCount = holder.tv_content.getLineCount();
                if (lineCount > maxDescripLine) {
                    holder.expand_view.setVisibility(View.VISIBLE);
                }else {
                    holder.expand_view.setVisibility(View.GONE);
                    // Short bodies shrink to fit. For example, a 3-line body with a 20 px line
                    // height goes from 100 px to 60 px.
                    holder.tv_content.setHeight(holder.tv_content.getLineHeight()* holder.tv_content.getLineCount());
                }
            }
        });

        holder.expand_view.setOnClickListener(new View.OnClickListener() {

            // The toggle state lives in this listener. A new listener is attached on every bind,
            // so a rebound row starts out collapsed.
            boolean isExpand;

            @Override
            public void onClick(View view) {
                isExpand = !isExpand;
                holder.tv_content.clearAnimation();
                // The animation starts from the current height, so a tap during a running
                // animation continues from wherever that animation left the view.
                final int startValue = holder.tv_content.getHeight();

                final  int deltaValue;
                if (isExpand) {
                    // The delta is the target height minus the current height. With a 20 px line
                    // height, 8 lines and a current height of 100 px, expanding gives 160 - 100 =
                    // 60. Collapsing from 160 px gives 100 - 160 = -60.
                    deltaValue = holder.tv_content.getLineHeight()* holder.tv_content.getLineCount()-startValue;
                    RotateAnimation animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    holder.expand_view.setBackgroundResource(R.drawable.btn_group_close);
                }else{
                    deltaValue = holder.tv_content.getLineHeight()*maxDescripLine-startValue;
                    RotateAnimation animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(350);
                    animation.setFillAfter(true);
                    holder.expand_view.setBackgroundResource(R.drawable.btn_group_open);
                }
                // Each frame sets the height to startValue + deltaValue * interpolatedTime, which
                // reaches the target height when interpolatedTime is 1.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        holder.tv_content.setHeight((int) (startValue+deltaValue*interpolatedTime));
                    }
                };
                animation.setDuration(350);
                holder.tv_content.startAnimation(animation);
            }
        });
        return view;
    }

    /**
     * Replaces the backing list reference and redraws. A null list shows no rows, because getCount
     * returns 0.
     */
    public void setList(List<Thread1> mList){
        list = mList;
        notifyDataSetChanged();
    }

    class  ViewHolder{
        TextView tv_topic;
        TextView tv_post_time;
        TextView tv_realname;
        TextView tv_browse_count;
        TextView tv_reply_count;
        TextView tv_content;
        ImageView expand_view;

    }
}
