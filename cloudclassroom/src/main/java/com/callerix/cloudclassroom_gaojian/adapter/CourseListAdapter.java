/*
 * Renders DownCourse entries as course cards. Each card has a cover image loaded by xUtils
 * BitmapUtils, the name and lecturer, a highlighted elective count and period, the upload time, a
 * "new" badge for recent uploads and, for some course types, a completion bar. The constructor
 * fixes the cover size from the screen width and obtains shared MyDbHelper and NetWorkUtil
 * instances. getView reads each row's progress from the database. Taps on a row's delete action
 * are forwarded by position to an OnDeleteListioner set from outside. setVisflag shows or hides
 * per-row checkboxes, whose checked state comes from each item's flag.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.tools.BitmapHelp;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.widget.OnDeleteListioner;
import com.lidroid.xutils.BitmapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 课程列表adapter
 */
public class CourseListAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * Public so callers can read or change items directly; setList replaces the reference instead
     * of copying it.
     */
    public List<DownCourse> list;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private MyDbHelper dbHelper;
    private NetWorkUtil netWorkUtil;
    /**
     * Receives the row position when that row's delete action is tapped. It may stay null, in
     * which case taps do nothing.
     */
    private OnDeleteListioner mOnDeleteListioner;
    private int width;
    private int height;
    /**
     * Course category from the caller. It decides whether the progress bar appears (only for 1 to
     * 4 or 9) and forces 100% for 3.
     */
    private int courseType;

    public CourseListAdapter(Context ctx, List<DownCourse> list,int type) {
        this.ctx = ctx;
        this.list = list;
        this.courseType = type;
        // The cover is two fifths of the screen width, divided by 5 first. For a 1080 px screen
        // that is 1080/5 = 216, times 2 = 432. The height keeps a 326:252 ratio: 432*252/326 = 333
        // after integer division.
        width = ((MyApplication.getWidth()) / 5) * 2;
        height = width * 252 / 326;
        mInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtils = BitmapHelp.getBitmapUtils(this.ctx);
        // Covers are decoded on one thread and scaled down to at most the card size, rather than
        // keeping the original bitmap.
        bitmapUtils.configThreadPoolSize(1);
        bitmapUtils.configDefaultShowOriginal(false);
        bitmapUtils.configDefaultBitmapMaxSize(width, height);
        dbHelper = MyDbHelper.getInstance(ctx);
        netWorkUtil = NetWorkUtil.getInstance(ctx);
    }
    
  public void setOnDeleteListioner(OnDeleteListioner listioner){
  	mOnDeleteListioner=listioner;
  	
  }
    
    /**
     * A null list yields zero rows instead of throwing.
     */
    public int getCount() {
    	if(list!=null){
    		return list.size();
    	}else{
    		return 0;
    	}
        
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    

    int currentYear;
    public void setYear(int year){
    	currentYear = year;
    	
    }
    
    public Boolean mClick = false;
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course, null);
            vh = new ViewHolder();
            vh.course_name = (TextView) convertView.findViewById(R.id.course_name);
            vh.tv_lecturer = (TextView) convertView.findViewById(R.id.tv_lecturer);
            vh.tv_lecturer_introduction = (TextView) convertView.findViewById(R.id.tv_lecturer_introduction);
            vh.tv_lecturer_period = (TextView) convertView.findViewById(R.id.tv_lecturer_period);
            vh.iv_coursebg = (ImageView) convertView.findViewById(R.id.iv_coursebg);
            vh.tv_elective_count = (TextView) convertView.findViewById(R.id.tv_elective_count);
            vh.ll_bottom = (RelativeLayout) convertView.findViewById(R.id.ll_bottom);
            vh.tv_delete = (TextView) convertView.findViewById(R.id.delete_action);
            vh.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            vh.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
            vh.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            vh.course_time = (TextView) convertView.findViewById(R.id.course_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        //判断奇偶，设置不同的颜色
        if ((position & 1) == 0) {
            convertView.setBackgroundResource(R.color.white);
        }else{
            convertView.setBackgroundResource(R.color.gray1);
        }
        
        // A new listener is built on every bind, so a recycled row reports the position it
        // currently shows rather than the one it was created for.
        View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnDeleteListioner!=null){
 		            mOnDeleteListioner.onDelete(position);
 	           }				
			}
		};

      vh.checkBox.setChecked(list.get(position).isFlag());
      vh.checkBox.setVisibility(View.VISIBLE);
		// visflag switches the whole list between normal and selection mode. GONE also removes the
		// checkbox from the row's layout.
		if(visflag){
			vh.checkBox.setVisibility(View.VISIBLE);
		}else{
			vh.checkBox.setVisibility(View.GONE);
		}
        vh.tv_delete.setOnClickListener(onClickListener);
        DownCourse downCourse = list.get(position);
        // The progress area is hidden by default and shown again further down only for course
        // types that display progress.
        vh.ll_bottom.setVisibility(View.GONE);
        String create_time = downCourse.getCreate_time();
        // A null or empty create time is shown as an empty value after the upload label.
        if(TextUtils.isEmpty(create_time))create_time ="";
        vh.course_time.setText("上传："+create_time);
        //加载课程背景
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
        // Forces the cover view to the width and height computed in the constructor.
        vh.iv_coursebg.setLayoutParams(new LinearLayout.LayoutParams(width,height));
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);

        String logo2 = list.get(position).getLogo2();

        // Loads the cover from the logo2 address into the view in the background. bg_course_image
        // is shown while loading or if loading fails, because it was set as the default just
        // above.
        bitmapUtils.display(vh.iv_coursebg, logo2);

        int elective_count = downCourse.getElective_count();

        vh.course_name.setText(downCourse.getCourse_name());
        vh.tv_lecturer.setText(String.format(ctx.getResources().getString(R.string.tv_lecturer), downCourse.getLecturer()));

        String elective = "" +elective_count;
        String content = String.format(ctx.getResources().getString(R.string.tv_elective_count), elective);
        // Finds the first place the number appears in the formatted text and colors only those
        // digits blue. For example, if the text were "12 enrolled", p is 0 and the span covers
        // characters 0 to 2. If the template's fixed text holds the same digits before the
        // placeholder, that earlier occurrence is colored instead.
        int p = content.indexOf(String.valueOf(elective_count));
        //设置颜色
        int color;
        SpannableStringBuilder style1 = new SpannableStringBuilder(content);
        color = ctx.getResources().getColor(R.color.blue);
        style1.setSpan(new ForegroundColorSpan(color),p,p+ String.valueOf(elective_count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vh.tv_elective_count.setText(style1);

        vh.tv_lecturer_introduction.setText(downCourse.getLecturer_introduction());

        // The period goes through the same format, search and blue-span steps as the elective
        // count.
        String period = ""+downCourse.getPeriod();
        String content1 = String.format(ctx.getResources().getString(R.string.tv_lecturer_period), period);
        int p1 = content1.indexOf(String.valueOf(downCourse.getPeriod()));
        //设置颜色
        int color1;
        SpannableStringBuilder style = new SpannableStringBuilder(content1);
        color1 = ctx.getResources().getColor(R.color.blue);
        style.setSpan(new ForegroundColorSpan(color1),p1,p1+ String.valueOf(downCourse.getPeriod()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vh.tv_lecturer_period.setText(style);

        if(!TextUtils.isEmpty(downCourse.getCreate_time())){
            // dateDiff returns an absolute day count, so a create time up to 30 days before or
            // after today shows the badge. A string dateDiff cannot parse gives 0, which also
            // shows the badge.
            if(dateDiff(downCourse.getCreate_time(),DateUtil.getdate())<=30){
                vh.iv_type.setVisibility(View.VISIBLE);
                vh.iv_type.setImageResource(R.drawable.ico_new);
            }else{
                vh.iv_type.setVisibility(View.GONE);
            }
        }else{
            vh.iv_type.setVisibility(View.GONE);
        }

        double progress = 0;
        //课件类型为2时不显示进度
        if(((courseType<5&&courseType>0)||courseType == 9)&&downCourse.getCourseware_type()!=2){
            vh.ll_bottom.setVisibility(View.VISIBLE);
            //课程类型为3时进度固定显示100%
            if(courseType == 3){
                progress = 100;
            }else{
                // For the other qualifying types, the progress comes from the database, looked up
                // with the course id, the course itself and the user-course id.
                progress = dbHelper.getprogressBar(downCourse.getId(),downCourse,downCourse.getUser_course_id());
            }
            //设置课程完成百分比进度条
            vh.progressBar1.setMax(100);
            vh.progressBar1.setProgress((int)progress);
            // The bar takes the truncated int while the label prints the double. For example, 45.7
            // puts the bar at 45 and shows "45.7%", and 100 shows "100.0%".
            vh.tv_progress.setText(progress+"%");
        }else{
            vh.ll_bottom.setVisibility(View.GONE);
        }
        
        
        
        return convertView;
    }
   
	public class ViewHolder {
        TextView course_name;
        TextView tv_lecturer;
        TextView tv_lecturer_introduction;
        TextView tv_lecturer_period;
        ImageView iv_coursebg;
        TextView tv_elective_count;
        RelativeLayout ll_bottom;
        TextView tv_delete;
        ImageView iv_type;
        TextView tv_progress;
        ProgressBar progressBar1;
        CheckBox checkBox;
        TextView course_time;
    }

    /**
     * Replaces the backing list reference and redraws every visible row.
     */
    public void setList(List<DownCourse> list){
        this.list = list;
        this.notifyDataSetChanged();
    }
    
   private boolean visflag= false;
   
    /**
     * Redraws right away, so every visible row shows or hides its checkbox together.
     */
    public void setVisflag(Boolean flag){
    	visflag =flag;
    	notifyDataSetChanged();
    	
    }

    /**
     * 两日期比较大小
     * @param DATE1  前一时间
     * @param DATE2  后一时间
     * @return 返回之差为天数
     */
    public static int dateDiff(String DATE1, String DATE2) {
        // Only the "yyyy-MM-dd" pattern is used. parse(String) stops after the pattern, so
        // trailing text such as a time of day is ignored and the comparison is by calendar day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = df.parse(DATE1);
            Date d2 = df.parse(DATE2);
            long diff = d2.getTime() - d1.getTime();
            // Divides the millisecond difference by 86,400,000 and truncates toward zero, so 47
            // hours counts as 1 day. Math.abs makes the order of the two arguments irrelevant.
            long days = diff / (1000 * 60 * 60 * 24);
            return (int) Math.abs(days);
        } catch (ParseException e) {
            e.printStackTrace();
            // If either string fails to parse, the result is 0 days rather than an exception.
            return 0;
        }
    }
    

}
