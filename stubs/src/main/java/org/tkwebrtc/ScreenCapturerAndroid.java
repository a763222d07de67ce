/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

/** The screen, as the permission result lets it be captured. */
public class ScreenCapturerAndroid extends FrameProducer {
    private final Intent permission;
    private final MediaProjection.Callback callback;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        super(224);
        // The intent is only kept and no MediaProjection is requested from it, while the WebRTC
        // capturer obtains one from this intent in startCapture.
        this.permission = mediaProjectionPermissionResultData;
        this.callback = mediaProjectionCallback;
    }

    @Override
    void stopped() {
        if (callback != null) {
            callback.onStop();
        }
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
