/* Stand-in for the Umeng share SDK (com.umeng.socialize): no share service; it shares nothing. No sharing app is
 * installed unless a test's own call installs one, and a share that is asked for ends as cancelled. */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform);
}
