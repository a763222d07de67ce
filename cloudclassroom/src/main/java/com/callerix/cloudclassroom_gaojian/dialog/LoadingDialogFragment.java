/*
 * Builds a cancelable loading dialog from the dialog_loading layout using the mydialog theme.
 * Because it is cancelable, the back key can dismiss it.
 */
package com.callerix.cloudclassroom_gaojian.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_gaojian.R;

public class LoadingDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.mydialog);
		dialog.setContentView(R.layout.dialog_loading);
    	dialog.setCancelable(true);
    	return dialog;
	}
}
