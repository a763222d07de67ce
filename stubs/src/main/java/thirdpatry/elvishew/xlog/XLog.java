/* Stand-in for the room SDK's repackaged XLog (thirdpatry.elvishew.xlog), handed on to com.elvishew.xlog. */
package thirdpatry.elvishew.xlog;

/** The SDK logs a message with its class's tag and line: XLog.i(msg, tag, line). */
public final class XLog {
    private static boolean initialized;

    private XLog() {
    }

    private static synchronized void init() {
        if (!initialized) {
            com.elvishew.xlog.XLog.init(com.elvishew.xlog.LogLevel.ALL);
            initialized = true;
        }
    }

    private static String text(String msg, Object... where) {
        return where.length >= 2 ? where[0] + ":" + where[1] + " " + msg : msg;
    }

    public static void v(String msg, Object... where) {
        init();
        com.elvishew.xlog.XLog.v(text(msg, where));
    }

    public static void d(String msg, Object... where) {
        init();
        com.elvishew.xlog.XLog.d(text(msg, where));
    }

    public static void i(String msg, Object... where) {
        init();
        com.elvishew.xlog.XLog.i(text(msg, where));
    }

    public static void w(String msg, Object... where) {
        init();
        com.elvishew.xlog.XLog.w(text(msg, where));
    }

    public static void e(String msg, Object... where) {
        init();
        com.elvishew.xlog.XLog.e(text(msg, where));
    }
}
