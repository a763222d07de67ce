/*
 * Screen for writing a notice to one class. The class id comes from the intent extra "class_id",
 * and the text comes from the edit box. xUtils ViewUtils.inject binds the annotated fields and
 * sends taps on the back and publish views to onClick. Publishing checks that the text is not
 * empty and that the network is up, shows the loading dialog, and POSTs class id, text and user
 * id. A response body of "1" hides the keyboard and closes the screen. Any other body, or a failed
 * request, shows a failure toast and keeps the text.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.tools.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 发布通知界面逻辑类
 *
 */
public class FabuActivity extends BaseActivity{

	private String class_id;
	/**
	 * Used to hide the soft keyboard before the screen closes, on both the back path and the
	 * success path.
	 */
	private InputMethodManager imm;//隐藏输入法
	@ViewInject(R.id.et_advise)EditText et_advise;
	@ViewInject(R.id.tv_fabu)TextView tv_fabu;
	@ViewInject(R.id.iv_back)ImageView iv_back;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabu);
		// Must run after setContentView, because it looks up the annotated ids in the layout that
		// has just been inflated.
		ViewUtils.inject(this);
		class_id = getIntent().getStringExtra("class_id");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@OnClick({R.id.iv_back,R.id.tv_fabu})
	public void  onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.tv_fabu:
			String content = et_advise.getText().toString();
			// isEmpty is true only for null or zero length, so text made only of spaces is still
			// sent.
			if(TextUtils.isEmpty(content)){
				UIs.showDialogNull(FabuActivity.this, R.string.content_not_null);
				return;
			}
			if(netWorkUtil.isNetworkAvailable()){
				// The dialog shown here is dismissed in both request callbacks.
				dialog_loading.show();
				send_notice(content);
			}else{
				UIs.showToast_bottom(ctx, getResources().getString(R.string.network_not_available));
			}
			
			break;

		default:
			break;
		}
	}

	private void send_notice(String content) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", class_id);
		params.addBodyParameter("content", content);
		// user_id is the field inherited from BaseActivity.
		params.addBodyParameter("user_id", user_id);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.classroom-server.example/tm/device/notice!send.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog_loading.dismiss();
				String result = responseInfo.result;
				// Only the exact body "1" counts as success; for example, "0" or an error page
				// takes the failure branch.
				if(result.equals("1")){
					UIs.showToast_bottom(ctx, "发布成功!");
					imm.hideSoftInputFromWindow(tv_fabu.getWindowToken(), 0);
					finish();
				}else{
					UIs.showToast_bottom(ctx, "发布失败!");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				UIs.showToast_bottom(ctx, "发布失败!");
			}
		});
		
	}
	
	
}
