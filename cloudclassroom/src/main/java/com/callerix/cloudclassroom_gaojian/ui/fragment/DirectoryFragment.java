/*
 * Shows a course's directory as an expandable list and runs a panel for downloading, pausing and
 * deleting the course's files. Rows come from dbHelper and are regrouped into elist, which
 * ELVCourseAdapter displays. Entries of type 1 become groups, and each group holds its child
 * entries. elist is cleared and rebuilt from the database before most uses, so the database is the
 * source of truth. onCreate must run before onCreateView, because parentActivity and mInflater are
 * set there. Refreshes arrive through message 100 on the handler registered with the application,
 * or through updateDate.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.adapter.ELVCourseAdapter;
import com.callerix.cloudclassroom_gaojian.bean.Directory;
import com.callerix.cloudclassroom_gaojian.bean.Scorm;
import com.callerix.cloudclassroom_gaojian.download.DownloadCourseManager;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_gaojian.view.CustomExpandableListView;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 目录界面fragment
 *
 */
public class DirectoryFragment extends BaseFragment {
	
	private CustomExpandableListView elvList;	//目录列表
	
	/**
	 * Shared with elvAdapter and refilled in place, so the adapter and this fragment always see
	 * the same list object.
	 */
	private List<Directory> elist = new ArrayList<Directory>();		//目录列表数据
    private ELVCourseAdapter elvAdapter;
    private LayoutInflater mInflater;
    private CourseDetailOneActivity parentActivity;
    private LinearLayout rl_downLoadCourse;
    private TextView tv_downloaded;
    /**
     * Stays 0 until a size is read; if reading the folder fails, the previous value is shown.
     */
    private long folderSize=0;
    private long availSize=0;
    /**
     * Human-readable free space on external storage; it is appended to every "downloaded" label,
     * so it must be set before showDownloadSize runs.
     */
    private String avail;
    private TextView tv_delete;
    private TextView tv_downAll;
    private LinearLayout ll_scroll;	
	private ScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Casting getActivity() means this fragment can only be hosted by CourseDetailOneActivity.
        super.onCreate(savedInstanceState);
        ctx = getActivity();
        parentActivity = (CourseDetailOneActivity) getActivity();
        app = (MyApplication) ctx.getApplication();
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	/**
	 * Builds the adapter only when the parent has a course number; otherwise elvAdapter stays
	 * null, which is why later calls check it for null.
	 */
	private void initListData() {

		if(parentActivity.course_no!=null){
		
			elvAdapter = new ELVCourseAdapter(parentActivity,
                    ctx,this, mInflater, elist,parentActivity.course_no,parentActivity.mUser_CourseID,parentActivity.mAssign_id);
	
	        elvList.setAdapter(elvAdapter);
	
	        // The adapter is new, so no group is expanded yet and the list's item count equals the
	        // group count; every group is expanded.
	        int groupCount = elvList.getCount();
	        for (int i = 0; i < groupCount; i++) {
	            elvList.expandGroup(i);
	        }
	
	        // Returning true consumes group clicks, so groups stay expanded and cannot be
	        // collapsed by tapping.
	        elvList.setOnGroupClickListener(new OnGroupClickListener() {
	
	            @Override
	            public boolean onGroupClick(ExpandableListView parent, View v,
	                                        int groupPosition, long id) {
	                return true;
	            }
	        });
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // No parent is passed, so layout parameters on the root of fragment_directory are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_directory, null);
        
        // Registers this fragment's handler with the application so other code can post message
        // 100 to refresh the list and panel.
        app.setHandler(handler);
        elvList = (CustomExpandableListView) view.findViewById(R.id.elv_list);
        rl_downLoadCourse=(LinearLayout) view.findViewById(R.id.rl_downLoadCourse);
        tv_delete=(TextView) view.findViewById(R.id.tv_delete);
        tv_downloaded=(TextView) view.findViewById(R.id.tv_downloaded);
        mScrollView=(ScrollView) view.findViewById(R.id.sco_dir);
        ll_scroll=(LinearLayout) view.findViewById(R.id.ll_scroll);
        tv_downAll=(TextView) view.findViewById(R.id.tv_downAll);
        
        // Computes free space as block size times available blocks, held in long (for example,
        // 4096 × 1,000,000 = 4,096,000,000 bytes, which would overflow an int). It must run before
        // showDownloadSize, which uses the formatted text.
        getFreeSpace();
        showDownloadSize();
        //获取数据库
			List<Scorm> scrom = dbHelper.getScrom(parentActivity.ID,parentActivity.mUser_CourseID);
	
			// Top-level entries whose type is not 1 are dropped; only type 1 entries become
			// groups, and their children are loaded by sco id.
			elist.removeAll(elist);
			for (int i = 0; i < scrom.size(); i++) {
				Scorm mScorm = scrom.get(i);
				Directory entity = new Directory();
				if (mScorm.getType() == 1) {
					entity.setmScorm(mScorm);
					
					//获取数据库
					List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getSco_id(),parentActivity.mUser_CourseID);
					entity.setmScorms(childScrom);
					elist.add(entity);
				}

			}
		
		// elist must be filled before this call, because the adapter takes the list at
		// construction.
		initListData();
		
		elvList.setOnTouchListener(new TouchListenerImpl());
		
		elvList.setOnScrollListener(new OnScrollListener() {			//为CustomExpandableListView设置滚动监听
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// istop is true only while the first visible row is position 0.
				if(firstVisibleItem>=1)
				{
					istop = false;
				}
				else
				{
					istop = true;
				}
			}
		});
		
		// The touch position is a local variable reset on every event, and the handler returns
		// false, so the scroll view keeps its normal scrolling.
		mScrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y=0;
				int i;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					i = (int) event.getY();
					if(v.getScrollY()==0&&i-y>10&&parentActivity.courseware_type==1)
					{
						if(!istop)
						{
							
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return false;
			}
		});
		
		// The view has no height until it is laid out, so the height is read after a delay.
		calculateH();
        
        return view;
    }
	
	/**
	 * 获取磁盘可用空间大小
	 */
	public void getFreeSpace(){
		//获取SDCARD剩余的存储空间
		StatFs statfs=new StatFs(Environment.getExternalStorageDirectory().getPath());
		//获取可用块大小
		long blockSize=statfs.getBlockSize();
		//获取块数量
		long availableBlocks=statfs.getAvailableBlocks();
		//获取可用块大小*块数量
		availSize=blockSize*availableBlocks;
		//格式化为可读的大小
		avail=Formatter.formatFileSize(context, availSize);
	}
	/**
	 * 获取课程下载大小
	 */
	public void showDownloadSize(){
		// The panel appears only when the user has this course and courseware_type is not 5;
		// otherwise it is hidden and no listeners are attached.
		if(dbHelper.isUserCourseHave(parentActivity.ID,parentActivity.mUser_CourseID,parentActivity.mAssign_id)&&parentActivity.courseware_type!=5){
			
			//控制一键下载按钮的显示
			visibilityControl();
			//一键下载，暂停按钮
			tv_downAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button's label doubles as its state: the "download all" text starts
					// downloads, and any other text pauses them.
					if(tv_downAll.getText().equals(getResources().getString(R.string.download_all))){
						onDownLoadAll();
					}else {
						onPauseAll();
					}
				}
			});
			
			rl_downLoadCourse.setVisibility(View.VISIBLE);
			
			// The folder is sized only when getDownLoad reports something downloaded; an exception
			// while sizing is ignored.
			if(dbHelper.getDownLoad(parentActivity.ID)){
				try {
					folderSize= FileUtil.getFolderSize(new File(MyApplication.getCourseDir(parentActivity.mCourse.getCourse_no())));
				}catch (Exception e) {	
				}
				
				tv_downloaded.setText("本课程已下载"+FileUtil.getFormatSize(folderSize)+",可用空间"+avail);
				// getResources needs an attached fragment, so when the fragment is detached the
				// colour stays 0, which is fully transparent as an ARGB value.
				int downColor=0;
				if(isAdded()){
					downColor=getResources().getColor(R.color.blue1);
				}
				tv_delete.setTextColor(downColor);
				tv_delete.setClickable(true);
				
				tv_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
						dialog.setMessage("是否确定删除？").setCancelable(false).setPositiveButton(ctx.getResources().getString(R.string.sure),
								new DialogInterface.OnClickListener() {
	
									public void onClick(DialogInterface dialog,
											int id) {
										// Before deleting, this stops playback and cancels the
										// in-flight handler of every courseware item, looked up in
										// the static handler map by course_sco_id.
										parentActivity.onVideoPause();
										//删除前先取消所有下载
										List<Scorm> scormList=dbHelper.getScormList(parentActivity.ID,parentActivity.mUser_CourseID);
										for(int i=0;i<scormList.size();i++){
									    	HttpHandler<File> downloadHandler = DownloadCourseManager.downloadHandlers.get(scormList.get(i).getCourse_sco_id());
						         		    if(downloadHandler!=null){
						         		    	downloadHandler.cancel();
						         		    }
									    }
						         	    // After cancelling, the download manager is told to
						         	    // continue, then the database rows and the course
						         	    // directory are removed and the label shows 0MB.
						         	    downloadManager.onNewDownLoad();
										dbHelper.deleteCourse(parentActivity.ID,parentActivity.mCourse.getCourse_no());
										FileUtil.delete(new File(MyApplication.getCourseDir(parentActivity.mCourse.getCourse_no())));					
										tv_downloaded.setText("本课程已下载0MB,可用空间"+avail);
										elvAdapter.notifyDataSetChanged();
									}
								}).setNegativeButton(ctx.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
	
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).show();
					}
				});
			}else{
				// Nothing is downloaded, so delete is greyed and made unclickable; no listener is
				// set.
				tv_downloaded.setText("本课程已下载0MB,可用空间"+avail);
	 			tv_delete.setTextColor(Color.GRAY);
	 			tv_delete.setClickable(false);
			}

		}else{
			rl_downLoadCourse.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @Description: 延时将目录区域的高度告知父界面
	 */
	public void calculateH()
	{
		// Reports the measured height to the parent under key 2, 300 ms after posting.
		ll_scroll.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				parentActivity.setHeight(2, ll_scroll.getHeight());
			}
		}, 300);
	}
    
    /**
     * 根据各课件的下载状态控制一键下载按钮的显示和文字
     */
    public void visibilityControl(){
    	// Rebuilds elist exactly as getElist does, loading children by course_sco_id.
    	elist.removeAll(elist);
    	List<Scorm> scrom = dbHelper.getScrom(parentActivity.ID,parentActivity.mUser_CourseID);
    	for (int i = 0; i < scrom.size(); i++) {
			Scorm mScorm = scrom.get(i);
			Directory entity = new Directory();
			if (mScorm.getType() == 1) {
				entity.setmScorm(mScorm);
				
				//获取数据库
				List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(),parentActivity.mUser_CourseID);
				entity.setmScorms(childScrom);
				elist.add(entity);
			}

		}
    	// Hidden by default; the scan below shows the button only if some status matches.
    	tv_downAll.setVisibility(View.GONE);
    	if(elist.size()>0){
    		label:
    		for(int i=0;i<elist.size();i++){
    			List<Scorm> course = elist.get(i).getmScorms();
    			if(course!=null&&course.size()>0){
    				// For a group with children, any status of -1, 4 or 6 wins and stops the whole
    				// scan. For example, children with statuses {2, 4} give "download all".
    				for(int j=0;j<course.size();j++){
    					String codeId = course.get(j).getCourse_sco_id();
    					int courseDownStatus = dbHelper.check_Download_Status(codeId);	
    					if(courseDownStatus==-1||courseDownStatus==4||courseDownStatus==6){
    						tv_downAll.setVisibility(View.VISIBLE);
    						tv_downAll.setText(R.string.download_all);
    						break label;
    					}
    				}
    				// Runs only when no child matched the first set. Any status of 0, 1, 2, 3 or 7
    				// gives "pause" and stops the scan. For example, {2, 5} gives pause, while {5,
    				// 5} matches neither set.
    				for(int j=0;j<course.size();j++){
    					String codeId = course.get(j).getCourse_sco_id();
    					int courseDownStatus = dbHelper.check_Download_Status(codeId);	
    					if(courseDownStatus==0||courseDownStatus==1||courseDownStatus==2||courseDownStatus==3||courseDownStatus==7){
    						tv_downAll.setVisibility(View.VISIBLE);
	    					tv_downAll.setText(R.string.btn_pause_download);
	    					break label;
    					}else{
    						// The last child of the last group matched neither set; this restates
    						// the hidden default.
    						if(i==elist.size()-1&&j==course.size()-1){
    							tv_downAll.setVisibility(View.GONE);
    						}
    					}
    				}
    				
    			}else{
    				// A group with no children is judged by its own status.
    				String codeId = elist.get(i).getmScorm().getCourse_sco_id();
    				int courseDownStatus = dbHelper.check_Download_Status(codeId);	
    				// An unlabeled break here still leaves the outer group loop, because it sits
    				// directly in that loop.
    				if(courseDownStatus==-1||courseDownStatus==4||courseDownStatus==6) {
    					tv_downAll.setVisibility(View.VISIBLE);
    					tv_downAll.setText(R.string.download_all);
    					break;
    				}else if(courseDownStatus==0||courseDownStatus==1||courseDownStatus==2||courseDownStatus==3||courseDownStatus==7){
    					tv_downAll.setVisibility(View.VISIBLE);
    					tv_downAll.setText(R.string.btn_pause_download);
    				}
    			}
    		}
    	}
    	
		// courseware_type 5 overrides everything above and always hides the button.
		if(parentActivity.courseware_type==5){
    		tv_downAll.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 下载所有未下载的课件
     */
    public void onDownLoadAll(){
    	// Without a network, only a toast is shown and no state changes.
    	if (netWorkUtil.isNetworkAvailable()) {
    		// The label flips to pause before anything is queued, so the next tap pauses.
    		tv_downAll.setVisibility(View.VISIBLE);
			tv_downAll.setText(R.string.btn_pause_download);
			
			elist.removeAll(elist);
	    	List<Scorm> scrom = dbHelper.getScrom(parentActivity.ID,parentActivity.mUser_CourseID);
	    	for (int i = 0; i < scrom.size(); i++) {
				Scorm mScorm = scrom.get(i);
				Directory entity = new Directory();
				if (mScorm.getType() == 1) {
					entity.setmScorm(mScorm);
					
					//获取数据库
					List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(),parentActivity.mUser_CourseID);
					entity.setmScorms(childScrom);
					elist.add(entity);
				}
	
			}
	    	if(elist.size()>0){
	    		for(int i=0;i<elist.size();i++){
	    			List<Scorm> course = elist.get(i).getmScorms();
	    			if(course!=null&&course.size()>0){
	    				for(int j=0;j<course.size();j++){
	    					String codeId = course.get(j).getCourse_sco_id();
	    					int courseDownStatus = dbHelper.check_Download_Status(codeId);	
	    					if(courseDownStatus==-1||courseDownStatus==4||courseDownStatus==6) {
	    						// Only items whose status is -1, 4 or 6 are queued, so items with
	    						// any other status are not restarted.
	    						downloadManager.downloadCourse(codeId);
	    					}
	    				}
	    			}else{
	    				String codeId = elist.get(i).getmScorm().getCourse_sco_id();
	    				int courseDownStatus = dbHelper.check_Download_Status(codeId);	
	    				if(courseDownStatus==-1||courseDownStatus==4||courseDownStatus==6) {
	    					downloadManager.downloadCourse(codeId);
	    				}
	    			}
	    		}
	    	}
			// Redraws rows so their per-item states reflect the newly queued downloads.
			elvAdapter.notifyDataSetChanged();
		 }else {
			 UIs.showToast(ctx, R.string.network_not_available, 0);
		}
    }
    
    /**
     * Sets the label back to "download all" first, then cancels every item that has a live
     * handler.
     */
    protected void onPauseAll() {
    	tv_downAll.setVisibility(View.VISIBLE);
		tv_downAll.setText(R.string.download_all);
		
		getElist();
    	
    	if(elist.size()>0){
    		for(int i=0;i<elist.size();i++){
    			List<Scorm> course = elist.get(i).getmScorms();
    			if(course!=null&&course.size()>0){
    				for(int j=0;j<course.size();j++){
    					String codeId = course.get(j).getCourse_sco_id();
    					int courseDownStatus = dbHelper.check_Download_Status(codeId);
			    		// Items without a handler in the static map keep their database status
			    		// unchanged.
			    		HttpHandler<File> downloadHandler = DownloadCourseManager.downloadHandlers.get(codeId);
			    		if(downloadHandler!=null){
			    			downloadHandler.cancel();
			    			// Status mapping on cancel: 1 or 2 becomes 6, 3 or 7 becomes 4, and
			    			// any other status is left as it is.
			    			if(courseDownStatus!=7){
								switch (courseDownStatus) {
		         		        case 1:
		         		        case 2:
		         		        	dbHelper.updateDownloadCourseStatus(codeId,6);
		         		        	break;
		         		        case 3:
		         		        	dbHelper.updateDownloadCourseStatus(codeId,4);
		         		        	break;
		         		        }
		         		    }else{
		         		    	dbHelper.updateDownloadCourseStatus(codeId,4);
		         		    }
			    		}
		         	    // Called once per item, whether or not a handler was found.
		         	    downloadManager.onNewDownLoad();
    				}
    			}else{
    				// A group with no children is paused through its own id, using the same
    				// mapping.
    				String codeId = elist.get(i).getmScorm().getCourse_sco_id();
    				int courseDownStatus = dbHelper.check_Download_Status(codeId);
    				HttpHandler<File> downloadHandler = DownloadCourseManager.downloadHandlers.get(codeId);
		    		if(downloadHandler!=null){
		    			downloadHandler.cancel();
		    			if(courseDownStatus!=7){
		    				switch (courseDownStatus) {
		         		        case 1:
		         		        case 2:
		         		        	dbHelper.updateDownloadCourseStatus(codeId,6);
		         		        	break;
		         		        case 3:
		         		        	dbHelper.updateDownloadCourseStatus(codeId,4);
		         		        	break;
		         		        }
							}else{
			         		    	dbHelper.updateDownloadCourseStatus(codeId,4);
			         		    }
		    		}
		         	downloadManager.onNewDownLoad();
    			}
    			
    		}
    	}
    	// elvAdapter is null when the parent had no course number.
    	if(elvAdapter!=null){
    	elvAdapter.notifyDataSetChanged();
    	}
	}
    
    public void getElist(){
    	// removeAll on the list itself empties it, so each call starts from a fresh database read.
    	elist.removeAll(elist);
    	List<Scorm> scrom = dbHelper.getScrom(parentActivity.ID,parentActivity.mUser_CourseID);
    	for (int i = 0; i < scrom.size(); i++) {
			Scorm mScorm = scrom.get(i);
			Directory entity = new Directory();
			// Only type 1 entries become groups, and each one's children are loaded by
			// course_sco_id.
			if (mScorm.getType() == 1) {
				entity.setmScorm(mScorm);
				
				//获取数据库
				List<Scorm> childScrom = dbHelper.getChildScrom(mScorm.getCourse_sco_id(),parentActivity.mUser_CourseID);
				entity.setmScorms(childScrom);
				elist.add(entity);
			}
		}
    }
	
	/**
	 * Message 100 refreshes the adapter data and the download panel; other message codes are
	 * ignored.
	 */
	Handler handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 100:
				setAdapterNotify();
				showDownloadSize();
				break;
			}
		}

	};
	/**
	 * 刷新Adapter
	 */
	public void setAdapterNotify(){
		getElist();
		// Passes the same elist object and the user-course id. It does not call
		// notifyDataSetChanged, and it expects elvAdapter to exist.
		elvAdapter.setList(elist,parentActivity.mUser_CourseID);
		
		
	}
	/**
	 * 更新数据
	 */
	public void updateDate(boolean b,int groupPosition,int childPosition){
		// Does nothing until initListData has created the adapter.
		if(elvAdapter!=null){
			// -1 refreshes the list and the panel, then overrides the panel's visibility. -2
			// refreshes the list and the height only. Any index of 0 or more refreshes the list
			// and passes the position to the adapter. Values below -2 are ignored.
			if(groupPosition==-1){
				setAdapterNotify();
	    		elvAdapter.notifyDataSetChanged();
	    		showDownloadSize();
	    		// When b is false and the type is not 5, the panel shows 0MB, replacing the text
	    		// showDownloadSize just set. In every other case the panel is hidden.
	    		if(!b&&parentActivity.courseware_type!=5){
	    			rl_downLoadCourse.setVisibility(View.VISIBLE);
	    			tv_downloaded.setText("本课程已下载0MB,可用空间"+avail);
	    		}else if(b){
	    			rl_downLoadCourse.setVisibility(View.GONE);
	    		}else{
	    			rl_downLoadCourse.setVisibility(View.GONE);
	    		}
	    		// Panel visibility changes the directory's height, so it is reported again.
	    		calculateH();
	    	}else if(groupPosition==-2){
	    		setAdapterNotify();
	    		elvAdapter.notifyDataSetChanged();
	    		calculateH();
	    	}else if(groupPosition>-1){
	    		setAdapterNotify();
	    		elvAdapter.onsetPosition(groupPosition,childPosition);
	    	}
		}
	}
	
	/**
	 * Lets a downward drag on the list bring back the parent's title bar.
	 */
	private class TouchListenerImpl implements OnTouchListener
	{

		/**
		 * Kept as a field, so the ACTION_DOWN position is still available on later ACTION_MOVE
		 * events.
		 */
		private int y=0;

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			int i;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				y = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				i = (int) event.getY();
				// Fires when the list's own scroll offset is 0, the finger has moved more than 10
				// px down and courseware_type is 1. For example, down at y=200 and move to y=215
				// gives 15 > 10, so showTitle runs. It runs again on each further move past the
				// threshold.
				if(arg0.getScrollY()==0&&i-y>10&&parentActivity.courseware_type==1)
				{
					parentActivity.showTitle();
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			// Returning false leaves the list to handle the touch and keep scrolling.
			return false;
		}
		
	}
	
	/**
	 * Written only by the list's scroll listener and read only by the scroll view's touch
	 * listener.
	 */
	boolean istop = true;
}
