/*
 * Search and browse screen for courses. Results come from one of four server queries: course type,
 * year, channel or keyword. downLoadCourseData writes each of them into the same cache file, then
 * parses it into the result list. A full-screen popup under the title bar offers six year buttons
 * counting back from the current year, two course-type buttons and two channel lists. downLoadData
 * fills those lists by fetching channel type 1 and then type 2. Choosing any entry sends the
 * matching query, closes the popup and resets the navigation label to white; onClick always clears
 * the search box at the end.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.PopupWindowAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Channel1;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SerachActivity extends BaseActivity implements View.OnClickListener{
	 private View title,view;
	 private TextView tv_cancel,tv_coursenavigation;
	 private InputMethodManager imm;
	 private ListView listView;
	 private LinearLayout layout;
	 private SearchView searchView;
	 private CourseListAdapter courseListAdapter;
	 private List<DownCourse> courseList;
	 boolean flag = true;
	 PopupWindow popupwindow = null;
	 private String channelJson,courseJson;
	 private TextView year01,year02,year03,year04,year05,year06,requiredCourse,electiveCourse;
	 private ArrayList<Channel1> channelList;
	 private PopupWindowAdapter adapter,adapter2;
	 /**
	  * Set by downLoadCourseData's type branches; a type outside "1" to "4" leaves the previous
	  * url in place and sends only user_id to it.
	  */
	 private String url;
	 private MyListView subjectList,jobList;
	 private SimpleDateFormat sdf;
	 private String date;
	 /**
	  * Current year as a number, used to label the six year buttons.
	  */
	 private int year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // findView must run first: findPopView attaches a listener to tv_coursenavigation, which
        // findView looks up, and the year labels below exist only after findPopView.
        findView();
        findPopView();
        sdf = new SimpleDateFormat("yyyy");
        date = sdf.format(new Date());
        year = Integer.parseInt(date);
        // If the current year is Y, year01 through year06 show Y down to Y-5, and those label
        // texts are later sent as the year parameter.
        year01.setText(""+year);
        year02.setText(""+(year-1));
        year03.setText(""+(year-2));
        year04.setText(""+(year-3));
        year05.setText(""+(year-4));
        year06.setText(""+(year-5));
    	// adapter feeds subjectList from channel type 1 and adapter2 feeds jobList from channel
    	// type 2, both filled in downLoadData.
    	adapter=new PopupWindowAdapter(this); //专业
    	adapter2=new PopupWindowAdapter(this); //岗位
    	subjectList.setAdapter(adapter);
        courseListAdapter = new CourseListAdapter(context, courseList,10);
		listView.setAdapter(courseListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				DownCourse hCourse=(DownCourse) courseListAdapter.getItem(position);				
				Intent intent=new Intent(ctx,CourseDetailOneActivity.class);
				// The tapped result's id is passed with courseType 1 to the detail screen.
				intent.putExtra("course_id", hCourse.getId());
				intent.putExtra("courseType", 1);
				ctx.startActivity(intent);
			}
		});
        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Channel1 channel1=(Channel1) adapter.getItem(position);
            	// A tapped channel from either list sends its id as a type "3" query.
            	downLoadCourseData(user_id, "3", ""+channel1.getId());
            	tv_coursenavigation.setTextColor(Color.WHITE);
            	popupwindow.dismiss();
            }
        });
    	jobList.setAdapter(adapter2);  
        jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Channel1 channel1=(Channel1) adapter2.getItem(position);
            	downLoadCourseData(user_id, "3", ""+channel1.getId());
            	tv_coursenavigation.setTextColor(Color.WHITE);
            	popupwindow.dismiss();
            }
        });
		// Keeps the search field expanded instead of starting as an icon.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty query sends nothing and clears any list filter; a non-empty query with
				// no network is silently dropped.
				if(TextUtils.isEmpty(query)){
					listView.clearTextFilter();
				}else{
					if(netWorkUtil.isNetworkAvailable()){
						 downLoadCourseData(user_id, "4", query);
					}
				}
				listView.setSelection(0);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				imm.hideSoftInputFromWindow(tv_coursenavigation.getWindowToken(), 0);
				// Passing false clears the box without submitting the now-empty query again.
				searchView.setQuery("", false);
				return true;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
	}
	public void findView(){   	
    	title=findViewById(R.id.title);
    	tv_cancel=(TextView) findViewById(R.id.tv_cancel);
    	tv_coursenavigation=(TextView) findViewById(R.id.tv_coursenavigation);
    	tv_coursenavigation.setVisibility(View.GONE);
		listView=(ListView) findViewById(R.id.listView2);
		searchView=(SearchView) findViewById(R.id.search);
		
    	tv_cancel.setOnClickListener(this);
    }
	
	public void findPopView(){
    	// Popup content is inflated with no parent, so every popup view is looked up from view,
    	// not from the activity layout.
    	view = LayoutInflater.from(this).inflate(R.layout.activity_popup_window, null); 
    	year01=(TextView) view.findViewById(R.id.year01);
    	year02=(TextView) view.findViewById(R.id.year02);
    	year03=(TextView) view.findViewById(R.id.year03);
    	year04=(TextView) view.findViewById(R.id.year04);
    	year05=(TextView) view.findViewById(R.id.year05);
    	year06=(TextView) view.findViewById(R.id.year06);
    	layout=(LinearLayout) view.findViewById(R.id.layout);
    	requiredCourse=(TextView) view.findViewById(R.id.requiredCourse);
    	electiveCourse=(TextView) view.findViewById(R.id.electiveCourse);
    	subjectList=(MyListView) view.findViewById(R.id.subjectlist);
    	jobList=(MyListView) view.findViewById(R.id.joblist);

    	year01.setOnClickListener(this);
    	year02.setOnClickListener(this);
    	year03.setOnClickListener(this);
    	year04.setOnClickListener(this);
    	year05.setOnClickListener(this);
    	year06.setOnClickListener(this);
    	requiredCourse.setOnClickListener(this);
    	electiveCourse.setOnClickListener(this);
    	tv_coursenavigation.setOnClickListener(this);
    	layout.setFocusable(true);
    	layout.setFocusableInTouchMode(true);
    	layout.requestFocus();//获取焦点 
    	popupwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
    	popupwindow.setFocusable(true);
    	popupwindow.setBackgroundDrawable(new BitmapDrawable());
    	// Any touch that reaches the popup's content view itself dismisses it; returning false
    	// leaves the event unconsumed so it still reaches the view. Focusable is cleared before
    	// the dismiss.
    	popupwindow.getContentView().setOnTouchListener(new View.OnTouchListener() { //用户点击该页面其他区域，popuwindow消失
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                  popupwindow.setFocusable(false);
                  popupwindow.dismiss();
                  tv_coursenavigation.setTextColor(Color.WHITE);
                  return false;
             }
         });
    	// Resets the label color however the popup closes, including paths that do not set it
    	// themselves.
    	popupwindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() { //popupwindow消失时执行相应操作
            @Override
            public void onDismiss() {
           	 	tv_coursenavigation.setTextColor(Color.WHITE);
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year01:
			// Year buttons send their own label text as the year with query type "2".
			downLoadCourseData(user_id, "2", ""+year01.getText());
			tv_coursenavigation.setTextColor(Color.WHITE);
			
			year01.setInputType(InputType.TYPE_NULL); //设置文本为只读属性
			popupwindow.dismiss();
			break;
		case R.id.year02:
			downLoadCourseData(user_id, "2", ""+year02.getText());
			tv_coursenavigation.setTextColor(Color.WHITE);
			year02.setInputType(InputType.TYPE_NULL); //设置文本为只读属性
			popupwindow.dismiss();
			break;
		case R.id.year03:
			downLoadCourseData(user_id, "2", ""+year03.getText());
			tv_coursenavigation.setTextColor(Color.WHITE);
			year03.setInputType(InputType.TYPE_NULL); //设置文本为只读属性
			popupwindow.dismiss();
			break;
		case R.id.year04:
			downLoadCourseData(user_id, "2", ""+year04.getText());
			tv_coursenavigation.setTextColor(Color.WHITE); 
			year04.setInputType(InputType.TYPE_NULL); //设置文本为只读属性
			popupwindow.dismiss();
			break;
		case R.id.year05:
			downLoadCourseData(user_id, "2", ""+year05.getText());
			tv_coursenavigation.setTextColor(Color.WHITE);
			year05.setInputType(InputType.TYPE_NULL); //设置文本为只读属性
			popupwindow.dismiss();
			break;
		case R.id.year06:
			downLoadCourseData(user_id, "2", ""+year06.getText());
			year06.setInputType(InputType.TYPE_NULL); //设置文本为只读属性
			tv_coursenavigation.setTextColor(Color.WHITE);
			popupwindow.dismiss();
			break;
		case R.id.requiredCourse:
			// Required and elective both use query type "1", sending type value "0" and "1"
			// respectively.
			downLoadCourseData(user_id, "1", "0");
			tv_coursenavigation.setTextColor(Color.WHITE);
			requiredCourse.setInputType(InputType.TYPE_NULL); //设置文本为只读属性
			popupwindow.dismiss();
			break;
		case R.id.electiveCourse:
			downLoadCourseData(user_id, "1", "1");
			tv_coursenavigation.setTextColor(Color.WHITE);
			electiveCourse.setInputType(InputType.TYPE_NULL); //设置文本为只读属性
			popupwindow.dismiss();
			break;
		case R.id.tv_cancel:
			// The first press only closes an open popup; the screen finishes only when the popup
			// is already closed.
			if (popupwindow.isShowing()) {
				 tv_coursenavigation.setTextColor(Color.WHITE);
				popupwindow.dismiss();
			}else{
				searchView.setFocusable(false);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
			break;
		case R.id.tv_coursenavigation:
			// Channel lists are fetched again on every tap of the label, even when the tap is
			// closing the popup.
			downLoadData("1");
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			popupwindow.setAnimationStyle(R.style.AnimationFade);
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
				if (tv_coursenavigation.getCurrentTextColor() == Color.GRAY) {
					tv_coursenavigation.setTextColor(Color.WHITE);
				}
			} else {
				popupwindow.showAsDropDown(title);//打开
				// Gray marks the popup as open; the other branch restores white only if the label
				// is still gray.
				tv_coursenavigation.setTextColor(Color.GRAY); 
			}
			break;
		default:
			break;
		}
		// Runs after every case, including the one that has just called finish.
		searchView.setQuery("", false);
	}
	
	/**
	 * The user_id parameter shadows the inherited field; the callers here pass that field.
	 */
	public void downLoadCourseData(String user_id,final String type,String value){
		// All four query types share this one file, so each result overwrites the last and
		// overlapping requests write to the same path.
		courseJson = MyApplication.getUserJsonDir() + "/reuire_mcourse.json";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		if (type.equals("1")) {
			params.addBodyParameter("type", value);
			url="http://www.classroom.example/tm/device/course!type.do";
		} else if(type.equals("2")){
			params.addBodyParameter("year", value);
			url="http://www.classroom.example/tm/device/course!year.do";
		}else if(type.equals("3")){ //通道
			params.addBodyParameter("channel_id", value);
			url="http://www.classroom.example/tm/device/channel!course.do";
		}else if(type.equals("4")){ //搜索
			params.addBodyParameter("keyword", value);
			url="http://www.classroom.example/tm/device/search.do";
		}
		dialog_loading.show();
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,url,
				courseJson, params, false, true,new RequestCallBack<File>() { 
				@Override
				public void onFailure(HttpException error, String msg) {
					// A failure only hides the dialog; the list keeps its previous results.
					dialog_loading.dismiss();
				}
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// The list is replaced only after the download finishes writing the cache
					// file.
					courseList = parse.getCourseList1(courseJson);
					courseListAdapter.setList(courseList);
					dialog_loading.dismiss();
				}
			});
	}
	
	public void downLoadData(final String channel_type){
        RequestParams params = new RequestParams();
        params.addBodyParameter("channel_type", channel_type);
        // Channel type "1" caches to 1_channel.json and every other type to 2_channel.json.
        if(channel_type.equals("1")){
            channelJson = MyApplication.getUserJsonDir()+"/1_channel.json";
        }else{
            channelJson = MyApplication.getUserJsonDir()+"/2_channel.json";
        }
        netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/channel.do",
                channelJson, params, false, true,new RequestCallBack<File>() { 
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				channelList = parse.getChannelList(channelJson);// 获取JSON中的通道列表
				if (channel_type.equals("1")) {
				adapter.setList(SerachActivity.this,channelList);
				// The type 1 success chains a type 2 request, which does not chain further; if
				// type 1 fails, type 2 is never requested.
				downLoadData("2");
				} else {
					adapter2.setList(SerachActivity.this,channelList);
				}
			}
		});
    }
		
	@Override
    public void onBackPressed() {
   	 	// Collapses the search view before closing the screen.
   	 	searchView.setFocusable(false);
   	 	searchView.setIconified(true);//收起搜索框
   	 	finish();
    }

}
