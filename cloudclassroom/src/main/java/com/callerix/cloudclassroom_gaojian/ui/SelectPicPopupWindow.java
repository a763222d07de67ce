/*
 * Builds a popup for choosing a picture source from the popup_select_pic layout. All three buttons
 * share one listener supplied by the caller, which tells them apart by view id and is responsible
 * for dismissing the popup.
 */
package com.callerix.cloudclassroom_gaojian.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.callerix.cloudclassroom_gaojian.R;

/**
 * 底部弹出的选择框：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		setContentView(view);
		// The popup spans the full width and is only as tall as its buttons.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Makes the popup focusable so that it receives key events such as Back.
		setFocusable(true);
		// ARGB colour: partly transparent black behind the popup's buttons.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
