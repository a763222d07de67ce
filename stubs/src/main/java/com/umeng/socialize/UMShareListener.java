/* Stand-in for the Umeng share SDK (com.umeng.socialize): no share service; it shares nothing. No sharing app is
 * installed unless a test's own call installs one, and a share that is asked for ends as cancelled. */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
