/*
 * Shows and dismisses DialogFragments through one FragmentManager, finding the loading dialog
 * again by its "LOADINGTAG" tag.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.callerix.cloudclassroom_gaojian.dialog.LoadingDialogFragment;
import com.callerix.cloudclassroom_gaojian.dialog.MyDialogFragment;

/**
 * class DialogUtils
 * 加载DialogFragment的工具类
 */
public class DialogUtils{
	private FragmentManager mFragmentManager;
	Context context;
	
	public DialogUtils(Context context, FragmentManager fm){
		this.context = context;
		mFragmentManager = fm;
	}
	
	public void showAlertDialog(int position,String content){
		MyDialogFragment mdf = MyDialogFragment.newInstance(position, content);
		// Each call creates a new fragment under "ERRTAG"; earlier alerts are not looked up first.
		mdf.show(mFragmentManager, "ERRTAG");
	}
	
	public void showLoadingDialog(){
		LoadingDialogFragment ldf = (LoadingDialogFragment) mFragmentManager.findFragmentByTag("LOADINGTAG");
		// Skips showing when the tagged loading fragment is already added, so repeated calls leave
		// only one dialog; a fragment that is found but not added is reused.
		if(ldf != null && ldf.isAdded()){
			return;
		}
		if(ldf == null){
			ldf = new LoadingDialogFragment();
		}
		ldf.show(mFragmentManager, "LOADINGTAG");
	}
	
	public void dismissLoadingDialg(){
		LoadingDialogFragment ldf = (LoadingDialogFragment) mFragmentManager.findFragmentByTag("LOADINGTAG");
		if(ldf != null){
			ldf.dismiss();
		}
	}
}
