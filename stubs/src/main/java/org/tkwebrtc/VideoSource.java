/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Takes its capturer's frames to its data sink and its tracks. */
public class VideoSource {
    /** Sees each captured frame first. */
    public interface VideoDataSink {
        boolean onVideoData(VideoRenderer.I420Frame frame);
    }

    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile VideoDataSink sink;
    int width = 640;
    int height = 480;
    int fps = 15;

    VideoSource(VideoCapturer capturer) {
        if (capturer instanceof FrameProducer) {
            ((FrameProducer) capturer).source = this;
        }
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public void registerDataSink(VideoDataSink sink) {
        this.sink = sink;
    }

    void onFrame(VideoRenderer.I420Frame frame) {
        VideoDataSink s = sink;
        if (s != null) {
            s.onVideoData(frame);
        }
        for (VideoTrack t : tracks) {
            t.push(frame);
        }
    }

    public void dispose() {
        sink = null;
    }
}
