/*
 * Wraps one WebRTC PeerConnection and relays its events to observers. setPc must supply the
 * connection first; until then, and after close, every executor task finds pc null and does
 * nothing. Offer, answer, description and remote-candidate work runs on the given executor, while
 * ICE, stream, data channel and audio callbacks come straight from WebRTC. onSetSuccess runs after
 * each description is applied, and it uses isInitiator and which descriptions exist to decide
 * whether to report the local SDP and apply queued candidates. Remote audio drives the
 * first-frame, volume and frozen or resumed events.
 */
package com.velmeren.media;

import com.velmeren.media.entity.IceState;
import com.velmeren.media.entity.RtcStats;
import com.velmeren.media.entity.TKIceCandidate;
import com.velmeren.media.entity.TK_AUDIO_STATE;
import com.velmeren.room.entity.TKBaseStatsReport;
import com.velmeren.utils.LooperExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tkwebrtc.AudioTrack;
import org.tkwebrtc.DataChannel;
import org.tkwebrtc.IceCandidate;
import org.tkwebrtc.MediaConstraints;
import org.tkwebrtc.MediaStream;
import org.tkwebrtc.PeerConnection;
import org.tkwebrtc.SdpObserver;
import org.tkwebrtc.SessionDescription;
import org.tkwebrtc.StatsObserver;
import org.tkwebrtc.StatsReport;

import thirdpatry.elvishew.xlog.XLog;

/**
 * One WebRTC connection of the room, named by its connection id: the local user's published stream
 * (the user's peer id, "id:tksmall" or "id:screen"), or a remote user's stream played here. The
 * side that calls createOffer is the initiator; it reports its offer once the local description is
 * set, the other side its answer. Remote ICE candidates that arrive before the remote description
 * wait until it is set. Events go to every added Observer.
 */
public class TKPeerConnection implements PeerConnection.Observer, SdpObserver, StatsObserver, AudioTrack.AudioSink {
    private static final String TAG = "TKPeerConnection";

    /** What a connection reports. */
    public interface Observer {
        void onLocalSdpOfferGenerated(String connectionId, String sdp);

        void onLocalSdpAnswerGenerated(String connectionId, String sdp);

        void onIceCandidate(TKIceCandidate candidate, String connectionId);

        void onIceStatusChanged(IceState state, String connectionId);

        void onRemoteStreamAdded(MediaStream stream, TKPeerConnection connection);

        void onRemoteStreamRemoved(MediaStream stream, TKPeerConnection connection);

        void onPeerConnectionError(String error);

        void onAudioVolume(String peerId, int volume);

        void onAudioVolume(int volume);

        void onComplete(ArrayList<TKBaseStatsReport> reports, String type, HashMap<String, Object> stats, RtcStats rtcStats);

        void onUdpConnectionChange(HashMap<String, Object> stats);

        void onDataChannel(DataChannel dc, TKPeerConnection connection);

        void onBufferedAmountChange(long previousAmount, TKPeerConnection connection, DataChannel dc);

        void onStateChange(TKPeerConnection connection, DataChannel dc);

        void onMessage(DataChannel.Buffer buffer, TKPeerConnection connection, DataChannel dc);

        void onFirstAudioFrame(String peerId);

        boolean onAudioData(String peerId, byte[] data, int bytesPerSample, int sampleRate, int channels, int frames);

        void onAudioStateChange(String peerId, TK_AUDIO_STATE state);
    }

    /**
     * Also decides isLocal: with localId "u1", the ids "u1" and "u1:screen" count as this device's
     * own stream unless isPlayBack is set.
     */
    private final String connectionId;
    private final boolean preferIsac;
    private final boolean videoCallEnabled;
    private final boolean preferH264;
    private final LooperExecutor executor;
    private final TKMediaEngine.NBMPeerConnectionParameters parameters;
    private final String localId;
    private final boolean isPlayBack;
    /**
     * Copy-on-write, so observers can be added while a WebRTC callback is iterating over them.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    /**
     * Keyed by label: channels created here and channels opened by the remote side share the map,
     * and a later channel with the same label replaces the earlier one.
     */
    private final ConcurrentHashMap<String, DataChannel> dataChannels = new ConcurrentHashMap<>();
    private PeerConnection pc;
    private MediaStream mediaStream;
    private boolean isInitiator;
    /**
     * Saved by onCreateSuccess so that onSetSuccess can report its text once the local description
     * is applied.
     */
    private SessionDescription localSdp;
    /**
     * Non-null until the remote description is in place; drainCandidates applies the queue and
     * sets it to null, after which candidates go straight to pc.
     */
    private List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();
    /**
     * 0 until the first remote audio buffer arrives; onAudioData writes it, and checkAudioState
     * compares against it.
     */
    private volatile long lastAudioTs;
    private volatile boolean firstAudio = true;
    private volatile boolean audioBroken;
    private volatile boolean udpConnected;
    /**
     * Base entries of each stats report: avStatePackaged replaces it, and onComplete copies it.
     */
    private HashMap<String, Object> avState = new HashMap<>();

    public TKPeerConnection(String connectionId, boolean preferIsac, boolean videoCallEnabled, boolean preferH264,
                            LooperExecutor executor, TKMediaEngine.NBMPeerConnectionParameters parameters,
                            String localId, boolean isPlayBack) {
        this.connectionId = connectionId;
        this.preferIsac = preferIsac;
        this.videoCallEnabled = videoCallEnabled;
        this.preferH264 = preferH264;
        this.executor = executor;
        this.parameters = parameters;
        this.localId = localId;
        this.isPlayBack = isPlayBack;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public PeerConnection getPc() {
        return pc;
    }

    public void setPc(PeerConnection pc) {
        this.pc = pc;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    public void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    public void addObserver(Observer observer) {
        // Adding the same observer again keeps a single entry, so it gets each event once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** A stream of this device (published), rather than one played from the room. */
    private boolean isLocal() {
        // An empty localId never marks a stream local, and a playback connection is always remote.
        return !isPlayBack && connectionId.startsWith(localId) && !localId.isEmpty();
    }

    public void createOffer(final MediaConstraints constraints) {
        // Set on the caller's thread before the task runs, so onSetSuccess later takes the
        // offerer's branch.
        isInitiator = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If pc is null when the task runs, no SDP is made and no observer hears anything.
                if (pc != null) {
                    pc.createOffer(TKPeerConnection.this, constraints);
                }
            }
        });
    }

    public void createAnswer(final MediaConstraints constraints) {
        isInitiator = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pc != null) {
                    pc.createAnswer(TKPeerConnection.this, constraints);
                }
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                setRemoteDescriptionSync(sdp);
            }
        });
    }

    /**
     * Runs on the caller's thread rather than the executor; the outcome still comes back through
     * onSetSuccess or onSetFailure.
     */
    public void setRemoteDescriptionSync(SessionDescription sdp) {
        if (pc != null) {
            pc.setRemoteDescription(this, sdp);
        }
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pc == null) {
                    return;
                }
                // A candidate cannot be applied before the remote description is set, so it waits
                // in the queue.
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    pc.addIceCandidate(candidate);
                }
            }
        });
    }

    private void drainCandidates() {
        if (queuedRemoteCandidates != null && pc != null) {
            for (IceCandidate c : queuedRemoteCandidates) {
                pc.addIceCandidate(c);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * Runs on the caller's thread; it returns null when there is no pc or creation fails, and only
     * a created channel is stored.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        if (pc == null) {
            return null;
        }
        DataChannel dc = pc.createDataChannel(label, init);
        if (dc != null) {
            dataChannels.put(label, dc);
        }
        return dc;
    }

    public DataChannel getDataChannel(String label) {
        return dataChannels.get(label);
    }

    /**
     * The order matters: channels and pc are closed, then observers hear CLOSED, then they are
     * dropped, so later WebRTC callbacks reach nobody and queued tasks find pc null.
     */
    public void close() {
        for (DataChannel dc : dataChannels.values()) {
            dc.close();
        }
        dataChannels.clear();
        if (pc != null) {
            pc.close();
            pc = null;
        }
        for (Observer o : observers) {
            o.onIceStatusChanged(IceState.CLOSED, connectionId);
        }
        observers.clear();
    }

    /** Starts a stats round: what getStats reports next is gathered afresh. */
    public void avStatePackaged() {
        // Replaced, not cleared; onComplete starts each report from a copy of it, so udp reflects
        // the state at the moment this was called.
        avState = new HashMap<>();
        avState.put("connectionId", connectionId);
        avState.put("udp", udpConnected);
    }

    /** Reports the remote audio frozen when none came for thresholdMs, and resumed once it comes again. */
    public void checkAudioState(long thresholdMs) {
        // Local streams have no remote audio, and a stream that never delivered audio is never
        // reported frozen.
        if (isLocal() || lastAudioTs == 0) {
            return;
        }
        // E.g. with thresholdMs 3000 and the last buffer 3500 ms ago, the stream is stale and
        // FROZEN is reported once; after audio comes back, the next check reports RESUME.
        boolean stale = System.currentTimeMillis() - lastAudioTs >= thresholdMs;
        // Only changes are reported, so repeated checks in the same state stay quiet.
        if (stale != audioBroken) {
            audioBroken = stale;
            for (Observer o : observers) {
                o.onAudioStateChange(connectionId, stale ? TK_AUDIO_STATE.TK_AUDIO_STATE_FROZEN : TK_AUDIO_STATE.TK_AUDIO_STATE_RESUME);
            }
        }
    }

    /** After a renderer change: the next audio counts as the first again. */
    public void reSet() {
        // lastAudioTs is kept, so a later check may report FROZEN again if audio stays away.
        firstAudio = true;
        audioBroken = false;
    }

    // ---- SdpObserver ----

    @Override
    public void onCreateSuccess(final SessionDescription sdp) {
        // Stored before the set is posted, so localSdp is ready when onSetSuccess runs.
        localSdp = sdp;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pc != null) {
                    XLog.d("set local sdp from " + sdp.type, TAG, 0);
                    pc.setLocalDescription(TKPeerConnection.this, sdp);
                }
            }
        });
    }

    @Override
    public void onSetSuccess() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pc == null) {
                    return;
                }
                // For the offerer, a local offer set while no remote answer exists means the offer
                // is reported; once the answer is set, queued candidates are applied.
                if (isInitiator) {
                    if (pc.getRemoteDescription() == null) {
                        for (Observer o : observers) {
                            o.onLocalSdpOfferGenerated(connectionId, localSdp.description);
                        }
                    } else {
                        drainCandidates();
                    }
                } else if (pc.getLocalDescription() != null) {
                    for (Observer o : observers) {
                        o.onLocalSdpAnswerGenerated(connectionId, localSdp.description);
                    }
                    drainCandidates();
                }
            }
        });
    }

    @Override
    public void onCreateFailure(String error) {
        reportError("createSDP error: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        reportError("setSDP error: " + error);
    }

    private void reportError(String error) {
        for (Observer o : observers) {
            o.onPeerConnectionError(connectionId + ": " + error);
        }
    }

    // ---- PeerConnection.Observer ----

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        // Only CONNECTED and COMPLETED count as connected; every other state, DISCONNECTED
        // included, sets false.
        udpConnected = state == PeerConnection.IceConnectionState.CONNECTED || state == PeerConnection.IceConnectionState.COMPLETED;
        // IceState needs a constant named like every WebRTC state, or valueOf throws
        // IllegalArgumentException.
        IceState s = IceState.valueOf(state.name());
        for (Observer o : observers) {
            o.onIceStatusChanged(s, connectionId);
        }
        HashMap<String, Object> stats = new HashMap<>();
        stats.put("connectionId", connectionId);
        stats.put("udp", udpConnected);
        for (Observer o : observers) {
            o.onUdpConnectionChange(stats);
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        TKIceCandidate c = new TKIceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
        for (Observer o : observers) {
            o.onIceCandidate(c, connectionId);
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
        // This device's published stream is not treated as remote: it gets no sink and no observer
        // events.
        if (isLocal()) {
            return;
        }
        mediaStream = stream;
        if (stream.audioTracks.size() > 0) {
            // Only the first audio track gets this object as its sink, so only that track drives
            // the volume, first-frame and frozen checks.
            stream.audioTracks.get(0).addSink(this);
        }
        for (Observer o : observers) {
            o.onRemoteStreamAdded(stream, this);
        }
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        if (stream.audioTracks.size() > 0) {
            stream.audioTracks.get(0).removeSink(this);
        }
        if (mediaStream == stream) {
            mediaStream = null;
        }
        for (Observer o : observers) {
            o.onRemoteStreamRemoved(stream, this);
        }
    }

    @Override
    public void onDataChannel(DataChannel dc) {
        dataChannels.put(dc.label(), dc);
        for (Observer o : observers) {
            o.onDataChannel(dc, this);
        }
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    // ---- the remote audio ----

    @Override
    public void onAudioVolume(int volume) {
    }

    @Override
    public boolean onAudioData(byte[] data, int bytesPerSample, int sampleRate, int channels, int frames) {
        // Every buffer refreshes the time that checkAudioState compares against.
        lastAudioTs = System.currentTimeMillis();
        // Reported once, until reSet makes the next buffer count as the first again.
        if (firstAudio) {
            firstAudio = false;
            for (Observer o : observers) {
                o.onFirstAudioFrame(connectionId);
            }
        }
        int volume = 0;
        // Volume is computed only when bytesPerSample is 16; otherwise observers get 0.
        if (data != null && bytesPerSample == 16) {
            long sum = 0;
            for (int i = 0; i + 1 < data.length; i += 2) {
                // Builds each 16-bit sample little-endian: the low byte is masked to unsigned, and
                // the high byte carries the sign.
                sum += Math.abs((short) ((data[i + 1] << 8) | (data[i] & 0xff)));
            }
            // The mean absolute sample as a percent of Short.MAX_VALUE, in integer math: samples
            // 16384 and -16384 give 32768 / 2 = 16384, and 16384 * 100 / 32767 = 50.
            volume = data.length < 2 ? 0 : (int) (sum / (data.length / 2) * 100 / Short.MAX_VALUE);
        }
        boolean handled = false;
        for (Observer o : observers) {
            o.onAudioVolume(connectionId, volume);
            // |= does not stop early, so every observer gets the data, and the result is true if
            // any of them handled it.
            handled |= o.onAudioData(connectionId, data, bytesPerSample, sampleRate, channels, frames);
        }
        return handled;
    }

    // ---- StatsObserver ----

    @Override
    public void onComplete(StatsReport[] reports) {
        ArrayList<TKBaseStatsReport> list = new ArrayList<>();
        RtcStats rtc = new RtcStats();
        // Starts from avState, then merges every report's values into one flat map, where a later
        // report overwrites a value with the same name.
        HashMap<String, Object> stats = new HashMap<>(avState);
        for (StatsReport r : reports) {
            TKBaseStatsReport report = new TKBaseStatsReport(r.id, r.type, r.timestamp);
            for (StatsReport.Value v : r.values) {
                report.values.put(v.name, v.value);
                stats.put(v.name, v.value);
            }
            // The totals add up all ssrc reports, audio and video, sent and received alike.
            if ("ssrc".equals(r.type)) {
                rtc.bytesSent += number(report.values.get("bytesSent"));
                rtc.bytesReceived += number(report.values.get("bytesReceived"));
                rtc.packetsSent += number(report.values.get("packetsSent"));
                rtc.packetsReceived += number(report.values.get("packetsReceived"));
                rtc.packetsLost += number(report.values.get("packetsLost"));
            }
            list.add(report);
        }
        // Reports are tagged by direction: publish for this device's stream, play otherwise.
        String type = isLocal() ? "publish" : "play";
        for (Observer o : observers) {
            o.onComplete(list, type, stats, rtc);
        }
    }

    private static long number(String v) {
        // Missing or non-numeric values count as 0, so one odd value cannot abort the totals.
        if (v == null) {
            return 0;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
