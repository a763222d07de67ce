/*
 * Converts dp to whole pixels.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;

public class DensityUtil {

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5f rounds to the nearest pixel; for example, 3dp at density 1.5 gives 4.5 + 0.5
		// = 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
