/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the apps call. */
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {
    public static BitmapSize getScreenSize(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return new BitmapSize(m.widthPixels, m.heightPixels);
    }
}
