/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A peer connection whose SDP names, for each of audio and video, the direction and the stream and
 * track ids (a=msid); the stand-in "transport" is the other side's SDP: what the remote description
 * sends arrives here as a remote stream with placeholder tracks. Once both descriptions are set,
 * the connection reports a host candidate and ICE CONNECTED.
 */
public class PeerConnection {
    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum TcpCandidatePolicy {
        ENABLED, DISABLED
    }

    public enum BundlePolicy {
        BALANCED, MAXBUNDLE, MAXCOMPAT
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE, REQUIRE
    }

    public enum KeyType {
        RSA, ECDSA
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.NEGOTIATE;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected;
    private boolean closed;
    private final long started = System.currentTimeMillis();

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return stream != null && !localStreams.contains(stream) && localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        boolean recvAudio = "true".equals(constraints == null ? null : constraints.get("OfferToReceiveAudio"));
        boolean recvVideo = "true".equals(constraints == null ? null : constraints.get("OfferToReceiveVideo"));
        // The observer is answered before createOffer returns; WebRTC answers later on its
        // signaling thread.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(recvAudio, recvVideo)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        Sdp offer = Sdp.parse(remoteDescription.description);
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(offer.sends("audio"), offer.sends("video"))));
    }

    /** This side's SDP: for each kind, what the local streams send, and whether it receives. */
    private String sdp(boolean recvAudio, boolean recvVideo) {
        // Holds no ICE credentials, fingerprint or rtpmap lines, which a WebRTC SDP carries.
        StringBuilder sb = new StringBuilder("v=0\r\no=- ").append(started).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String kind : new String[]{"audio", "video"}) {
            String msid = null;
            for (MediaStream s : localStreams) {
                List<? extends MediaStreamTrack> tracks = kind.equals("audio") ? s.audioTracks : s.videoTracks;
                if (!tracks.isEmpty()) {
                    msid = s.label() + " " + tracks.get(0).id();
                    break;
                }
            }
            boolean recv = kind.equals("audio") ? recvAudio : recvVideo;
            sb.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(kind.equals("audio") ? 111 : 96).append("\r\n");
            sb.append("a=").append(msid != null ? (recv ? "sendrecv" : "sendonly") : (recv ? "recvonly" : "inactive")).append("\r\n");
            if (msid != null) {
                sb.append("a=msid:").append(msid).append("\r\n");
            }
        }
        return sb.toString();
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        // One fixed loopback candidate and no signaling change; WebRTC gathers real candidates and
        // reports each state change.
        observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        Sdp remote = Sdp.parse(sdp.description);
        // Succeeds for any text, where WebRTC reports onSetFailure for a description it cannot
        // apply.
        sdpObserver.onSetSuccess();
        for (Map.Entry<String, List<String[]>> e : remote.streams().entrySet()) {
            // A stream that a later description drops stays, without the onRemoveStream that
            // WebRTC sends.
            if (remoteStreams.containsKey(e.getKey())) {
                continue;
            }
            MediaStream stream = new MediaStream(e.getKey());
            for (String[] track : e.getValue()) {
                if (track[0].equals("audio")) {
                    stream.addTrack(new AudioTrack(track[1], null));
                } else {
                    stream.addTrack(VideoTrack.remote(track[1]));
                }
            }
            remoteStreams.put(e.getKey(), stream);
            observer.onAddStream(stream);
        }
        connectIfReady();
    }

    private void connectIfReady() {
        if (!connected && !closed && localDescription != null && remoteDescription != null) {
            connected = true;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            // Connects as soon as both descriptions are set, whatever candidates arrive; WebRTC
            // needs a working candidate pair.
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // The candidate is not used; WebRTC returns false before a remote description is set.
        return candidate != null && !closed;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        return new DataChannel(label);
    }

    /** Counts of what this connection's tracks carried: frames of video and blocks of audio, and their sizes. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        long frames = 0;
        long blocks = 0;
        List<MediaStream> all = new ArrayList<>(localStreams);
        all.addAll(remoteStreams.values());
        for (MediaStream s : all) {
            for (VideoTrack v : s.videoTracks) if (track == null || track == v) frames += v.framesDelivered;
            for (AudioTrack a : s.audioTracks) if (track == null || track == a) blocks += a.blocksDelivered;
        }
        // Sizes are counted, not measured as WebRTC does: a frame as 160x120 I420 (28800 bytes),
        // an audio block as 960 bytes, so 10 frames and 5 blocks give 292800 bytes.
        long bytes = frames * 160 * 120 * 3 / 2 + blocks * 960;
        boolean sending = !localStreams.isEmpty();
        StatsReport report = new StatsReport("ssrc_" + hashCode(), "ssrc", System.currentTimeMillis(), new StatsReport.Value[]{
                new StatsReport.Value(sending ? "bytesSent" : "bytesReceived", String.valueOf(bytes)),
                new StatsReport.Value(sending ? "packetsSent" : "packetsReceived", String.valueOf(frames + blocks)),
                new StatsReport.Value("packetsLost", "0")});
        statsObserver.onComplete(new StatsReport[]{report});
        return true;
    }

    public void close() {
        if (closed) {
            return;
        }
        // Reports no CLOSED ICE or signaling state, which WebRTC sends on close.
        closed = true;
        for (MediaStream s : remoteStreams.values()) {
            s.dispose();
        }
        remoteStreams.clear();
    }

    public void dispose() {
        close();
    }

    /** The parts of an SDP the stand-in reads: per media line, its direction and msid. */
    static final class Sdp {
        final List<String[]> media = new ArrayList<>();

        static Sdp parse(String text) {
            Sdp s = new Sdp();
            String[] current = null;
            for (String line : text.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    // A media line with no direction counts as inactive here, whereas in SDP it
                    // means sendrecv.
                    current = new String[]{line.substring(2, line.indexOf(' ')), "inactive", null};
                    s.media.add(current);
                } else if (current != null && line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                    current[1] = line.substring(2);
                } else if (current != null && line.startsWith("a=msid:")) {
                    current[2] = line.substring(7);
                }
            }
            return s;
        }

        boolean sends(String kind) {
            for (String[] m : media) if (m[0].equals(kind) && (m[1].equals("sendrecv") || m[1].equals("sendonly"))) return true;
            return false;
        }

        /** What the SDP sends, by stream label: each track's kind and id. */
        Map<String, List<String[]>> streams() {
            Map<String, List<String[]>> out = new LinkedHashMap<>();
            for (String[] m : media) {
                if (m[2] == null || !(m[1].equals("sendrecv") || m[1].equals("sendonly"))) continue;
                String[] msid = m[2].split(" ");
                out.computeIfAbsent(msid[0], k -> new ArrayList<>()).add(new String[]{m[0], msid.length > 1 ? msid[1] : m[0]});
            }
            return out;
        }
    }
}
