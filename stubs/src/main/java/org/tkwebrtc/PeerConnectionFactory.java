/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import android.content.Context;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    private static String fieldTrials = "";
    private AudioTrack.AudioSink mixedSink;
    private boolean mixerMuted;

    /**
     * The options are ignored here, while the WebRTC factory passes them on to its native factory.
     */
    public PeerConnectionFactory(Options options) {
    }

    public static void initializeFieldTrials(String trials) {
        fieldTrials = trials == null ? "" : trials;
    }

    public static boolean initializeAndroidGlobals(Context context, boolean videoHwAcceleration) {
        return true;
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source, AudioTrack.AudioSink sink) {
        return new AudioTrack(id, sink);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        VideoSource source = new VideoSource(capturer);
        // Capturers other than FrameProducer get a null helper, context and observer here, so
        // nothing links their frames to this source. The WebRTC factory supplies all three.
        if (!(capturer instanceof FrameProducer) && capturer != null) {
            capturer.initialize(null, null, null);
        }
        return source;
    }

    public VideoSourceEx createVideoSourceEx() {
        return new VideoSourceEx();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    /** Receives the mix of all audio played: the stand-in plays none. */
    public void registerMixedAudioSink(AudioTrack.AudioSink sink) {
        mixedSink = sink;
    }

    public int SetMixerMuteEnable(boolean mute) {
        mixerMuted = mute;
        return 0;
    }

    public void dispose() {
        mixedSink = null;
    }
}
