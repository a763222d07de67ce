/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

public class MediaCodecVideoDecoder {
    private static boolean vp8HwDisabled;

    public static void disableVp8HwCodec() {
        vp8HwDisabled = true;
    }

    public static boolean isVp8HwSupported() {
        // Ignores the device's codecs, which WebRTC checks.
        return !vp8HwDisabled;
    }
}
