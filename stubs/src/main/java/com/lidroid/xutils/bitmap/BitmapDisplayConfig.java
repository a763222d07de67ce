/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the apps call. */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
    public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    public BitmapSize bitmapMaxSize;

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }
}
