/*
 * Shows a confirm/cancel AlertDialog whose message and position come from the fragment arguments,
 * and reports the chosen button back to the hosting activity.
 */
package com.callerix.cloudclassroom_gaojian.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_gaojian.R;
import com.callerix.cloudclassroom_gaojian.tools.DialogListener;

/**
 * 提示对话框；宿主Activity实现DialogListener时，确定和取消回调到它，并带回position
 */
public class MyDialogFragment extends DialogFragment {

	/**
	 * The values go into an argument Bundle rather than fields, so they are restored when the
	 * system recreates the fragment.
	 */
	public static MyDialogFragment newInstance(int position, String content) {
		MyDialogFragment f = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("content", content);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int position = getArguments().getInt("position");
		// Looked up once per dialog build; if the host does not implement DialogListener, both
		// buttons just close the dialog.
		final DialogListener listener = getActivity() instanceof DialogListener ? (DialogListener) getActivity() : null;
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_title)
				.setMessage(getArguments().getString("content"))
				.setPositiveButton(R.string.confirm, (d, w) -> {
					if (listener != null) {
						listener.positive(position);
					}
				})
				.setNegativeButton(R.string.cancel, (d, w) -> {
					if (listener != null) {
						listener.negative(position);
					}
				})
				.create();
	}
}
