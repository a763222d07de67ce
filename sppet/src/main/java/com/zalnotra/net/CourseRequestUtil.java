/*
 * Wraps the room's document HTTP endpoints on one lazily created shared instance. Each method
 * builds its URL from Config.REQUEST_HEADERS plus RoomVariable host and port, posts form
 * parameters through HttpHelp, and handles the JSON reply asynchronously. Room file lists go out
 * as a notification-center broadcast, while catalog search and bind results go to the one
 * registered onResponseCall listener. A rename also updates the shared whiteboard document objects
 * and publishes a FileRename room message. Transport failures get no handling.
 */
package com.zalnotra.net;

import android.text.TextUtils;

import com.talmeno.Config;
import com.talmeno.bean.ShareDoc;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.manage.WhiteBoradManager;
import com.zalnotra.entity.SearchCourseBean;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.loopj.android.http.RequestParams;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseRequestUtil {

	public static CourseRequestUtil mInstance = null;

	/**
	 * Checking and creating inside the class lock means concurrent first calls cannot build two
	 * instances.
	 */
	public static CourseRequestUtil getmInstance() {
		synchronized (CourseRequestUtil.class) {
			if (mInstance == null) {
				mInstance = new CourseRequestUtil();
			}
			return mInstance;
		}
	}
	
	
	//获取房间文件列表
	public void onGetFileList(){
		
		String url = Config.REQUEST_HEADERS + RoomVariable.host + ":"
				+ RoomVariable.port + "/ClientAPI/getroomfile";

		RequestParams params = new RequestParams();
		params.add("serial", RoomInfo.getInstance().getSerial());
		HttpHelp httpHelp = HttpHelp.getInstance();
		
		
		httpHelp.post(url, params,  new ResponseCallBack(){
			
			@Override
			public void success(int code, JSONObject obj) {
				
				// This endpoint reports success in "result", unlike the catalog and bind
				// endpoints, which use "code".
				int resoutCode = obj.optInt("result");

				if (resoutCode == 0) {
					// optJSONArray yields null when "roomfile" is absent or not an array, so
					// observers of notification 1003 can receive null.
					TKNotificationCenter.getInstance().postNotificationName(1003, obj.optJSONArray("roomfile"));
				}
			}
			
			@Override
			public void failure(int code, Throwable error, JSONObject obj) {
				
			}
			
		});
		
	}
	
	/**
	 * Arguments go into the form as given, and pageSize is sent as its decimal text. The reply
	 * arrives on the listener set at response time, not at call time.
	 */
	public void onGetCourse(String mKeyword, String index, int pageSize, String pid){
		String url = Config.REQUEST_HEADERS + RoomVariable.host + ":"
				+ RoomVariable.port + "/ClientAPI/getCatalog";

		RequestParams params = new RequestParams();
		
		params.add("serial", RoomInfo.getInstance().getSerial());
		params.add("companyid", RoomInfo.getInstance().getCompanyid());
		params.add("index", index);
		params.add("pid", pid);
		params.add("keyword", mKeyword);
		params.add("pagesize", pageSize + "");
		
		HttpHelp httpHelp = HttpHelp.getInstance();
		
		httpHelp.post(url, params, new ResponseCallBack() {

			@Override
			public void success(int code, JSONObject obj) {
				int resoutCode = obj.optInt("code");

				if (resoutCode == 0) {
					try {
						// getJSONArray throws when "data" is missing or not an array. The catch
						// below then only logs it, so the listener gets neither callback.
						JSONArray jsonArray = obj.getJSONArray("data");
						List<SearchCourseBean> array = new ArrayList<SearchCourseBean>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each element is re-parsed from its string form. Missing fields
							// become "" for strings and 0 for numbers through the opt getters.
							JSONObject jsonTemp = new JSONObject(jsonArray.get(i).toString());
							SearchCourseBean bean = new SearchCourseBean(
									jsonTemp.optString("id"),
									jsonTemp.optString("title"),
									jsonTemp.optString("pid"),
									jsonTemp.optString("type"),
									jsonTemp.optString("filetype"),
									jsonTemp.optString("name"),
									jsonTemp.optString("uploadtime"),
									jsonTemp.optLong("size"),
									jsonTemp.optString("swfpath"),
									jsonTemp.optString("fileCount"),
									jsonTemp.optInt("fileprop"),
									jsonTemp.optString("downloadpath"),
									jsonTemp.optString("tailor"));
							array.add(bean);
						}
						if (onResponseCall != null) {
							// The total passed along is the top-level "fileCount", not the size of
							// this page. For example, 10 items with fileCount 37 yields
							// onSuccess(list of 10, 37).
							onResponseCall.onSuccess(array,obj.optInt("fileCount"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (onResponseCall != null) {
						// next is true only when a keyword was supplied. The keyword argument is
						// always sent as an empty string.
						onResponseCall.onFailure(!TextUtils.isEmpty(mKeyword),"");
					}
				}
			}

			@Override
			public void failure(int code, Throwable error, JSONObject obj) {

			}
		});
	}
	
	
	/**
	 * The two arrays are put into the form as object values, so how they are encoded is left to
	 * RequestParams. No local state changes on success.
	 */
	public void onBindCourse(Object[] courseId, Object[] catalog){
		String url = Config.REQUEST_HEADERS + RoomVariable.host + ":"
				+ RoomVariable.port + "/ClientAPI/bandDucument";
		RequestParams params = new RequestParams();
		
		params.put("serial", RoomInfo.getInstance().getSerial());
		params.put("companyid", RoomInfo.getInstance().getCompanyid());
		params.put("fileids", courseId);
		params.put("catalogs", catalog);

		HttpHelp httpHelp = HttpHelp.getInstance();
		
		httpHelp.post(url, params, new ResponseCallBack() {

			@Override
			public void success(int code, JSONObject obj) {
				int resoutCode = obj.optInt("code");
				if (resoutCode == 0) {

					if (onResponseCall != null) {
						// Only a reply code of 0 notifies the listener. Any other code ends
						// silently.
						onResponseCall.onBindSuccess();
					}
				}
			}

			@Override
			public void failure(int code, Throwable error, JSONObject obj) {

			}
		});
	}
	
	
	/**
	 * The serial comes from the caller here, not from RoomInfo.
	 */
	public void onCancleBindCourse(String serial, String fileId) {
		String url = Config.REQUEST_HEADERS + RoomVariable.host + ":"
				+ RoomVariable.port + "/ClientAPI/delBandDucument";

		RequestParams params = new RequestParams();
		params.add("serial", serial);
		params.add("fileid", fileId);
		
		HttpHelp httpHelp = HttpHelp.getInstance();
		
		httpHelp.post(url, params,  new ResponseCallBack(){
			
			@Override
			public void success(int code, JSONObject obj) {
				
				int result = obj.optInt("status");
				
			}
			
			@Override
			public void failure(int code, Throwable error, JSONObject obj) {
				
			}
			
		});
		
		
	}
	
	/**
	 * fileid and fileName are final because the asynchronous callback compares against and applies
	 * them later.
	 */
	public void onRenameCourse(final long fileid, final String fileName){
		String url = Config.REQUEST_HEADERS + RoomVariable.host + ":"
				+ RoomVariable.port + "/ClientAPI/setFileName";

		RequestParams params = new RequestParams();

		params.put("companyid", RoomInfo.getInstance().getCompanyid());
		params.put("filename", fileName);
		params.put("fileid", fileid);

		HttpHelp httpHelp = HttpHelp.getInstance();
		
		httpHelp.post(url, params, new ResponseCallBack() {

			@Override
			public void success(int code, JSONObject obj) {
				
				// A non-zero code leaves every local document name unchanged.
				if (obj.optInt("code") != 0) {
					return;
				}
				for (ShareDoc shareDoc : WhiteBoradConfig.getsInstance().getDocList()) {
					if (shareDoc.getFileid() == fileid) {
						shareDoc.setFilename(fileName);
						com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
						jsonObject.put("fileid", fileid);
						jsonObject.put("filename", fileName);
						TKRoomManager.getInstance().pubMsg("FileRename", "FileRename",
								RoomPubMsgToIdUtil.getInstance().getToAll(), jsonObject.toJSONString(),false, "ClassBegin", "");
						// Only the first document in the list with this fileid is renamed and
						// broadcast. Later entries with the same id keep the old name.
						break;
					}
				}
				
				// The current file and media documents are checked separately from the list, since
				// they may be distinct objects that also hold this fileid.
				if(WhiteBoradManager.getInstance().getCurrentFileDoc().getFileid() == fileid){
					WhiteBoradManager.getInstance().getCurrentFileDoc().setFilename(fileName);
				}
				if(WhiteBoradManager.getInstance().getCurrentMediaDoc().getFileid() == fileid){
					WhiteBoradManager.getInstance().getCurrentMediaDoc().setFilename(fileName);
				}
			}

			@Override
			public void failure(int code, Throwable error, JSONObject obj) {
				
			}
		});
	}
	
	
	
	
	
	public void setOnResponseCall(onResponseCall listener){
		this.onResponseCall = listener;
	}
	
	/**
	 * This single listener is shared by the catalog and bind calls. Replacing it redirects replies
	 * for requests already in flight.
	 */
	private onResponseCall onResponseCall;
	
	public interface onResponseCall{

		public void onSuccess(List<SearchCourseBean> list, int mMaxCount);
		
		public void onFailure(boolean next, String mKeyword);
		
		public void onBindSuccess();
	}
}
