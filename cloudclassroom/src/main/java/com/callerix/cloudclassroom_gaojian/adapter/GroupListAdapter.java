/*
 * Builds the rows of the group list shown by GroupActivity: each row has the group name, its
 * member count, an introduction that can be expanded or collapsed, and a join or quit button.
 * Tapping the button first checks the network, shows the shared dialog and posts the user and
 * group ids. If the server answers 1, setChange downloads the group list again into group.json,
 * parses it and swaps it in through setData. The dialog is dismissed on every path that ends a
 * request chain.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Dialog;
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
import com.callerix.cloudclassroom_gaojian.bean.GroupList;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.Parse;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.GroupActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

	/**
	 * Typed as GroupActivity so the callbacks can read its user_id and call DownLoadJson.
	 */
	private GroupActivity ctx;
	private ArrayList<GroupList> data;
	private NetWorkUtil netWorkUtil;
	/**
	 * Shown when a join or quit request starts; every server callback dismisses it.
	 */
	private Dialog dialog;
	private Parse parse;
	/**
	 * When false, a refresh keeps only groups whose status is 1; when true, it keeps every group.
	 */
	private boolean isAll;

	public GroupListAdapter(GroupActivity ctx, ArrayList<GroupList> data,
			Dialog dialog, boolean isAll) {
		this.ctx = ctx;
		this.data = data;
		this.dialog = dialog;
		this.isAll = isAll;
		this.netWorkUtil = NetWorkUtil.getInstance(ctx);
		this.parse = new Parse(ctx);
	}

	/**
	 * Replaces both the list and the filter mode, then redraws; setChange calls this once the new
	 * list is parsed.
	 */
	public void setData(ArrayList<GroupList> data, boolean isAll) {
		this.data = data;
		this.isAll = isAll;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives an empty view instead of throwing.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Collapsed height of the introduction, in lines. It sets the starting height, decides whether
	 * the expand button appears, and is the target when collapsing; with a 40px line height this
	 * gives 80px.
	 */
	int maxDescripLine = 2;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(ctx).inflate(R.layout.grouplist_item,
					null);
			holder.groupName = (TextView) view.findViewById(R.id.group_name);
			holder.groupCount = (TextView) view.findViewById(R.id.group_count);
			holder.groupIntro = (TextView) view.findViewById(R.id.group_intro);
			holder.quit_image = (ImageView) view.findViewById(R.id.quit_image);
			holder.expandView = view.findViewById(R.id.expand_view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		final GroupList gList = data.get(position);
		holder.groupName.setText(gList.getGroup_name());
		holder.groupCount.setText(gList.getUser_count() + "人");
		holder.groupIntro.setText(gList.getIntroduction());
		// Each bind attaches a new expand listener whose isExpand starts false, so the row is
		// forced back to collapsed height to match, even if a recycled view was left expanded.
		holder.groupIntro.setHeight(holder.groupIntro.getLineHeight()
				* maxDescripLine);
		final ViewHolder holder0 = holder;
		// getLineCount is only valid after layout, so the check is posted to run after the current
		// pass. The button shows only when the text needs more than two lines.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				holder0.expandView
						.setVisibility(holder0.groupIntro.getLineCount() > maxDescripLine ? View.VISIBLE
								: View.GONE);
			}
		});
		holder.expandView.setOnClickListener(new View.OnClickListener() {

			boolean isExpand;

			@Override
			public void onClick(View v) {
				// This flag belongs to the listener created for this bind, so its state resets
				// when the row is rebound.
				isExpand = !isExpand;
				holder0.groupIntro.clearAnimation();
				// The animation starts from the current height, and any running animation is
				// cleared first, so a tap during an animation continues from where the text is.
				final int StartValue = holder0.groupIntro.getHeight();
				int endValue;
				RotateAnimation rotate;
				if (!isExpand) {
					endValue = holder0.groupIntro.getLineHeight()
							* maxDescripLine;
					rotate = new RotateAnimation(180f, 0f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(350);
					rotate.setFillAfter(true); // 设置保持动画最后的状态
					holder0.expandView
							.setBackgroundResource(R.drawable.btn_group_open);
				} else {
					// The expanded target is the full text height; for example, 5 lines at 40px
					// gives 200px.
					endValue = holder0.groupIntro.getLineHeight()
							* holder0.groupIntro.getLineCount();
					rotate = new RotateAnimation(0f, 180f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(350);
					rotate.setFillAfter(true); // 设置保持动画最后的状态
					holder0.expandView
							.setBackgroundResource(R.drawable.btn_group_close);
				}
				// Collapsing from 200px to 80px gives a delta of -120, so halfway through the
				// height is 140px.
				final int deltaValue = endValue - StartValue;

				// Height is applied on every frame instead of scaling the view, so the rows below
				// move with it during the 350 ms.
				Animation a = new Animation() {
					protected void applyTransformation(float interpolatedTime,
							Transformation t) {
						holder0.groupIntro
								.setHeight((int) (StartValue + deltaValue
										* interpolatedTime));
					}
				};
				a.setDuration(350);
				holder0.groupIntro.startAnimation(a);
			}
		});

		// Status 0 shows the add icon and joins the group; any other status shows the exit icon
		// and quits it.
		if (data.get(position).getStatus() == 0) {
			holder.quit_image.setImageResource(R.drawable.btn_group_add);
			holder.quit_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a network there is no request and no dialog, only a toast.
					if (netWorkUtil.isNetworkAvailable()) {
						dialog.show();
						getJoinJson(((GroupActivity) ctx).user_id, gList
								.getId() + "");
					} else {
						UIs.showToast(ctx, "服务器连接失败",
								Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			holder.quit_image.setImageResource(R.drawable.btn_group_exit);
			holder.quit_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (netWorkUtil.isNetworkAvailable()) {
						dialog.show();
						getQuitJson(((GroupActivity) ctx).user_id, gList
								.getId() + "");
					} else {
						UIs.showToast(ctx, "服务器连接失败",
								Toast.LENGTH_SHORT);
					}

				}
			});
		}

		// Even positions get a white background and odd ones gray; it is set on every bind because
		// views are recycled.
		if ((position & 1) == 0) {
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.gray1);
		}
		return view;
	}

	/**
	 * Cached in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView groupName;
		TextView groupCount;
		TextView groupIntro;
		ImageView quit_image;
		View expandView;
	}

	/**
	 * Posts user_id and group_id and reads the response body as an integer. An answer of 1 hands
	 * over to setChange, whose callbacks dismiss the dialog; any other answer only dismisses it. A
	 * network failure dismisses it and shows a toast.
	 */
	protected void getJoinJson(String str, String str2) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", str);
		params.addBodyParameter("group_id", str2);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
				"http://www.server.example/tm/device/group!join.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (Integer.parseInt(responseInfo.result) == 1) {
							setChange();
						} else {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						UIs.showToast(ctx, "服务器连接失败",
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Works like getJoinJson, but an answer of 1 also asks the activity to reload through
	 * DownLoadJson. Any other answer shows the toast, and a network failure only dismisses the
	 * dialog.
	 */
	protected void getQuitJson(String str, String str2) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", str);
		params.addBodyParameter("group_id", str2);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,
				"http://www.server.example/tm/device/group!quit.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (Integer.parseInt(responseInfo.result) == 1) {
							setChange();
							ctx.DownLoadJson();
						} else {
							dialog.dismiss();
							UIs.showToast(ctx, "服务器连接失败",
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
				});
	}

	// 刷新
	public void setChange() {
		// The new list is saved to this file in the user's JSON directory and then parsed back
		// from it.
		final String path = MyApplication.getUserJsonDir() + "/group.json";

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", ((GroupActivity) ctx).user_id);

		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"http://www.server.example/tm/device/group!list.do", path, params, false,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog.dismiss();
						// list1 holds only status-1 entries; both lists are built so that isAll
						// alone decides which one is shown.
						ArrayList<GroupList> list0 = parse.getGroup(path);
						ArrayList<GroupList> list1 = new ArrayList<GroupList>();
						for (int i = 0; i < list0.size(); i++) {
							if (list0.get(i).getStatus() == 1) {
								list1.add(list0.get(i));
							}
						}
						if (!isAll) {
							setData(list1, isAll);
						} else {
							setData(list0, isAll);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}
				});
	}
}
