/*
 * Builds and manages the local WebRTC media for a call: a camera video track, a microphone audio
 * track, an optional low-resolution "small" video and audio stream, and a screen-share track. The
 * constructor picks a camera enumerator and registers a rotation listener. createMediaConstraints
 * must run before createLocalMediaStream, which must run before createLocalSmallStream, because
 * each step reads objects the previous one built. Captured camera frames pass through a data sink
 * that forwards them to FrameCallback and then feeds the small video source. Start, stop, enable
 * and switch requests are posted to the LooperExecutor, and close releases everything.
 */
package com.velmeren.media;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;

import com.velmeren.utils.LooperExecutor;
import com.velmeren.utils.RoomMediaUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.tkwebrtc.AudioSource;
import org.tkwebrtc.AudioTrack;
import org.tkwebrtc.Camera1Enumerator;
import org.tkwebrtc.Camera2Enumerator;
import org.tkwebrtc.CameraEnumerator;
import org.tkwebrtc.CameraVideoCapturer;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.MediaConstraints;
import org.tkwebrtc.PeerConnectionFactory;
import org.tkwebrtc.ScreenCapturerAndroid;
import org.tkwebrtc.SurfaceTextureHelper;
import org.tkwebrtc.VideoCapturer;
import org.tkwebrtc.VideoRenderer;
import org.tkwebrtc.VideoSource;
import org.tkwebrtc.VideoSourceEx;
import org.tkwebrtc.VideoTrack;

import thirdpatry.elvishew.xlog.XLog;

final class MediaResourceManager {

    private static final String TAG = "MediaResourceManager";

    // Track ids
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    /**
     * The "small" ids name the second, lower-resolution stream built by createLocalSmallStream;
     * the plain ids go to the camera and microphone tracks built by createLocalMediaStream.
     */
    private static final String AUDIO_SMALL_TRACK_ID = "ARDAMSa0small";
    private static final String VIDEO_SMALL_TRACK_ID = "ARDAMSv0small";

    // Constraint keys
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    /**
     * These keys are WebRTC constraint names. The four audio keys are written only when
     * noAudioProcessing is set, and the DTLS-SRTP key goes into both the peer connection and the
     * SDP constraints.
     */
    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    private static final String MAX_VIDEO_FPS_CONSTRAINT = "maxFrameRate";
    private static final String MAX_VIDEO_HEIGHT_CONSTRAINT = "maxHeight";
    private static final String MAX_VIDEO_WIDTH_CONSTRAINT = "maxWidth";
    private static final String MIN_VIDEO_FPS_CONSTRAINT = "minFrameRate";
    private static final String MIN_VIDEO_HEIGHT_CONSTRAINT = "minHeight";
    private static final String MIN_VIDEO_WIDTH_CONSTRAINT = "minWidth";

    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final int MAX_VIDEO_WIDTH = 1280;
    private static final int MAX_VIDEO_HEIGHT = 1280;
    private static final int MAX_VIDEO_FPS = 30;

    /**
     * Frame rate used when screen capture starts and each time the orientation listener changes
     * the capture format.
     */
    private int screenShareFps = 20;

    // Executor used for the media API calls.
    private LooperExecutor executor;

    /**
     * Copied from the parameters in the constructor and cleared by createMediaConstraints when the
     * device has no camera; the camera paths check it before touching the capturer.
     */
    private boolean videoCallEnabled;

    private PeerConnectionFactory factory;

    private FrameCallback frameCallback;

    private AudioTrack localAudioTrack;
    private AudioTrack localSmallAudioTrack;
    private VideoTrack localVideoTrack;

    /**
     * Has no capturer of its own and receives only the frames pushed by the camera source's data
     * sink, so it is read and disposed under this object's monitor.
     */
    private VideoSourceEx videoSourceEx;
    private VideoTrack localVideoTrackEx;
    // Video capturer.
    private VideoCapturer videoCapturer;
    // Audio constraints.
    private MediaConstraints audioConstraints;
    // Video constraints.
    private MediaConstraints videoConstraints;
    // PeerConnection constraints.
    private MediaConstraints pcConstraints;

    // Peer connection parameters.
    private TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters;

    // Video source.
    private VideoSource videoSource;
    /**
     * Makes start and stop idempotent: startVideoSource acts only while this is true and
     * stopVideoSource only while it is false, so a repeated call does not start or stop the
     * capturer twice.
     */
    private boolean videoSourceStopped;
    // Audio source.
    private AudioSource audioSource;
    private AudioSource smallAudioSource;

    /**
     * Starts false and is applied to the camera track right after it is created, overriding the
     * true value that createCapturerVideoTrack sets.
     */
    private boolean enableLocalVideo;
    private boolean enableLocalAudio;

    /**
     * Set to true in the constructor, used as the initial enabled state inside
     * createCapturerVideoTrack, and reported by getVideoEnabled.
     */
    private boolean renderVideo;

    private MediaConstraints sdpMediaConstraints;  // Video and Audio media constraints

    private String currentCameraName; // Current camera name
    private int currentCameraId; // Current camera id.
    /**
     * Preferred facing when a camera is first chosen. selectCameraPosition compares against it,
     * and switchCameraInternal flips it after each switch.
     */
    private NBMCameraPosition currentCameraPosition = NBMCameraPosition.FRONT;
    /**
     * Counted once in the constructor; a value of zero makes createMediaConstraints turn video off
     * for the call.
     */
    private int numberOfCameras = 0;
    private Context context;
    private ScreenCapturerAndroid screenCapturer;
    private VideoSource screenVideoSource;
    private VideoTrack screenVideoTrack;
    private SurfaceTextureHelper surfaceTextureHelper;
    /**
     * The small stream defaults to 320x240 at 10 fps; setSmallVideoProfile adapts a live small
     * source but does not change these fields.
     */
    private int smallWidth = 320;
    private int smallHeight = 240;
    private int smallFps = 10;
    private HashMap<String, VideoSource> mtVideoSource = new HashMap<String, VideoSource>();
    private HashMap<String, VideoCapturer> mtVideoCapturer = new HashMap<String, VideoCapturer>();
    private HashMap<String, VideoTrack> mtVideoTrack = new HashMap<String, VideoTrack>();
    OrientationEventListener mOrientationListener;

    private CameraEnumerator enumerator;
    /**
     * Read in the constructor to choose the enumerator; while it is true, Camera1Enumerator is
     * used.
     */
    boolean mobilenameOnList = true;

    /**
     * Stores the collaborators, chooses an enumerator, counts cameras and installs the rotation
     * listener. No sources or tracks are created here.
     */
    MediaResourceManager(TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters, LooperExecutor executor,
      PeerConnectionFactory factory, Context context, FrameCallback frameCallback) {
        this.peerConnectionParameters = peerConnectionParameters;
        this.executor = executor;
        this.factory = factory;
        this.context = context;
        this.renderVideo = true;
        videoCallEnabled = peerConnectionParameters.videoCallEnabled;
        enableLocalAudio = true;
        this.frameCallback = frameCallback;


        // Create camera enumerator.
        if (mobilenameOnList) {
            enumerator = new Camera1Enumerator(false);
        } else {
            if (Camera2Enumerator.isSupported(this.context)) {
                enumerator = new Camera2Enumerator(this.context);
            } else {
                enumerator = new Camera1Enumerator(false);
            }
        }
        // Zero when the enumerator reports no names, which later switches the call to audio only.
        numberOfCameras = enumerator.getDeviceNames() != null ? enumerator.getDeviceNames().length : 0;

        mOrientationListener = new OrientationEventListener(
                context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Does nothing unless a screen capture is running. It reads the display metrics on
                // each callback because width and height swap when the device rotates.
                if (screenCapturer != null) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int newWidth = dm.widthPixels;
                    int newHeight = dm.heightPixels;
                    // Limit the shorter side of the screen capture to screenHLocker
                    if(newWidth > newHeight){
                        // landscape
                        if (newHeight > screenHLocker){
                            // Keeps the aspect ratio. For example, a 1920x1080 landscape display
                            // has height 1080 > 720, so the width becomes (int)(1920 * 720 / 1080)
                            // = 1280 and the height 720.
                            newWidth = (int)(dm.widthPixels * ((double)screenHLocker/dm.heightPixels));
                            newHeight = screenHLocker;
                        }
                    }else{
                        // portrait
                        if (newWidth > screenHLocker){
                            // Portrait example: 1080x2340 gives width 720 and height (int)(2340 *
                            // 720 / 1080) = 1560. A display whose shorter side is already 720 or
                            // less is passed through unchanged.
                            newHeight = (int)(dm.heightPixels * ((double)screenHLocker/dm.widthPixels));
                            newWidth = screenHLocker;
                        }
                    }
                    final int tsw = newWidth;
                    final int tsh = newHeight;
                    // The format change runs on the media executor. screenCapturer is checked
                    // again inside the task because close can clear it between the sensor callback
                    // and the task.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (screenCapturer != null) {
                                screenCapturer.changeCaptureFormat(tsw, tsh, screenShareFps);
                            }
                        }
                    });
                }
            }
        };
        // The listener is enabled only when the device can detect orientation; otherwise screen
        // capture keeps the size chosen when it started.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

    }
    /**
     * Only a stored flag: the two methods below set and return it, and nothing else in this class
     * changes it.
     */
    boolean isLocalMediaStarted = false;
    /**
     * Upper bound in pixels for the shorter side of a screen capture. Both the orientation
     * listener and createCapturerScreenTrack use it.
     */
    private final int screenHLocker = 720;

    String getCurrentCameraName() {
        return currentCameraName;
    }

    boolean isLocalMediaStart() {
        return isLocalMediaStarted;
    }

    /**
     * Returns the value just stored, so a caller can set and test the flag in one expression.
     */
    boolean setLocalMediaIsStart(boolean isLocalMediaStarted) {
        this.isLocalMediaStarted = isLocalMediaStarted;
        return isLocalMediaStarted;
    }

    int counter = 0;

    VideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    VideoTrack getLocalVideoTrackEx() {
        return localVideoTrackEx;
    }

    VideoTrack getScreenVideoTrack() {
        return screenVideoTrack;
    }

    AudioTrack getLocalAudioTrack() {
        return localAudioTrack;
    }

    AudioTrack getLocalSmallAudioTrack() {
        return localSmallAudioTrack;
    }

    String[] getDeviceNames() {
        // Returns a copy of the enumerator's names, so callers can change the array without
        // affecting the enumerator. The empty array is used only when no enumerator exists.
        return enumerator != null ? enumerator.getDeviceNames().clone() : new String[]{};

    }
    /**
     * Must run before either stream is created, because createLocalMediaStream and
     * createLocalSmallStream pass audioConstraints to createAudioSource. It can also disable video
     * for the whole call.
     */
    void createMediaConstraints() {

        // Create peer connection constraints.
        pcConstraints = new MediaConstraints();
        // Loopback calls run without DTLS-SRTP key agreement; all other calls request it.
        if (peerConnectionParameters.loopback) {
            pcConstraints.optional.add(
                    new MediaConstraints.KeyValuePair(
                            DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, "false"));
        } else {
            pcConstraints.optional.add(
                    new MediaConstraints.KeyValuePair(
                            DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, "true"));
        }

        // Check if there is a camera on device and disable video call if not.
        if (numberOfCameras == 0) {
            XLog.w("No camera on device. Switch to audio only call.", TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            // With this cleared, createLocalMediaStream skips the camera, and selectCameraPosition
            // and switchCamera refuse to act, so the call proceeds with audio only.
            videoCallEnabled = false;
        }

        // Create audio constraints.
        audioConstraints = new MediaConstraints();
        videoConstraints = new MediaConstraints();
        // The four processing stages are forced off only when noAudioProcessing is set; otherwise
        // audioConstraints stays empty and the defaults apply.
        if (peerConnectionParameters.noAudioProcessing) {
            XLog.d("Disabling audio processing", TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"));
            audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT , "false"));
        }

        videoConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(MAX_VIDEO_WIDTH_CONSTRAINT, "80"));
        videoConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair(MAX_VIDEO_HEIGHT_CONSTRAINT, "60"));

        // Create SDP constraints.
        sdpMediaConstraints = new MediaConstraints();
        // Offers ask to receive both audio and video regardless of the local tracks, so the remote
        // side can still send video when local video is off.
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", "true"));
        sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair(
                DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, "true"));
    }


    MediaConstraints getPcConstraints() {
        return pcConstraints;
    }

    MediaConstraints getSdpMediaConstraints() {
        return sdpMediaConstraints;
    }

    /**
     * The work runs on the executor, so the track is disabled and its reference cleared only when
     * the task runs. After that, getLocalAudioTrack returns null and setLocalAudioEnabled has no
     * track to update.
     */
    void stopLocalAudioTrack() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (localAudioTrack != null) {
                    localAudioTrack.setEnabled(false);
                    localAudioTrack = null;
                }
            }
        });
    }

    /**
     * Same as stopLocalAudioTrack for the small audio track. Afterwards setLocalSmallAudioTrack
     * has nothing to update.
     */
    void stopLocalSmallAudioTrack() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (localSmallAudioTrack != null) {
                    localSmallAudioTrack.setEnabled(false);
                    localSmallAudioTrack = null;
                }

            }
        });
    }


    /**
     * The new size is stored before the tasks are queued, so the queued start captures at it. The
     * stop task is queued before the start task.
     */
    void resetVideoSource(final int width,final int height) {
        peerConnectionParameters.videoWidth = width;
        peerConnectionParameters.videoHeight = height;
        stopVideoSource();
        startVideoSource();
    }

    /**
     * Restarts the capturer at the profile currently stored in the parameters.
     */
    void refreshVideoSource() {
        stopVideoSource();
        startVideoSource();
    }

    void startVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The task acts only when a capturer exists and was stopped through
                // stopVideoSource; a running capturer is left alone.
                if (videoCapturer != null && videoSourceStopped) {
                    XLog.d("Restart video source.", TAG,
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
                    try {
                        videoCapturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight, peerConnectionParameters.videoFps);
                    } catch (Exception e) {
                        // If the restart throws, a new source and track are built around the same
                        // capturer. createCapturerVideoTrack retries startCapture and replaces
                        // videoSource and localVideoTrack, so objects returned by earlier getter
                        // calls are the old ones.
                        createCapturerVideoTrack(videoCapturer);
                        localVideoTrack.setEnabled(enableLocalVideo);
                    }

                    // Cleared whether or not the restart needed the fallback, so a later stop will
                    // act again.
                    videoSourceStopped = false;
                }

            }
        });
    }

    void stopVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && !videoSourceStopped) {
                    XLog.d("Stop video source.", TAG,
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
                    try {
                        // An InterruptedException is only logged, and the source is still marked
                        // stopped, so the next startVideoSource will try to restart.
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        XLog.d("Stop video source exception", TAG,
                                Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                    videoSourceStopped = true;
                }
            }
        });
    }

    /**
     * Tears down the small video stream. The source is disposed and cleared inside the monitor, so
     * the camera sink, which pushes frames under the same monitor, then sees null instead of a
     * disposed source. The track is disposed afterwards, outside the lock.
     */
    void stopVideoSourceEx() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoSourceEx != null && localVideoTrackEx != null) {
                    XLog.d("Stop video sourceEx.", TAG,
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
                    try {
                        synchronized (MediaResourceManager.this) {
                            videoSourceEx.dispose();
                            videoSourceEx = null;
                        }
                        localVideoTrackEx.dispose();
                        localVideoTrackEx = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only logs while a screen capturer exists; the screen capturer is stopped and released in
     * close.
     */
    void stopScreenVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(screenCapturer != null){
                    XLog.d("Stop screen video source.", TAG,
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }
        });
    }

    /**
     * Creates the camera source, adapts it to the stored profile, starts capture, attaches the
     * frame sink and wraps the source in the main video track. It replaces videoSource and
     * localVideoTrack each time it runs.
     */
    private VideoTrack createCapturerVideoTrack(VideoCapturer capturer) {
        videoSource = factory.createVideoSource(capturer);
        videoSource.adaptOutputFormat(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight, peerConnectionParameters.videoFps);
        XLog.i( "createCapturerVideoTrack. videoWidth" + peerConnectionParameters.videoWidth + "videoHeight "
              + peerConnectionParameters.videoHeight + "videoFps" + peerConnectionParameters.videoFps, TAG, 0);
        // A failed startCapture is only logged. The source and track are still created, so a track
        // can exist that carries no frames.
        try {
            capturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight, peerConnectionParameters.videoFps);
        } catch (Exception e) {
            XLog.e("createCapturerVideoTrack capturer.startCapture exception,可能导致黑屏 ", TAG, 0);
            e.printStackTrace();
        }

        // Runs once per captured frame. FrameCallback sees the frame first and its return value
        // becomes the sink's result; the frame is then pushed to the small source and finally
        // released.
        videoSource.registerDataSink(new VideoSource.VideoDataSink() {

            @Override
            public boolean onVideoData(VideoRenderer.I420Frame frame) {
                boolean result = false;
                if (frameCallback != null) {
                    result = frameCallback.onCaptureVideoFrame(frame);
                }
                synchronized (MediaResourceManager.this) {
                    // Frames whose yuvPlanes are null are not forwarded, so only frames with pixel
                    // planes reach the small stream.
                    if (videoSourceEx != null && frame.yuvPlanes != null) {
                        videoSourceEx.pushFrame(frame);

                    }
                }
                // Releases the frame after every consumer above has used it, so no consumer may
                // keep it past this call.
                VideoRenderer.renderFrameDone(frame);
                return result;
            }
        });
        // Marks the source as running, so a later stopVideoSource will act on it.
        videoSourceStopped = false;

        localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        // The initial state comes from renderVideo; createLocalMediaStream then overrides it with
        // enableLocalVideo.
        localVideoTrack.setEnabled(renderVideo);
        return localVideoTrack;
    }



    /**
     * The small source has no capturer and is adapted to smallWidth, smallHeight and smallFps. Its
     * frames come only from the camera sink, which is why createLocalSmallStream builds it only
     * after videoSource exists.
     */
    private VideoTrack createCapturerVideoTrackEx() {
        videoSourceEx = factory.createVideoSourceEx();
        videoSourceEx.adaptOutputFormat(smallWidth, smallHeight, smallFps);

        localVideoTrackEx = factory.createVideoTrack(VIDEO_SMALL_TRACK_ID, videoSourceEx);
        localVideoTrackEx.setEnabled(true);
        return localVideoTrackEx;
    }

    /**
     * Builds the screen-share track. It caps the shorter display side at screenHLocker, using the
     * same scaling as the orientation listener, and starts capture at that size and
     * screenShareFps.
     */
    private VideoTrack createCapturerScreenTrack(VideoCapturer capturer) {

        screenVideoSource = factory.createVideoSource(capturer);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int newWidth = dm.widthPixels;
        int newHeight = dm.heightPixels;
        if(newWidth > newHeight){
            // landscape
            if (newHeight > screenHLocker){
                newWidth = (int)(dm.widthPixels * ((double)screenHLocker/dm.heightPixels));
                newHeight = screenHLocker;
            }
        }else{
            // portrait
            if (newWidth > screenHLocker){
                newHeight = (int)(dm.heightPixels * ((double)screenHLocker/dm.widthPixels));
                newWidth = screenHLocker;
            }
        }
        try {
            // A failed start is only printed; the source and track are still created and returned.
            capturer.startCapture(newWidth, newHeight, screenShareFps);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The screen sink does no work and returns false for every frame; screen frames are not
        // forwarded to FrameCallback.
        screenVideoSource.registerDataSink(new VideoSource.VideoDataSink() {
            @Override
            public boolean onVideoData(VideoRenderer.I420Frame frame) {
                return false;
            }
        });
        screenVideoTrack = factory.createVideoTrack("screenshare", screenVideoSource);
        screenVideoTrack.setEnabled(true);
        return screenVideoTrack;
    }

    /**
     * Stores the profile so later restarts and rebuilt sources use it, and applies it at once to a
     * running camera source.
     */
    void setVideoProfile(int width, int height, int fps) {
        peerConnectionParameters.videoWidth = width;
        peerConnectionParameters.videoHeight = height;
        peerConnectionParameters.videoFps = fps;
        if (videoSource != null) {
            videoSource.adaptOutputFormat(width, height, fps);
        }
    }

    /**
     * Affects only a small source that already exists. The small* fields are not updated, so a
     * later createCapturerVideoTrackEx goes back to their values.
     */
    void setSmallVideoProfile(int width, int height, int fps) {
        if (videoSourceEx != null) {
            videoSourceEx.adaptOutputFormat(width, height, fps);
        }
    }

    /**
     * Opens the camera matching currentCameraPosition and builds the main video track, then builds
     * the microphone track. Video is attempted only when video is enabled, a camera exists and no
     * track is present yet, so repeated calls do not open a second camera.
     */
    void createLocalMediaStream(EglBase.Context renderEGLContext) {
        if (factory == null) {
            XLog.e("Peerconnection factory is not created", TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }

        if (videoCallEnabled && numberOfCameras > 0) {
            if (localVideoTrack == null) {
                String cameraDeviceName = null;

                String[] deviceNames = enumerator.getDeviceNames();

                if (deviceNames != null && deviceNames.length > 0) {

                    // Takes the first device whose facing matches currentCameraPosition; with ANY,
                    // no device matches.
                    for (String deviceName : deviceNames) {
                        if (currentCameraPosition == NBMCameraPosition.FRONT && enumerator.isFrontFacing(deviceName)) {
                            currentCameraName = deviceName;
                            cameraDeviceName = deviceName;
                            break;
                        } else if (currentCameraPosition == NBMCameraPosition.BACK && enumerator.isBackFacing(deviceName)) {
                            currentCameraName = deviceName;
                            cameraDeviceName = deviceName;
                            break;
                        }

                    }

                    // Fallback when nothing matches. For example, asking for BACK on a device with
                    // only a front camera uses deviceNames[0] and records FRONT as the current
                    // position.
                    if (cameraDeviceName == null) {
                        cameraDeviceName = deviceNames[0];
                        currentCameraName = deviceNames[0];
                        currentCameraPosition = enumerator.isFrontFacing(cameraDeviceName) ? NBMCameraPosition.FRONT : NBMCameraPosition.BACK;
                    }
                }
                XLog.d("Opening camera: " + cameraDeviceName, TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                // An existing capturer is reused instead of opening the camera again.
                if (cameraDeviceName != null && videoCapturer == null) {
                    canOpenCamera(cameraDeviceName);
                }
                // canOpenCamera leaves videoCapturer null if no capturer could be created. In that
                // case there is no video track, but audio is still set up.
                if (videoCapturer == null) {
                    XLog.d("Error while opening camera", TAG,
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
                } else {
                    createCapturerVideoTrack(videoCapturer);
                    localVideoTrack.setEnabled(enableLocalVideo);
                }
            }
        }

        // Without audio permission the method returns before any audio is set up; the video built
        // above remains.
        if (!RoomMediaUtils.checkAudioPermission(this.context)) {
            return;
        }
        audioSource = factory.createAudioSource(audioConstraints);
        // The audio sink forwards the level and the raw PCM buffer with its format to
        // FrameCallback for each callback.
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource, new AudioTrack.AudioSink() {
            @Override
            public void onAudioVolume(int volume) {
                if (frameCallback != null) {
                    frameCallback.onLocalAudioVolume(volume);
                }
            }

            @Override
            public boolean onAudioData(byte[] data, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames) {

                if (frameCallback != null) {
                    frameCallback.onLocalAudioData(data, bitsPerSample, sampleRate, numberOfChannels, numberOfFrames);
                }
                return false;
            }
        });
        localAudioTrack.setEnabled(enableLocalAudio);

        XLog.d("createLocalMediaStream Local media stream created", TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    /**
     * Opens a named camera and then builds audio. It returns at once when a camera track already
     * exists. Unlike the other overload, a camera that fails to open returns before audio, so no
     * microphone track is created.
     */
    void createLocalMediaStream(String cameraName) {
        if (factory == null || localVideoTrack != null) {
            XLog.e("Peerconnection factory is not created", TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }

        if (videoCallEnabled && numberOfCameras > 0) {
            String cameraDeviceName = null;

            String[] deviceNames = enumerator.getDeviceNames();

            // The name is not checked against the list. Its position comes from the enumerator, so
            // any name that is not front-facing counts as BACK.
            if (deviceNames != null && deviceNames.length > 0) {

                currentCameraName = cameraName;
                currentCameraPosition = enumerator.isFrontFacing(cameraName) ? NBMCameraPosition.FRONT : NBMCameraPosition.BACK;
                cameraDeviceName = cameraName;
            }
            // When the enumerator has no names, cameraDeviceName stays null, which clears
            // currentCameraName and skips opening a camera.
            this.currentCameraName = cameraDeviceName;

            XLog.d("Opening camera: " + cameraDeviceName, TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            // The old capturer and source are released before the new camera is opened, so two
            // capturers never hold cameras at once.
            if (videoCapturer != null) {
                videoCapturer.dispose();
                videoCapturer = null;
            }

            if (videoSource != null) {
                videoSource.dispose();
            }
            if (localVideoTrack != null) {
                localVideoTrack.dispose();
            }

            if (cameraDeviceName != null && videoCapturer == null) {
                canOpenCamera(cameraDeviceName);
            }
            if (videoCapturer == null) {
                XLog.d("Error while opening camera", TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                return;
            }
            createCapturerVideoTrack(videoCapturer);
            localVideoTrack.setEnabled(enableLocalVideo);
        }

        if (!RoomMediaUtils.checkAudioPermission(context)) {
            return;
        }
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource, new AudioTrack.AudioSink() {
            @Override
            public void onAudioVolume(int volume) {
                if (frameCallback != null) {
                    frameCallback.onLocalAudioVolume(volume);
                }
            }

            @Override
            public boolean onAudioData(byte[] data, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames) {
                if (frameCallback != null) {
                    frameCallback.onLocalAudioData(data, bitsPerSample, sampleRate, numberOfChannels, numberOfFrames);
                }
                return false;
            }
        });
        localAudioTrack.setEnabled(enableLocalAudio);
        XLog.d("createLocalMediaStream Local media stream created cameraName=" + cameraName, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    /**
     * Creates a capturer for the named device and stores it in videoCapturer; it returns nothing.
     * Callers test videoCapturer for null afterwards. The handler turns camera events into
     * FrameCallback calls.
     */
    private void canOpenCamera(String cameraDeviceName) {
        XLog.i("canOpenCamera deviceName=" + cameraDeviceName, TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        videoCapturer = enumerator.createCapturer(cameraDeviceName, new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String s) {
                XLog.e("onCameraError " + s, TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                // Both an error and a disconnect are reported through cameraLost; the disconnect
                // case passes a fixed text instead of a message.
                if (frameCallback != null) {
                    frameCallback.cameraLost(s);
                }
            }

            @Override
            public void onCameraDisconnected() {
                if (frameCallback != null) {
                    frameCallback.cameraLost("onCameraDisconnected");
                }
                XLog.e("onCameraDisconnected ", TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
            }

            @Override
            public void onCameraFreezed(String s) {
                XLog.e("onCameraFreezed " + s, TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
            }

            @Override
            public void onCameraOpening(String s) {
                XLog.e("onCameraOpening " + s, TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                // counter is reset each time a camera starts opening, before the callback is told
                // capture has started.
                counter = 0;
                if (frameCallback != null) {
                    frameCallback.onCapturerStarted();
                }
            }

            @Override
            public void onFirstFrameAvailable() {
                XLog.e("onFirstFrameAvailable ", TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
            }

            @Override
            public void onCameraClosed() {
                if (frameCallback != null) {
                    frameCallback.onCapturerStopped();
                }
            }
        });
    }


    /**
     * Must follow createLocalMediaStream: the small video is built only when the camera source
     * exists. The small audio track uses its own source with the same constraints and no sink, so
     * it reports no levels or data, and it is enabled regardless of enableLocalAudio.
     */
    void createLocalSmallStream() {
        // Create video track
        if (videoSource != null) {
            createCapturerVideoTrackEx();
        }

        if (!RoomMediaUtils.checkAudioPermission(context)) {
            return;
        }
        // Create audio track
        smallAudioSource = factory.createAudioSource(audioConstraints);
        localSmallAudioTrack = factory.createAudioTrack(AUDIO_SMALL_TRACK_ID, smallAudioSource, null);
        localSmallAudioTrack.setEnabled(true);
        XLog.d("createLocalSmallStream Local media stream created", TAG,
                Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    /**
     * Needs API 21 because screen capture relies on MediaProjection. data is the result Intent of
     * the screen-capture permission request.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void createScreenStream(EglBase.Context renderEGLContext, Intent data) {
        screenCapturer = new ScreenCapturerAndroid(data, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // The stop callback only calls the superclass, so a projection ended by the system
                // does not stop the screen track here.
                super.onStop();
            }
        });

        // The helper owns the thread and texture the screen capturer draws into; close disposes
        // it.
        surfaceTextureHelper = SurfaceTextureHelper.create("testthread", renderEGLContext);
        // The observer only logs capturer events; frames reach the track through the source
        // created in createCapturerScreenTrack.
        screenCapturer.initialize(surfaceTextureHelper, context, new VideoCapturer.CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                Log.d("media", success + "onCapturerStarted");
            }

            @Override
            public void onCapturerStopped() {
                Log.d("media", "onCapturerStopped");
            }

            @Override
            public void onByteBufferFrameCaptured(byte[] data, int width, int height, int rotation, long timestamp) {
                Log.d("media", "onByteBufferFrameCaptured");
            }

            @Override
            public void onTextureFrameCaptured(int width, int height, int oesTextureId, float[] transformMatrix, int rotation, long timestamp) {
                Log.d("media", "onTextureFrameCaptured");
            }
        });
        // Once screenCapturer is set, the orientation listener starts rescaling the capture on
        // rotation.
        createCapturerScreenTrack(screenCapturer);


    }

    /**
     * The preconditions are checked on the calling thread and the switch itself is queued. The
     * position is compared again inside the task because an earlier queued switch may already have
     * changed currentCameraPosition.
     */
    void selectCameraPosition(final NBMCameraPosition position) {
        if (!videoCallEnabled || videoCapturer == null || !hasCameraPosition(position)) {
            XLog.e(
                    "Failed to switch camera. Video: " + videoCallEnabled
                            + " videoCapturer ==null" + (videoCapturer == null) + " !hasCameraPosition(position)" + (!hasCameraPosition(position)) + numberOfCameras, TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }
        if (position == currentCameraPosition) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                XLog.d("Switch camera", TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (position != currentCameraPosition) {
                    String[] names = getDeviceNames();
                    // With fewer than two cameras there is nothing to switch to, so the task ends
                    // without change.
                    if (names.length >= 2) {
                        // This moves forward from the current name, wrapping at the end, to the
                        // next camera facing position.
                        // Example: with 2 cameras at index 1, (1+1)%2 = 0. If the current name is
                        // not in the list, indexOf gives -1, which maps to index 0.
                        int index = Arrays.asList(names).indexOf(currentCameraName);

                        for (int i = 0; i < names.length; i++) {
                            // Example with names [a, b, c], current b, asking for BACK where only
                            // a faces back: index goes 1 to 2 (c does not match) and then to 0 (a
                            // matches) and stops.
                            index = (index + 1) % names.length;
                            if (position == NBMCameraPosition.FRONT ? enumerator.isFrontFacing(names[index]) : enumerator.isBackFacing(names[index])) {
                                break;
                            }
                        }
                        // The name is recorded before switching, so the next search starts from
                        // the new camera.
                        currentCameraName = names[index];
                        switchCameraInternal(currentCameraName);
                    }


                }


            }
        });
    }

    /**
     * The name is not checked against the device list or for facing; switchCameraInternal flips
     * the recorded position either way.
     */
    void switchCamera(final String cameraName) {
        if (!videoCallEnabled || videoCapturer == null) {
            XLog.e("Failed to switch camera. Video: " + videoCallEnabled + ". . Number of cameras: " + numberOfCameras, TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XLog.d("Switch camera", TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                switchCameraInternal(cameraName);
            }
        });
    }

    boolean getLocalVideoEnabled() {
        return enableLocalVideo;
    }

    boolean getLocalAudioEnabled() {
        return enableLocalAudio;
    }

    /**
     * The flag is stored on the executor thread, so getLocalAudioEnabled may return the old value
     * until the task runs. Audio tracks created later also start with this value.
     */
    void setLocalAudioEnabled(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enableLocalAudio = enable;
                if (localAudioTrack != null) {
                    localAudioTrack.setEnabled(enableLocalAudio);
                }
            }
        });
    }

    /**
     * Unlike the main audio setting, this value is not stored, so it affects only a small track
     * that already exists.
     */
    void setLocalSmallAudioTrack(final boolean enable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (localSmallAudioTrack != null) {
                    localSmallAudioTrack.setEnabled(enable);
                }
            }
        });
    }

    boolean getVideoEnabled() {
        return renderVideo;
    }


    /**
     * Returns true when some device faces the requested way. An empty or null list gives false,
     * and ANY always gives false because neither branch tests it.
     */
    boolean hasCameraPosition(NBMCameraPosition position) {
        String[] deviceNames = enumerator.getDeviceNames();
        if (deviceNames == null || deviceNames.length == 0) {
            return false;
        }
        for (String deviceName : deviceNames) {
            if (position == NBMCameraPosition.FRONT && enumerator.isFrontFacing(deviceName)) {
                return true;
            }
            if (position == NBMCameraPosition.BACK && enumerator.isBackFacing(deviceName)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Releases all media. The camera capturer is disposed first so no new frames arrive while
     * sources and tracks are released. Every reference is then cleared, so the getters return null
     * and queued tasks skip their work through their null checks.
     */
    void close() {
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }

        if (audioSource != null) {
            audioSource.dispose();
        }
        if (smallAudioSource != null) {
            smallAudioSource.dispose();
        }
        // Uses the same lock as the camera sink, so a frame being pushed never meets a disposed
        // small source.
        synchronized (this) {
            if (videoSourceEx != null) {
                videoSourceEx.dispose();
                videoSourceEx = null;
            }
        }
        if (localVideoTrackEx != null) {
            localVideoTrackEx.dispose();
        }
        if (videoSource != null) {
            videoSource.dispose();
        }

        if (localVideoTrack != null) {
            localVideoTrack.dispose();
        }

        if (localSmallAudioTrack != null) {
            localSmallAudioTrack.dispose();
        }
        if (localAudioTrack != null) {
            localAudioTrack.dispose();
        }

        // Disabling the listener stops new format changes from being posted for the screen
        // capturer released below.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }

        if (screenCapturer != null) {
            // Capture is stopped before the capturer is disposed.
            screenCapturer.stopCapture();
            screenCapturer.dispose();
        }
        if (screenVideoSource != null) {
            screenVideoSource.dispose();
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        videoCapturer = null;
        localVideoTrackEx = null;
        videoSourceEx = null;
        localVideoTrack = null;
        localAudioTrack = null;
        localSmallAudioTrack = null;
        videoSource = null;
        audioSource = null;
        smallAudioSource = null;
        mOrientationListener = null;
        screenCapturer = null;
        screenVideoSource = null;
        screenVideoTrack = null;


    }

    /**
     * Private method which switch camera with camera name.
     *
     * @param newName the desired camera name
     */
    private void switchCameraInternal(String newName) {
        // Only camera capturers can switch devices; for any other capturer the method logs and
        // leaves the recorded position unchanged.
        if (!(videoCapturer instanceof CameraVideoCapturer)) {
            XLog.d("Will not switch camera, video caputurer is not a camera", TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());

        } else {
            if (!videoCallEnabled || videoCapturer == null) {
                XLog.e("Failed to switch camera. Video: " + videoCallEnabled, TAG,
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                return;
            }
            XLog.d("Switch camera", TAG,
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) videoCapturer;
            // With a null handler no switch result is reported, and the position below is updated
            // without waiting for the switch to finish.
            cameraVideoCapturer.switchCamera(newName, null);

            // The position flips between BACK and FRONT instead of being read from the new
            // device's facing; a current value of ANY becomes BACK.
            if (currentCameraPosition == NBMCameraPosition.BACK) {
                currentCameraPosition = NBMCameraPosition.FRONT;
            } else {
                currentCameraPosition = NBMCameraPosition.BACK;
            }
        }

    }

    /**
     * ANY can be stored as a preference, but neither hasCameraPosition nor the first-camera search
     * in createLocalMediaStream matches a device to it.
     */
    static enum NBMCameraPosition {
        ANY, BACK, FRONT
    }
}
