/*
 * Lists every subject with alternating row backgrounds, showing a logo, the name, a course count
 * and a total period. Both numbers are coloured blue inside formatted resource strings. The
 * constructor tunes the BitmapUtils instance to use one loading thread and downscaled bitmaps.
 * getView reuses rows through an injected holder and skips reloading a logo already requested for
 * that image view. refresh swaps in a new list and redraws.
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
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Subject;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SubjectListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Subject> list;
    private Context ctx;
    private BitmapUtils bitmapUtils;
    private int count = 10;

    public SubjectListAdapter(Context ctx, List<Subject> list) {
        this.ctx = ctx;
        this.list = list;
        this.mInflater = (LayoutInflater) this.ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        bitmapUtils = BitmapHelp.getBitmapUtils(this.ctx);
        // These settings apply to the instance BitmapHelp returns for this context. Images load
        // one at a time and are decoded to at most 90 by 130 instead of full size.
        bitmapUtils.configThreadPoolSize(1);

        bitmapUtils.configDefaultShowOriginal(false);
        bitmapUtils.configDefaultBitmapMaxSize(90, 130);

    }

    @Override
    public int getCount() {
        // The list must be non-null before the view first asks for the count.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubjectListHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_subject, null);
            holder = new SubjectListHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else
            holder = (SubjectListHolder) convertView.getTag();

        // Even positions get gray1 and odd positions get white. Because the stripes follow the
        // position, recycled rows are always recoloured correctly.
        if ((position & 1) == 0)
            convertView.setBackgroundResource(R.color.gray1);
        else
            convertView.setBackgroundResource(R.color.white);

        String imgUrl = list.get(position).getLogo1();
        // The image view's tag holds the URL last requested for it. A recycled row that already
        // shows this URL skips a new load, so display runs only when the URL changes.
        if (!imgUrl.equals(holder.iv_course.getTag())) {
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
            bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
            bitmapUtils.display(holder.iv_course, imgUrl);
            holder.iv_course.setTag(imgUrl);
        }

        // 名称
        holder.subject_name.setText(list.get(position).getName());
        // 课程数
        int course_count = list.get(position).getCourse_count();
        // tv_course_count is a format pattern that takes the count. indexOf then finds the first
        // place those digits appear, which must be the count itself for the highlight to land on
        // it.
        String string = String.format(ctx.getResources().getString(R.string.tv_course_count), course_count);
        // 高亮课程数
        int start = string.indexOf(String.valueOf(course_count));
        int end = start + String.valueOf(course_count).length();
        SpannableStringBuilder style = new SpannableStringBuilder(string);
        style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
        holder.course_count.setText(style);

        // 时长
        float total_period = Math.round(list.get(position).getTotal_period() / 60f * 10) / 10f;
        String string1 = String.format(ctx.getResources().getString(R.string.tv_total_period), total_period);
        // 高亮时长
        int start1 = string1.indexOf(String.valueOf(total_period));
        int end1 = start1 + String.valueOf(total_period).length();
        SpannableStringBuilder style1 = new SpannableStringBuilder(string1);
        style1.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), start1, end1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
        holder.total_period.setText(style1);

        return convertView;
    }

    /** 刷新一次 */
    public void refresh(List<Subject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** 刷新ListView数据 */
    public void refreshCount() {
        this.count = this.count + 10;
        notifyDataSetChanged();
    }

    private class SubjectListHolder {
        @ViewInject(R.id.iv_course)
        ImageView iv_course;
        @ViewInject(R.id.tv_subject_name)
        TextView subject_name;
        @ViewInject(R.id.tv_course_count)
        TextView course_count;
        @ViewInject(R.id.tv_total_period)
        TextView total_period;
    }
}
