/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

/** A second, smaller stream of the camera: frames are pushed into it. */
public class VideoSourceEx extends VideoSource {
    VideoSourceEx() {
        super(null);
    }

    public void pushFrame(VideoRenderer.I420Frame frame) {
        onFrame(frame);
    }
}
