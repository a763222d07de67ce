/*
 * Backs an expandable chapter list in a popup owned by either a CourseDetailOneActivity or a
 * SingleVideoActivity. The constructor chosen sets one of the two activity fields, and the click
 * handlers dismiss that activity's popupWindow and call its PlayVideo. Groups are directories and
 * children are their Scorm items. A row whose course_sco_id equals indexScoID is drawn in the
 * highlight colour. A click checks whether the item is downloaded: downloaded items play at once,
 * otherwise the network status decides between playing, confirming in a dialog, or a toast.
 */
package com.callerix.cloudclassroom_gaojian.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Directory;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.db.MyDbHelper;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.tools.chineseNumberInt;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.ui.SingleVideoActivity;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;

import java.util.List;

public class PopupListAdapter extends BaseExpandableListAdapter{

	private LayoutInflater inflater;

	private List<Directory> list;

	private Activity context;
	/**
	 * Exactly one of activity and videoActivity is non-null, depending on the constructor used;
	 * each click handler branches on activity being null.
	 */
	private CourseDetailOneActivity activity = null;
	private SingleVideoActivity videoActivity = null;
	private MyDbHelper dbHelper;
	private NetWorkUtil netWorkUtil;
	private String indexScoID;
	private int groupIndex = 0;
	/**
	 * Starts at -1 and becomes 0 only when the first group has at least one child; onPlay later
	 * overwrites it with the played position, which is -1 for a group row.
	 */
	private int childIndex = -1;


	public PopupListAdapter(CourseDetailOneActivity activity,Activity context, LayoutInflater inflater, List<Directory> list,String indexScoID) {
		super();
		this.context = context;
		this.inflater = inflater;
		this.list = list;
		this.activity = activity;
		this.indexScoID = indexScoID;
		dbHelper = MyDbHelper.getInstance(context);
		netWorkUtil =NetWorkUtil.getInstance(context);

		// The first group's child list must be non-null here, because its size is read directly.
		if(list.size()>0 && list.get(0).getmScorms().size()>0){
			childIndex=0;
		}
	}


	public PopupListAdapter(SingleVideoActivity videoActivity, Activity context, LayoutInflater inflater, List<Directory> list, String indexScoID) {
		super();
		this.context = context;
		this.inflater = inflater;
		this.list = list;
		this.videoActivity = videoActivity;
		this.indexScoID = indexScoID;
		dbHelper = MyDbHelper.getInstance(context);
		netWorkUtil =NetWorkUtil.getInstance(context);

		if(list.size()>0 && list.get(0).getmScorms().size()>0){
			childIndex=0;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, matching hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {
		// A fresh row is inflated on every call, so convertView is never reused.
		convertView = inflater.inflate(R.layout.popup_child_item, null);
		LinearLayout mLinear = (LinearLayout) convertView.findViewById(R.id.ll_view);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView id = (TextView) convertView.findViewById(R.id.id);
		final Scorm mChildScrom = (Scorm) getChild(groupPosition, childPosition);
		// Looks up the child's course in the local database and stores its courseware type in the
		// shared field, overwritten by each child row drawn.
		courseware_type=dbHelper.findCourseById(mChildScrom.getCourse_id()).getCourseware_type();
		if (mChildScrom != null) {
			tv_name.setText(mChildScrom.getSco_name());
			// The shown number is the first path segment of the sco URL with its first three
			// characters dropped, for example "abc12/index.html" shows "12"; the segment must have
			// at least three characters.
			id.setText(mChildScrom.getSco_url().split("/")[0].substring(3));
		}
		// 被选中标示
		if(!TextUtils.isEmpty(indexScoID)&&mChildScrom.getCourse_sco_id().equals(indexScoID))
		{
			id.setTextColor(context.getResources().getColor(com.callerix.cloudclassroom_gaojian.R.color.orage));
			tv_name.setTextColor(context.getResources().getColor(com.callerix.cloudclassroom_gaojian.R.color.orage));
		}
		else
		{
			id.setTextColor(context.getResources().getColor(R.color.darker_gray));
			tv_name.setTextColor(context.getResources().getColor(R.color.darker_gray));
		}

		mLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean downloadHave = dbHelper.isDownloadHave(mChildScrom.getCourse_sco_id());
				if(activity!=null){
					activity.popupWindow.dismiss();
				}else{
					videoActivity.popupWindow.dismiss();
				}
				itemViewsingle(downloadHave,groupPosition,childPosition,mChildScrom);
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as zero children.
		List<Scorm> list_v = list.get(groupPosition).getmScorms();
		if (list_v != null) {
			return list_v.size();
		} else {
			return 0;
		}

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
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.popup_group_item, null);
		final TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		LinearLayout mLinear = (LinearLayout) convertView.findViewById(R.id.ll_view);
		final Scorm getmScorm = list.get(groupPosition).getmScorm();
		tv_name.setText(getmScorm.getSco_name());
		// The number shown is one-based, so group position 0 is formatted from 1.
		tv_num.setText(chineseNumberInt.foematInteger(groupPosition + 1));
		// 被选中标示
		if(!TextUtils.isEmpty(indexScoID)&& getmScorm.getCourse_sco_id().equals(indexScoID))
		{
			tv_num.setTextColor(context.getResources().getColor(com.callerix.cloudclassroom_gaojian.R.color.orage));
			tv_name.setTextColor(context.getResources().getColor(com.callerix.cloudclassroom_gaojian.R.color.orage));
		}
		else
		{
			tv_num.setTextColor(context.getResources().getColor(R.color.white));
			tv_name.setTextColor(context.getResources().getColor(R.color.white));
		}
		// Only a group whose child list is non-null and empty gets a click handler; it plays the
		// group's own Scorm with childPosition -1.
		if(isshowDownView(list.get(groupPosition).getmScorms())){
			mLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean downloadHave = dbHelper.isDownloadHave(getmScorm.getCourse_sco_id());
					if(activity!=null){
						activity.popupWindow.dismiss();
					}else{
						videoActivity.popupWindow.dismiss();
					}
					itemViewsingle(downloadHave,groupPosition,-1,getmScorm);
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private int courseware_type;
	/**
	 * A downloaded item plays immediately. Otherwise a network result of 1 plays, a result of 2
	 * asks for confirmation in a dialog before playing, and anything else shows the
	 * network-unavailable toast.
	 */
	public void itemViewsingle(boolean b,final int groupPosition,final int childPosition,final Scorm mScorm){
		if(b){
			onPlay(groupPosition,childPosition,mScorm); ;
		}else{
			if(netWorkUtil.isMPNetwork()==1){
				onPlay(groupPosition,childPosition,mScorm);
			}else if(netWorkUtil.isMPNetwork()==2){
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle(R.string.Customdialog_title);
				builder.setMessage(R.string.Customdialog_play);
				builder.setPositiveButton(R.string.Customdialog_rightPlay,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onPlay(groupPosition,childPosition,mScorm);
					}
				});
				builder.setNegativeButton(R.string.Customdialog_left,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				UIs.showToast(context,R.string.network_not_available,0);
			}
		}

	}

	/**
	 * Plays through whichever activity owns the popup, records the played group and child, and
	 * refreshes every visible row.
	 */
	public void onPlay(int groupPosition,int childPosition,Scorm mScorm) {
		if(activity!=null){
			activity.PlayVideo(mScorm);
		}else{
			videoActivity.PlayVideo(mScorm);
		}
		groupIndex = groupPosition;
		childIndex = childPosition;
		notifyDataSetChanged();
	}
	/**
	 * Returns true only for a non-null empty list; a null list and a list with items both return
	 * false.
	 */
	public boolean isshowDownView(List<Scorm> list) {
		if(list!=null){
			if (list.size()==0) {
				return true;
			}
			return false;

		}
		return false;
	}
}
