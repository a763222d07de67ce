/*
 * Builds teacher cards, each with an avatar loaded from a URL whose file-name part is
 * percent-encoded, the teacher name and a short duty title. The type given at construction
 * switches on a mode in which the list is cut to nine and cards at positions 0, 3 and 6 get a
 * category badge chosen by the teacher's type code. Rows are recycled through a holder kept in the
 * view tag, and sizes follow the screen width. setList replaces the data and triggers a redraw.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Teacher;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class RecommendTeacherAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Teacher> mList;
    private Context ctx;
    private BitmapUtils bitmapUtils;
    /**
     * A value of 1 limits the count to nine and turns on the badge icons. Any other value shows
     * the whole list, and the badge view is not touched for non-null items.
     */
    private int type;

    public RecommendTeacherAdapter(Context ctx, List<Teacher> mList, int type) {
        this.ctx = ctx;
        this.mList = mList;
        this.type = type;

        mInflater = (LayoutInflater) this.ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        bitmapUtils = BitmapHelp.getBitmapUtils(this.ctx);
    }

    @Override
    public int getCount() {
        if (mList != null) {
            // Only type 1 is capped. A null list counts as zero.
            if (type == 1 && mList.size() > 9) {
                return 9;
            } else {
                return mList.size();
            }
        } else {
            return 0;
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.teacher_item, null);
            holder = new ViewHolder();
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            holder.tv_total_course = (TextView) convertView.findViewById(R.id.tv_total_course);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Teacher item = mList.get(position);

        int imab_width = (MyApplication.getWidth() / 3) - 10;
        // Avatar height is four thirds of (width - 24). On a 720-wide screen the width is 230 and
        // the height is 206*4/3 = 274.
        int imag_height = (imab_width - 24) * 4 / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imab_width, imag_height);
        holder.iv_avatar.setLayoutParams(params);

        if (null != item) {
            String Logo = item.getAvatar();
            try {
                // 只对文件名部分做URL编码
                String d = URLEncoder.encode(FileUtil.getFileName(Logo), "UTF-8");
                String d1 = Logo.replace(FileUtil.getFileName(Logo), d);
                String picUrl = d1.replace("+", "%20");// 将加号转义为16进制的字符

                bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
                bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
                bitmapUtils.display(holder.iv_avatar, picUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (type == 1) {
                // At positions 0, 3 and 6 the badge is shown: type code "1" picks one drawable and
                // "0" the other. Any other code leaves the badge visible with its previous image.
                if (position == 0 || position == 3 || position == 6) {
                    holder.iv.setVisibility(View.VISIBLE);
                    if (item.getTeacher_type().equals("1"))
                        holder.iv.setImageResource(R.drawable.btn_jianchalei);
                    else if (item.getTeacher_type().equals("0"))
                        holder.iv.setImageResource(R.drawable.btn_zonghelei);
                } else {
                    holder.iv.setVisibility(View.INVISIBLE);
                }
            }

            holder.tv_teacher_name.setText(item.getTeacher_name());
            holder.tv_total_course.setText(item.getDuty_title_short());
        } else {
            // A null entry hides all four views of this row.
            holder.iv.setVisibility(View.INVISIBLE);
            holder.iv_avatar.setVisibility(View.INVISIBLE);
            holder.tv_teacher_name.setVisibility(View.INVISIBLE);
            holder.tv_total_course.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setList(List<Teacher> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView iv_avatar;
        ImageView iv;
        TextView tv_teacher_name;
        TextView tv_total_course;
    }
}
