/*
 * Hosts the app's five-tab main screen and, whenever a network is available, syncs the signed-in
 * user's data with the server. On creation it posts the stored username and password and writes
 * the reply to login.json. A successful login hands the user fields to Encrypt.saveUserInfo and
 * then fetches the course list; any login failure calls loginout. Each onStart checks the password
 * status again and refreshes courses and notices, and notice parsing ends by calling the listener
 * set through setButtonClickedListener. Several requests share the target field, and the back key
 * stops the network-state service before finishing.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_gaojian.MyApplication;
import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.bean.Login;
import com.callerix.cloudclassroom_gaojian.bean.User;
import com.callerix.cloudclassroom_gaojian.bean.UserStatus;
import com.callerix.cloudclassroom_gaojian.receiver.NetworkStateService;
import com.callerix.cloudclassroom_gaojian.tools.Encrypt;
import com.callerix.cloudclassroom_gaojian.tools.FileHelper;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_gaojian.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_gaojian.ui.fragment.MyClassFragment;
import com.callerix.cloudclassroom_gaojian.ui.fragment.MyTestFragment;
import com.callerix.cloudclassroom_gaojian.ui.fragment.RecommendFragment;
import com.callerix.cloudclassroom_gaojian.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity {

	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;

	// 定义数组来存放Fragment界面
	private Class fragmentArray[] = { RecommendFragment.class,
			CategoryFragment.class, LearnCenterFragment.class,
			MyClassFragment.class, MyTestFragment.class };

	// 定义数组来存放按钮图片
	private int iconArray[] = { R.drawable.menu1, R.drawable.menu2,
			R.drawable.menu3, R.drawable.menu4, R.drawable.menu5 };

	/**
	 * Filled in onCreate from string resources in the same order as fragmentArray and iconArray;
	 * setupTabView makes each entry the tag of the tab at the same index.
	 */
	private String titleArrays[];
	/**
	 * Path of the file the latest download writes to. getLogin, getRegisterinfo and printUUid each
	 * overwrite it, and their callbacks read it back when the response arrives.
	 */
	private String target;
	/**
	 * Created anew by each notice-register request; printUUid reads the locally stored uuid list
	 * through it.
	 */
	private FileHelper fileHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		// Must be built before setupTabView, which indexes this array by tab position.
		titleArrays = new String[] { getResources().getString(R.string.fm_recommend),
				getResources().getString(R.string.fm_category),
				getResources().getString(R.string.fm_learn_center),
				getResources().getString(R.string.fm_class),
				getResources().getString(R.string.fm_test) };
		// Login is skipped when offline, but the tabs and the network-state service are still set
		// up.
		if (netWorkUtil.isNetworkAvailable()) {
			getLogin();
		}
		setupTabView(titleArrays);
		// The service started here is stopped again by the back key in onKeyDown.
		startService(new Intent(context, NetworkStateService.class));
	}

	/**
	 * Posts the saved credentials and writes the reply into login.json. The success callback
	 * parses that file, and a transport failure logs the user out through loginout.
	 */
	private void getLogin() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", sp.getString("username", "no"));
		params.addBodyParameter("password", sp.getString("password", "no"));
		// getLogindatainfo reads the file named by target, so target must still point at
		// login.json when onSuccess runs.
		target = MyApplication.getUserJsonDir() + "/login.json";
		netWorkUtil
				.getHttp()
				.download(HttpRequest.HttpMethod.POST, "http://www.cloudclass-server.example/tm/device/login.do", target, params,
						false, new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								getLogindatainfo();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								loginout();
							}
						});
	}
	
	/**
	 * Downloads all of the user's courses to all_user_course.json and hands the file text to
	 * parse.saveAllUserCourse with dbHelper. A failure does nothing, so this call leaves the
	 * database untouched.
	 */
	public void getUserCourse() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		// A local final path, unlike the shared target field, so the callback always reads the
		// file this request wrote.
		final String target = MyApplication.getUserJsonDir()
				+ "/all_user_course.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.cloudclass-server.example/tm/device/user_course!all.do", target, params,
				false, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						String txt2 = FileUtil.ReadTxtFile(target);
						parse.saveAllUserCourse(txt2, dbHelper);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}
	
	/**
	 * Accepts the login only when the file holds JSON and its status is 1; a non-JSON file or any
	 * other status logs out. On success it joins seven values with colons in a fixed order: system
	 * uuid, user id, user uuid, user status, real name, avatar and class-teacher flag. That order
	 * fixes each field's position in the saved string; for example, the user id is always the
	 * second field.
	 */
	private void getLogindatainfo() {
		String jsoninfo = FileUtil.ReadTxtFile(target);
		if (FileUtil.isJson(jsoninfo)) {
			Gson gson = new Gson();
			Login login = gson.fromJson(jsoninfo, Login.class);
			if (login.getStatus() == 1) {
				User user = login.getUser();
				String saved = login.getSystem_uuid() + ":" + user.getId()
						+ ":" + user.getUuid() + ":" + user.getStatus() + ":"
						+ user.getRealname() + ":" + user.getAvatar() + ":" + login.getIs_class_teacher();
				try {
					Encrypt.saveUserInfo(context, saved);
				} catch (Exception e1) {
				}
				// Courses are fetched only after a successful login, and only if the network is
				// still available at that moment.
				if(netWorkUtil.isNetworkAvailable()){
					getUserCourse();	
				}
			}else{
				loginout();
			}
		}else{
			loginout();
		}
	}

	private void getRegisterinfo() {
		target = MyApplication.getUserJsonDir() + "/notice_register.json"; 
		fileHelper = new FileHelper();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		netWorkUtil
				.getHttp()
				.download(HttpRequest.HttpMethod.POST,"http://www.cloudclass-server.example/tm/device/notice!register.do" , target, params,
						false,true ,new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								List<String> uuids = parse
										.getNoticeRegister(target);
								FileHelper.deleteDirectory(MyApplication
										.getUserDir() + "/uuidList.txt");
								for (int i = 0; i < uuids.size(); i++) {
									fileHelper.SavedToText(MainActivity.this,
											uuids.get(i));
								}
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
							}
						});
	}
	
	/**
	 * Syncs push tags with the notice-register list. It downloads the server's uuids, compares
	 * them with those stored locally through fileHelper, deletes tags the server no longer lists
	 * and sets tags for new ones. For example, local {a, b} and server {b, c} deletes a, sets c
	 * and leaves b alone. When there is no local list, every server uuid is set as a tag.
	 */
	public void printUUid() {
		target = MyApplication.getUserJsonDir() + "/notice_register.json"; 
		fileHelper = new FileHelper();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		netWorkUtil
				.getHttp()
				.download(HttpRequest.HttpMethod.POST,"http://www.cloudclass-server.example/tm/device/notice!register.do" , target, params,
						false,true ,new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								List<String> uuids = parse.getNoticeRegister(target);// 网络上的  <String> uuids
								List<String> txtuuids = fileHelper.readFromFile(MainActivity.this);//本地上的
								
								if (txtuuids != null) {// 本地有数据
									for (int i = 0; i < txtuuids.size(); i++) {
										String txtuuid = txtuuids.get(i);
										if (!uuids.contains(txtuuid)) {// 删除服务端已没有的标签
											XGPushManager.deleteTag(context, txtuuid);
										}
									}
									
									for (int i = 0; i < uuids.size(); i++) {
										String uid = uuids.get(i);
										if (!txtuuids.contains(uid)) {// 为服务端新增的 uuid 设置标签
											XGPushManager.setTag(context, uid);
										}
									}
									
								} else {// 本地没有数据,全部设置为标签
									for (int i = 0; i < uuids.size(); i++) {
										XGPushManager.setTag(context, uuids.get(i));
									}
								}
							
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
							}
						});
	}

	/**
	 * Runs each time the screen comes back into view, not just at creation, so with a network the
	 * password-status check, course fetch and notice fetch repeat every time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (netWorkUtil.isNetworkAvailable()) {
			//查询用户修改密码状态
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			netWorkUtil
			.getHttp()
			.send(HttpRequest.HttpMethod.POST, "http://www.cloudclass-server.example/tm/device/user_status.do", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String jsoninfo = responseInfo.result;
							if (FileUtil.isJson(jsoninfo)) {
								Gson gson = new Gson();
								UserStatus us = gson.fromJson(jsoninfo,UserStatus.class);
								// Only the status "2" shows the prompt; a null status or any other
								// value leaves the screen as it is.
								if (us.getStatus() != null) {
									if (us.getStatus().equals("2")) {
										CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
										builder.setTitle(R.string.dialog_title);
										builder.setMessage("您的登录密码过于简单，为确保平台及账户安全，请立即修改密码。密码长度应在8位以上，且包含大小写字母和数字，若未按要求修改密码，在线学习功能将不能正常使用！！！");
										builder.setPositiveButton("修改密码",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														Intent in = new Intent(MainActivity.this, ChangePasswordActivity.class);
														in.putExtra("type", 1);
														startActivity(in);
													}
												});
										builder.setNegativeButton("退出",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														loginout();
													}
												});
										CustomDialog dialog1 = builder.create();
										// Made non-cancelable so the user must choose either to
										// change the password or to quit; back presses and outside
										// taps do not close it.
										dialog1.setCancelable(false);
										dialog1.show();
									} 
							
								}
							}
							
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							
						}
					});
			// These two start right after the status request is queued, without waiting for its
			// result.
			getUserCourse();
			getNotice();
		}
	}

	/**
	 * Downloads notices to notice.json and stores them through parse.parseNotice with dbHelper. It
	 * then notifies the registered listener, if any, so another screen can refresh; a failure does
	 * nothing and the listener is not called.
	 */
	private void getNotice() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		final String jsonPath = MyApplication.getUserJsonDir() + "/notice.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://www.cloudclass-server.example/tm/device/notice.do", jsonPath, params,
				false, true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						parse.parseNotice(jsonPath, dbHelper);
						if(buttonClickedListener!=null){
							buttonClickedListener.onclicked();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	/**
	 * 初始化组件
	 */
	private void setupTabView(String[] titleArrays) {
		// setup must run before any addTab; R.id.realtabcontent is the container that shows the
		// selected tab's fragment.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		// The tab count comes from fragmentArray, so iconArray and titleArrays need at least as
		// many entries or the indexing below throws.
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArrays[i]).setIndicator(
					getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	/**
	 * 给Tab按钮设置图标
	 */
	private View getTabItemView(int index) {
		// Only the icon is set on this view; the title is used as the tab's tag, not applied here.
		View view = mInflater.inflate(R.layout.tab_indicator, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
		imageView.setImageResource(iconArray[index]);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the network-state service before finishing, and returning true keeps the
		// default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this, NetworkStateService.class);
			stopService(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Lets another component learn when getNotice has stored fresh notices. Only one listener is
	 * held, and a later setter call replaces the earlier one.
	 */
	public interface OnButtonClickedListener {
		  void onclicked();
	}
	private OnButtonClickedListener buttonClickedListener;
	 
	public void setButtonClickedListener(
			OnButtonClickedListener buttonClickedListener) {
		this.buttonClickedListener = buttonClickedListener;
	}	
}
