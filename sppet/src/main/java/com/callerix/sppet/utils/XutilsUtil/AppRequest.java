/*
 * Checks for a new app version and requests the user's status, using NetXutils.httpRequestX with
 * this object as the callback. A version reply arrives in onNetSuccess and is parsed as a
 * BlendBean. If an update is offered, a dialog is shown; confirming it downloads the APK into the
 * cache directory under a progress dialog and passes the file to the installer. Most
 * IComponentInit hooks are empty here, so NetXutils gets no waiting dialog and no destroy signal
 * from this class. Dialogs are built on mContext, so it must still hold a live Activity when a
 * reply or a confirm click arrives; recycler clears it.
 */
package com.callerix.sppet.utils.XutilsUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.callerix.sppet.MyApplication;
import com.callerix.sppet.R;
import com.callerix.sppet.bean.BlendBean;
import com.callerix.sppet.bean.InterfaceJsonBean;
import com.callerix.sppet.ui.BaseWebActivity;
import com.callerix.sppet.utils.AppUtils;
import com.callerix.sppet.utils.GsonUtils;
import com.callerix.sppet.utils.ManageFile;
import com.callerix.sppet.utils.StringUtils;
import com.callerix.sppet.utils.ToastUtils;
import com.callerix.sppet.view.CustomDialog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * 用户状态与版本更新相关的网络请求
 */
public class AppRequest implements IComponentInit {
	/**
	 * Request codes go out with each call and come back in result.requestCode, which is how
	 * onNetSuccess tells one reply from another.
	 */
	private static final int CODE_STATUS=0x0301;
	private static final int CODE_UPDATE_VERSION=0x0302;
	private static final int REQUEST_CODE_INTERFACE = 0x0303;

	private static final int REQUEST_CODE_UPLOADINFO = 0x1234;

	private static final int REQUEST_CODE_INTERFACE_REPEAT = 0X1235;

	private Activity mContext;
	/**
	 * Read once, when the object is built; requestStatus uses its user_status endpoint.
	 */
	private  InterfaceJsonBean.InterfacesBean interfacesBean = StringUtils.getInterfaceUrl();

	public AppRequest(Activity mContext) {
		this.mContext = mContext;
	}

	public void recycler() {
		mContext = null;
	}

	// 获取用户状态
	public void requestStatus() {
		// With no connection the call returns quietly, so no callback ever fires for it.
		if (!NetXutils.isNetworkAvailable()) {
			return;
		}
		NetXutils.instance().httpRequestX(HttpMethod.POST, CODE_STATUS,
				RequestParamsFactory.getUserSatus(interfacesBean.user_status,MyApplication.getUser_2().token), this);
	}

	@Override
	public void callDestroy() {

	}

	@Override
	public boolean isCallDestroy() {
		return false;
	}

	@Override
	public void callStop() {

	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public View getContentView() {
		return null;
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initRetrievingData() {

	}


	@Override
	public void onNetSuccess(NetResultBean.Result result) {
		//检查版本更新
		if (result.requestCode == CODE_UPDATE_VERSION) {
			// A body that is not JSON is dropped with no message to the user.
			if(StringUtils.isJson(result.resultString)){
				BlendBean bean= GsonUtils.gson().fromJson(result.resultString, BlendBean.class);
				// Status 1 means the server accepted the check and version_status 0 means no
				// update; showDialogUpdate treats 1 as optional and any other non-zero value as
				// forced.
				if (bean.status==1&&bean.version_status!=0) {//version_status: 0无新版本
					showDialogUpdate(bean);
				}
			}
		}

	}





	@Override
	public void onNetError(NetResultBean.ResultError e) {

	}

	@Override
	public void showWaitingDialog() {

	}

	@Override
	public void dismWaitingDialog() {

	}

	@Override
	public void dismissDataOrNet() {

	}

	public void setStartActivity(){
		Intent intent = new Intent(MyApplication.getContext(), BaseWebActivity.class);
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also
		// removes every activity already in the task, so BaseWebActivity becomes the only one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		MyApplication.getContext().startActivity(intent);
	}


	//请求版本更新等
	public void requestVersion() {
		if (!NetXutils.isNetworkAvailable()) {
			return;
		}
		NetXutils.instance().httpRequestX(HttpMethod.POST, CODE_UPDATE_VERSION,
				RequestParamsFactory.upVersion(HttpUrl.version), this);
	}

	CustomDialog.Builder builder;
	CustomDialog customDialog;

	private void showDialogUpdate(final BlendBean blendBean) {
		// A dialog that is still referenced blocks a second one, so repeated checks cannot stack
		// dialogs.
		if (customDialog != null) {
			return;
		}
		builder = new CustomDialog.Builder(mContext);
		// With version_status 1 the user gets a cancel button; any other value builds a dialog
		// with only confirm, which is a forced update.
		if (blendBean.version_status==1) {
			customDialog = builder
					.setTitle(R.string.tv_tip)
					.setMessage(blendBean.message)
					.setPositiveButton(R.string.btn_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Clearing the reference lets a later version check show a
									// dialog again.
									customDialog = null;
									loadNewVersionProgress(blendBean.update_url);
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									customDialog = null;
								}
							}).create();
		} else {
			customDialog = builder
					.setTitle(R.string.tv_tip)
					.setMessage(blendBean.message)
					.setPositiveButton(R.string.btn_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The reference is not cleared in the forced branch, so later
									// checks on this object show no further dialog.
									loadNewVersionProgress(blendBean.update_url);
								}
							}).create();
		}
		customDialog.setCancelable(false);//点击屏幕不消失
		customDialog.show();
	}


	protected void loadNewVersionProgress(String url) {
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.hint_app_downloading);
		progressDialog
				.setMessage(MyApplication.getStringResid(R.string.hint_app_download_later_on));
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.show();

		// A fixed file name is used, and any earlier download is deleted first so an old APK is
		// never installed.
		final File file = new File(ManageFile.getSdcardCacheDir(),  "app.apk");
		if (file.exists()) {
			file.delete();
		}
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(file.getAbsolutePath());
		NetXutils.instance().getHttp().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onSuccess(File result) {
				AppUtils.installApk(mContext, result);
			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// Total is only known once loading starts, so the bar's max is set from it; both
				// long values are cast to int.
				if (progressDialog.getMax() != total) {
					progressDialog.setMax((int) total);
				}
				progressDialog.setProgress((int) current);
			}

			@Override
			public void onWaiting() {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On failure the dialog is closed and a centred long toast is shown; no retry is
				// made.
				progressDialog.cancel();
				ToastUtils.showCenter(MyApplication.getStringResid(R.string.hint_app_update_failure),
						Toast.LENGTH_LONG);
			}

			@Override
			public void onFinished() {
				progressDialog.cancel();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
		});

	}







}
