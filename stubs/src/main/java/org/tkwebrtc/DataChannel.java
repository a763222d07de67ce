/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import java.nio.ByteBuffer;

/** A data channel that is never connected to anything: what is sent is dropped. */
public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmitTimeMs = -1;
        public int maxRetransmits = -1;
        public String protocol = "";
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private final String label;
    private State state = State.CONNECTING;
    private Observer observer;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public boolean send(Buffer buffer) {
        // Nothing is sent, and the state never becomes OPEN here, so this is always false; WebRTC
        // queues the data for the peer.
        return state == State.OPEN;
    }

    public void close() {
        state = State.CLOSED;
        if (observer != null) {
            observer.onStateChange();
        }
    }

    public void dispose() {
        close();
    }
}
