/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc.voiceengine;

public class WebRtcAudioTrack {
    private static int audioSource = -100;

    /** The platform audio source (stream type) playback uses; -100 keeps the default. */
    public static void setAudioSource(int source) {
        audioSource = source;
    }

    public static int getAudioSource() {
        return audioSource;
    }
}
