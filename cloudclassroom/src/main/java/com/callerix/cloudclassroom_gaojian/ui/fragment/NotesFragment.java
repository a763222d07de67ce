/*
 * Lets the user read and save a note for the course shown by CourseDetailOneActivity, which hosts
 * it and supplies course_id, layout heights, ids and the loading dialog. On view creation it sizes
 * the note area from two heights the host measured, fetches the saved note into the text box, and
 * after a short delay reports its own height back to the host. Saving posts the text box contents
 * and treats a reply of exactly "1" as success, and is allowed only when dbHelper says the user
 * has the course.
 */
package com.callerix.cloudclassroom_gaojian.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.callerix.cloudclassroom_gaojian.ui.CourseDetailOneActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 选课笔记fragment
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class NotesFragment extends BaseFragment implements View.OnClickListener{
	
	private EditText et_advise;
	private TextView tv_save;
	private RelativeLayout rl_note;
	private LinearLayout ll_scroll;
	/**
	 * Both heights are copied once in onAttach, so the host must have computed them before this
	 * fragment is attached; later changes on the host are not seen.
	 */
	private int ohterHeight;
	private int otherHeightTop;
	private CourseDetailOneActivity parentActivity;

	
	  @Override
	public void onAttach(Activity activity) {
		  super.onAttach(activity);

		parentActivity = (CourseDetailOneActivity) getActivity();
		ohterHeight = parentActivity.ohterHeight;
		otherHeightTop = parentActivity.otherHeightTop;
		// onCreateView inflates with this inflater rather than the one passed in.
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View noteView = mInflater.inflate(R.layout.fragment_note, null);
		
		tv_save = (TextView) noteView.findViewById(R.id.tv_save);
		tv_save.setOnClickListener(this);			
		et_advise = (EditText) noteView.findViewById(R.id.et_advise);
		rl_note = (RelativeLayout) noteView.findViewById(R.id.rl_note);
		ll_scroll = (LinearLayout) noteView.findViewById(R.id.ll_scroll);
		int screenHeight = MyApplication.getHeight();
		int screenWidth = MyApplication.getWidth();
		// The note area takes the full screen width and a height of ohterHeight minus
		// otherHeightTop, e.g. 900 - 200 gives 700 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,ohterHeight-otherHeightTop);
		rl_note.setLayoutParams(params);
		// Offline, no request is made and the text box stays empty.
		if(netWorkUtil.isNetworkAvailable()){
			parentActivity.dialog_loading.show();
			getNotes();
		}else {
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
		
		//延迟获取布局高度并通知父Activity
		ll_scroll.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The 300 ms delay gives the layout time to be measured; getHeight returns 0
				// before layout, so calling it right away would report 0 to the host.
				parentActivity.setHeight(4, ll_scroll.getHeight());
				
			}
		}, 300);
		//解决滚动冲突
		et_advise.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Telling the parent not to intercept keeps the scrolling container from taking
				// the gesture while the finger is in the text box; returning false still lets the
				// EditText handle the touch itself.
				ViewParent p = v.getParent();
				p.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		return noteView;
	}
	  
	  /**
	   * The reply body is used as the note text as it stands; on failure the box is cleared and a
	   * network message is shown.
	   */
	  private void getNotes(){
		  		RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", user_id);
				params.addBodyParameter("course_id", parentActivity.course_id);
				
				netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, 
						"http://www.classroom.example/tm/device/course_note.do", 
						params, 
						new RequestCallBack<String>() {
	
							private String result;

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								parentActivity.dialog_loading.dismiss();
								result = responseInfo.result;
								et_advise.setText(result);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								parentActivity.dialog_loading.dismiss();
								result = "";
								et_advise.setText(result);
								UIs.showToast_bottom(ctx, R.string.network_not_available);
							}
						});
			}
	  
	  /**
	   * Any reply other than exactly "1" is reported as a save error; a transport failure gives
	   * the network message instead.
	   */
	  private void setNotes(String contnet){	  		
  			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("course_id", parentActivity.course_id);
			params.addBodyParameter("note", contnet);
			
			netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, 
					"http://www.classroom.example/tm/device/course_note!save.do", 
					params, 
					new RequestCallBack<String>() {


						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							parentActivity.dialog_loading.dismiss();
							if(responseInfo.result.equals("1")){
								UIs.showToast(ctx, R.string.note_save_ok, 0);
							}else{
								UIs.showToast(ctx, R.string.note_save_err, 0);
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							parentActivity.dialog_loading.dismiss();
							UIs.showToast_bottom(ctx, R.string.network_not_available);
						}
					});
		}
	  
	  private class TouchListenerImpl implements View.OnTouchListener {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int ea = event.getAction();
				int currentY = 0;
				switch (ea) {
				case MotionEvent.ACTION_DOWN:
					currentY = (int) event.getY();
					
					break;
				case MotionEvent.ACTION_MOVE:
					int eY = (int) event.getY();
					
					int scrollY = v.getScrollY();//判断是否在最顶端
					
					if (scrollY == 0 && eY -currentY > 10 ) {
						int coursewareType = parentActivity.courseware_type;
					}
				case MotionEvent.ACTION_UP:
					break;
				}
				return false;
			}
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			// Saving requires the user to have joined the course, as checked in dbHelper with
			// three ids from the host; otherwise only the tv_jion_course message is shown.
			boolean isjion = dbHelper.isUserCourseHave(parentActivity.ID, parentActivity.mUser_CourseID,parentActivity.mAssign_id);
			if(isjion){
				if(netWorkUtil.isNetworkAvailable()){
					// The text is read at click time, so whatever is currently in the box, even if
					// empty, is what gets sent.
					String con = et_advise.getText().toString();
					parentActivity.dialog_loading.show();
					setNotes(con);
				}else {
					UIs.showToast_bottom(ctx, R.string.network_not_available);
				}
			}else {
				UIs.showToast(ctx, R.string.tv_jion_course, 0);
			}
			
			break;

		default:
			break;
		}
		
	}
}
