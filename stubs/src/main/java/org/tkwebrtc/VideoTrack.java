/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Video: what its source produces (a camera's frames, or a remote peer's placeholder frames) goes to its renderers while enabled. */
public class VideoTrack extends MediaStreamTrack {
    private final List<VideoRenderer> renderers = new CopyOnWriteArrayList<>();
    private final VideoSource source;
    private java.util.concurrent.ScheduledFuture<?> remote;
    volatile long framesDelivered;

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
        if (source != null) {
            source.tracks.add(this);
        }
    }

    /** A track received from a peer: it delivers placeholder frames at 5 per second. */
    static VideoTrack remote(String id) {
        VideoTrack t = new VideoTrack(id, null);
        t.remote = Ticker.every(200, () -> t.push(VideoRenderer.I420Frame.solid(160, 120, 96)));
        return t;
    }

    void push(VideoRenderer.I420Frame frame) {
        if (!enabled() || state() == State.ENDED) {
            return;
        }
        framesDelivered++;
        for (VideoRenderer r : renderers) {
            r.deliver(frame);
        }
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    /**
     * Removing, like dispose, leaves the renderer undisposed here, while a WebRTC track disposes
     * each renderer it drops.
     */
    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    @Override
    public void dispose() {
        renderers.clear();
        if (remote != null) {
            remote.cancel(false);
        }
        if (source != null) {
            source.tracks.remove(this);
        }
        super.dispose();
    }
}
