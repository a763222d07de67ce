/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import android.content.Context;

/** The stand-in captures through Camera1 only. */
public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(false);
    }

    public static boolean isSupported(Context context) {
        // Fixed false; WebRTC checks the device's Camera2 support.
        return false;
    }
}
