/* Stand-in for the Tencent LiteAV live player (com.tencent.live2 / rtmp / liteav): no stream is decoded; a player
 * "plays" a URL by connecting and showing a placeholder in its TXCloudVideoView, and reports it to its observer. */
package com.tencent.liteav.basic.log;

/** The player's log: to the console when enabled, and to a listener. */
public class TXCLog {
    public interface a {
        void a(int level, String tag, String message);
    }

    private static a listener;
    private static boolean console;

    public static void init() {
    }

    public static void setConsoleEnabled(boolean enabled) {
        console = enabled;
    }

    public static void setListener(a l) {
        listener = l;
    }

    public static void i(String tag, String message) {
        if (console) android.util.Log.i(tag, message);
        if (listener != null) listener.a(4, tag, message);
    }
}
