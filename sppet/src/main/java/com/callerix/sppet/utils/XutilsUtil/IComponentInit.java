/*
 * Lifecycle and UI hooks a network caller must supply, in addition to the success and error
 * callbacks.
 */
package com.callerix.sppet.utils.XutilsUtil;

import android.view.View;

public interface IComponentInit extends INetResult {
	void callDestroy();

	boolean isCallDestroy();

	void callStop();

	int getLayoutId();

	View getContentView();

	void initViewData();

	void initRetrievingData();

	void showWaitingDialog();

	void dismWaitingDialog();


	void dismissDataOrNet();

}
