/*
 * Plain set of public widget references for course list rows, with no logic of its own; the code
 * that uses it assigns and reads the fields directly.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {

    public TextView course_name;
    public TextView course_time;
    public TextView tv_elective_count;
    public TextView tv_delete;
    public ImageView iv_type;

    public RelativeLayout ll_bottom;
    public ImageView iv_coursebg;
    public CheckBox checkBox;

    public TextView tv_lecturer;
    public TextView tv_lecturer_period;
    public TextView tv_lecturer_introduction;

    public ProgressBar progressBar1;
    public TextView tv_progress;
}
