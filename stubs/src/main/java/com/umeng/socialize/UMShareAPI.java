/* Stand-in for the Umeng share SDK (com.umeng.socialize): no share service; it shares nothing. No sharing app is
 * installed unless a test's own call installs one, and a share that is asked for ends as cancelled. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    private static final java.util.Set<SHARE_MEDIA> installed = java.util.EnumSet.noneOf(SHARE_MEDIA.class);

    /** For a test alone: whether the platform's app is installed on this device (none is otherwise). */
    public static void setInstalled(SHARE_MEDIA platform, boolean yes) {
        if (yes) installed.add(platform);
        else installed.remove(platform);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        // Reads only the list a test sets, where Umeng asks the device whether the app is
        // installed.
        return installed.contains(platform);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
