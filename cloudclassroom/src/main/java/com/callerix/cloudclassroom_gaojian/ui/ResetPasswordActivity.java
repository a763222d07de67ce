/*
 * Lets a user request a password reset by entering a real name and a login name. The reset button
 * copies both fields into strings and rejects the request if either is empty. It also needs a
 * network connection, and then shows the loading dialog and posts both values. A response body of
 * exactly "1" shows a success toast and closes the screen; any other body shows an error toast. A
 * transport failure shows the network message. Both callbacks dismiss the dialog the click opened.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.tools.NetWorkUtil;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ResetPasswordActivity extends Activity{
    private Dialog dialog_loading;
    private EditText tv_realname,tv_identity;
    private NetWorkUtil netWorkUtil;
	/**
	 * Snapshots of the two EditTexts taken in resetPassword; checkPassword and NetResetPassword
	 * read these, so they must be assigned before either runs.
	 */
	private String et_realname,et_identity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		netWorkUtil=NetWorkUtil.getInstance(this);
		dialog_loading = new Dialog(ResetPasswordActivity.this,
				R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		// The user can cancel with the back key, but a touch outside the dialog does not close it.
		dialog_loading.setCancelable(true);
		dialog_loading.setCanceledOnTouchOutside(false);
		// DIALOG 开始隐藏
		if (dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
		// 当DIALOG关闭时
		dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		findView();
	}

	private void findView() {
		TextView tv_title;
		ImageView iv_back,reset_password;
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_realname=(EditText) findViewById(R.id.tv_realname);
		tv_identity=(EditText) findViewById(R.id.tv_identity);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		reset_password=(ImageView) findViewById(R.id.reset_password);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reset_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
		tv_title.setText(getResources().getString(R.string.reset_password_title));
	}
	private void resetPassword(){
		// Text is copied at click time, so edits made while the request is in flight do not change
		// what is sent.
		et_realname=tv_realname.getText().toString();
		et_identity=tv_identity.getText().toString();
		if (checkPassword()) {
			if(netWorkUtil.isNetworkAvailable()){
	            ((TextView)dialog_loading.findViewById(R.id.tv_content)).setText(R.string.reset_loading);
	            dialog_loading.show();
	            // The catch covers only building and queueing the request; the callbacks run later
	            // and are not inside this try.
	            try {
	            	NetResetPassword();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}else{
		        ToastUtils.show(this, getResources().getString(R.string.network_not_available));
			}
		}
	}
	private void NetResetPassword(){
        RequestParams params = new RequestParams();
        // The identity field is sent as login_name and the real-name field as user_name.
        params.addBodyParameter("login_name",et_identity);
        params.addBodyParameter("user_name",et_realname);
        netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.classroom.example/tm/device/reset_password.do", params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog_loading.dismiss();
				// The comparison is exact, so a body such as " 1" or "1\n" is treated as a failed
				// reset.
				if (responseInfo.result.equals("1")) {
			        ToastUtils.show(ResetPasswordActivity.this, getResources().getString(R.string.reset_password_ok));
					finish();
				}else{
			        ToastUtils.show(ResetPasswordActivity.this, getResources().getString(R.string.reset_password_err));
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
                ToastUtils.show(ResetPasswordActivity.this, getResources().getString(R.string.network_not_available));
			}
		});
	}
	private boolean checkPassword() {
		// Real name is checked first, so when both fields are empty only the real-name field is
		// reported; the empty field is passed to UIs.showDialog together with the message.
		if (TextUtils.isEmpty(et_realname)) {
			UIs.showDialog(this,R.string.change_password,tv_realname);
			return false;
		}
		if (TextUtils.isEmpty(et_identity)) {
			UIs.showDialog(this,R.string.change_password,tv_identity);
			return false;
		}
		return true;
	}
	
}
