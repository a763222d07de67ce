/* Stand-in for the Umeng share SDK (com.umeng.socialize): no share service; it shares nothing. No sharing app is
 * installed unless a test's own call installs one, and a share that is asked for ends as cancelled. */
package com.umeng.socialize;

public class PlatformConfig {
    private static String weixinId;

    public static void setWeixin(String id, String secret) {
        // Drops the secret; Umeng keeps it.
        weixinId = id;
    }

    public static String getWeixinId() {
        return weixinId;
    }
}
