/*
 * Builds the home recommendation screen. It downloads the recommendation JSON to a per-user file
 * and then always renders from that file, so an offline or failed load shows the last saved copy.
 * Parsing fills the banner, channel, category and teacher lists, and intoData rebuilds the banner
 * pager with its dots and inflates one row per channel and per category. A Timer posts to a
 * Handler every five seconds to advance the banner; this pauses while the user touches the pager
 * and between onPause and onResume. The unread notice badge is refreshed from the local database
 * on start and whenever the host MainActivity reports a button click.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.RecommendAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.RecommendCategoryAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.RecommendTeacherAdapter;
import com.callerix.cloudclassroom_gaojian.adapter.ViewPagerAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Recommend;
import com.callerix.cloudclassroom_gaojian.bean.RecommendBig;
import com.callerix.cloudclassroom_gaojian.bean.RecommendCourse;
import com.callerix.cloudclassroom_gaojian.bean.RecommendSmall;
import com.callerix.cloudclassroom_gaojian.bean.RecommendTeacher;
import com.callerix.cloudclassroom_gaojian.bean.Recommend_Category;
import com.callerix.cloudclassroom_gaojian.bean.Subject;
import com.callerix.cloudclassroom_gaojian.bean.Teacher;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.CourseListActivity;
import com.callerix.cloudclassroom_gaojian.ui.MainActivity;
import com.callerix.cloudclassroom_gaojian.ui.MicroActivity;
import com.callerix.cloudclassroom_gaojian.ui.NotificationActivity;
import com.callerix.cloudclassroom_gaojian.ui.RecommendSubjectActivity;
import com.callerix.cloudclassroom_gaojian.ui.SetActivity;
import com.callerix.cloudclassroom_gaojian.ui.TeacherMoreActivity;
import com.callerix.cloudclassroom_gaojian.ui.YicCategoryActivity;
import com.callerix.cloudclassroom_gaojian.view.BadgeView;
import com.callerix.cloudclassroom_gaojian.view.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends BaseFragment {
	@ViewInject(R.id.pull_refresh_scrollview)
	PullToRefreshScrollView mPullRefreshScrollView;

	@ViewInject(R.id.iv_set)
	ImageView iv_set;
	@ViewInject(R.id.iv_micro)
	ImageView iv_micro;
	@ViewInject(R.id.fl_notice)
	FrameLayout fl_notice;
	@ViewInject(R.id.badgeView)
	BadgeView badgeView;

	/**** ViewPager ****/
	@ViewInject(R.id.vp)
	ViewPager mViewPager;
	/**
	 * Page index the Handler moves the pager to. onPageSelected sets it, and autoSwitch sets it to
	 * the pager's current item plus one.
	 */
	private int currentItem; // 当前页面
	/**
	 * One dot per banner item. initHotViewPager rebuilds it, so its length equals bigList's size
	 * at that moment.
	 */
	private ImageView[] imageViews; // 用来显示小圆点
	@ViewInject(R.id.ll_dot)
	LinearLayout ll_dot;

	/**** lunbo ****/
	private TimerTask task;
	/**
	 * Cleared on touch down or move and set again on touch up. autoSwitch does nothing while it is
	 * false, so a tick that is still pending cannot move the pager under the user's finger.
	 */
	private boolean isContinue = true;
	/**
	 * One shared Timer. Each onResume and each touch-up schedules a new task on it, while onPause
	 * and touch-down cancel only the task currently held in task.
	 */
	private Timer timer = new Timer();
	/**
	 * Path of the cached recommendation file. It is set in onCreateView before any download or
	 * read, and both writing and parsing use it.
	 */
	private String recommendJson;

	/** 动态增加view **/
	@ViewInject(R.id.tv_channel)
	TextView tv_channel_name;
	@ViewInject(R.id.iv_more)
	ImageView iv_more;
	@ViewInject(R.id.iv_more1)
	ImageView iv_more1;
	@ViewInject(R.id.gv_course)
	MyGridView gv_course;
	@ViewInject(R.id.ll_view)
	LinearLayout ll_view;
	@ViewInject(R.id.tv_category_name)
	TextView tv_category_name;
	@ViewInject(R.id.ll_cate_view)
	LinearLayout ll_cate_view;
	@ViewInject(R.id.iv_cate_more)
	ImageView iv_cate_more;
	@ViewInject(R.id.gv_cate_subject)
	MyGridView gv_cate_subject;

	@ViewInject(R.id.tv_teacher)
	TextView tv_teacher;
	@ViewInject(R.id.rl_teacher)
	RelativeLayout rl_teacher;
	/** 广告 **/
	@ViewInject(R.id.page_view)
	FrameLayout page_view;

	/** 老师推荐 **/
	@ViewInject(R.id.gview)
	MyGridView gView;
	private RecommendTeacherAdapter recommendTeacherAdapter;

	/**
	 * Banner items shown in the pager; each successful parse replaces the list rather than merging
	 * into it.
	 */
	private List<RecommendBig> bigList = new ArrayList<RecommendBig>();
	/**
	 * Channel entries from the server's small list, keeping only those whose course list is
	 * non-null.
	 */
	private List<RecommendSmall> smallList = new ArrayList<RecommendSmall>();
	private List<Teacher> nosocomial_list;
	private List<Teacher> lobby_list;
	private List<Teacher> abroad_list;
	/**
	 * Subject categories from the parse. The value may be null, which addCategoryView checks
	 * before building rows.
	 */
	private List<Recommend_Category> CategoryList = new ArrayList<Recommend_Category>();

	/**
	 * Adapter mode that addChannelView picks for each channel row before building its
	 * RecommendAdapter.
	 */
	private int type;
	private Activity ctx;
	private MainActivity parentActivity;
	@ViewInject(R.id.ll_mian)
	LinearLayout ll_mian;

	/**
	 * Teachers shown in the grid: up to three per type group, with null padding where a group has
	 * fewer than three.
	 */
	private List<Teacher> teacher_list;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that download callbacks and click listeners can build intents, toasts and
		// inflated rows.
		this.ctx = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 这是获取的MainActivity的实例
		parentActivity = (MainActivity) getActivity();
		parentActivity.setButtonClickedListener(new MainActivity.OnButtonClickedListener() {

			@Override
			public void onclicked() {
				// 更新消息角标数字
				setNotice();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		// Binds every @ViewInject field and @OnClick method to the inflated layout. The fields are
		// null until this call, so the setup below has to come after it.
		ViewUtils.inject(this, view);

		recommendJson = MyApplication.getUserJsonDir() + "/recommendJson.json";
		// 初始化下拉刷新
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		// Only a pull from the top starts a refresh.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// When online, a refresh downloads again and shows the loading dialog;
						// when offline it only shows a toast and leaves the current content.
						if (netWorkUtil.isNetworkAvailable()) {
							parentActivity.dialog_loading.show();
							DownloadJson();
						} else {
							UIs.showToast_bottom(ctx,
									R.string.network_not_available);
						}
						// The pull indicator closes at once rather than waiting for the download;
						// the loading dialog shows progress instead.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
		// On first load, online mode downloads and reads the file in the callback, while offline
		// mode reads the cached file directly. If no valid cached JSON exists, the error toast
		// appears.
		if (netWorkUtil.isNetworkAvailable()) {
			parentActivity.dialog_loading.show();
			DownloadJson();
		} else {
			getFileJson();
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}

		/** 获取屏幕尺寸 **/
		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return view;
	}

	/** 获取数据 并解析，进行设置 **/
	private void DownloadJson() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("device", "2");// 区别app接口
		// Writes the response body to the recommendJson file. Success and failure both call
		// getFileJson, so a failed request still renders whatever copy was saved earlier.
		netWorkUtil.getHttp().download(HttpMethod.POST,
				"http://www.classroom-portal.example/tm/device/recommend.do",
				recommendJson, params, false,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> info) {
						// The dialog is dismissed only while the fragment is visible.
						if (parentActivity.dialog_loading != null
								&& parentActivity.dialog_loading.isShowing()
								&& isVisible()) {
							parentActivity.dialog_loading.dismiss();
						}
						getFileJson();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (parentActivity.dialog_loading != null
								&& parentActivity.dialog_loading.isShowing()
								&& isVisible()) {
							parentActivity.dialog_loading.dismiss();
						}
						getFileJson();
					}
				});
	}

	/**
	 * Reads the cached file, checks that it is JSON and parses it with Gson. Only status 1 updates
	 * the screen; a non-JSON file, a null parse or any other status all show the same error toast.
	 */
	public void getFileJson() {
		String json = FileUtil.ReadTxtFile(recommendJson);
		if (FileUtil.isJson(json)) {
			Recommend recommend = new Gson().fromJson(json, Recommend.class);
			if (recommend != null) {
				if (recommend.getStatus() != 1) {
					UIs.showToast(ctx, R.string.getdata_err,
							Toast.LENGTH_SHORT);
				} else {
					bigList = new ArrayList<RecommendBig>();
					smallList = new ArrayList<RecommendSmall>();
					CategoryList = new ArrayList<Recommend_Category>();

					// The server's lists replace the fields, so content from a previous load is
					// dropped rather than merged.
					bigList = recommend.getRecommend_big();
					List<RecommendSmall> small = recommend.getRecommend_small();
					RecommendTeacher teacher = recommend.getRecommend_teacher();
					CategoryList = recommend.getCategory();
					List<Teacher> teacher_recommend = teacher.getTeacher();
					// 小广告
					for (int i = 0; i < small.size(); i++) {
						if (small.get(i).getCourse() != null) {
							smallList.add(small.get(i));
						}
					}
					// The banner and the channel and category rows are built before the teacher
					// section, so they still render when the teacher list is empty.
					intoData();
					// 推荐老师
					if (teacher_recommend != null
							&& teacher_recommend.size() > 0) {
						nosocomial_list = new ArrayList<Teacher>();
						lobby_list = new ArrayList<Teacher>();
						abroad_list = new ArrayList<Teacher>();
						teacher_list = new ArrayList<Teacher>();

						rl_teacher.setVisibility(View.VISIBLE);
						tv_teacher.setText(teacher.getCategory_name());

						// 拆分老师 遍历老师数据，根据老师类型区分
						for (int i = 0; i < teacher_recommend.size(); i++) {
							String type = teacher_recommend.get(i)
									.getTeacher_type();
							Teacher teacherNode = teacher_recommend.get(i);
							if (type.equals("1")) {
								nosocomial_list.add(teacherNode);
							} else if (type.equals("0")) {
								lobby_list.add(teacherNode);
							}

						}
						// 补两个空数据，保证能取前三项
						if (nosocomial_list.size() != 0) {
							nosocomial_list.add(null);
							nosocomial_list.add(null);
							teacher_list.addAll(nosocomial_list.subList(0, 3));
						}
						if (lobby_list.size() != 0) {
							lobby_list.add(null);
							lobby_list.add(null);
							teacher_list.addAll(lobby_list.subList(0, 3));
						}
						if (abroad_list.size() != 0) {
							abroad_list.add(null);
							abroad_list.add(null);
							teacher_list.addAll(abroad_list.subList(0, 3));
						}
						// 给gridView设置数据
						recommendTeacherAdapter = new RecommendTeacherAdapter(
								ctx, teacher_list, 1);
						gView.setAdapter(recommendTeacherAdapter);

						gView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View itemView, int position, long id) {
								// Null padding cells do nothing when clicked. A real teacher opens
								// CourseListActivity with type 11, the teacher id, and the teacher
								// name as both teacher_name and name.
								Teacher teacher = (Teacher) recommendTeacherAdapter
										.getItem(position);
								if (teacher != null) {
									Intent intent = new Intent(ctx,
											CourseListActivity.class);
									intent.putExtra("type", 11);
									intent.putExtra("teacher_id",
											teacher.getId());
									intent.putExtra("teacher_name",
											teacher.getTeacher_name());
									intent.putExtra("name",
											teacher.getTeacher_name());
									ctx.startActivity(intent);
								}
							}
						});
					}
				}
			} else {
				UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			}
		} else {
			UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onStart() {
		// 设置消息角标数字
		super.onStart();
		// The badge count is read again each time the fragment becomes visible, so notices read on
		// another screen are reflected on return.
		setNotice();
	}

	/** 设置推荐界面数据 **/
	public void intoData() {
		if (recommendJson != null) {
			// Rebuilds all data-driven views from the current fields; getFileJson calls this after
			// each successful parse.
			initHotViewPager();
			// 展示动态创建的view
			addChannelView();
			addCategoryView();

			// Gives focus to the banner after the dynamic rows have been added beneath it.
			mViewPager.setFocusable(true);
			mViewPager.setFocusableInTouchMode(true);
			mViewPager.requestFocus();
			mViewPager.requestFocusFromTouch();
		} else {
			UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		/**** 轮播图 **/
		task = new TimerTask() {
			@Override
			public void run() {
				autoSwitch();
			}
		};
		// The first tick comes after 5 s and then every 5 s after that. The task runs on the Timer
		// thread, so autoSwitch only posts a message and never touches views directly.
		timer.scheduleAtFixedRate(task, 5000, 5000);
	}

	@Override
	public void onPause() {

		super.onPause();
		if (task != null) {
			// Cancels only the current task; the Timer itself stays in place for the next
			// onResume.
			task.cancel();
		}
	}

	/**
	 * xUtils routes clicks from these view ids to this method once ViewUtils.inject has run in
	 * onCreateView.
	 */
	@OnClick({ R.id.fl_notice, R.id.iv_micro, R.id.iv_set, R.id.iv_more1,
			R.id.iv_yiq, R.id.iv_back })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.iv_yiq:

			Intent intent = new Intent(ctx, YicCategoryActivity.class);
			// The micro screen receives the same user_id this fragment sends in its requests.
			intent.putExtra("user_id", user_id);
			startActivity(intent);

			break;
		case R.id.iv_back:
			getActivity().finish();
			break;
		case R.id.iv_set:
			startActivity(new Intent(ctx, SetActivity.class));

			break;
		case R.id.iv_micro:
			Intent intent2 = new Intent(ctx, MicroActivity.class);
			intent2.putExtra("user_id", user_id);
			startActivity(intent2);
			break;
		case R.id.fl_notice:
			Intent intent1 = new Intent(ctx, NotificationActivity.class);
			// The notification screen is opened with system_uuid as relation_id, which is the same
			// id setNotice uses to count unread notices.
			intent1.putExtra("relation_id", system_uuid);
			startActivity(intent1);
			break;
		case R.id.iv_more1:
			// 点击进入全部教师的页面
			startActivity(new Intent(ctx, TeacherMoreActivity.class));
			break;
		default:
			break;
		}
	}

	// 轮播条
	private void initHotViewPager() {
		// Clears the old pages before a new adapter is attached, so a refresh does not leave stale
		// banners behind.
		mViewPager.removeAllViews();
		// The banner height is half the app width, giving a 2:1 frame; for example, a width of
		// 1080 gives a height of 540.
		int height = MyApplication.getWidth() / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		page_view.setLayoutParams(params);
		final int big_size = bigList.size();
		// The array is sized here before initHotDots fills it, so its length always matches the
		// number of dots added.
		imageViews = new ImageView[big_size];
		/**** 小圆点 ****/
		initHotDots();
		// With no banners, no adapter is set and the dot row stays empty.
		if (big_size > 0) {
			ViewPagerAdapter adapter = new ViewPagerAdapter(ctx, bigList);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(0);
		}
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				// 遍历判断圆点
				for (int i = 0; i < imageViews.length; i++) {
					// The selected dot is chosen by position modulo the banner count. For example,
					// position 4 with 3 banners turns dot 1 green, and every other dot turns gray.
					imageViews[position % big_size]
							.setImageResource(R.drawable.bg_dot_green);
					if ((position % big_size) != i) {
						imageViews[i].setImageResource(R.drawable.bg_dot_gray);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		/** 设置触屏监听 **/
		mViewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move stop auto-advance, and up schedules a new five-second task.
				// Returning false lets the pager still handle the swipe.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 暂停
					isContinue = false;
					if (task != null) {
						task.cancel();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					if (task != null) {
						task.cancel();
					}
					break;
				case MotionEvent.ACTION_UP:
					// 开始
					isContinue = true;
					task = new TimerTask() {
						@Override
						public void run() {
							autoSwitch();
						}
					};
					timer.scheduleAtFixedRate(task, 5000, 5000);
					break;
				}
				return false;
			}
		});
	}

	// 初始化小圆点
	private void initHotDots() {
		// Removes the dots from any earlier load so the row matches the new bigList.
		ll_dot.removeAllViews();
		for (int i = 0; i < bigList.size(); i++) {
			ImageView imageView = new ImageView(ctx);
			imageView.setImageResource(R.drawable.bg_dot_gray);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Adds 10 px of margin on each side of every dot.
			params.setMargins(10, 0, +10, 0);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			// The first dot starts green to match setCurrentItem(0) in initHotViewPager.
			if (i == 0) {
				// 默认为第一张图
				imageViews[i].setImageResource(R.drawable.bg_dot_green);
			} else {
				imageViews[i].setImageResource(R.drawable.bg_dot_gray);
			}
			ll_dot.addView(imageViews[i]);
		}
	}

	/**
	 * Runs on the Timer thread. It computes the next page from the pager's current item and leaves
	 * the actual page change to the Handler.
	 */
	private void autoSwitch() {
		if (isContinue) {
			currentItem = mViewPager.getCurrentItem();
			currentItem++;
			// Removes any pending message first, so at most one page-advance message is queued at
			// a time.
			if (handler.hasMessages(500))
				handler.removeMessages(500);
			handler.sendEmptyMessage(500);
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 500) {
				// Moves to the index that autoSwitch stored in currentItem.
				mViewPager.setCurrentItem(currentItem);
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 遍历列表，展示动态view
	 */
	private void addChannelView() {
		// Clears the previous channel rows so a refresh does not duplicate them.
		ll_view.removeAllViews();
		for (int i = 0; i < smallList.size(); i++) {
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.recommend_channel_item, null);
			// Re-injecting into the new row rebinds tv_channel_name, gv_course and iv_more to that
			// row's views, so the calls below configure this row only.
			ViewUtils.inject(this, view);
			tv_channel_name.setText(smallList.get(i).getCategory_name());
			// The mode comes from comparing the channel name with string resources: the new-course
			// name gives 1, the hot-course name gives 2, and any other name gives 3.
			if (smallList
					.get(i)
					.getCategory_name()
					.equals(MyApplication.getAppContext().getResources()
							.getString(R.string.newCourse))) {
				type = 1;
			} else if (smallList
					.get(i)
					.getCategory_name()
					.equals(MyApplication.getAppContext().getResources()
							.getString(R.string.hotCourse))) {
				type = 2;
			} else {
				type = 3;
			}

			final List<RecommendCourse> courseList = smallList.get(i)
					.getCourse();
			final RecommendAdapter recommendAdapter = new RecommendAdapter(ctx,
					courseList, type);

			gv_course.setAdapter(recommendAdapter);
			// A tapped course opens CourseDetailOneActivity with its course_id and courseType 1.
			gv_course.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					RecommendCourse course = (RecommendCourse) recommendAdapter
							.getItem(position);
					Intent intent = new Intent(ctx, CourseDetailOneActivity.class);
					intent.putExtra("course_id", course.getCourse_id());
					intent.putExtra("courseType", 1);
					ctx.startActivity(intent);
				}
			});
			iv_more.setVisibility(View.VISIBLE);// 设置更多按钮
			// Copies the index into a final local so the click listener reads this row's channel
			// later.
			final int j = i;
			iv_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent();
					in = new Intent(ctx, CourseListActivity.class);
					// The list type comes from the channel name: 5 for new, 6 for hot, 7 for best.
					// A name that matches none of these still opens CourseListActivity, but with
					// no type or name extras.
					if (smallList
							.get(j)
							.getCategory_name()
							.equals(RecommendFragment.this.getResources()
									.getString(R.string.newCourse))) {
						in.putExtra("type", 5);
						in.putExtra("name", smallList.get(j).getCategory_name());

					} else if (smallList
							.get(j)
							.getCategory_name()
							.equals(RecommendFragment.this.getResources()
									.getString(R.string.hotCourse))) {
						in.putExtra("type", 6);
						in.putExtra("name", smallList.get(j).getCategory_name());
					} else if (smallList
							.get(j)
							.getCategory_name()
							.equals(RecommendFragment.this.getResources()
									.getString(R.string.bestCourse))) {
						in.putExtra("type", 7);
						in.putExtra("name", smallList.get(j).getCategory_name());
					}

					startActivity(in);

				}
			});
			// The row is added after its views are configured; its fields stay bound until the
			// next row's inject call rebinds them.
			ll_view.addView(view);
		}
	}

	private void addCategoryView() {
		// Clears the previous category rows; a null CategoryList leaves the section empty.
		ll_cate_view.removeAllViews();
		if (CategoryList == null) {
			return;
		} else {
			for (int i = 0; i < CategoryList.size(); i++) {
				View view = LayoutInflater.from(ctx).inflate(
						R.layout.recommend_category_item, null);
				// As in addChannelView, this inject rebinds tv_category_name, gv_cate_subject and
				// iv_cate_more to the newly inflated row.
				ViewUtils.inject(this, view);
				String name = CategoryList.get(i).getCategory_name();
				tv_category_name.setText(name);
				List<Subject> subject = CategoryList.get(i).getSubject();
				final RecommendCategoryAdapter CategoryAdapter = new RecommendCategoryAdapter(
						ctx, subject);
				gv_cate_subject.setAdapter(CategoryAdapter);

				gv_cate_subject.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						Subject subject = (Subject) CategoryAdapter
								.getItem(position);
						Intent intent = new Intent(ctx, CourseListActivity.class);
						// A tapped subject opens the course list with type 8 and that subject's
						// id.
						intent.putExtra("type", 8);
						intent.putExtra("subject_id", subject.getId());
						intent.putExtra("name", "课程列表");
						ctx.startActivity(intent);
					}
				});

				iv_cate_more.setVisibility(View.VISIBLE);// 添加more图标
				final int j = i;
				// The more icon opens RecommendSubjectActivity with the name and id of the
				// category this row was built for, which is captured through j.
				iv_cate_more.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in = new Intent(ctx, RecommendSubjectActivity.class);
						in.putExtra("name", CategoryList.get(j)
								.getCategory_name());
						in.putExtra("category_id", CategoryList.get(j)
								.getCategory_id());
						startActivity(in);
					}
				});
				ll_cate_view.addView(view);
			}
		}
	}

	/**
	 * Downloads the notice JSON to notice.json and lets parse store it in dbHelper. It then counts
	 * unread notices for uuid and shows or hides the badge; a failed request leaves the badge
	 * unchanged.
	 */
	private void getNotice() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		final String jsonPath = MyApplication.getUserJsonDir() + "/notice.json";

		netWorkUtil.getHttp().download(HttpMethod.POST,
				"http://www.classroom-portal.example/tm/device/notice.do",
				jsonPath, params, false, true,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> info) {
						parse.parseNotice(jsonPath, dbHelper);
						int write_num = dbHelper.getIntNewNotice(uuid);
						if (write_num > 0) {
							badgeView.setVisibility(View.VISIBLE);
							badgeView.setText(write_num + "");
						} else
							badgeView.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
	}

	/**
	 * Reads the unread count for system_uuid from the local database only, with no network call.
	 * The badge is shown with that number when it is positive and hidden otherwise.
	 */
	private void setNotice() {
		int write_num = dbHelper.getIntNewNotice(system_uuid);
		if (write_num > 0) {
			// The null check covers the MainActivity callback registered in onCreate, which can
			// fire before onCreateView has bound badgeView.
			if (badgeView != null) {
				badgeView.setVisibility(View.VISIBLE);
				badgeView.setText(write_num + "");
			}
		} else {
			if (badgeView != null) {
				badgeView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Sets a grid's height to fit all of its rows, so it can sit inside a scroll view without
	 * scrolling on its own. The column count and spacing are read through reflection from private
	 * GridView fields.
	 */
	public void setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int rows;
		int columns = 0;
		int horizontalBorderHeight = 0;
		Class<?> clazz = gridView.getClass();
		try {
			// 利用反射，取得每行显示的个数
			Field column = clazz.getDeclaredField("mRequestedNumColumns");
			column.setAccessible(true);
			columns = (Integer) column.get(gridView);
			// 利用反射，取得分割间距
			Field horizontalSpacing = clazz
					.getDeclaredField("mRequestedHorizontalSpacing");
			horizontalSpacing.setAccessible(true);
			horizontalBorderHeight = (Integer) horizontalSpacing.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断数据总数除以每行个数是否整除。不能整除代表有多余，需要加一行
		if (listAdapter.getCount() % columns > 0) {
			rows = listAdapter.getCount() / columns + 1;
		} else {
			rows = listAdapter.getCount() / columns;
		}
		int totalHeight = 0;
		// Measures one adapter item per row, with unbounded specs, and takes that item's height as
		// the height of the row.
		for (int i = 0; i < rows; i++) { // 只计算每项高度*行数

			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Adds the spacing between rows, of which there are rows - 1. For example, 3 rows of 200
		// px with 10 px spacing give 600 + 20 = 620.
		params.height = totalHeight + horizontalBorderHeight * (rows - 1);// 最后加上分割线总高度
		gridView.setLayoutParams(params);
	}

}
