/*
 * Drives an expandable list where each group is a DownloadManager entry showing its course name
 * and each child is one of that entry's Scorm items, showing its number, name, download state and,
 * once finished, the size of its folder on disk. Tapping a child's right-hand area goes to
 * DownloadListener, which reads the item's status from MyDbHelper and then cancels, pauses or
 * starts the download through DownloadCourseManager. Before starting, DownMP asks for confirmation
 * on a mobile network. deletedownload removes an item's record and folder after confirmation,
 * finding the owning course through findCourseNo. refreshList and refreshisEdit swap the data or
 * the edit mode and redraw.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Course;
import com.callerix.cloudclassroom_gaojian.bean.DownloadManager;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.download.DownloadButtonStatus;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseService;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;
import com.callerix.cloudclassroom_gaojian.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理adapter
 */
public class DownloadManagerAdapter extends BaseExpandableListAdapter {
	/**
	 * Outer list of groups; refreshList replaces it wholesale, and findCourseNo searches this same
	 * reference.
	 */
	public List<DownloadManager> list = new ArrayList<DownloadManager>();
	private LayoutInflater inflater;
	/**
	 * When true, getChildView shows each row's check box; it is changed only through the
	 * constructor and refreshisEdit.
	 */
	private boolean isEdit = false; // 是否是编辑模式
	private DownloadManagerActivity ctx;
	private Animation operatingAnim;
	private DownloadButtonStatus buttonStatus;
	private MyDbHelper dbHelper;
	private NetWorkUtil netWorkUtil;// 判断是否是wifi运行
	private DownloadCourseManager downloadManager;
	/**
	 * Course number of the child whose right-hand area was last tapped; only findCourseNo reads
	 * it, as a fallback, so it stays null until some row has been tapped.
	 */
	private String courseNo;

	public DownloadManagerAdapter(DownloadManagerActivity ctx,
			List<DownloadManager> list, LayoutInflater inflater) {
		this.ctx = ctx;
		this.list = list;
		this.inflater = inflater;
		this.isEdit = false;
		buttonStatus = new DownloadButtonStatus(ctx);
		operatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.tip); // 加载动画
		operatingAnim.setInterpolator(new LinearInterpolator());
		dbHelper = MyDbHelper.getInstance(ctx);
		netWorkUtil = NetWorkUtil.getInstance(ctx);
		// Shared download manager that DownloadListener and DownMP use to start downloads and set
		// row state.
		downloadManager = DownloadCourseService.getDownloadManager(ctx);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so every view
		// reference and listener below belongs to this call only.
		convertView = inflater.inflate(R.layout.item_download_childs, null);
		RelativeLayout rl_item = (RelativeLayout) convertView
				.findViewById(R.id.rl_item);
		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.checkBox);
		TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
		LinearLayout ll_View = (LinearLayout) convertView
				.findViewById(R.id.ll_View);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		View rl_right = convertView.findViewById(R.id.rl_right);
		RoundProgressBar roundProgressBar = (RoundProgressBar) convertView
				.findViewById(R.id.rpb);
		ImageView pb = (ImageView) convertView.findViewById(R.id.pb);
		ImageView iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
		TextView tv_status = (TextView) convertView
				.findViewById(R.id.tv_status);
		// The child is read straight from the group's list, so childPosition must be below
		// getChildrenCount for this group.
		final Scorm scorm = (Scorm) list.get(groupPosition).getmScorms()
				.get(childPosition);
		final Course course = list.get(groupPosition).getmCourse();
		tv_name.setText(scorm.getSco_name());
		// The number is the first segment of sco_url with its first three characters dropped, e.g.
		// "abc12/index.html" gives "12"; a segment shorter than three characters throws.
		tv_num.setText(scorm.getSco_url().split("/")[0].substring(3));
		// Views are styled from the current state first and then stored in buttonStatus under the
		// same sco id, so both calls must use the same id.
		buttonStatus.setButtonStatus(scorm.getCourse_sco_id(), iv_down,
				roundProgressBar, pb, tv_status); // 设置显示的样式
		buttonStatus.putViewToMap(scorm.getCourse_sco_id(), roundProgressBar,
				iv_down, tv_size, pb, tv_status);
		checkBox.setChecked(scorm.getFlag());
		checkBox.setVisibility(View.VISIBLE);
		if (isEdit) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
		// A finished item shows the total size of its folder, built from the course number and the
		// first sco_url segment, which is the same path deletedownload removes; no click listener
		// is attached in this case.
		if (dbHelper.check_Download_Status(scorm.getCourse_sco_id()) == 5) { // 5表示已经下载完成
			iv_down.setImageResource(R.drawable.download_play);
			tv_status.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			roundProgressBar.setVisibility(View.GONE);
			tv_size.setVisibility(View.VISIBLE);
			tv_size.setText(FileUtil.getFormatSize(FileUtil
					.getFolderSize(new File(MyApplication.getCoursePathDir(
							course.getCourse_no(),
							scorm.getSco_url().split("/")[0])))));
		} else {
			tv_size.setVisibility(View.GONE);
			rl_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the course number in a field that deletedownload falls back on when
					// no group holds the sco.
					courseNo = course.getCourse_no();
					DownloadListener(scorm, iv_down, pb, roundProgressBar,
							tv_status);
				}
			});

		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose Scorm list is null counts as having no children instead of throwing.
		List<Scorm> scorms = list.get(groupPosition).getmScorms();
		if (scorms != null) {
			return list.get(groupPosition).getmScorms().size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_download_group, null);
		RelativeLayout rl_item = (RelativeLayout) convertView
				.findViewById(R.id.rl_item);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		final Course groupCourse = list.get(groupPosition).getmCourse();
		tv_name.setText(groupCourse.getCourse_name());
		// Tapping a group header hands that group's Course to the activity's pop method.
		rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctx.pop(groupCourse);
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	/**
	 * Keeps the caller's list reference rather than copying it, so later changes the caller makes
	 * show up on the next redraw.
	 */
	public void refreshList(List<DownloadManager> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Only redraws; getChildView reads isEdit to show or hide each row's check box.
	 */
	public void refreshisEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * Acts on the status read from the database: 5 does nothing, 2 cancels and removes the record,
	 * 7 and 1 become 4 and 6 with the pause icon and text, 3 cancels and becomes 4, and any other
	 * value starts a download through DownMP.
	 */
	public void DownloadListener(final Scorm scorm, ImageView iv_down,
			ImageView imageView, RoundProgressBar pb, TextView tv_status) {
		int status = dbHelper.DownloadStatus(scorm.getCourse_sco_id());
		if (status == 5) { // 播放

		} else {
			// The record is deleted only when a handler for this sco is registered, while the
			// app-wide handler, if present, is sent message 100 either way.
			if (status == 2) {
				HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
						.get(scorm.getCourse_sco_id());
				if (httpHandler != null) {
					httpHandler.cancel();
					dbHelper.deleteCourseSco(scorm.getCourse_sco_id());
				}

				if (MyApplication.getHandler() != null) {
					MyApplication.getHandler().sendEmptyMessage(100);
				}
			} else if ((status != 2) && (status != 3)) {
				if (status == 7) {
					dbHelper.updateDownloadCourseStatus(
							scorm.getCourse_sco_id(), 4);
					iv_down.setImageResource(R.drawable.download_pause);
					tv_status.setText(R.string.download_pause);
				} else if (status == 1) {
					dbHelper.updateDownloadCourseStatus(
							scorm.getCourse_sco_id(), 6);
					iv_down.setImageResource(R.drawable.download_pause);
					tv_status.setText(R.string.download_pause);
				} else {
					DownMP(scorm.getCourse_sco_id());
				}
			} else if (status == 2 || status == 3) {// 正在下载或者等待下载
				HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
						.get(scorm.getCourse_sco_id());
				// The database status changes to 4 only when a live handler existed, but the view
				// state is set to 4 and onNewDownLoad is called in either case.
				if (httpHandler != null) {
					httpHandler.cancel();
					dbHelper.updateDownloadCourseStatus(
							scorm.getCourse_sco_id(), 4);// 更改数据库中的信息
				}
				downloadManager.setViewStatus(scorm.getCourse_sco_id(), 4);
				downloadManager.onNewDownLoad();

			}
		}
	}

	/**
	 * Shows a dialog that cannot be dismissed by back; on confirm it deletes the database record
	 * and then the folder, redraws the list and has the activity recompute free space.
	 */
	public void deletedownload(final Scorm scorm) {
		new AlertDialog.Builder(ctx).setMessage("删除该下载内容")
				.setCancelable(false)
				.setPositiveButton(ctx.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dbHelper.deleteCourseSco(scorm
										.getCourse_sco_id());
								// The course number is taken from the group that holds this sco.
								FileUtil.delete(new File(MyApplication
										.getCoursePathDir(findCourseNo(scorm), scorm
												.getSco_url().split("/")[0])));
								notifyDataSetChanged();
								ctx.getFreeSpace();
							}
						})
				.setNegativeButton(
						ctx.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Returns the course number of the first group whose Scorm list contains this sco by equals;
	 * with no match it falls back to courseNo from the last tapped row, which may be null.
	 */
	private String findCourseNo(Scorm scorm) {
		for (DownloadManager dm : list) {
			List<Scorm> scorms = dm.getmScorms();
			if (scorms != null && scorms.contains(scorm)) {
				return dm.getmCourse().getCourse_no();
			}
		}
		return courseNo;
	}

	/**
	 * 判断移动网络，是否显示移动网络下载
	 */
	public void DownMP(final String course_sco_id) {
		// isMPNetwork is queried up to twice: 1 starts the download at once, 2 shows a
		// confirmation dialog first, and any other value only shows a not-available toast.
		if (netWorkUtil.isMPNetwork() == 1) {
			downloadManager.downloadCourse(course_sco_id);
		} else if (netWorkUtil.isMPNetwork() == 2) {
			CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_down);
			builder.setPositiveButton(R.string.Customdialog_rightDown,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming stores the mobile-network choice in MyApplication before
							// the download starts.
							MyApplication.setIsGPRS(true);
							downloadManager.downloadCourse(course_sco_id);
						}
					});
			builder.setNegativeButton(R.string.Customdialog_left,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		} else {
			UIs.showToast(ctx, R.string.network_not_available,
					Toast.LENGTH_SHORT);
		}
	}
}
