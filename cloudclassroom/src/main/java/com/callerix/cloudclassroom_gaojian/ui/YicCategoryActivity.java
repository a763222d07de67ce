/*
 * Shows a horizontal strip of course-category tabs and, under it, the course list for the selected
 * tab. onCreate binds an empty adapter and calls putValue, which downloads the category JSON into
 * a cache file when online. Whether that download succeeds, fails or is skipped, getCateFileJson
 * reads the file on disk, so the last saved copy is shown offline. Building the tabs selects the
 * first one and calls downloadCourse, which follows the same download-then-read-file path into
 * getCourseFileJson to refill the list. Tapping a row opens CourseDetailOneActivity for that
 * course.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_gaojian.bean.DownCourse;
import com.callerix.cloudclassroom_gaojian.bean.DownCourseBean;
import com.callerix.cloudclassroom_gaojian.bean.ZYCategoryBean;
import com.callerix.cloudclassroom_gaojian.tools.ActionSheet;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.widget.DelSlideListView;
import com.callerix.cloudclassroom_gaojian.widget.OnDeleteListioner;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 战疫云课堂课程分类列表
 */
public class YicCategoryActivity extends BaseActivity implements OnDeleteListioner,ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/**
	 * Views are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_edit)
	TextView tv_edit;
	@ViewInject(R.id.hsv_view)
	HorizontalScrollView hsv_view;
	@ViewInject(R.id.hsv_content)
	LinearLayout hsv_content;

	@ViewInject(R.id.delListView)
	DelSlideListView mListView;
	/**
	 * The adapter is replaced each time a course reply with status 1 arrives.
	 */
	private CourseListAdapter adapter;
	/**
	 * The item-click listener indexes this field, so it always reads the most recently loaded
	 * list.
	 */
	private List<DownCourse> courseList = new ArrayList<DownCourse>();
	private ArrayList<View> view_list;

	/**
	 * Passed unchanged to every CourseListAdapter built here.
	 */
	private int courseType=8;

	/**
	 * Cache file for the category JSON; every successful download overwrites it.
	 */
	private String categoryPath=MyApplication.getUserJsonDir()+"/zy_category.json";
	/**
	 * Holds the cache path of the most recently requested category; the download callbacks read
	 * this field when they run.
	 */
	private String coursePath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yic_course);
		ViewUtils.inject(this);

		tv_title.setText("战疫云课堂-优质课程展播");
		iv_back.setVisibility(View.VISIBLE);

		// An UNSPECIFIED spec of size 0 makes each view report its natural width. The title's
		// minimum width is the screen width minus both side widths, so it fills the middle. For
		// example, a 720 px screen with a 96 px back icon and a 120 px edit label gives 504.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		iv_back.measure(w, h);
		iv_back.measure(w, h);
		int left = iv_back.getMeasuredWidth();
		tv_edit.measure(w, h);
		int right = tv_edit.getMeasuredWidth();
		tv_title.setMinWidth(MyApplication.getWidth()-left-right);

		// The list stays empty until getCourseFileJson supplies data.
		courseList = new ArrayList<DownCourse>();
		adapter = new CourseListAdapter(ctx, courseList,courseType);
		mListView.setAdapter(adapter);
		mListView.setDeleteListioner(this);
		adapter.setOnDeleteListioner(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				DownCourse downCourse = (DownCourse) courseList.get(position);

				Intent intent = new Intent(ctx, CourseDetailOneActivity.class);
				intent.putExtra("course_id", downCourse.getId());//课程id
				intent.putExtra("assign_id", downCourse.getAssign_id());
				intent.putExtra("assign_name",tv_title.getText().toString());
				intent.putExtra("user_course_id", downCourse.getUser_course_id());

				ctx.startActivity(intent);
			}
		});

		// Starts the chain that loads the categories and then the first category's courses.
		putValue();
	}
	void putValue(){
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();

			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.host.example/tm/device/course_zhanyi.do",
					categoryPath, null, false, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {

							dialog_loading.dismiss();

							getCateFileJson();
						}

						@Override
						public void onFailure(HttpException e, String s) {
							dialog_loading.dismiss();

							// A failed download still falls through to reading the file, so any
							// earlier copy is shown.
							getCateFileJson();
						}

					});

		}else {
			getCateFileJson();
		}
	}

	/**
	 * Kept as a field so that each tab's click handler can look up its Recommend by position.
	 */
	ZYCategoryBean zYCategoryBean;
	/**
	 * Does nothing when the file is missing or is not JSON. New tabs are appended to hsv_content
	 * without removing existing ones.
	 */
	void getCateFileJson(){
		String jString = FileUtil.ReadTxtFile(categoryPath);
		if (FileUtil.isJson(jString)) {

			zYCategoryBean = new Gson().fromJson(jString,
					ZYCategoryBean.class);

			view_list = new ArrayList<View>();

			for (int i = 0; i < zYCategoryBean.getRecommend().size(); i++) {

				final View view = LayoutInflater.from(ctx).inflate(R.layout.item_zycate, null);

				final TextView tv = (TextView) view.findViewById(R.id.tv);
				final View line = (View) view.findViewById(R.id.line);
				tv.setText(zYCategoryBean.getRecommend().get(i).getName());
				tv.setGravity(Gravity.CENTER);
				view_list.add(view);
				// -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
				hsv_content.addView(view, -2, -1);

				// Each tab is first styled as unselected. Tab 0 is then restyled as selected and
				// its courses are requested at once.
				tv.setTextAppearance(ctx, R.style.Variable_date_black);

				line.setVisibility(View.GONE);
				if (i==0){
					tv.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					downloadCourse(zYCategoryBean.getRecommend().get(0));
				}

				// A final copy of i, so the anonymous listener can capture it.
				final int position=i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Resets every tab first, then highlights the tv and line captured for the
						// tapped tab.
						for (View view :view_list){
							TextView tv = (TextView) view.findViewById(R.id.tv);
							View line = (View) view.findViewById(R.id.line);
							tv.setTextAppearance(ctx, R.style.Variable_date_black);
							line.setVisibility(View.GONE);
						}
						tv.setTextAppearance(ctx, R.style.VariableCheck_date);
						line.setVisibility(View.VISIBLE);

						downloadCourse(zYCategoryBean.getRecommend().get(position));
					}
				});
			}
		}
	}

	/**
	 * Posts user_id and recommend_type. Each type gets its own cache file, so type 3 is saved as
	 * "3zycourse.json" in the user JSON directory.
	 */
	void downloadCourse(ZYCategoryBean.Recommend recommend){
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("recommend_type", recommend.getRecommend_type()+"");

		coursePath=MyApplication.getUserJsonDir()+"/"+recommend.getRecommend_type()+"zycourse.json";
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();

			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.host.example/tm/device/course_zhanyi!course.do",
					coursePath, params, true, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {

							dialog_loading.dismiss();

							getCourseFileJson(coursePath);
						}

						@Override
						public void onFailure(HttpException e, String s) {
							dialog_loading.dismiss();
							getCourseFileJson(coursePath);
						}

					});

		}
		else{
			getCourseFileJson(coursePath);
		}
	}
	void getCourseFileJson(String path){

		String jString = FileUtil.ReadTxtFile(path);

		if (FileUtil.isJson(jString)) {

			DownCourseBean bean = new Gson().fromJson(jString,DownCourseBean.class);
			// On status 1 a new adapter is bound to the returned courses. Any other status shows
			// an empty list. A file that is not JSON leaves the current list as it is.
			if (bean.getStatus()==1) {

				courseList = bean.getCourse();

				adapter = new CourseListAdapter(ctx,courseList,courseType);
				mListView.setAdapter(adapter);

			}else{
				courseList=new ArrayList<DownCourse>();
				adapter.setList(courseList);
			}

		}
	}

	/**
	 * Only the back icon is wired here; tapping it closes the activity.
	 */
	@OnClick({ R.id.iv_back})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns false, so no row can be deleted. The remaining listener callbacks are empty.
	 */
	@Override
	public boolean isCandelete(int pos)
	{

		return false;
	}

	@Override
	public void onDelete(int ind)
	{

	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onBack() {
	}

	@Override
	public void onClick(int which) {
	}
}
