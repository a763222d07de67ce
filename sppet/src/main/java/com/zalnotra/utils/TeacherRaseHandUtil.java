/*
 * Shows a hand-raise control with the raised-hand count only for role 0 in the big view, and hides
 * it in every other case.
 */
package com.zalnotra.utils;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmeren.room.TKRoomManager;

public class TeacherRaseHandUtil {

	public static int width1;

	public static void initControlShow(boolean isBigView, ConstraintLayout control, TextView tv_control_text){
		if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
			//老师 展示
			if (isBigView){
				// The cast needs the control to sit in a RelativeLayout, else it throws
				// ClassCastException.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) control.getLayoutParams();
				// The side is 7.5% of width1, e.g. 1280 gives 96; initControlSize must run first
				// or the side is 0.
				int btnSize = (int) (width1 * 0.075);
				lp.width = btnSize;
				lp.height = btnSize;
				control.setLayoutParams(lp);
				control.setVisibility(View.VISIBLE);

				tv_control_text.setText(""+MemberRaiseHandutil.getAllRaseHandList().size());

			}else {
				control.setVisibility(View.GONE);
			}
		}else {
			control.setVisibility(View.GONE);
		}
	}

	public static void initControlSize(int width) {
		width1 = width;

	}
}
