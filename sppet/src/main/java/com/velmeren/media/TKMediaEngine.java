/*
 * Wraps a WebRTC PeerConnectionFactory and serves as the single media engine for a session.
 * initialize() builds the factory, a PeerConnectionResourceManager and a MediaResourceManager on
 * one LooperExecutor thread, and most public methods post their work to that same thread to drive
 * offers and answers, ICE, local capture and renderer attachment. The engine is the observer of
 * every TKPeerConnection it creates, the mixed playout sink and the capture frame callback, and it
 * forwards SDP, ICE, stats, audio and video frames to the one Observer given at construction. Two
 * Timers post periodic stats collection and audio/video freeze checks onto the executor. Mic and
 * playout audio feed a native mixer behind an MP3 recorder, and close() tears all of this down and
 * resets the session fields.
 */
package com.velmeren.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.velmeren.media.entity.IceState;
import com.velmeren.media.entity.RtcStats;
import com.velmeren.media.entity.TKAudioFrame;
import com.velmeren.media.entity.TKAudioInfo;
import com.velmeren.media.entity.TKIceCandidate;
import com.velmeren.media.entity.TKStreamState;
import com.velmeren.media.entity.TKVideoFrame;
import com.velmeren.media.entity.TK_AUDIO_STATE;
import com.velmeren.media.entity.TK_VIDEO_STATE;
import com.velmeren.room.entity.TKBaseStatsReport;
import com.velmeren.room.entity.TKVideoMirrorMode;
import com.velmeren.utils.LooperExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.tkwebrtc.AudioTrack;
import org.tkwebrtc.DataChannel;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.IceCandidate;
import org.tkwebrtc.Logging;
import org.tkwebrtc.MediaCodecVideoDecoder;
import org.tkwebrtc.MediaCodecVideoEncoder;
import org.tkwebrtc.MediaStream;
import org.tkwebrtc.PeerConnectionFactory;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SessionDescription;
import org.tkwebrtc.SurfaceViewRenderer;
import org.tkwebrtc.VideoRenderer;
import org.tkwebrtc.voiceengine.WebRtcAudioTrack;

import thirdpatry.elvishew.xlog.XLog;

/**
 * Implements three roles at once: observer of every TKPeerConnection, sink for the factory's mixed
 * playout audio (onAudioData without a peer id), and FrameCallback for local capture, so most of
 * its callbacks only translate and forward to the outer Observer.
 */
public class TKMediaEngine implements TKPeerConnection.Observer, AudioTrack.AudioSink, FrameCallback {
    private static final String TAG = "TKMediaEngine";
    /**
     * Field trial strings end with '/', so createPeerConnectionFactoryInternal can append them
     * directly one after another into a single trials string.
     */
    private static final String FIELD_TRIAL_AUTOMATIC_RESIZE = "WebRTC-MediaCodecVideoEncoder-AutomaticResize/Enabled/";
    private static final String FIELD_TRIAL_VP9 = "WebRTC-SupportVP9/Enabled/";

    static {
        // Runs once when the class loads, before any nativeMixer or nativeMP3Recorder method can
        // be called; if the library cannot be found, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("audioMixer");
    }

    /**
     * Serial worker thread; work posted here sees pcrManager, mediaResourceManager and the local
     * streams in a consistent order.
     */
    private final LooperExecutor executor;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Null before initialize() runs and after close(); many methods treat null as "engine not
     * ready" and return early.
     */
    private PeerConnectionResourceManager pcrManager;//管理 所有的 PeerConnection
    private MediaResourceManager mediaResourceManager;//管理 资源
    /**
     * Monitor for the native mixer handle, shared by the audio callbacks that push data and by
     * mixerDestroy, so a handle is never freed while a push is inside the native call.
     */
    private final String lock = "lock";
    private TKMediaConfiguration config;
    private Context context;
    private Observer observer;
    private Timer statsTimer;
    private Timer streamStateTimer;
    private NBMPeerConnectionParameters peerConnectionParameters;
    private SignalingParameters signalingParameters = null;
    private boolean initialized = false;
    private EglBase rootEglBase;
    /**
     * Keyed by connection id, or by localId for the local preview; each value is the renderer
     * currently added to that connection's first video track.
     */
    private ConcurrentHashMap<String, TKVideoRenderer> peerVideoRenders = new ConcurrentHashMap<>();
    /**
     * Callbacks registered by attachRendererToPeer; onRemoteStreamAdded uses an entry here to
     * build a renderer for a connection whose stream shows up after the attach.
     */
    private ConcurrentHashMap<String, VideoRenderer.Callbacks> renderCallbacks = new ConcurrentHashMap<>();
    /**
     * Connections whose remote audio is being played; the state timer calls checkAudioState on
     * each, so an entry must be removed when its connection closes.
     */
    private ConcurrentHashMap<String, TKPeerConnection> audioRenders = new ConcurrentHashMap<>();
    /**
     * Time of the last rendered frame per peer id, written by VideoDataCallback.renderFrame and
     * read by the state timer to report freezes.
     */
    private ConcurrentHashMap<String, TKStreamState> videoStates = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, TKStreamState> audioStates = new ConcurrentHashMap<>();
    private MediaStream localstream;
    private MediaStream localsmallstream;
    private MediaStream screenStream;
    /**
     * Empty until setLocalId; connection ids for the local small stream and screen share are built
     * from it as localId + ":tksmall" and localId + ":screen".
     */
    private String localId = "";
    /**
     * Last view the local preview was attached to, kept so selectCameraPosition can reapply
     * mirroring when the camera changes.
     */
    private SurfaceViewRenderer mySuferView;
    private boolean isDisableAgc = false;
    private boolean isRoomPlayBack = false;
    private int videoCodec = 0;
    /**
     * close() and closeAllConnection() put these two flags back to these same defaults.
     */
    private boolean isFirstVideo = false;
    private boolean isFirstAudio = true;

    private boolean isFront = true;
    private TKVideoMirrorMode mirrorMode = TKVideoMirrorMode.TKVideoMirrorModeAuto;
    /**
     * Camera name snapshot used by mUsbReceiver to diff against the list after a USB attach or
     * detach; empty until startLocalMedia takes the first snapshot.
     */
    private String[] oldCameraNames = new String[0];
    private MediaResourceManager.NBMCameraPosition position = MediaResourceManager.NBMCameraPosition.FRONT;
    /**
     * The mixer and MP3 recorder are configured with these values in mp3RecorderStartRecord: 44100
     * Hz, two channels, and the S16 format whose value is 1.
     */
    private final int GENERAL_AUDIO_SAMPLE = 44100;
    private final int GENERAL_AUDIO_CHANNEL = 2;
    private TK_SAMPLEFMT generalAudioFormat = TK_SAMPLEFMT.TK_SAMPLE_FMT_S16;
    /**
     * Summed over all onComplete callbacks within one stats round; getStats hands it to the
     * observer and clears it at the start of the next round.
     */
    private RtcStats totalRtcStats = new RtcStats();
    /**
     * Native handles; 0 means not created, and every wrapper below checks for 0 before calling
     * into native code.
     */
    private long mixer;
    private long mp3recorder;

    /**
     * Source ids registered with the mixer: MIC_SOURCE for captured audio, REMOTE_SOURCE for mixed
     * playout.
     */
    public static String MIC_SOURCE = "MIC_SOURCE";
    public static String REMOTE_SOURCE = "REMOTE_SOURCE";
    /**
     * Registered in initialize() and unregistered in close(); it runs on the thread the receiver
     * is dispatched on, not on the executor.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            usbDevice.getDeviceName();
            usbDevice.getDeviceId();
            Camera.getNumberOfCameras();
            // On attach: if the engine knew no camera before, a local connection exists and a
            // camera now shows up, capture starts on the first name and its track joins the local
            // stream. For example, old [] and new ["cam0"] start capture on "cam0".
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                String[] cameraNames = getDeviceNames();
                TKPeerConnection tkPeerConnection = getConnection(localId);
                if (tkPeerConnection != null && mediaResourceManager != null && oldCameraNames.length == 0 && cameraNames.length > 0) {
                    startLocalMediaSync(cameraNames[0]);
                    tkPeerConnection.getMediaStream().addTrack(mediaResourceManager.getLocalVideoTrack());
                }
                // Only a grown list is reported as an attach (state 1); getC returns a HashSet's
                // contents, so when several names differ, which one comes first is not defined.
                if (cameraNames.length > oldCameraNames.length) {
                    String[] result = getC(cameraNames, oldCameraNames);
                    if (observer != null) {
                        if (result.length > 0) {
                            observer.onVideoDeviceStateChanged(result[0], 1);
                        }
                    }

                }

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                //获取旧的设备名（oldCameraNames）和新的设备名之间的不同的设备名，然后回调onVideoDeviceStateChanged
                String[] cameraNames = getDeviceNames();
                // Mirror of the attach case: only a shrunk list is reported, with state 0.
                if (oldCameraNames.length > cameraNames.length) {
                    String[] result = getC(cameraNames, oldCameraNames);
                    if (observer != null) {
                        if (result.length > 0) {
                            observer.onVideoDeviceStateChanged(result[0], 0);
                        }
                    }
                }
            }

            // The snapshot is refreshed after every broadcast, whatever the action, so the next
            // diff compares against the current list.
            oldCameraNames = getDeviceNames();
        }

    };

    /**
     * Only prepares state: the factory and managers are not created until initialize() runs on the
     * executor, so this object cannot connect or capture yet.
     */
    public TKMediaEngine(TKMediaConfiguration config, Context context, Observer observer, int videoCodec, boolean isDisableAgc) {
        this.context = context;
        this.observer = observer;
        this.config = config;
        this.isDisableAgc = isDisableAgc;
        this.videoCodec = videoCodec;
        statsTimer = new Timer();
        streamStateTimer = new Timer();
        executor = new LooperExecutor();
        // The executor is started before anything can be queued on it. The parameters built next
        // map in order to video enabled true, loopback false, receiver width, height and frame
        // rate, video bitrate, video codec name, hardware acceleration true, audio bitrate, audio
        // codec name, audio processing kept, and CPU overuse detection on.
        executor.requestStart();
        //设置peerConnectionParameters 接收端的流参数配置
        peerConnectionParameters = new NBMPeerConnectionParameters(true,
                false,
                config.getReceiverVideoFormat().width,
                config.getReceiverVideoFormat().heigth,
                (int) config.getReceiverVideoFormat().frameRate,
                config.getVideoBandwidth(),
                config.getVideoCodec().toString(),
                true,
                config.getAudioBandwidth(),
                config.getAudioCodec().toString(),
                false,
                true);
    }

    /**
     * Call counter shared by all instances, used by onLocalAudioData to write a log line once per
     * 18000 callbacks.
     */
    static int localAudioDataTestLog = 0;

    /**
     * Builds the native mixer and registers both source ids; mp3RecorderStartRecord calls it
     * before creating the recorder, which takes the mixer handle.
     */
    private void mixerCreate() {
        mixer = nativeMixerCreate();
        nativeMixerAddSource(mixer, MIC_SOURCE);
        nativeMixerAddSource(mixer, REMOTE_SOURCE);
    }

    /**
     * Freeing and zeroing under the lock means any later mixerReceiveData sees 0 and drops its
     * data instead of passing a freed handle.
     */
    private void mixerDestroy() {
        synchronized (lock) {
            if (mixer != 0) {
                nativeMixerDestroy(mixer);
                mixer = 0;
            }
        }
    }

    private native long nativeMixerCreate();

    private native void nativeMixerDestroy(long mixerPtr);

    private native int nativeMixerAddSource(long mixerPtr, String id);

    private native int nativeMixerRemoveSource(long mixerPtr, String id);

    private native int nativeMixerReceiveData(long mixerPtr, String id, byte[] data, TKAudioInfo info);

    /**
     * Frames arriving while no recording is active are dropped silently, since mixer is 0 until
     * mp3RecorderStartRecord creates it; the native return code is not read.
     */
    public void mixerReceiveData(String id, byte[] data, TKAudioInfo info) {
        synchronized (lock) {
            if (mixer != 0) {
                nativeMixerReceiveData(mixer, id, data, info);
            }
        }
    }

    private native long nativeMP3RecorderCreate(long mixerPtr);

    private native void nativeMP3RecorderDestroy(long mp3recorderPtr);

    private native void nativeMP3RecorderSetAudioParam(long mp3recorderPtr, int sampleRate, int channel, int sampleFmt);

    private native void nativeMP3RecorderStartRecord(long mp3recorderPtr, String path);

    private native void nativeMP3RecorderStopRecord(long mp3recorderPtr);

    private native void nativeMP3RecorderPause(long mp3recorderPtr, boolean pause);

    /**
     * The recorder is bound to the current mixer, so it is created only when a mixer handle
     * exists; otherwise mp3recorder stays 0.
     */
    private void mp3RecorderCreate() {
        if (mixer != 0) {
            mp3recorder = nativeMP3RecorderCreate(mixer);
        }
    }

    private void mp3RecorderDestroy() {
        if (mp3recorder != 0) {
            nativeMP3RecorderDestroy(mp3recorder);
            mp3recorder = 0;
        }
    }

    private void mp3RecorderSetAudioParam(int sampleRate, int channel, int sampleFmt) {
        if (mp3recorder != 0) {
            nativeMP3RecorderSetAudioParam(mp3recorder, sampleRate, channel, sampleFmt);
        }
    }

    /**
     * Does nothing while a recording is already active. The order matters: the mixer must exist
     * before the recorder can take its handle, and the audio parameters are set before recording
     * starts.
     */
    public void mp3RecorderStartRecord(String path) {
        if (mp3recorder == 0) {
            mixerCreate();
            mp3RecorderCreate();
            mp3RecorderSetAudioParam(GENERAL_AUDIO_SAMPLE, GENERAL_AUDIO_CHANNEL, generalAudioFormat.getValue());
            nativeMP3RecorderStartRecord(mp3recorder, path);
        }
    }

    /**
     * Stops the native recording and then frees both handles, leaving them at 0 so a later
     * mp3RecorderStartRecord builds a fresh mixer and recorder.
     */
    public void mp3RecorderStopRecord() {
        if (mp3recorder != 0) {
            nativeMP3RecorderStopRecord(mp3recorder);
            mixerDestroy();
            mp3RecorderDestroy();
        }
    }

    /**
     * Ignored when no recording is active.
     */
    public void mp3RecorderPause(boolean pause) {
        if (mp3recorder != 0) {
            nativeMP3RecorderPause(mp3recorder, pause);
        }
    }


    /**
     * Also passed to an existing resource manager; before initialize() there is none, and
     * initialize() hands the current localId to the manager it creates.
     */
    public void setLocalId(String localId) {
        this.localId = localId;
        if (pcrManager != null) {
            pcrManager.setLocalId(localId);
        }

    }

    /**
     * When true, ids equal to localId are handled like remote ones in the offer, close and render
     * paths. initialize() passes the value to the resource manager it creates, so it must be set
     * before then to reach it.
     */
    public void setRoomIsPlayBack(boolean roomIsPlayBack) {
        isRoomPlayBack = roomIsPlayBack;
        XLog.i("TKMediaEngine isRoomPlayBack: " + roomIsPlayBack, TAG, 0);
    }

    public void setFirstVideo(boolean firstVideo) {
        isFirstVideo = firstVideo;
    }

    public void setFirstAudio(boolean firstAudio) {
        isFirstAudio = firstAudio;
    }

    public boolean isFirstVideo() {
        return isFirstVideo;
    }

    public boolean isFirstAudio() {
        return isFirstAudio;
    }

    /**
     * Static and forwarded straight to WebRtcAudioTrack, so the choice affects audio playback for
     * every engine instance.
     */
    public static void setAudioSource(int audioSource) {
        WebRtcAudioTrack.setAudioSource(audioSource);
    }

    public void setFront(boolean front) {
        isFront = front;
    }

    /**
     * Takes effect the next time the local preview is attached or the camera position changes;
     * views that are already mirrored keep their setting.
     */
    public void setLocalVideoMirrorMode(TKVideoMirrorMode mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    /**
     * This and the following SDP, ICE and error callbacks forward unchanged to the observer and
     * are dropped when there is none.
     */
    @Override
    public void onLocalSdpOfferGenerated(String connectionid, String s) {
        if (observer != null) {
            observer.onLocalSdpOfferGenerated(connectionid, s);
        }
    }

    @Override
    public void onLocalSdpAnswerGenerated(String connectionid, String s) {
        if (observer != null) {
            observer.onLocalSdpAnswerGenerated(connectionid, s);
        }
    }

    @Override
    public void onIceCandidate(TKIceCandidate iceCandidate, String connectionId) {
        if (observer != null) {
            observer.onIceCandidate(iceCandidate, connectionId);
        }
    }

    @Override
    public void onIceStatusChanged(IceState state, String connectionid) {//IceConnectionState
        if (observer != null) {
            observer.onIceStatusChanged(state, connectionid);
        }
    }

    /**
     * Acts only when the app already registered a callback for this connection and its stream has
     * exactly one video track. A released renderer is removed first so a fresh one can replace it,
     * while a live one is kept so the track never gets two renderers from this map.
     */
    @Override
    public void onRemoteStreamAdded(MediaStream remoteStream, TKPeerConnection tkPeerConnection) {
        if (renderCallbacks.containsKey(tkPeerConnection.getConnectionId())) {
            if (tkPeerConnection.getMediaStream().videoTracks.size() == 1) {
                if (peerVideoRenders.containsKey(tkPeerConnection.getConnectionId())) {
                    if (peerVideoRenders.get(tkPeerConnection.getConnectionId()).isReleased()) {
                        peerVideoRenders.remove(tkPeerConnection.getConnectionId());
                    }
                }
                if (!peerVideoRenders.containsKey(tkPeerConnection.getConnectionId())) {
                    TKVideoRenderer videoRenderer = new TKVideoRenderer(renderCallbacks.get(tkPeerConnection.getConnectionId()));
                    peerVideoRenders.put(tkPeerConnection.getConnectionId(), videoRenderer);
                    tkPeerConnection.getMediaStream().videoTracks.get(0).addRenderer(videoRenderer);
                    XLog.i("onRemoteStreamAdded onAddStream connectionid=" + tkPeerConnection.getConnectionId(), TAG, 0);
                }
            }
        }

    }

    /**
     * Remote stream removal is not handled here; renderers are cleared through
     * detachRendererFromPeer, removeRender or the close methods.
     */
    @Override
    public void onRemoteStreamRemoved(MediaStream remoteStream, TKPeerConnection tkPeerConnection) {

    }

    @Override
    public void onPeerConnectionError(String error) {
        if (observer != null) {
            observer.onPeerConnectionError(error);
        }
    }

    @Override
    public void onAudioVolume(String peerid, int volume) {
        if (observer != null) {
            observer.onAudioVolume(peerid, volume);
        }

    }

    /**
     * Volume without a peer id is not forwarded; only the per-peer overload reaches the observer.
     */
    @Override
    public void onAudioVolume(int volume) {
    }

    /**
     * Forwards one report to the observer and adds this connection's figures into the round's
     * total, which getStats sends on the next tick.
     */
    @Override
    public void onComplete(ArrayList<TKBaseStatsReport> reports, String type, HashMap<String, Object> stats, RtcStats tkRtcStats) {
        if (observer != null) {
            observer.onComplete(reports, type, stats);
        }
        totalRtcStats.add(tkRtcStats);
    }

    @Override
    public void onUdpConnectionChange(HashMap<String, Object> stats) {
        if (observer != null) {
            observer.onUdpConnectionChange(stats);
        }
    }

    /**
     * The data channel callbacks below are empty.
     */
    @Override
    public void onDataChannel(DataChannel dc, TKPeerConnection tkPeerConnection) {
    }

    @Override
    public void onBufferedAmountChange(long l, TKPeerConnection tkPeerConnection, DataChannel dc) {
    }

    @Override
    public void onStateChange(TKPeerConnection tkPeerConnection, DataChannel dc) {
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer, TKPeerConnection tkPeerConnection, DataChannel dc) {
    }

    @Override
    public void onFirstAudioFrame(String uid) {
        if (observer != null) {
            observer.onFirstAudioFrame(uid);
        }
    }

    /**
     * Returns the part before the first colon: "u1:screen" gives "u1", "u1" is returned unchanged,
     * and ":x" gives "".
     */
    public String getId(String ids) {
        if (ids.contains(":")) {
            return ids.split(":")[0];
        }
        return ids;
    }


    /**
     * Peer ids carry a suffix naming the stream kind, and the type code passed on is picked from
     * it in this order: ":media" gives 103, ":screen" 102, ":file" 101, and anything else 12. For
     * example "u1:media" is reported as uid "u1" with type 103. Always returns false, whatever the
     * observer returns.
     */
    @Override
    public boolean onAudioData(String peerid, byte[] data, int bytesPerSample, int sampleRate, int numberofchannels, int numberOfFrames) {

        String uid = getId(peerid);
        int type;
        if (peerid.endsWith(":media")) {
            type = 103;
        } else if (peerid.endsWith(":screen")) {
            type = 102;
        } else if (peerid.endsWith(":file")) {
            type = 101;
        } else {
            type = 12;
        }

        if (observer != null) {
            TKAudioFrame audioFrame = new TKAudioFrame(data, numberOfFrames, bytesPerSample, numberofchannels, sampleRate, 1);
            observer.onRenderAudioFrame(audioFrame, uid, type);
        }
        return false;
    }

    /**
     * Receives the factory's mixed playout, registered in createPeerConnectionFactoryInternal, and
     * feeds it into the mixer as REMOTE_SOURCE; the data is kept only while a recording is active.
     */
    @Override
    public boolean onAudioData(byte[] data, int bitsPerSample, int sampleRate, int channels, int numberOfFrames) {
        //do Mixer
        TKAudioInfo info = new TKAudioInfo();
        info.bytesPerSample = bitsPerSample;
        info.fromat = 1;
        info.numberOfChannels = channels;
        info.numberOfFrames = numberOfFrames;
        info.sampleRate = sampleRate;
        if (data != null) {
            mixerReceiveData(REMOTE_SOURCE, data, info);
        }
        return false;
    }

    @Override
    public void cameraLost(String deviceName) {
        if (observer != null) {
            observer.cameraLost(deviceName);
        }
    }

    @Override
    public void onCapturerStarted() {
        if (observer != null) {
            observer.onCapturerStarted();
        }
    }

    @Override
    public void onCapturerStopped() {
        if (observer != null) {
            observer.onCapturerStopped();
        }
    }

    @Override
    public boolean onCaptureVideoFrame(VideoRenderer.I420Frame i420Frame) {
        if (observer != null) {
            return observer.onCaptureVideoFrame(i420Frame);
        }
        return false;
    }

    @Override
    public void onLocalAudioVolume(int volume) {
        if (observer != null) {
            observer.onLocalAudioVolume(volume);
        }
    }

    /**
     * Each captured buffer goes into the mixer as MIC_SOURCE and then to the observer, whose
     * result is returned to the capturer.
     */
    @Override
    public boolean onLocalAudioData(byte[] data, int bytesPerSample, int sampleRate, int numberofchannels, int numberOfFrames) {
        TKAudioFrame audioFrame = new TKAudioFrame(data, numberOfFrames, bytesPerSample, numberofchannels, sampleRate, 1);
        //do Mixer
        TKAudioInfo info = new TKAudioInfo();
        info.bytesPerSample = bytesPerSample;
        info.fromat = 1;
        info.numberOfChannels = numberofchannels;
        info.numberOfFrames = numberOfFrames;
        info.sampleRate = sampleRate;
        if (data != null) {
            mixerReceiveData(MIC_SOURCE, data, info);
        }
        // Fixed type code reported for local capture, distinct from the codes onAudioData picks
        // for remote audio.
        int type = 11;

        // Throttled logging: the counter starts at 0, so the first call logs, and after the reset
        // and increments the next log comes when it reaches 18000 again.
        if (localAudioDataTestLog % 18000 == 0) {
            XLog.i("onLocalAudioData " + " peerid= " +localId, TAG, 0);
            localAudioDataTestLog = 0;
        }
        localAudioDataTestLog++;
        if (observer != null) {
            return observer.onCaptureAudioFrame(audioFrame, localId, type);
        }
        return false;
    }

    /**
     * Ignores its argument and always returns 0.
     */
    public int getMediaType(String peerId) {
        return 0;
    }

    /**
     * State changes for the local id are not forwarded; only remote peers are reported.
     */
    @Override
    public void onAudioStateChange(String peerid, TK_AUDIO_STATE state) {
        if (TextUtils.equals(peerid, localId)) {
            return;
        }
        if (observer != null) {
            observer.onAudioStateChange(peerid, state);
        }

    }

    //播放远端用户的音频流
    public void playAudio(String peerid) {
        // The local user's own audio is never played back through this path.
        if (TextUtils.equals(localId, peerid)) {
            return;
        }

        TKPeerConnection tkPeerConnection = null;

        if (pcrManager != null) {
            tkPeerConnection = pcrManager.getConnection(peerid);
            // Remote audio is enabled in the manager even if no connection exists yet, but only an
            // existing connection is tracked in audioRenders for the freeze check.
            pcrManager.setEnableRemoteStreamAudio(peerid, true);
        }

        if (tkPeerConnection == null) {
            XLog.e("mediaengine playaudio connection == null", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }
        audioRenders.put(peerid, tkPeerConnection);

    }

    //停止播放指定用户的音频流
    public void unPlayAudio(String peerid) {

        // Counterpart of playAudio: disables the remote audio in the manager and stops the freeze
        // check for this peer.
        if (TextUtils.equals(localId, peerid)) {
            XLog.w("mediaEngine unplayAudio failed,can not un-play your own audio ", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }
        TKPeerConnection tkPeerConnection = null;

        if (pcrManager != null) {
            tkPeerConnection = pcrManager.getConnection(peerid);
            pcrManager.setEnableRemoteStreamAudio(peerid, false);
        }
        if (tkPeerConnection == null) {
            return;
        }
        audioRenders.remove(peerid);
    }

    /**
     * 初始化MediaEngine对象
     */
    public void initialize() {
        // Everything runs on the executor. The factory must exist before both managers, which take
        // it. Timers start once initialized is true, and onInitialize fires last, so callers
        // should wait for it before using methods that return early while pcrManager is null.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XLog.i("mediaEngin initialize", TAG, 0);
                signalingParameters = new SignalingParameters(true, "", null, null);//创建 SignalingParameters实例
                createPeerConnectionFactoryInternal(context);//创建 PeerConnectionFactory
                pcrManager = new PeerConnectionResourceManager(peerConnectionFactory, peerConnectionParameters, executor, localId, isRoomPlayBack);
                mediaResourceManager = new MediaResourceManager(peerConnectionParameters, executor, peerConnectionFactory, context, TKMediaEngine.this);
                rootEglBase = EglBase.create();
                initialized = true;
                // Stats are collected every 1000 ms and audio/video freeze checks run every 6000
                // ms, both starting at once.
                enableStatsEvents(true, 1000);
                enableVideoStateEvents(true, 6000);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                context.registerReceiver(mUsbReceiver, intentFilter);
                observer.onInitialize();
            }
        });
    }

    /**
     * Returns the names present in exactly one of the arrays. For example [A,B] against [A] starts
     * from {A,B}, removes A and returns [B]; [A,C] against [A,B] starts from the longer-or-equal
     * arr2 {A,B}, removes A, adds C and returns B and C in no set order.
     */
    private static String[] getC(String[] arr1, String[] arr2) {
        Set<String> set = new HashSet<>(Arrays.asList(arr1.length > arr2.length ? arr1 : arr2));
        String[] min = arr1.length > arr2.length ? arr2 : arr1;
        for (String e : min) {
            if (set.contains(e)) {
                set.remove(e);
            } else {
                set.add(e);
            }
        }
        return set.toArray(new String[set.size()]);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Creates a connection and an offer only when no connection with this id exists yet; calling
     * again for an existing id does nothing. The id suffix decides which local stream is attached,
     * and the SDP result arrives later through onLocalSdpOfferGenerated.
     */
    public void generateOffer(final String connectionId, final boolean videoCallEnabled, final boolean isPublishing, final boolean isOrignal) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mediaResourceManager != null) {
                    // Constraints are rebuilt on every call, before getPcConstraints and
                    // getSdpMediaConstraints are read below.
                    mediaResourceManager.createMediaConstraints();
                }
                TKPeerConnection connection = pcrManager != null ? pcrManager.getConnection(connectionId) : null;
                if (connection == null && signalingParameters != null && mediaResourceManager != null && connectionId != null) {
                    connection = pcrManager.createPeerConnection(
                            signalingParameters,
                            mediaResourceManager.getPcConstraints(),
                            connectionId,
                            videoCallEnabled);
                    // The engine is registered before createOffer so the SDP and ICE callbacks of
                    // the new connection reach it.
                    connection.addObserver(TKMediaEngine.this);
                    // Main stream: any id not ending in ":tksmall" gets the local audio and video
                    // tracks; a track is left out if the manager has none yet.
                    if (videoCallEnabled && !connectionId.endsWith(":tksmall")) {
                        localstream = peerConnectionFactory.createLocalMediaStream("ARDAMS");//利用peerConnectionFactory 创建一个 MediaStream
                        if (mediaResourceManager.getLocalAudioTrack() != null) {
                            localstream.addTrack(mediaResourceManager.getLocalAudioTrack());
                        }//将 mediaResourceManager 的 AudioTrack/VideotTrack 添加到 MediaStream中
                        if (mediaResourceManager.getLocalVideoTrack() != null) {
                            localstream.addTrack(mediaResourceManager.getLocalVideoTrack());
                        }
                        connection.setMediaStream(localstream);//将创建成功的MediaStream 设置到 connection 中
                        connection.getPc().addStream(localstream);//并调用 connection中的 PeerConnection 对象的 addStream方法
                    }

                    // Small stream for ids ending in ":tksmall", carrying the extra video track
                    // and the small audio track.
                    if (videoCallEnabled && connectionId.endsWith(":tksmall")) {
                        localsmallstream = peerConnectionFactory.createLocalMediaStream("small");
                        if (mediaResourceManager.getLocalVideoTrackEx() != null) {
                            localsmallstream.addTrack(mediaResourceManager.getLocalVideoTrackEx());
                        }
                        if (mediaResourceManager.getLocalSmallAudioTrack() != null) {
                            localsmallstream.addTrack(mediaResourceManager.getLocalSmallAudioTrack());
                        }
                        connection.setMediaStream(localsmallstream);//将创建成功的MediaStream 设置到 connection 中
                        connection.getPc().addStream(localsmallstream);//并调用 connection中的 PeerConnection 对象的 addStream方法
                    }
                    // Screen share: only for the local user's id ending in "screen", and never in
                    // playback mode.
                    if (connectionId.endsWith("screen") && connectionId.contains(localId) && !isRoomPlayBack) {
                        screenStream = peerConnectionFactory.createLocalMediaStream("screen");
                        if (mediaResourceManager.getScreenVideoTrack() != null) {
                            screenStream.addTrack(mediaResourceManager.getScreenVideoTrack());
                        }
                        connection.setMediaStream(screenStream);//将创建成功的MediaStream 设置到 connection 中
                        connection.getPc().addStream(screenStream);//并调用 connection中的 PeerConnection 对象的 addStream方法
                    }

                    XLog.i("generateOffer " + " createOffer " + " connectionId= " + connectionId + " includeLocalMedia=" + videoCallEnabled, TAG, 0);
                    connection.createOffer(mediaResourceManager.getSdpMediaConstraints());
                }

            }
        });
    }

    /**
     * Answers an offer from a remote peer by creating a receive-only connection (false for
     * videoCallEnabled). The remote description is applied synchronously because WebRTC can only
     * create an answer after the offer is set; an offer for an id that already has a connection is
     * ignored.
     */
    public void processOffer(final SessionDescription sdp, final String connectionId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TKPeerConnection connection = pcrManager != null ? pcrManager.getConnection(connectionId) : null;
                if (connection == null && signalingParameters != null) {
                    connection = pcrManager.createPeerConnection(
                            signalingParameters,
                            mediaResourceManager.getPcConstraints(),
                            connectionId,
                            false);//false表示 远端
                    connection.addObserver(TKMediaEngine.this);
                    connection.setRemoteDescriptionSync(sdp);
                    connection.createAnswer(mediaResourceManager.getSdpMediaConstraints());
                }
            }
        });
    }

    /**
     * Applies the remote answer to the connection that made the offer; an unknown id is reported
     * to the observer as an error rather than thrown.
     */
    public void processAnswer(final SessionDescription sdp, final String connectionId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TKPeerConnection connection = pcrManager != null ? pcrManager.getConnection(connectionId) : null;
                if (connection != null) {
                    connection.setRemoteDescription(sdp);
                } else {
                    observer.onPeerConnectionError("Connection for id " +
                            connectionId + " cannot be found!");
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not the executor, so a candidate for a connection whose
     * creation is still queued finds no connection and is reported as an error.
     */
    public void addRemoteIceCandidate(TKIceCandidate candidate, String connectionid) {
        IceCandidate candidate1 = new IceCandidate(candidate.sdpMid, candidate.sdpLineIndex, candidate.sdp);
        TKPeerConnection connection = pcrManager != null ? pcrManager.getConnection(connectionid) : null;
        if (connection != null) {
            connection.addRemoteIceCandidate(candidate1);//在远程PeerConnection 中贯彻此IceCandidate
        } else {
            observer.onPeerConnectionError("Connection for id " +
                    connectionid + " cannot be found!");
        }
    }

    /**
     * A missing manager or connection is ignored.
     */
    public void closeConnection(final String connectionId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pcrManager == null) {
                    return;
                }
                TKPeerConnection connection = pcrManager.getConnection(connectionId);
                if (connection == null) {
                    return;
                }

                //本地关闭流时调用
                if (!isRoomPlayBack && connectionId.equals(localId) && localstream != null) {
                    if (mediaResourceManager.getLocalVideoTrack() != null) {
                        localstream.removeTrack(mediaResourceManager.getLocalVideoTrack());//移除视频数据
                    }
                    if (mediaResourceManager.getLocalAudioTrack() != null) {
                        localstream.removeTrack(mediaResourceManager.getLocalAudioTrack());//移除音频数据
                    }
                    localstream = null;
                    XLog.d("bigSteamRemoved", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                }
                //本地关闭小流时调用
                if (!isRoomPlayBack && connectionId.equals(localId + ":tksmall") && localsmallstream != null) {
                    if (mediaResourceManager.getLocalVideoTrackEx() != null) {
                        localsmallstream.removeTrack(mediaResourceManager.getLocalVideoTrackEx());//移除小流视频数据
                    }
                    if (mediaResourceManager.getLocalSmallAudioTrack() != null) {
                        localsmallstream.removeTrack(mediaResourceManager.getLocalSmallAudioTrack());//移除小流音频数据
                    }
                    localsmallstream = null;
                    XLog.d("smallSteamRemoved", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                }

                pcrManager.closeConnection(connectionId);
                // Dropped so the state timer no longer runs audio checks on a closed connection.
                audioRenders.remove(connectionId);

                XLog.d("closeConnection++++++", TAG, 0);

            }
        });

    }

    /**
     * Same as closeConnection, including the asynchronous execution on the executor.
     */
    public void deleteConnection(String connectionId) {
        closeConnection(connectionId);
    }

    public TKPeerConnection getConnection(String connectionId) {
        if (pcrManager == null) {
            return null;
        }
        return pcrManager.getConnection(connectionId);
    }

    /**
     * Requires an initialized engine and an existing connection for pcid.
     */
    public DataChannel getDataChannel(String pcid, String label) {

        return pcrManager.getConnection(pcid).getDataChannel(label);
    }

    /**
     * Logs and returns null when no connection with this id exists.
     */
    public DataChannel createDataChannel(String pcid, String label, DataChannel.Init init) {
        TKPeerConnection connection = pcrManager != null ? pcrManager.getConnection(pcid) : null;
        if (connection != null) {
            return connection.createDataChannel(label, init);
        } else {
            Log.e(TAG, "Cannot find connection by id: " + pcid);
        }
        return null;
    }

    // 关闭MediaEngine
    public void close(boolean isColdSwitch) {
        XLog.i("MediaEngine close force " + isColdSwitch, TAG, 0);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                XLog.i("MediaEngine close thread", TAG, 0);
                enableStatsEvents(false, 0);
                enableVideoStateEvents(false, 0);
                if (pcrManager == null) {
                    return;
                }
                // Recording stops before the factory goes away, connections close before the media
                // resources and the factory are disposed, and the fields are then reset to their
                // constructor defaults so a later initialize starts clean.
                mp3RecorderStopRecord();
                context.unregisterReceiver(mUsbReceiver);
                pcrManager.closeAllConnections();
                mediaResourceManager.close();
                peerConnectionFactory.dispose();
                pcrManager = null;
                mediaResourceManager = null;
                peerConnectionFactory = null;
                rootEglBase.release();
                peerVideoRenders.clear();
                audioRenders.clear();
                renderCallbacks.clear();
                localId = "";
                isFirstVideo = false;
                isFirstAudio = true;
                videoStates.clear();
                isFront = true;
                mirrorMode = TKVideoMirrorMode.TKVideoMirrorModeAuto;
                initialized = false;
                position = MediaResourceManager.NBMCameraPosition.FRONT;
                observer.onClose();
            }
        };
        //强制关闭时在当前线程的 Handler 上延时 100ms 执行，否则交给 executor
        if (isColdSwitch) {
            new Handler().postDelayed(runnable, 100);
        } else {
            executor.execute(runnable);
        }
    }


    /**
     * Closes every connection but keeps the factory, both managers and the timers, so the engine
     * stays initialized and new offers can be made at once.
     */
    public void closeAllConnection() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pcrManager == null) {
                    return;
                }
                XLog.i("closeAllConnection", TAG, 0);
                // The local preview renderer is detached from the local video track and disposed,
                // and the local main and small streams drop their tracks.
                TKVideoRenderer localVideoRenderer = peerVideoRenders.get(localId);
                if (localVideoRenderer != null) {
                    //关闭本地流，移除渲染器
                    if (mediaResourceManager != null && mediaResourceManager.getLocalVideoTrack() != null) {
                        mediaResourceManager.getLocalVideoTrack().removeRenderer(localVideoRenderer);
                    }
                    localVideoRenderer.dispose();
                    peerVideoRenders.remove(localId);
                }
                if (localstream != null) {
                    if (mediaResourceManager != null && mediaResourceManager.getLocalAudioTrack() != null) {
                        localstream.removeTrack(mediaResourceManager.getLocalAudioTrack());
                    }
                    if (mediaResourceManager != null && mediaResourceManager.getLocalVideoTrack() != null) {
                        localstream.removeTrack(mediaResourceManager.getLocalVideoTrack());
                    }
                    localstream = null;
                }
                if (localsmallstream != null) {
                    if (mediaResourceManager != null && mediaResourceManager.getLocalVideoTrackEx() != null) {
                        localsmallstream.removeTrack(mediaResourceManager.getLocalVideoTrackEx());
                    }
                    if (mediaResourceManager != null && mediaResourceManager.getLocalSmallAudioTrack() != null) {
                        localsmallstream.removeTrack(mediaResourceManager.getLocalSmallAudioTrack());
                    }
                    localsmallstream = null;
                }
                //移除远端PeerConnection 中 添加的渲染器
                for (TKPeerConnection tkPeerConnection : pcrManager.getConnections()) {
                    if (peerVideoRenders.get(tkPeerConnection.getConnectionId()) != null && tkPeerConnection.getMediaStream() != null
                            && tkPeerConnection.getMediaStream().videoTracks.size() > 0) {
                        if (peerVideoRenders.containsKey(tkPeerConnection.getConnectionId())) {
                            tkPeerConnection.getMediaStream().videoTracks.get(0).removeRenderer(peerVideoRenders.get(tkPeerConnection.getConnectionId()));
                        }
                    }
                }
                pcrManager.closeAllConnections();

                peerVideoRenders.clear();
                renderCallbacks.clear();
                isFirstVideo = false;
                isFirstAudio = true;
                videoStates.clear();
            }
        });

    }


    /**
     * Starts camera capture on the stored position; it needs rootEglBase, so it is valid only
     * after initialize() has run.
     */
    private boolean startLocalMediaSync() {
        if (mediaResourceManager != null) {
            mediaResourceManager.createLocalMediaStream(rootEglBase.getEglBaseContext());
            mediaResourceManager.startVideoSource();
            mediaResourceManager.selectCameraPosition(position);
            return true;
        }
        return false;
    }

    /**
     * Capture on a named device, used by mUsbReceiver when a camera is plugged in; unlike the
     * overload above it does not apply the stored camera position.
     */
    private boolean startLocalMediaSync(String deviceName) {
        if (mediaResourceManager != null) {
            mediaResourceManager.createLocalMediaStream(deviceName);
            mediaResourceManager.startVideoSource();
            return true;
        }
        return false;
    }

    /**
     * Screen capture needs API 21 or later; screenData is handed to createScreenStream unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean startScreenMediaSync(Intent screenData) {
        if (mediaResourceManager != null) {
            mediaResourceManager.createScreenStream(rootEglBase.getEglBaseContext(), screenData);
            return true;
        }
        return false;
    }

    private boolean startSmallMediaSync() {
        if (mediaResourceManager != null) {
            mediaResourceManager.createLocalSmallStream();
            return true;
        }
        return false;
    }

    /**
     * Always returns true; the real check runs later on the executor. Capture starts only once
     * until stopLocalMedia clears the started flag, and the camera list is snapshotted here for
     * the USB receiver.
     */
    public boolean startLocalMedia() {
        Log.d(TAG, "startLocalMedia");
        XLog.i("startLocalMedia + mediaResourceManager == null " + (mediaResourceManager == null), TAG, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mediaResourceManager != null && !mediaResourceManager.isLocalMediaStart()) {
                    mediaResourceManager.createMediaConstraints();
                    startLocalMediaSync();
                    mediaResourceManager.setLocalMediaIsStart(true);
                    oldCameraNames = mediaResourceManager.getDeviceNames();
                }
            }
        });

        return true;

    }

    /**
     * Returns false only when the engine is not initialized at call time; the task checks again
     * because close() may null the manager before it runs.
     */
    public boolean startLocalSmallMedia() {
        Log.d(TAG, "startLocalSmallMedia");
        if (mediaResourceManager == null) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mediaResourceManager == null) {
                    return;
                }
                startSmallMediaSync();
            }
        });
        return true;
    }

    /**
     * Same pattern as startLocalSmallMedia, with constraints rebuilt before the screen stream is
     * created.
     */
    public boolean startScreenMedia(Intent intent) {
        Log.d(TAG, "startScreenMedia");
        if (mediaResourceManager == null) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                if (mediaResourceManager == null) {
                    return;
                }
                mediaResourceManager.createMediaConstraints();
                startScreenMediaSync(intent);
            }
        });
        return true;
    }

    /**
     * Runs on the caller's thread and clears the started flag, so the next startLocalMedia
     * restarts capture.
     */
    public void stopLocalMedia() {
        Log.d(TAG, "stopLocalMedia");
        if (mediaResourceManager != null && mediaResourceManager.isLocalMediaStart()) {
            mediaResourceManager.stopVideoSource();
            mediaResourceManager.setLocalMediaIsStart(false);
        }
    }

    public void stopLocalSmallMedia() {
        if (mediaResourceManager != null) {
            mediaResourceManager.stopVideoSourceEx();
        }
    }

    public void stopScreenMedia() {
        Log.d(TAG, "stopScreenMedia");
        if (mediaResourceManager != null) {
            mediaResourceManager.stopScreenVideoSource();
        }
    }

    public void stopLocalAudioTrack() {
        if (mediaResourceManager != null) {
            mediaResourceManager.stopLocalAudioTrack();
        }
    }

    /**
     * view must be a SurfaceViewRenderer, since the cast fails with ClassCastException otherwise.
     * Scaling is set at once on the caller's thread, while all renderer bookkeeping runs on the
     * executor.
     */
    public void attachRendererToPeer(Object view, final String peer, RendererCommon.ScalingType scalingType, int mediaType) {
        SurfaceViewRenderer sView = (SurfaceViewRenderer) view;
        sView.setScalingType(scalingType);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pcrManager == null) {
                    return;
                }
                XLog.i("attachRendererToPeer" + " peerid= " + peer, TAG, 0);
                //1.移除 添加到非peer流 的 渲染器
                TKVideoRenderer tkVideoRenderer = peerVideoRenders.get(peer);

                // Removes the renderer stored for peer from the first video track of every
                // connection keyed in peerVideoRenders. When that renderer draws into a different
                // view, the entry under key and the callback under peer are dropped.
                // ConcurrentHashMap iterators tolerate removal during the loop.
                for (String key : peerVideoRenders.keySet()) {
                    if (tkVideoRenderer != null && peerVideoRenders.containsKey(peer) &&
                            pcrManager.getConnection(key) != null &&
                            pcrManager.getConnection(key).getMediaStream() != null) {
                        TKPeerConnection conn = pcrManager.getConnection(key);

                        if (conn != null && conn.getMediaStream() != null && conn.getMediaStream().videoTracks.size() != 0) {
                            conn.getMediaStream().videoTracks.get(0).removeRenderer(tkVideoRenderer);


                            if (peerVideoRenders.containsValue(tkVideoRenderer) && peerVideoRenders.get(peer).getCallbacks() != null &&
                                    ((VideoDataCallback) peerVideoRenders.get(peer).getCallbacks()).getsView() != sView) {
                                peerVideoRenders.remove(key);
                            }
                            if (renderCallbacks.containsKey(peer) && tkVideoRenderer.getCallbacks() != null &&
                                    ((VideoDataCallback) tkVideoRenderer.getCallbacks()).getsView() != sView) {
                                renderCallbacks.remove(peer);
                            }

                        }
                    }
                }

                //2.移除使用同一View 添加到其他流 的 渲染器
                for (String key : peerVideoRenders.keySet()) {
                    // Any renderer drawing into sView is removed from its connection's track, so
                    // one view shows only one stream; this pass runs only while a renderer is
                    // registered under localId.
                    if (peerVideoRenders.get(localId) != null && peerVideoRenders.get(key).getCallbacks() != null &&
                            ((VideoDataCallback) peerVideoRenders.get(key).getCallbacks()).getsView() == sView) {
                        TKPeerConnection conn = pcrManager.getConnection(key);
                        if (conn != null && conn.getMediaStream() != null && conn.getMediaStream().videoTracks.size() > 0) {
                            conn.getMediaStream().videoTracks.get(0).removeRenderer(peerVideoRenders.get(key));
                            peerVideoRenders.remove(key);
                        }
                    }
                }

                //3.移除使用本地View添加到本地流的 渲染器
                if (peerVideoRenders.get(localId) != null && peerVideoRenders.get(localId).getCallbacks() != null && ((VideoDataCallback) peerVideoRenders.get(localId).getCallbacks()).getsView() == sView) {
                    mediaResourceManager.getLocalVideoTrack().removeRenderer(peerVideoRenders.get(localId));
                    if (peerVideoRenders.containsValue(peerVideoRenders.get(localId))) {
                        peerVideoRenders.remove(localId);
                    }
                }


                //4.生成一个 VideoDataCallback 对象，以对应的peerId 存入到 rederCallBack 中
                VideoDataCallback vCallback = new VideoDataCallback(sView, peer, mediaType);

                //5.将 VideoDataCallback 填装进 TKVideoRenderer中，如果peer是本地id，将TKVideoRenderer 添加到本地流中。
                if ((!isRoomPlayBack && peer.equals(localId)) || TextUtils.isEmpty(peer)) {
                    if (mediaResourceManager.getLocalVideoTrack() != null) {
                        mySuferView = sView;
                        isFirstVideo = true;
                        // Auto mirrors only the front camera; Enable and Disabled force the
                        // setting whatever camera is active.
                        switch (mirrorMode) {
                            case TKVideoMirrorModeAuto:
                                sView.setMirror(isFront);
                                break;
                            case TKVideoMirrorModeEnable:
                                sView.setMirror(true);
                                break;
                            case TKVideoMirrorModeDisabled:
                                sView.setMirror(false);
                                break;
                            default:
                                break;
                        }
                        vCallback.setLocal(true);
                        renderCallbacks.put(peer, vCallback);
                        TKVideoRenderer videoRenderer = new TKVideoRenderer(vCallback);
                        // The track is enabled before the new renderer is added, and any earlier
                        // local renderer is removed and disposed so the local track feeds exactly
                        // one renderer from this map.
                        mediaResourceManager.getLocalVideoTrack().setEnabled(true);

                        TKVideoRenderer oldLocalVideoRenderer = peerVideoRenders.get(localId);
                        //移除之前使用localId 添加到mediaResourceManager.getLocalVideoTrack() 中的渲染器
                        if (oldLocalVideoRenderer != null) {
                            mediaResourceManager.getLocalVideoTrack().removeRenderer(oldLocalVideoRenderer);
                            peerVideoRenders.remove(localId);
                            oldLocalVideoRenderer.dispose();
                        }

                        mediaResourceManager.getLocalVideoTrack().addRenderer(videoRenderer);
                        peerVideoRenders.put(peer, videoRenderer);
                        XLog.i("local render Attached peerid= " + peer, TAG, 0);
                    }
                } else {
                    // Remote: attached only when the connection's stream exists with exactly one
                    // video track; otherwise nothing is stored.
                    if (pcrManager.getConnection(peer) != null && pcrManager.getConnection(peer).getMediaStream() != null && pcrManager.getConnection(peer).getMediaStream().videoTracks.size() == 1) {
                        renderCallbacks.put(peer, vCallback);
                        TKVideoRenderer videoRenderer = new TKVideoRenderer(vCallback);
                        pcrManager.getConnection(peer).getMediaStream().videoTracks.get(0).setEnabled(true);
                        pcrManager.getConnection(peer).getMediaStream().videoTracks.get(0).addRenderer(videoRenderer);
                        peerVideoRenders.put(peer, videoRenderer);
                        XLog.i("remote  render Attached peerid= " + peer, TAG, 0);
                    }

                }
                if (pcrManager.getConnection(peer) != null) {
                    pcrManager.getConnection(peer).reSet();
                }

            }
        });
    }

    /**
     * The freeze state is cleared first, so the state timer stops reporting for this peer even if
     * the renderer lookup below finds nothing.
     */
    public void detachRendererFromPeer(String peer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pcrManager == null) {
                    return;
                }
                videoStates.remove(peer);
                XLog.i("detachRendererFromPeer peerid= " + peer, TAG, 0);
                TKVideoRenderer tkVideoRenderer = peerVideoRenders.get(peer);
                //远端连接为空时，丢弃该渲染器
                if (!TextUtils.isEmpty(peer) && pcrManager.getConnection(peer) == null && (isRoomPlayBack || !peer.equals(localId))) {
                    if (tkVideoRenderer != null) {
                        tkVideoRenderer.dispose();
                        peerVideoRenders.remove(peer);
                        renderCallbacks.remove(peer);
                    }
                    return;
                }

                //当id 为本地id 或者 id为空 ，尝试移除本地流中添加的渲染器
                if ((!isRoomPlayBack && peer.equals(localId)) || TextUtils.isEmpty(peer)) {
                    if (mediaResourceManager.getLocalVideoTrack() != null) {
                        if (tkVideoRenderer != null) {
                            mediaResourceManager.getLocalVideoTrack().removeRenderer(tkVideoRenderer);
                            peerVideoRenders.remove(localId);
                            XLog.i("detachRendererFromPeer local", TAG, 0);
                        }
                    }
                    isFirstVideo = false;

                } else {
                    if (pcrManager.getConnection(peer) != null && pcrManager.getConnection(peer).getMediaStream() != null) {
                        if (pcrManager.getConnection(peer).getMediaStream().videoTracks.size() == 1 && tkVideoRenderer != null) {
                            pcrManager.getConnection(peer).getMediaStream().videoTracks.get(0).removeRenderer(tkVideoRenderer);
                            XLog.i("detachRendererFromPeer remote ", TAG, 0);

                        }
                    }
                }

                // In both branches the renderer is disposed and both map entries are removed.
                if (tkVideoRenderer != null) {
                    tkVideoRenderer.dispose();
                }
                renderCallbacks.remove(peer);
                peerVideoRenders.remove(peer);
                if (pcrManager.getConnection(peer) != null) {
                    pcrManager.getConnection(peer).reSet();
                }
            }
        });
    }

    /**
     * Makes a second renderer for rePlacePeerId that shares peerid's view and type; the peerid
     * renderer stays attached. clone() is a shallow copy, so isFirst and isLocal are copied too:
     * if peerid already rendered a frame, onFirstVideoFrame does not fire for the replacement.
     */
    public void switchRender(final String peerid, final String rePlacePeerId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pcrManager == null) {
                    return;
                }
                XLog.i("switchRender" + " peerid= " + peerid + " ,replacePeerid" + rePlacePeerId, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (peerVideoRenders.containsKey(peerid)) {
                    TKVideoRenderer old = peerVideoRenders.get(peerid);
                    if (old == null || old.getCallbacks() == null) {
                        return;
                    }
                    try {
                        VideoDataCallback videoDataCallback = (VideoDataCallback) ((VideoDataCallback) old.getCallbacks()).clone();
                        videoDataCallback.setPeerId(rePlacePeerId);
                        TKVideoRenderer videoRenderer = new TKVideoRenderer(videoDataCallback);
                        // Attached only when the replacement connection has a video track;
                        // otherwise the cloned renderer is discarded and the map is unchanged.
                        if (pcrManager.getConnection(rePlacePeerId) != null && pcrManager.getConnection(rePlacePeerId).getMediaStream() != null &&
                                pcrManager.getConnection(rePlacePeerId).getMediaStream().videoTracks.size() > 0) {
                            pcrManager.getConnection(rePlacePeerId).getMediaStream().videoTracks.get(0).addRenderer(videoRenderer);
                            peerVideoRenders.put(rePlacePeerId, videoRenderer);
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * Unlike detachRendererFromPeer, this neither disposes the renderer nor touches videoStates,
     * and entries stay when the connection has no video track.
     */
    public void removeRender(final String peerid) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pcrManager == null) {
                    return;
                }
                if (peerVideoRenders.containsKey(peerid)) {
                    TKVideoRenderer tt = peerVideoRenders.get(peerid);
                    if (pcrManager.getConnection(peerid) != null && pcrManager.getConnection(peerid).getMediaStream() != null) {
                        if (pcrManager.getConnection(peerid).getMediaStream().videoTracks.size() > 0) {
                            pcrManager.getConnection(peerid).getMediaStream().videoTracks.get(0).removeRenderer(tt);
                            peerVideoRenders.remove(peerid);
                            renderCallbacks.remove(peerid);
                        }
                    }
                }
            }
        });

    }

    /**
     * Runs on the caller's thread and needs an initialized engine. isFront and position are stored
     * first so later capture restarts and the Auto mirror mode use the new camera.
     */
    public void selectCameraPosition(boolean isFront) {
        this.isFront = isFront;
        position = isFront ? MediaResourceManager.NBMCameraPosition.FRONT : MediaResourceManager.NBMCameraPosition.BACK;
        if (mySuferView != null) {
            switch (mirrorMode) {
                case TKVideoMirrorModeAuto:
                    mySuferView.setMirror(isFront);
                    break;
                case TKVideoMirrorModeEnable:
                    mySuferView.setMirror(true);
                    break;
                case TKVideoMirrorModeDisabled:
                    mySuferView.setMirror(false);
                    break;
                default:
                    break;
            }
        }
        mediaResourceManager.selectCameraPosition(position);
    }

    /**
     * The next few methods call the manager directly and need an initialized engine.
     */
    public void switchCameraByName(String deviceName) {
        mediaResourceManager.switchCamera(deviceName);
    }

    public boolean hasCameraPosition(MediaResourceManager.NBMCameraPosition position) {
        return mediaResourceManager.hasCameraPosition(position);
    }


    public boolean localVideoEnabled() {
        return mediaResourceManager.getLocalVideoEnabled();
    }

    /**
     * Adds or removes the local video track on the local connection's stream; a removal is
     * attempted only when the stream holds a video track.
     */
    public void enableLocalVideo(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pcrManager == null) {
                    return;
                }
                if (mediaResourceManager.getLocalVideoTrack() != null) {
                    XLog.i("enableLocalVideo enable= " + enable, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                    if (pcrManager.getConnection(localId) != null && pcrManager.getConnection(localId).getMediaStream() != null) {
                        if (enable) {
                            pcrManager.getConnection(localId).getMediaStream().addTrack(mediaResourceManager.getLocalVideoTrack());
                        } else {
                            if (pcrManager.getConnection(localId).getMediaStream().videoTracks.size() > 0) {
                                pcrManager.getConnection(localId).getMediaStream().removeTrack(mediaResourceManager.getLocalVideoTrack());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Works on the small-stream connection id, e.g. localId "u1" gives "u1:tksmall".
     */
    public void enableLocalSmallVideo(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pcrManager == null) {
                    return;
                }
                String idex = localId + ":" + "tksmall";
                if (mediaResourceManager.getLocalVideoTrackEx() != null) {
                    if (pcrManager.getConnection(idex) != null && pcrManager.getConnection(idex).getMediaStream() != null) {
                        if (enable) {
                            pcrManager.getConnection(idex).getMediaStream().addTrack(mediaResourceManager.getLocalVideoTrackEx());
                        } else {
                            if (pcrManager.getConnection(idex).getMediaStream().videoTracks.size() > 0) {
                                pcrManager.getConnection(idex).getMediaStream().removeTrack(mediaResourceManager.getLocalVideoTrackEx());
                            }
                        }
                    }
                }
            }
        });

    }

    public boolean localAudioEnabled() {
        return mediaResourceManager.getLocalAudioEnabled();
    }

    /**
     * Runs synchronously and only toggles the track through the manager; a no-op before initialize
     * or while no local audio track exists.
     */
    public void enableLocalAudio(final boolean enable) {

        if (mediaResourceManager != null && mediaResourceManager.getLocalAudioTrack() != null && pcrManager != null) {
            mediaResourceManager.setLocalAudioEnabled(enable);
        }

    }

    /**
     * Besides adding or removing the small audio track on the "localId:tksmall" stream, it records
     * the new state in the manager even when that connection does not exist.
     */
    public void enableLocalSmallAudio(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String idex = localId + ":" + "tksmall";

                if ((mediaResourceManager == null || mediaResourceManager.getLocalSmallAudioTrack() == null || pcrManager == null)) {
                    return;
                }
                if (pcrManager.getConnection(idex) != null && pcrManager.getConnection(idex).getMediaStream() != null) {
                    if (enable) {
                        pcrManager.getConnection(idex).getMediaStream().addTrack(mediaResourceManager.getLocalSmallAudioTrack());
                    } else {
                        if (pcrManager.getConnection(idex).getMediaStream().audioTracks.size() > 0) {

                            pcrManager.getConnection(idex).getMediaStream().removeTrack(mediaResourceManager.getLocalSmallAudioTrack());
                        }
                    }
                }

                mediaResourceManager.setLocalSmallAudioTrack(enable);
            }
        });
    }

    /**
     * Both remote audio setters are ignored before initialize().
     */
    public void setRemoteAudioVolume(String peerid, double volume) {
        if (pcrManager != null) {
            pcrManager.setRemoteStreamAudioVolume(peerid, volume);
        }

    }


    public void setEnableRemoteStreamAudio(String peerid, boolean enable) {
        if (pcrManager != null) {
            pcrManager.setEnableRemoteStreamAudio(peerid, enable);
        }

    }

    /**
     * True when android.hardware.Camera reports at least one camera.
     */
    public boolean videoAuthorized() {
        return Camera.getNumberOfCameras() <= 0 ? false : true;
    }

    /**
     * Always true.
     */
    public boolean audioAuthorized() {
        return true;//Default True
    }

    private void createPeerConnectionFactoryInternal(Context context) {
        XLog.d("Create peer connection peerConnectionFactory. Use video: " + peerConnectionParameters.videoCallEnabled, TAG, 0);

        // Auto resize is always on; VP9 support is added only when video is enabled and the codec
        // name equals the VP9 enum's string; AGC is turned off when isDisableAgc is set; the QP
        // threshold trial is always added. Trials must be initialized before the factory is built.
        String fieldTrials = FIELD_TRIAL_AUTOMATIC_RESIZE;
        if (peerConnectionParameters.videoCallEnabled
                && peerConnectionParameters.videoCodec != null
                && peerConnectionParameters.videoCodec.equals(TKMediaConfiguration.NBMVideoCodec.VP9.toString())) {
            fieldTrials += FIELD_TRIAL_VP9;
        }

        if (isDisableAgc) {
            fieldTrials += "WebRTC-UseAGC/Disabled/";
        }
        fieldTrials += "WebRTC-CustomQPThresholds/Enabled-28,39,28,39/";
        Logging.enableLogToDebugOutput(Logging.Severity.LS_WARNING);//设置LOG 参数
        PeerConnectionFactory.initializeFieldTrials(fieldTrials);


        // Codec setting 0 turns off VP8 hardware encoding and decoding.
        if (videoCodec == 0) {
            MediaCodecVideoEncoder.disableVp8HwCodec();
            MediaCodecVideoDecoder.disableVp8HwCodec();
        }
        PeerConnectionFactory.initializeAndroidGlobals(context, true);
        peerConnectionFactory = new PeerConnectionFactory(null);

        // Routes the factory's mixed playout into onAudioData(byte[], ...), which feeds the mixer.
        peerConnectionFactory.registerMixedAudioSink(this);

        XLog.d("Peer connection peerConnectionFactory created.", TAG, 0);

    }

    /**
     * Runs on the executor every stats tick. With no connections nothing is reported or reset, so
     * the total waits for the next round that has connections.
     */
    private void getStats() {
        if (pcrManager == null || pcrManager.getConnections().size() == 0) {
            return;
        }

        // The totals gathered by the previous round's callbacks are reported before the reset.
        if (observer != null) {
            observer.onSendNetState(totalRtcStats);
        }
        totalRtcStats.reSet();
        // Each connection packs its audio/video state, then requests stats asynchronously: the
        // local connection and remote ones without a track filter, and the local screen share with
        // its screen track and only while it carries video. Results return through onComplete.
        for (TKPeerConnection connection : pcrManager.getConnections()) {
            connection.avStatePackaged();
            if (connection.getConnectionId().equals(localId)) {
                if (connection.getMediaStream() != null) {
                    connection.getPc().getStats(connection, null);
                }
            } else if (connection.getConnectionId().equals(localId + ":screen")) {
                if (connection.getMediaStream() != null && connection.getMediaStream().videoTracks != null && connection.getMediaStream().videoTracks.size() > 0) {
                    connection.getPc().getStats(connection, mediaResourceManager.getScreenVideoTrack());
                }
            } else {

                if (pcrManager.getConnection(connection.getConnectionId()) != null) {
                    if (connection.getMediaStream() != null) {
                        connection.getPc().getStats(connection, null);
                    }
                }

            }
        }
    }

    /**
     * The Timer fires on its own thread, so each tick hops onto the executor, where getStats sees
     * the managers in the same order as other tasks. Disabling cancels the whole timer.
     */
    private void enableStatsEvents(boolean enable, int periodMs) {
        if (enable) {
            try {
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                getStats();
                            }
                        });
                    }
                }, 0, periodMs);
            } catch (Exception e) {
                Log.e(TAG, "Can not schedule statistics timer", e);
            }
        } else {
            statsTimer.cancel();
        }
    }

    /**
     * Same Timer-to-executor hop as the stats timer; audio checks use a 600 ms threshold.
     */
    private void enableVideoStateEvents(boolean enable, int periodMs) {
        if (enable) {
            try {
                streamStateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {


                                for (String key : audioRenders.keySet()) {
                                    audioRenders.get(key).checkAudioState(600L);
                                }

                                // A gap of 600 ms or more since the last frame marks the peer
                                // FROZEN, reported on every tick while it lasts; RESUME is sent
                                // once when frames are fresh again. For example, last frame at
                                // 1000 and tick at 7000 give a gap of 6000, so FROZEN; a frame at
                                // 12900 and tick at 13000 give 100, so RESUME.
                                for (String key : videoStates.keySet()) {
                                    if (System.currentTimeMillis() - videoStates.get(key).ts >= 600L) {
                                        videoStates.get(key).isBroken = true;
                                        if (observer != null) {
                                            observer.onVideoStateChange(key, TK_VIDEO_STATE.TK_VIDEO_STATE_FROZEN);
                                        }

                                    } else if (System.currentTimeMillis() - videoStates.get(key).ts < 600L && videoStates.get(key).isBroken) {
                                        videoStates.get(key).isBroken = false;
                                        if (observer != null) {
                                            observer.onVideoStateChange(key, TK_VIDEO_STATE.TK_VIDEO_STATE_RESUME);
                                        }
                                    }
                                }


                            }
                        });
                    }
                }, 0, periodMs);
            } catch (Exception e) {
                Log.e(TAG, "Can not schedule videostate timer", e);
            }
        } else {
            streamStateTimer.cancel();
        }
    }

    /**
     * Empty before initialize(), which makes the USB receiver treat every camera as new.
     */
    public String[] getDeviceNames() {
        if (mediaResourceManager != null) {
            return mediaResourceManager.getDeviceNames();
        }
        return new String[0];
    }

    public void setVideoProfile(final int width, final int height, final int maxFps) {
        if (mediaResourceManager != null) {
            XLog.i("setVideoProfile" + " width " + width + " height " + height + " maxFps " + maxFps, TAG, 0);
            mediaResourceManager.setVideoProfile(width, height, maxFps);
        }
    }

    public void setSmallVideoProfile(final int width, final int height, final int maxFps) {
        if (mediaResourceManager != null) {
            mediaResourceManager.setSmallVideoProfile(width, height, maxFps);
        }
    }

    /**
     * Empty string before initialize().
     */
    public String getCurrentCameraName() {
        String cameraName = "";
        if (mediaResourceManager != null) {
            cameraName = mediaResourceManager.getCurrentCameraName();
        }
        return cameraName;
    }

    /**
     * Acts only when peerId has no renderer: a ":tksmall" id stops the main local capture, and any
     * other id stops the small capture. For example "u1:tksmall" with no renderer calls
     * stopLocalMedia().
     */
    public void updateVideoTrack(final String peerId) {
        if (!peerVideoRenders.containsKey(peerId)) {
            if (peerId.endsWith(":tksmall")) {
                stopLocalMedia();
            } else {
                stopLocalSmallMedia();
            }
        }
    }


    public NBMPeerConnectionParameters getPeerConnectionParameters() {
        return peerConnectionParameters;
    }

    /**
     * Stored on the parameters object handed to both managers at initialize; the video source is
     * reset at once only if the engine is initialized.
     */
    public void setPeerConnectionParameters(int videoWidth, int videoHeight) {
        peerConnectionParameters.videoWidth = videoWidth;
        peerConnectionParameters.videoHeight = videoHeight;
        if (mediaResourceManager != null) {
            mediaResourceManager.resetVideoSource(videoWidth, videoHeight);
        }
    }

    /**
     * Returns the factory's result; needs an initialized engine.
     */
    public int setPlayOutMute(boolean mute) {
        return peerConnectionFactory.SetMixerMuteEnable(mute);
    }

    public void refreshVideoSource() {
        if (mediaResourceManager != null) {
            mediaResourceManager.refreshVideoSource();
        }
    }

    /**
     * getValue() is the number passed to nativeMP3RecorderSetAudioParam; the engine uses S16,
     * value 1.
     */
    enum TK_SAMPLEFMT {
        TK_SAMPLE_FMT_NONE(-1),
        TK_SAMPLE_FMT_U8(0),          ///< unsigned 8 bits
        TK_SAMPLE_FMT_S16(1),         ///< signed 16 bits
        TK_SAMPLE_FMT_S32(2),         ///< signed 32 bits
        TK_SAMPLE_FMT_FLT(3),         ///< float
        TK_SAMPLE_FMT_DBL(4),         ///< double
        TK_SAMPLE_FMT_U8P(5),         ///< unsigned 8 bits, planar
        TK_SAMPLE_FMT_S16P(6),        ///< signed 16 bits, planar
        TK_SAMPLE_FMT_S32P(7),        ///< signed 32 bits, planar
        TK_SAMPLE_FMT_FLTP(8),        ///< float, planar
        TK_SAMPLE_FMT_DBLP(9),        ///< double, planar
        TK_SAMPLE_FMT_S64(10),        ///< signed 64 bits
        TK_SAMPLE_FMT_S64P(11),       ///< signed 64 bits, planar
        TK_AV_SAMPLE_FMT_NB(12);      ///< Number of sample formats
        private final int value;

        TK_SAMPLEFMT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Immutable holder; initialize() makes one as initiator, with an empty client id and no SDP or
     * candidates, and it is only passed to createPeerConnection.
     */
    public static class SignalingParameters {
        public final List<IceCandidate> iceCandidates;
        public final SessionDescription offerSdp;
        public final boolean initiator;
        public final String clientId;

        public SignalingParameters(boolean initiator, String clientId,
                                   SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.initiator = initiator;
            this.clientId = clientId;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /**
     * Built once in the constructor; only width, height and fps can change later, through
     * setPeerConnectionParameters.
     */
    public static class NBMPeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean cpuOveruseDetection;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final int videoStartBitrate;
        /**
         * Mutable, unlike the final fields above.
         */
        public int videoWidth;
        public int videoHeight;
        public int videoFps;

        public NBMPeerConnectionParameters(
                boolean videoCallEnabled, boolean loopback, int videoWidth,
                int videoHeight, int videoFps, int videoStartBitrate,
                String videoCodec, boolean videoCodecHwAcceleration,
                int audioStartBitrate, String audioCodec,
                boolean noAudioProcessing, boolean cpuOveruseDetection) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoStartBitrate = videoStartBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.cpuOveruseDetection = cpuOveruseDetection;
        }
    }

    /**
     * Single listener for the engine. Calls come from whichever thread triggers them: executor
     * tasks for SDP, stats, state and init, the receiver for device changes, and the media threads
     * for frames.
     */
    public interface Observer {

        /**
         * The value returned here is passed back to the capturer through onLocalAudioData.
         */
        boolean onCaptureAudioFrame(TKAudioFrame audioFrame, String peerid, int type);

        /**
         * The return value is not used by onAudioData.
         */
        boolean onRenderAudioFrame(TKAudioFrame audioFrame, String peerid, int type);

        boolean onCaptureVideoFrame(VideoRenderer.I420Frame videoFrame);

        boolean onRenderVideoFrame(TKVideoFrame videoFrame, String peerid, int type);

        void onInitialize();

        void onClose();

        void onLocalSdpOfferGenerated(String connectionid, String s);

        void onLocalSdpAnswerGenerated(String connectionid, String s);

        void onIceCandidate(TKIceCandidate iceCandidate, String connectionId);

        void onIceStatusChanged(IceState state, String connectionid);

        void onPeerConnectionError(String error);

        void onLocalAudioVolume(int volume);

        void onAudioVolume(String peerid, int volume);

        void onFirstAudioFrame(String peerid);

        void cameraLost(String deviceName);

        void onFirstVideoFrame(String peerId, int type, int width, int height);

        void onCapturerStarted();

        void onCapturerStopped();

        void onAudioStateChange(String peerid, TK_AUDIO_STATE state);

        void onVideoStateChange(String peerId, TK_VIDEO_STATE state);


        void onComplete(ArrayList<TKBaseStatsReport> reports, String type, HashMap<String, Object> stats);

        void onUdpConnectionChange(HashMap<String, Object> stats);

        void onSendNetState(RtcStats stats);

        /**
         * state is 1 when a camera appears and 0 when one goes away, per mUsbReceiver.
         */
        void onVideoDeviceStateChanged(String deviceName, int state);
    }

    /**
     * Inner class, so it reads the engine's videoStates, observer, localId and isRoomPlayBack
     * directly; clone() gives a shallow copy that shares the view, as switchRender relies on.
     */
    public class VideoDataCallback implements VideoRenderer.Callbacks, Cloneable {
        private SurfaceViewRenderer sView;
        private String peerId;
        private int type;
        private int testLog = 1;
        /**
         * Cleared after the first frame whether or not it was reported, so onFirstVideoFrame fires
         * at most once per callback.
         */
        boolean isFirst = true;
        /**
         * Set for the local preview so its frames are drawn but never reported to the observer.
         */
        boolean isLocal = false;

        public VideoDataCallback(SurfaceViewRenderer sView, String peerid, int type) {
            super();
            this.sView = sView;
            this.peerId = peerid;
            this.type = type;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public SurfaceViewRenderer getsView() {
            return sView;
        }

        public void setPeerId(String peerId) {
            this.peerId = peerId;
        }

        public void setLocal(boolean local) {
            this.isLocal = local;
        }

        /**
         * The timestamp is recorded first so the freeze check counts every frame, local ones
         * included.
         */
        @Override
        public void renderFrame(VideoRenderer.I420Frame frame) {
            if (videoStates.containsKey(peerId) && videoStates.get(peerId) != null) {
                videoStates.get(peerId).ts = System.currentTimeMillis();
            } else {
                videoStates.put(peerId, new TKStreamState(System.currentTimeMillis()));
            }

            // Peers whose id contains localId, such as "u1:screen" when localId is "u1", are not
            // reported unless in playback mode.
            if (isFirst && observer != null && !isLocal && (!peerId.contains(localId) || isRoomPlayBack)) {
                observer.onFirstVideoFrame(peerId, type, frame.width, frame.height);
            }

            if (observer != null && !isLocal && (!peerId.contains(localId) || isRoomPlayBack)) {
                TKVideoFrame tkVideoFrame = new TKVideoFrame(frame.width, frame.height, frame.yuvStrides, frame.yuvPlanes, frame.rotationDegree);
                observer.onRenderVideoFrame(tkVideoFrame, peerId, type);
            }


            isFirst = false;

            // The frame is always drawn last, even when the observer is missing or the frame was
            // not reported.
            sView.renderFrame(frame);
        }
    }
}
