/*
 * Builds and shows a two-item list dialog and passes the tapped index to the caller's callback.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 底部操作菜单：0 为确认的操作（选修课列表为“退选”，其它为“删除”），1 为取消
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener, int courseType) {
		// Index 0 is the action and 1 is cancel; only the label of item 0 depends on courseType.
		String[] items = { courseType == 2 ? "退选" : "删除", "取消" };
		// Closing the dialog with back or an outside tap reaches cancelListener, not
		// actionSheetSelected.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						actionSheetSelected.onClick(which);
					}
				})
				.setOnCancelListener(cancelListener)
				.create();
		dialog.show();
		return dialog;
	}
}
