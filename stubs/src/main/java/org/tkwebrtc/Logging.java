/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

public class Logging {
    public enum Severity {
        LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    private static Severity level = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        level = severity;
    }

    public static void d(String tag, String message) {
        if (level.ordinal() <= Severity.LS_INFO.ordinal()) {
            android.util.Log.d(tag, message);
        }
    }
}
