/*
 * Shows a course catalogue: two category groups chosen by tabs, a grid of categories, a row of
 * year tabs, an All/Micro-course toggle, and a list of subjects filtered by year and type.
 * Category JSON is downloaded into a per-user file, or read from that cached file when offline,
 * and parsed with Gson. The first group's categories fill the grid, and the first category's
 * subject JSON is then fetched and read in the same download-then-read-file way. The full subject
 * list is kept in mSubjectList and narrowed by getFilterSubject into the adapter. The title block
 * (grid, years, toggle) is one view that moves between the list header and a PopupWindow. The
 * fields indexCheck, tvYear, tvSort, tvCharge and isFineColumns drive both the filter and the
 * summary text in the floating bar.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.CategoryAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Category;
import com.callerix.cloudclassroom_gaojian.bean.CategoryGroupBean;
import com.callerix.cloudclassroom_gaojian.bean.Category_group;
import com.callerix.cloudclassroom_gaojian.bean.Subject;
import com.callerix.cloudclassroom_gaojian.bean.SubjectBean;
import com.callerix.cloudclassroom_gaojian.tools.DateUtil;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.CourseListActivity;
import com.callerix.cloudclassroom_gaojian.ui.SerachActivity;
import com.callerix.cloudclassroom_gaojian.view.MyGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类
 *
 */
public class CategoryFragment extends BaseFragment implements OnClickListener {
	private ImageView iv_search;
	/**
	 * Host activity captured in onCreate; the HTTP callbacks and inflation below use it, so it
	 * must be set before onCreateView runs.
	 */
	private Activity ctx;
	
	/** 主题分类标题栏部分 */
	private MyGridView gvCategory;
	private CategoryAdapter categoryAdapter;
	/**
	 * Year tab views in the same order as years; a tab click walks this list to clear every
	 * highlight before marking the clicked one.
	 */
	private ArrayList<View> list;
	private HorizontalScrollView hsv_view;
	private RadioGroup liner;
	private RadioButton mic_Class, tv_All;
	private String[] years;
	private LinearLayout hsv_contentView, ll_view;
	private LayoutInflater mInflater;
	
	/** 专题栏和集团栏 */
	private TextView tv1, tv2;
	private View line01, line02;
	private RelativeLayout rl_1, rl_2, rl_cate;
	/**
	 * List header container; its add_ll child holds infoTitleView whenever the popup is not
	 * showing it.
	 */
	private View infoEmptyView, infoTitleView;
	/**
	 * Floating summary bar, visible only once the list header has scrolled off the top.
	 */
	private LinearLayout ll_suspension;
	private TextView tv_suspension;
	
	private ListView mListView;
	private PopupWindow popupwindow;
	private SubjectListAdapter subjectListAdapter;
	
	/** 请求的数据 */
	private CategoryGroupBean mBean;
	/**
	 * Categories of the active group, read by index through indexCheck and by click position.
	 */
	private List<Category> mCategorys = new ArrayList<>();
	/**
	 * Subjects currently shown after filtering, rebuilt from mSubjectList on every filter change.
	 */
	private List<Subject> mSubjects = new ArrayList<>();
	/**
	 * Unfiltered subjects of the selected category as parsed from its JSON; all refiltering starts
	 * from here.
	 */
	private List<Subject> mSubjectList = new ArrayList<>();
	
	// 点击item时获取的主题名字
	private String categoryName;
	/**
	 * Position in mCategorys of the selected category; setText reads it, so it must be updated
	 * before setText is called.
	 */
	private int indexCheck = 0;
	/**
	 * When true, getFilterSubject skips year and type filtering, the summary shows only the
	 * category name, and item clicks open type 12.
	 */
	private boolean isFineColumns = false; 	//是否是精品栏目
	private boolean tvCharge = true; 		// true 显示全部，false 只显示微课
	/**
	 * tvYear is the prefix matched against each subject's create_time; tvSort is the same year
	 * with 年 appended, for display only.
	 */
	private String tvYear, tvSort; 			// 顶部选中的年份
	private String categoryJson;
	/**
	 * Per-category cache path, e.g. category 7 gives "<user dir>/7_subject.json"; it is reassigned
	 * before each subject download or read.
	 */
	private String subjectJson;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getActivity();
		// Obtained here because onCreateView builds the header views through infoEmptyView and
		// infoTitleView, which need this inflater.
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category, null);
		// 搜索框部分
		tv_suspension = (TextView) rootView.findViewById(R.id.tv_suspension);
		ll_suspension = (LinearLayout) rootView.findViewById(R.id.ll_suspension);
		ll_view = (LinearLayout) rootView.findViewById(R.id.ll_view);
		rl_1 = (RelativeLayout) rootView.findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) rootView.findViewById(R.id.rl_2);
		
		// 两栏目的布局
		tv1 = (TextView) rootView.findViewById(R.id.tv1);
		tv2 = (TextView) rootView.findViewById(R.id.tv2);
		line01 = rootView.findViewById(R.id.line01);
		line02 = rootView.findViewById(R.id.line02);
		iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
		mListView = (ListView) rootView.findViewById(R.id.listView);

		iv_search.setOnClickListener(this);
		ll_suspension.setOnClickListener(this);
		rl_1.setOnClickListener(this);
		rl_2.setOnClickListener(this);
		// infoTitleView must run before any data load, because it creates categoryAdapter, which
		// getFileJson refreshes.
		infoEmptyView = infoEmptyView(); // 表头整体
		infoTitleView = infoTitleView();
		((LinearLayout) infoEmptyView.findViewById(R.id.add_ll)).addView(infoTitleView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The popup wraps the same title view as the header. A view can have only one parent, so
		// onClick removes it from add_ll before the popup shows.
		popupwindow = new PopupWindow(infoTitleView, LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
		// The adapter starts with the empty mSubjects list; real data arrives through refresh once
		// the subject JSON is read.
		subjectListAdapter = new SubjectListAdapter(ctx, mSubjects);
		mListView.addHeaderView(infoEmptyView); 	// 头部需在设置适配器之前添加
		mListView.setAdapter(subjectListAdapter);
		mListView.setOnItemClickListener(new ListItemClickListener());
		mListView.setOnScrollListener(new ListScrollListenter());
		
		categoryJson = MyApplication.getUserJsonDir() + "/" + "category.json";
		// Online, the file is downloaded first and then parsed; offline, whatever was cached
		// earlier is parsed directly.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			DownloadJson();
		} else {
			getFileJson();
		}
		return rootView;
	}
	
	/**
	 * 下载categor_gruop的json
	 */
	private void DownloadJson() {
		String url = "http://www.tm-server.example/tm/device/category.do";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// Posts user_id and writes the response into the categoryJson file. On failure, an
		// existing earlier copy is still parsed, so stale data beats an error.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, categoryJson, params, false,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						getFileJson();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (FileUtil.isExists(categoryJson)) {
							getFileJson();
						} else {
							dissmissDialog();
							UIs.showToast(ctx, R.string.dialog_updating_err, 0);
						}
					}
				});
	}

	/**
	 * 获取本地数据
	 */
	private void getFileJson() {
		// Needs valid JSON with status 1. It also needs category groups 0 and 1 to each have a
		// group name, and group 0 to have at least one category, because those are read by fixed
		// index.
		String textResults = FileUtil.ReadTxtFile(categoryJson);
		if (FileUtil.isJson(textResults)) {
			mBean = new Gson().fromJson(textResults, CategoryGroupBean.class);
			if (mBean != null && mBean.getStatus() == 1) {
				// Starts on the first group, so only its underline is shown.
				setVisibilityGone();
				line01.setVisibility(View.VISIBLE);
				List<Category_group> categoryGroups = mBean.getCategory_group(); // 获取group_name
				tv1.setText(categoryGroups.get(0).getGroup_name().get(0).getName());
				tv2.setText(categoryGroups.get(1).getGroup_name().get(0).getName());
				mCategorys = categoryGroups.get(0).getCategory();
				int categoryId = mCategorys.get(0).getId();

				categoryAdapter.refreshList(mCategorys); // 刷新主题

				// 标题栏不在列表头部时重新加入
				LinearLayout llContent = (LinearLayout) infoEmptyView.findViewById(R.id.add_ll);
				// The title view may be sitting in the popup when this runs; it is re-added only
				// when add_ll is empty, so it is never added twice.
				if (llContent.getChildCount() <= 0) {
					llContent.addView(infoTitleView, LayoutParams.MATCH_PARENT,	LayoutParams.WRAP_CONTENT);
				}
				// Subjects load for the first category of the first group, matching the grid's
				// default selection.
				subjectJson = MyApplication.getUserJsonDir() + "/" + categoryId + "_subject.json";
				if (netWorkUtil.isNetworkAvailable()) {
					DownloadSubjectJson(categoryId);
				} else {
					getsubjectJson();
				}
			} else {
				dissmissDialog();
				UIs.showToast(ctx, R.string.getdata_err, 0);
			}
		} else {
			dissmissDialog();
			UIs.showToast(ctx, R.string.getdata_err, 0);
		}
	}

	/**
	 * 获取本地json
	 */
	private void getsubjectJson() {
		// Shared end point of all subject loads. Status 1 replaces the full list and applies the
		// current year/type filter; any other result dismisses the dialog and shows an error
		// toast.
		String textResult = FileUtil.ReadTxtFile(subjectJson);
		if (FileUtil.isJson(textResult)) {
			SubjectBean mSubjectBean = new Gson().fromJson(textResult, SubjectBean.class);
			if (mSubjectBean.getStatus() == 1) {
				mSubjectList = mSubjectBean.getSubject();
				mSubjects = new ArrayList<>();
				subjectListAdapter.notifyDataSetChanged();
				List<Subject> filterSubject = getFilterSubject(mSubjects, mSubjectList);
				subjectListAdapter.refresh(filterSubject);
				LinearLayout llContent = (LinearLayout) infoEmptyView.findViewById(R.id.add_ll);
				// Replaces the MATCH_PARENT height that onClick sets before a group switch with
				// the container's current pixel height.
				llContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, llContent.getHeight()));
				dissmissDialog();
			} else {
				dissmissDialog();
				UIs.showToast(ctx, R.string.getdata_err, 0);
			}
		} else {
			dissmissDialog();
			UIs.showToast(ctx, R.string.getdata_err,0);
		}
	}

	public void dissmissDialog() {
		// Does nothing when the dialog is missing or already hidden, so every success and failure
		// path can call it.
		if (dialog_loading != null && dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
	}

	/**
	 * 下载subject的json
	 */
	private void DownloadSubjectJson(final int categoryId) {
		// Shown only if not already visible, because the initial load reaches here while the
		// dialog from onCreateView is still up.
		if (!dialog_loading.isShowing()) {
			dialog_loading.show();
		}
		String url = "http://www.tm-server.example/tm/device/subject.do";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// The category id is sent as a string form field alongside user_id.
		params.addBodyParameter("category_id", "" + categoryId);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, subjectJson, params, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						getsubjectJson();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (FileUtil.isExists(subjectJson)) {
							getsubjectJson();
						} else {
							dissmissDialog();
							UIs.showToast(ctx, R.string.dialog_updating_err, 0);
						}
					}
				});
	}

	/**
	 * 整个控件
	 */
	public View infoEmptyView() {
		// The inflated layout must contain add_ll, which the rest of the class uses as the slot
		// for the title view.
		return mInflater.inflate(R.layout.empty_view, null);
	}

	/**
	 * 主题部分顶部布局
	 */
	private View infoTitleView() {
		// Builds the title block once and assigns the grid, year strip and toggle fields that
		// later handlers use.
		View titleView = mInflater.inflate(R.layout.title_course, null);
		gvCategory = (MyGridView) titleView.findViewById(R.id.gv_category);
		rl_cate = (RelativeLayout) titleView.findViewById(R.id.rl_cate);
		hsv_view = (HorizontalScrollView) titleView.findViewById(R.id.hsv_view);
		hsv_contentView = (LinearLayout) titleView.findViewById(R.id.hsv_content);
		liner = (RadioGroup) titleView.findViewById(R.id.ll_tv);
		liner.setBackgroundResource(R.drawable.border1);
		mic_Class = (RadioButton) titleView.findViewById(R.id.tv_mic_class);   //微课
		tv_All = (RadioButton) titleView.findViewById(R.id.tv_all);   		   //全部
		rl_cate.setVisibility(View.VISIBLE);
		
		getDate();
		// The adapter is given the mCategorys list present now, which is still empty; later data
		// reaches it only through refreshList.
		categoryAdapter = new CategoryAdapter(getActivity(), mCategorys);
		gvCategory.setAdapter(categoryAdapter);
		liner.setOnCheckedChangeListener(new GroupCheckListener());
		gvCategory.setOnItemClickListener(new gvItemClickListener());
		return titleView;
	}

	/**
	 * 专辑的年份
	 */
	private void getDate() {
		// Clearing first lets TitleReset call this again without duplicating tabs.
		hsv_contentView.removeAllViews();
		list = new ArrayList<>();
		// 可选年份的集合
		years = DateUtil.Arr_YearsDate();
		for (int i=0; i < years.length; i++) {
			final int j = i;
			View view = LayoutInflater.from(ctx).inflate(R.layout.item_linearlayout, null);
			final TextView year = (TextView) view.findViewById(R.id.tv_item);
			final View line = view.findViewById(R.id.tv_bottom);
			year.setText(years[i] + "年");
			year.setGravity(Gravity.CENTER);
			list.add(view);  // 用来遍历存放HorizontalScrollView的内容
			// Each tab is a fifth of the screen width plus 0.5, truncated; a width of 1080 gives
			// 216.5, stored as 216, so five tabs span the screen.
			hsv_contentView.addView(view, (int) (MyApplication.getWidth() / 5 + 0.5f), LayoutParams.MATCH_PARENT);
			line.setVisibility(View.GONE);
			year.setTextAppearance(ctx, R.style.Variable_date);
			line.setVisibility(View.GONE);
			// Only the first year starts highlighted, matching the tvYear default set below.
			if (i == 0) {
				year.setTextAppearance(ctx, R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
			}
			// Each rebuild resets the selected year to years[0], so a rebuild always returns to
			// the first year.
			tvSort = years[0] + "年";
			tvYear = years[0];
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Scrolls by one tab less than the clicked index. For j = 3 with 216-pixel
					// tabs the target is 432, which leaves the clicked tab second from the left.
					hsv_view.smoothScrollTo(((j - 1) * (int) (MyApplication.getWidth() / 5 + 0.5f)), 0);
					for (View viewRe : list) {
						TextView yearRe = (TextView) viewRe.findViewById(R.id.tv_item);
						View lineRe = viewRe.findViewById(R.id.tv_bottom);
						yearRe.setTextAppearance(ctx, R.style.Variable_date);
						lineRe.setVisibility(View.GONE);
					}
					// Year state changes before setText so the summary bar shows the new year.
					tvSort = years[j] + "年";
					tvYear = years[j];
					setText();
					year.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					mSubjects = new ArrayList<>();
					subjectListAdapter.notifyDataSetChanged();
					// Refilters from the full list, so changing year never needs a new download.
					mSubjects = getFilterSubject(mSubjects, mSubjectList);
					subjectListAdapter.refresh(mSubjects);
					
				}
			});
		}
	}

	/**
	 * 全部/微课切换后重新筛选
	 */
	public void divisiveMicroCourse(RadioButton tv_MicroCourse, RadioButton tv_All, boolean isCharge) {
		// Runs after GroupCheckListener has set tvCharge; it updates the summary, then refilters
		// the full list under the new type setting.
		setText();
		mSubjects = new ArrayList<>();
		mSubjects = getFilterSubject(mSubjects, mSubjectList);
		subjectListAdapter.refresh(mSubjects);
	}

	/**
	 * Returns a new list. In the normal mode a subject is kept when its create_time starts with
	 * tvYear, and in micro mode (tvCharge false) it also needs type 2. With tvYear "2016", a
	 * type-1 subject created in 2016 passes under All but is dropped under Micro.
	 */
	public List<Subject> getFilterSubject(List<Subject> aSubjects, List<Subject> mSubjectList) {
		List<Subject> mSubjects = new ArrayList<>();
		if (isFineColumns) {
			mSubjects.addAll(mSubjectList);
		} else {
			int listSize = mSubjectList.size();
			for (int j = 0; j < listSize; j++) {
				// 课程的创建时间
				String createtime = mSubjectList.get(j).getCreate_time();
				int ceshi_type = mSubjectList.get(j).getType();
				if (!tvCharge) {
					//筛选出年和微课
					if (createtime.startsWith(tvYear) && ceshi_type == 2) {
						mSubjects.add(mSubjectList.get(j));
					}
				} else {
					// 全部
					if (createtime.startsWith(tvYear)) {
						mSubjects.add(mSubjectList.get(j));
					}
				}
			}
		}
		return mSubjects;
	}

	/**
	 * Like DownloadSubjectJson, but the URL is passed in and a failed download always re-reads the
	 * file; getsubjectJson then reports missing or invalid content with a toast.
	 */
	private void refreshSubjectJson(final int categoryId, String subjectUrl) {
		dialog_loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("category_id", "" + categoryId);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, subjectUrl, subjectJson, params, false,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						getsubjectJson();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						getsubjectJson();
					}
				});
	}

	/**
	 * 刷新SubjectList界面
	 */
	public void refreshView() {
		// Offline path for a category click. Invalid JSON or a status other than 1 empties the
		// list, a valid file is filtered and scrolled to the top, and the dialog is dismissed in
		// every case.
		String textResult = FileUtil.ReadTxtFile(subjectJson);
		Gson mGson = new Gson();
		if (!FileUtil.isJson(textResult)) {
			mSubjects = new ArrayList<>();
			subjectListAdapter.refresh(mSubjects);
		} else {
			SubjectBean mSubject = mGson.fromJson(textResult, SubjectBean.class);
			if (mSubject.getStatus() == 1) {
				mSubjects = new ArrayList<>();
				mSubjectList = mSubject.getSubject();
				mSubjects = getFilterSubject(mSubjects, mSubjectList);
				subjectListAdapter.refresh(mSubjects);
				mListView.setSelection(0);
			} else {
				mSubjects = new ArrayList<>();
				subjectListAdapter.refresh(mSubjects);
			}
		}
		dissmissDialog();
	}

	/**
	 * 隐藏两个栏目的下划线
	 */
	public void setVisibilityGone() {
		line01.setVisibility(View.GONE);
		line02.setVisibility(View.GONE);
	}

	/**
	 * 顶部TextView的字体显示
	 */
	public void setText() {
		// Builds text such as "<category> · 2016年 · 全部". It returns early on an empty mCategorys,
		// so indexCheck is never used before categories have loaded.
		String charge = "全部";
		if (!tvCharge) {
			charge = "微课";
		}
		if (mCategorys.isEmpty()) {
			return;
		}
		if (isFineColumns) {
			tv_suspension.setText(mCategorys.get(indexCheck).getName());
		} else {
			tv_suspension.setText(mCategorys.get(indexCheck).getName() + " · " + tvSort + " · " + charge);
		}
	}

	@Override
	public void onClick(View v) {
		// The title slot is looked up on each click because several branches resize or empty it.
		LinearLayout llContent = (LinearLayout) infoEmptyView.findViewById(R.id.add_ll);
		switch (v.getId()) {
		case R.id.iv_search:
			Intent intent = new Intent(getActivity(), SerachActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_suspension:	//主题列表展示,悬浮
			// Detaches the title view so the popup can host it; poponDismissListener puts it back.
			llContent.removeAllViews();
			showPopupWindow();
			break;
		case R.id.rl_1:	//课程主题
			// Group tabs are ignored until a category response with status 1 has been parsed,
			// because TitleReset reads mBean's groups.
			if (mBean == null || mBean.getStatus() != 1) {
				return;
			}
			isFineColumns = false;
			// Clicking the tab that is already active does nothing; only a change of group
			// reloads.
			if (line01.getVisibility() != View.VISIBLE) {
				// Expands the slot while the new group loads; getsubjectJson later pins it to a
				// pixel height.
				llContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				TitleReset(line01, tv1, 0);
			}
			break;
		case R.id.rl_2:	// 集团栏目
			if (mBean == null || mBean.getStatus() != 1) {
				return;
			}
			isFineColumns = false;
			if (line02.getVisibility() != View.VISIBLE) {
				llContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				TitleReset(line02, tv2, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更改Title的顶部显示状态
	 */
	public void TitleReset(View line, TextView tv, final int index) {
		// Switches to category group index (0 or 1) and resets the selection to the first
		// category, the first year and All before loading that category's subjects.
		dialog_loading.show();
		setVisibilityGone();
		line.setVisibility(View.VISIBLE);
		// 重置为第一个主题、第一个年份和全部
		hsv_view.smoothScrollTo(0, 0);
		mCategorys = new ArrayList<>();
		Category_group category_group = mBean.getCategory_group().get(index);
		mCategorys = category_group.getCategory();
		categoryName = mCategorys.get(0).getName();

		int category_id = mCategorys.get(0).getId();
		categoryAdapter.refreshList(mCategorys);
		categoryAdapter.refresh(0);
		indexCheck = 0;
		getDate();
		// If tv_all was not already checked, this fires GroupCheckListener, which sets tvCharge
		// and refilters the current list before the new subjects arrive.
		tv_All.setChecked(true);
		tvSort = DateUtil.Arr_YearsDate()[0] + "年";
		tvYear = DateUtil.Arr_YearsDate()[0];
		tvCharge = true;
		setText();
		mListView.setSelection(0);
		// Points the subject cache at the new group's first category, so the following download or
		// offline read uses the right file.
		subjectJson = MyApplication.getUserJsonDir() +"/"+ category_id + "_subject.json";
		if (netWorkUtil.isNetworkAvailable()) {
			DownloadSubjectJson(category_id);
		} else {
			getsubjectJson();
		}
	}

	/**
	 * 主题标题栏，悬浮按钮点击显示pop
	 */
	public void showPopupWindow() {
		// 设置PopupWindow获得焦点
		popupwindow.setFocusable(true);
		BitmapDrawable dw = new BitmapDrawable();// 让popupwindow获得焦点，反应外部点击时间
		popupwindow.setBackgroundDrawable(dw);// 设置弹出窗体的背景

		// popup消失时，把标题栏放回列表头部
		popupwindow.setOnDismissListener(new poponDismissListener());
		// 设置动画
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// Drops the title block down directly below ll_view.
		popupwindow.showAsDropDown(ll_view);
		// A touch reaching the popup's content view itself closes it, and returning false leaves
		// the event unconsumed.
		popupwindow.getContentView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupwindow.setFocusable(false);
				popupwindow.dismiss();
				return false;
			}
		});
	}

	/**
	 * 主题部分title部分
	 */
	class gvItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The selection is stored before setText so the summary names the newly chosen
			// category.
			indexCheck = position;
			categoryAdapter.refresh(position);
			if (popupwindow.isShowing()) {
				// Closing the popup runs poponDismissListener, which returns the title view to the
				// list header.
				popupwindow.dismiss();
			}
			setText();
			//获取分类ID
			int categoryId = mCategorys.get(position).getId();
			// 获取categoryName用来判断栏目类别
			categoryName = mCategorys.get(position).getName();
			// The year and type choices are kept, so the new category's subjects are filtered with
			// the current settings.
			subjectJson = MyApplication.getUserJsonDir() +"/"+ categoryId+ "_subject.json";
			if (netWorkUtil.isNetworkAvailable()) {
				// Online, fresh data is downloaded and then read; offline, refreshView reads the
				// cached file for this category.
				refreshSubjectJson(categoryId, "http://www.tm-server.example/tm/device/subject.do");
			} else {
				refreshView();
			}
		}
	}

	class poponDismissListener implements OnDismissListener {

		@Override
		public void onDismiss() {
			// 因需反复几次添加移除，先在onCreateView中添加一次
			LinearLayout llContent = (LinearLayout) infoEmptyView.findViewById(R.id.add_ll);
			// Puts the title view back into the header after the popup has released it, so the
			// next scroll shows it in place.
			llContent.addView(infoTitleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	class GroupCheckListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// tvCharge is set before divisiveMicroCourse because both getFilterSubject and setText
			// read it; the two buttons' backgrounds are then swapped to show the active side.
			switch (checkedId) {
			case R.id.tv_all:
				tvCharge = true;
				divisiveMicroCourse(mic_Class, tv_All, tvCharge);
				mic_Class.setBackgroundResource(R.drawable.background_right);
				tv_All.setBackgroundResource(R.drawable.background_all);
				break;
			case R.id.tv_mic_class:
				tvCharge = false;
				divisiveMicroCourse(mic_Class, tv_All, tvCharge);
				mic_Class.setBackgroundResource(R.drawable.background_mic);
				tv_All.setBackgroundResource(R.drawable.background_left);
				break;
			}
		}
	}

	/**
	 * 主体部分的listScrollListenter
	 */
	class ListScrollListenter implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Position 0 is the header holding the title block, so a first visible item of 1 or
			// more means it has scrolled away; the floating bar then appears with the current
			// summary.
			if (firstVisibleItem >= 1) {
				ll_suspension.setVisibility(View.VISIBLE);
				setText();
			} else {
				ll_suspension.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 主体部分的listItemClickListener
	 */
	class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions count the header at 0, so subtracting 1 maps the click to the
			// adapter's index.
			Subject subject = (Subject) subjectListAdapter.getItem(position - 1);
			Intent intent = new Intent(ctx, CourseListActivity.class);
			// Type 12 sends the subject's own name as the title; type 8 sends the fixed "课程列表"
			// title. Both send the subject id.
			if (isFineColumns) {
				intent.putExtra("type", 12);
				intent.putExtra("name", subject.getName());
			} else {
				intent.putExtra("type", 8);
				intent.putExtra("name", "课程列表");
			}
			intent.putExtra("subject_id", subject.getId());
			ctx.startActivity(intent);
		}
	}
}
