/*
 * Binds a list of User_Class records to rows that show a name, training type, date range and a
 * collapsible introduction, plus one action button whose look and behavior depend on key. With key
 * 1 or 2 the button opens LocalWebActivity for classes that have an exam. With key 3 it shows
 * enrollment state, and where enrollment is open it posts a sign request. A successful request
 * calls DownloadAllStudyClass, which fetches the class JSON into a file, reparses it into list and
 * redraws. The user id is read once at construction, and key 3 also disables row clicks.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.User_Class;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.Parse;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.LocalWebActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class MyManagerClassFragmentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<User_Class> list;
	private LayoutInflater inflater;
	private NetWorkUtil netWorkUtil;
	private String user_id;
	private SharedPreferences sp;
	private Parse parse;
	/**
	 * Display mode set by the caller: 1 and 2 show exam buttons, 3 shows enrollment buttons and
	 * disables row clicks, and any other value leaves the button as it was inflated or last bound.
	 */
	private int key;
	/**
	 * Holds the same Activity as context at construction, but setList replaces only context, so
	 * toasts keep using the first activity while startActivity uses the latest one.
	 */
	private Activity ctx;
	/**
	 * Number of introduction lines visible while collapsed; the expand toggle appears only when
	 * the text has more lines than this.
	 */
	int maxDescripLine = 2;
	private boolean flag;

	public MyManagerClassFragmentAdapter(Activity context,
			ArrayList<User_Class> list, int key) {
		super();
		this.context = context;
		this.ctx = context;
		this.list = list;
		this.key = key;
		this.inflater = LayoutInflater.from(context);
		netWorkUtil = NetWorkUtil.getInstance(context);
		parse = new Parse(context);
		sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Read only once here, so "no" is sent as user_id if nothing was stored, and later changes
		// to the preference are not seen by this instance.
		user_id = sp.getString("user_id", "no");
	}

	public int getCount() {
		// A null list counts as empty, but getItem and getView still index it directly.
		if (this.list != null) {
			return this.list.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps data, context and mode together and redraws; the list is kept by reference, not
	 * copied.
	 */
	public void setList(final Activity context, ArrayList<User_Class> list,
			int key) {
		this.list = list;
		this.context = context;
		this.key = key;
		this.notifyDataSetChanged();
	}

	@SuppressLint({ "ResourceAsColor", "InlinedApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.managerclass_listitem, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.trainingtype = (TextView) convertView
					.findViewById(R.id.tv_trainingtype);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.apply = (ImageView) convertView.findViewById(R.id.btn_apply);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.description_view);
			holder.expandView = convertView.findViewById(R.id.expand_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Even positions get white and odd positions gray1, so position 3 is gray1; this is set on
		// every bind because rows are recycled.
		if ((position & 1) == 0) {
			convertView.setBackgroundResource(R.color.white);

		} else {
			convertView.setBackgroundResource(R.color.gray1);

		}

		final User_Class class_Study = list.get(position);
		holder.title.setText(class_Study.getClass_name());
		holder.trainingtype.setText(class_Study.getTraining_type());
		holder.date.setText(class_Study.getStart() + "至"
				+ class_Study.getEnd());
		holder.descriptionView.setText(class_Study.getIntroduction());
		final int class_exam = class_Study.getClass_exam();

		// Each bind collapses the text to maxDescripLine lines, so a 40 px line height gives 80
		// px; this matches the new click listener below, whose isExpand starts false.
		holder.descriptionView.setHeight(holder.descriptionView.getLineHeight()
				* maxDescripLine);
		if (!holder.descriptionView.getText().equals(""))
			holder.descriptionView.setVisibility(View.VISIBLE);
		else {
			holder.descriptionView.setVisibility(View.GONE);
		}
		final ViewHolder holder0 = holder;
		// getLineCount is only valid after layout, so the check is posted to run after this bind;
		// holder0 is captured because the posted code runs later.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				int lineCount = holder0.descriptionView.getLineCount();
				if (lineCount > maxDescripLine) {
					holder0.expandView.setVisibility(View.VISIBLE);
				} else {
					holder0.expandView.setVisibility(View.GONE);
				}
			}
		});
		// A new listener is attached on every bind, so its isExpand toggle resets together with
		// the height when a row is reused.
		convertView.findViewById(R.id.expand_view).setOnClickListener(
				new View.OnClickListener() {
					boolean isExpand;

					@Override
					public void onClick(View v) {
						isExpand = !isExpand;
						// Stops any running height animation so that startValue is the height at
						// this moment, which lets a second tap reverse from wherever the first one
						// stopped.
						holder0.descriptionView.clearAnimation();
						final int startValue = holder0.descriptionView
								.getHeight();
						int endValue = 0;
						if (isExpand) {
							int lineCount = holder0.descriptionView
									.getLineCount();
							// Full height fits every line, so 5 lines at 40 px give 200 px.
							endValue = holder0.descriptionView.getLineHeight()
									* lineCount;
							RotateAnimation rotate = new RotateAnimation(0,
									180f, Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							rotate.setDuration(350);
							rotate.setFillAfter(true);
							holder0.expandView
									.setBackgroundResource(R.drawable.btn_group_close);
						} else {
							endValue = holder0.descriptionView.getLineHeight()
									* maxDescripLine;
							RotateAnimation rotate = new RotateAnimation(180f,
									0, Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							rotate.setDuration(350);
							rotate.setFillAfter(true);
							holder0.expandView
									.setBackgroundResource(R.drawable.btn_group_open);
						}
						// Going from 80 px to 200 px gives a delta of 120, so halfway through
						// (interpolatedTime 0.5) the height is 140 px.
						final int deltaValue = endValue - startValue;
						Animation animation = new Animation() {
							protected void applyTransformation(
									float interpolatedTime,
									Transformation t) {
								holder0.descriptionView
										.setHeight((int) (startValue + deltaValue
												* interpolatedTime));
							}
						};
						animation.setDuration(350);
						holder0.descriptionView.startAnimation(animation);
					}
				});

		// In modes 1 and 2 only classes with a non-zero class_exam get a button, which opens
		// LocalWebActivity with the class id passed as a string extra.
		if (key == 1 || key == 2) {
			holder.apply.setVisibility(View.VISIBLE);
			if (class_exam != 0) {
				holder.apply.setBackgroundResource(R.drawable.btn_exam);
				holder.apply.setVisibility(View.VISIBLE);
				holder.apply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								LocalWebActivity.class);
						intent.putExtra("name", "考试中心");
						intent.putExtra("class_id", "" + class_Study.getId());
						context.startActivity(intent);
					}
				});
			} else {
				holder.apply.setVisibility(View.GONE);
			}
		} else if (key == 3) {
			// Mode 3 chooses the button from singn_verify. A value of 0 gives an enroll button
			// only when sign_open is non-zero and status is not 1. Values 1, 2 and 3 show a fixed
			// pending, pass or nopass image that is set not clickable. Any other value leaves the
			// button as it was.
			if (class_Study.getStatus() == 1
					&& class_Study.getSingn_verify() == 0) {
				holder.apply.setVisibility(View.GONE);
			} else {

				if (class_Study.getSingn_verify() == 0) {
					if (class_Study.getSign_open() == 0) {
						holder.apply.setVisibility(View.GONE);
					} else {
						holder.apply.setVisibility(View.VISIBLE);
						holder.apply
								.setBackgroundResource(R.drawable.btn_enroll);
						holder.apply.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String classId = class_Study.getId() + "";
								RequestParams params = new RequestParams();
								params.addBodyParameter("user_id", user_id);
								params.addBodyParameter("class_id", classId);
								// Checked before sending; without a connection only a toast is
								// shown and nothing is queued.
								if (netWorkUtil.isNetworkAvailable()) {
									studyClassApply(params);
								} else {
									UIs.showToast_bottom(ctx, "请检查网络连接");
								}

							}
						});
					}
				} else if (class_Study.getSingn_verify() == 1) {
					holder.apply.setVisibility(View.VISIBLE);
					holder.apply.setBackgroundResource(R.drawable.btn_pending);
					holder.apply.setClickable(false);
				} else if (class_Study.getSingn_verify() == 2) {
					holder.apply.setVisibility(View.VISIBLE);
					holder.apply.setBackgroundResource(R.drawable.btn_pass);
					holder.apply.setClickable(false);
				} else if (class_Study.getSingn_verify() == 3) {
					holder.apply.setVisibility(View.VISIBLE);
					holder.apply.setBackgroundResource(R.drawable.btn_nopass);
					holder.apply.setClickable(false);
				}

			}
		}
		return convertView;
	}

	/**
	 * Caches the child views found once per inflated row; it is stored as the row's tag.
	 */
	static class ViewHolder {
		TextView title, trainingtype, date, descriptionView;
		View expandView;
		ImageView apply;

	}

	/**
	 * Posts the sign request. A body of exactly "-1" is reported as failure; any other body counts
	 * as success and triggers a full reload of the class list.
	 */
	protected void studyClassApply(RequestParams params) {

		netWorkUtil
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"http://www.classroom-server.example/tm/device/clazz!sign.do", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String flag = responseInfo.result;

								if (flag.equals("-1")) {
									Toast.makeText(context, "报名失败!",
											Toast.LENGTH_SHORT).show();
								} else {
									DownloadAllStudyClass();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								UIs.showToast_bottom(ctx, "请检查网络连接");
							}
						});
	}

	/**
	 * On success this replaces list with the freshly parsed file, leaving key and context
	 * unchanged; a failure only shows a toast.
	 */
	public void DownloadAllStudyClass() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// The download target and the parse source are the same path, so the success callback
		// reads exactly the file just fetched.
		final String path = MyApplication.getUserJsonDir() + "/class.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"http://www.classroom-server.example/tm/device/clazz.do", path, params, false,
				true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						list = parse.getStudyClass(path, 2);
						notifyDataSetChanged();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UIs.showToast_bottom(ctx, "请检查网络连接");
					}
				});
	}

	@Override
	public boolean areAllItemsEnabled() {
		// In mode 3 rows are neither clickable nor selectable as list items, so taps reach only
		// the apply button.
		if (key == 3) {
			return false;
		} else {
			return super.areAllItemsEnabled();
		}
	}

	@Override
	public boolean isEnabled(int position) {

		if (key == 3) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}
}
