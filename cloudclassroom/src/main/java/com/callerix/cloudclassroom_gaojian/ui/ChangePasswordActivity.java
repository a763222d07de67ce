/*
 * Lets the user change their password: three fields are checked locally, then the old and new
 * values pass through DesUtil.encrypt and are POSTed together with user_id. A JSON reply with
 * status 1 stores the encrypted new password in sp under "password", records success in the status
 * field and closes the screen. onDestroy reads that field. When the activity was started with
 * extra type 1 and closes without a success, it calls loginout.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.tools.DesUtil;
import com.callerix.cloudclassroom_gaojian.tools.FileUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	TextView tView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.old_password)
	EditText et_oldPassword;
	@ViewInject(R.id.new_password)
	EditText et_new_password;
	@ViewInject(R.id.again_password)
	EditText et_again_password;
	@ViewInject(R.id.Change_password)
	ImageView iv_change;

	private String oldPassword;
	private String newPassword;
	private String againPassword;
	
	/**
	 * Stays 0 until the server answers with status 1; onDestroy reads it to decide whether to log
	 * out.
	 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		// Fills the @ViewInject fields and binds the @OnClick handler from the layout. It has to
		// follow setContentView so that the views exist to be found.
		ViewUtils.inject(this);
		findView();
	}

	private void findView() {
		tView.setText(getResources().getString(
				R.string.change_password_title));
		// dialog_loading belongs to the base class. Its label is set here and set again in
		// doChange before the dialog is shown.
		TextView tv = (TextView) dialog_loading.findViewById(R.id.tv_content);
		tv.setText(getResources().getString(R.string.submit_loading));
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@OnClick({ R.id.iv_back, R.id.Change_password })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// 提交修改
		case R.id.Change_password:
			doChange();
			break;
		}
	}

	private void doChange() {
		// All three fields are copied into instance fields first, because checkPassword and
		// changePassword work on these copies rather than on the views.
		oldPassword = et_oldPassword.getText().toString();
		newPassword = et_new_password.getText().toString();
		againPassword = et_again_password.getText().toString();

		if (checkPassword()) {

			// Validation runs before the network check, so an empty field still shows its dialog
			// while offline.
			if (netWorkUtil.isNetworkAvailable()) {
				TextView tv = (TextView) dialog_loading.findViewById(R.id.tv_content);
				tv.setText(R.string.submit_loading);
				dialog_loading.show();
				// Exceptions thrown while the request is built, including from DesUtil.encrypt,
				// are only printed here.
				try {
					changePassword();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.show(context, getResources().getString(
						R.string.network_not_available));
			}
		}
	}

	/**
	 * 发送修改密码方法
	 * 
	 * @throws Exception
	 */
	private void changePassword() throws Exception {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("old_password", DesUtil.encrypt(oldPassword));
		// Kept final so that the callback can store this exact encrypted value after a success.
		final String newPassword2 = DesUtil.encrypt(newPassword);
		params.addBodyParameter("new_password", newPassword2);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.learning.example/tm/device/change_password.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog_loading.dismiss();
						String json = arg0.result;
						try {
							// A reply that is not JSON is ignored without a message. For JSON, the
							// server message is always toasted, and only status 1 counts as
							// success.
							if (FileUtil.isJson(json)) {
								int status;
								String message;
								JSONObject result = new JSONObject(json);
								status = result.getInt("status");
								message = result.getString("message");
								ToastUtils.show(context, message);
								if (status == 1) {
									ChangePasswordActivity.this.status = 1;
									// 保存新密码
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("password", newPassword2);
									editor.commit();
									ChangePasswordActivity.this.finish();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog_loading.dismiss();
						ToastUtils.show(context, getResources().getString(
								R.string.network_not_available));
					}
				});

	}

	/**
	 * 验证数据是否合法
	 * 
	 * @return true or false
	 */
	private boolean checkPassword() {
		boolean is = false;
		// Checks run in order and stop at the first failure, and each dialog points at the field
		// to fix. For example, old a, new b, again c passes the empty checks, then fails the
		// equality check and points at the again field.
		if (TextUtils.isEmpty(oldPassword)) {
			UIs.showDialog(ChangePasswordActivity.this,
					R.string.change_password, et_oldPassword);
		} else if (TextUtils.isEmpty(newPassword)) {
			UIs.showDialog(ChangePasswordActivity.this,
					R.string.change_password, et_new_password);
		} else if (TextUtils.isEmpty(againPassword)) {
			UIs.showDialog(ChangePasswordActivity.this,
					R.string.change_password, et_again_password);
		} else if (!newPassword.equals(againPassword)) {
			UIs.showDialog(ChangePasswordActivity.this,
					R.string.new_again_disaffinity, et_again_password);
		} else {
			is = true;
		}
		return is;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// type 为 1 且未修改成功时退出登录
		int type = getIntent().getIntExtra("type", 0);
		if(type == 1 && status == 0){
			loginout();
		}
	}

}
