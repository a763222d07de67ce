/*
 * Feeds a grid of at most six recommended courses, each drawn from the grid_course_item layout.
 * getView reuses recycled rows through a holder filled by xUtils annotation injection, sizes the
 * cover image from the screen width, loads it asynchronously through BitmapUtils, and fills in the
 * course name and lecturer. The type passed to the constructor decides the last text line: either
 * the creation time, or a learner count with the number coloured blue.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.RecommendCourse;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<RecommendCourse> mList;
    private Context ctx;
    /**
     * Obtained from BitmapHelp for this context. getView sets its default loading and failure
     * images just before each display call, so the course placeholder shows in both states.
     */
    private BitmapUtils bitmapUtils;
    // type=1显示创建时间，type=2显示在学人数
    private int type;

    public RecommendAdapter(Context ctx, List<RecommendCourse> mList, int type) {
        this.ctx = ctx;
        this.mList = mList;
        this.type = type;
        mInflater = (LayoutInflater) this.ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        bitmapUtils = BitmapHelp.getBitmapUtils(this.ctx);
    }

    @Override
    public int getCount() {
        // Caps the list at six items. Entries past the sixth are never requested by getView or
        // getItem.
        if (mList.size() > 6) {
            return 6;
        } else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_course_item, null);
            holder = new MyHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        RecommendCourse item = mList.get(position);

        // 设置ImageView大小
        int imab_width = (MyApplication.getWidth() / 2) - 20;
        // Width is half the screen minus 20, and height keeps a 252:326 ratio with integer
        // truncation. On a 720-wide screen the width is 340 and the height is 340*252/326 = 262.
        int imag_height = imab_width * 252 / 326;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imab_width, imag_height);
        holder.iv_course.setLayoutParams(params);
        String picUrl = item.getLogo2();
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
        bitmapUtils.display(holder.iv_course, picUrl);

        holder.tv_coursename.setText(item.getCourse_name());
        holder.tv_courselecturer.setText(item.getLecturer());
        // A type other than 1 or 2 leaves this text view untouched, so a recycled row keeps
        // whatever an earlier item set.
        if (type == 1)
            holder.tv_create_time.setText(item.getCreate_time());
        else if (type == 2) {
            String string = item.getElective_count() + "人在学";
            // 高亮人数
            int start = string.indexOf(String.valueOf(item.getElective_count()));
            int end = start + String.valueOf(item.getElective_count()).length();
            SpannableStringBuilder style = new SpannableStringBuilder(string);
            style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
            holder.tv_create_time.setText(style);
        }

        return convertView;
    }

    static class MyHolder {
        @ViewInject(R.id.iv_course)
        private ImageView iv_course;
        @ViewInject(R.id.tv_coursename)
        private TextView tv_coursename;
        @ViewInject(R.id.tv_courselecturer)
        private TextView tv_courselecturer;
        @ViewInject(R.id.tv_create_time)
        private TextView tv_create_time;
    }
}
