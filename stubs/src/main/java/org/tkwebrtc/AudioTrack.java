/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Audio: 10 ms blocks of 16-bit silence at 48 kHz go to its sinks while enabled. */
public class AudioTrack extends MediaStreamTrack {
    /** Receives the track's audio and its volume. */
    public interface AudioSink {
        void onAudioVolume(int volume);

        boolean onAudioData(byte[] data, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames);
    }

    private final List<AudioSink> sinks = new CopyOnWriteArrayList<>();
    private final java.util.concurrent.ScheduledFuture<?> clock;
    private volatile double volume = 1;
    volatile long blocksDelivered;

    AudioTrack(String id, AudioSink sink) {
        super(id);
        if (sink != null) {
            sinks.add(sink);
        }
        clock = Ticker.every(100, this::tick);
    }

    private void tick() {
        if (!enabled() || state() == State.ENDED || sinks.isEmpty()) {
            return;
        }
        blocksDelivered++;
        byte[] block = new byte[480 * 2];
        for (AudioSink s : sinks) {
            s.onAudioVolume(0);
            s.onAudioData(block, 16, 48000, 1, 480);
        }
    }

    public void setVolume(double volume) {
        // Only stored: the blocks stay silent and report volume 0, where WebRTC scales the track's
        // playout by it.
        this.volume = volume;
    }

    public double getVolume() {
        return volume;
    }

    public void addSink(AudioSink sink) {
        sinks.add(sink);
    }

    public void removeSink(AudioSink sink) {
        sinks.remove(sink);
    }

    @Override
    public void dispose() {
        clock.cancel(false);
        sinks.clear();
        super.dispose();
    }
}
