/*
 * Keeps a session's WebRTC peer connections in a map keyed by connection id. createPeerConnection
 * builds a TKPeerConnection wrapper, has the factory create the native PeerConnection with that
 * wrapper as observer, links the two and stores the wrapper. closeConnection and
 * closeAllConnections remove and close entries. Codec preferences and the playback flag are fixed
 * at construction and handed to each new connection, while remote audio changes are queued on the
 * LooperExecutor.
 */
package com.velmeren.media;

import android.util.Log;

import com.velmeren.utils.LooperExecutor;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.tkwebrtc.MediaConstraints;
import org.tkwebrtc.MediaStream;
import org.tkwebrtc.PeerConnection;
import org.tkwebrtc.PeerConnectionFactory;

import thirdpatry.elvishew.xlog.XLog;

final class PeerConnectionResourceManager {
    private static final String TAG = "PCResourceManager";

    private LooperExecutor executor;
    private PeerConnectionFactory factory;
    /**
     * ConcurrentHashMap rejects null keys and values, so connection ids used to store or remove
     * entries must be non-null.
     */
    private ConcurrentHashMap<String, TKPeerConnection> connections;
    private TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters;
    /**
     * Passed to each connection created afterwards. setLocalId affects only later connections, and
     * closeAllConnections closes this id's entry first.
     */
    private String localId;
    private boolean videoCallEnabled;
    private boolean preferIsac;
    private boolean preferH264;
    private boolean isRoomPlayBack=false;

    PeerConnectionResourceManager(PeerConnectionFactory factory, TKMediaEngine.NBMPeerConnectionParameters parameters, LooperExecutor executor, String selfId, boolean isPlayBack) {
        this.peerConnectionParameters = parameters;
        this.executor = executor;
        this.factory = factory;
        this.videoCallEnabled = parameters.videoCallEnabled;
        this.localId = selfId;
        this.isRoomPlayBack=isPlayBack;
        // H264 is preferred only when video is enabled and the codec name matches the enum's text,
        // so videoCallEnabled=false with videoCodec "H264" still gives false. ISAC ignores the
        // video flag.
        this.preferH264 = this.videoCallEnabled && parameters.videoCodec != null && parameters.videoCodec.equals(TKMediaConfiguration.NBMVideoCodec.H264.toString());
        this.preferIsac = parameters.audioCodec != null && parameters.audioCodec.equals(TKMediaConfiguration.NBMAudioCodec.ISAC.toString());
        this.connections = new ConcurrentHashMap<>();
    }

    void setLocalId(String selfId) {
        this.localId = selfId;
    }

    TKPeerConnection createPeerConnection(TKMediaEngine.SignalingParameters signalingParameters, MediaConstraints pcConstraints, String connID, boolean isLocalStream) {
        XLog.i("createPeerConnection connectionId= " + connID + " islocal=" + isLocalStream + " pcConstraints=" + pcConstraints.toString(), TAG, 0);
        Log.d(TAG, "PCConstraints: " + pcConstraints.toString());
        // The ICE server list starts empty, so no servers are configured here, and all media share
        // one bundled transport with RTCP multiplexed on it.
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(new LinkedList<>());
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // The wrapper is built before the native connection because the factory needs it as the
        // observer. setPc then links the native connection back into it.
        TKPeerConnection nbmPeerConnection = new TKPeerConnection(connID, this.preferIsac, this.videoCallEnabled, this.preferH264, this.executor, this.peerConnectionParameters, this.localId, isRoomPlayBack);
        PeerConnection peerConnection = this.factory.createPeerConnection(rtcConfig, pcConstraints, nbmPeerConnection);
        nbmPeerConnection.setPc(peerConnection);
        // A connection already stored under this id is replaced in the map and then closed.
        TKPeerConnection previous = this.connections.put(connID, nbmPeerConnection);
        if (previous != null && previous != nbmPeerConnection) {
            previous.close();
        }
        Log.d(TAG, "Peer connection created.");
        return nbmPeerConnection;
    }

    TKPeerConnection getConnection(String memberId) {
        return this.connections.size() == 0 ? null : this.connections.get(memberId);
    }

    Collection<TKPeerConnection> getConnections() {
        // Returns the map's live view, so later creates and closes show through it.
        return this.connections.values();
    }

    void closeConnection(String connectionId) {
        TKPeerConnection peerConnection = this.connections.remove(connectionId);
        if (peerConnection != null) {
            peerConnection.close();
        }
    }

    void closeAllConnections() {
        // The local connection is removed and closed before the others. The rest are then closed
        // in map order and the map is emptied, so each stored connection is closed once.
        if (this.connections.containsKey(this.localId)) {
            this.closeConnection(this.localId);
        }

        for (TKPeerConnection connection : this.connections.values()) {
            connection.close();
        }
        this.connections.clear();
    }

    /**
     * 设置远端流声音大小.
     */
    void setRemoteStreamAudioVolume(final String streamId, final double value) {
        // The task runs later on the executor and looks up the connection only then, so a stream
        // closed in between is skipped. Only the first audio track's volume changes.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connections.get(streamId) != null) {
                    MediaStream remoteStream = connections.get(streamId).getMediaStream();
                    if (remoteStream != null && remoteStream.audioTracks.size() > 0) {
                        remoteStream.audioTracks.get(0).setVolume(value);
                    }
                }
            }
        });
    }

    /**
     * 设置远端流声音开关.
     */
    void setEnableRemoteStreamAudio(final String streamId, final boolean enabled) {
        // Uses the same deferred lookup as the volume setter. enabled=false turns off the first
        // audio track without removing it.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connections.get(streamId) != null) {
                    MediaStream remoteStream = connections.get(streamId).getMediaStream();
                    if (remoteStream != null && remoteStream.audioTracks.size() > 0) {
                        remoteStream.audioTracks.get(0).setEnabled(enabled);
                    }
                }
            }
        });
    }
}
