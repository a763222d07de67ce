/* Stand-in for the Umeng share SDK (com.umeng.socialize): no share service; it shares nothing. No sharing app is
 * installed unless a test's own call installs one, and a share that is asked for ends as cancelled. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
