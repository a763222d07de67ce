/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

/** A camera: reports opening and closing, switches to the next camera of its enumerator. */
class CameraCapturer extends FrameProducer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler events;
    private String name;

    CameraCapturer(CameraEnumerator enumerator, String name, CameraEventsHandler events) {
        super(160);
        this.enumerator = enumerator;
        this.name = name;
        this.events = events;
    }

    @Override
    void started() {
        if (events != null) {
            events.onCameraOpening(name);
            // Reports the first frame at once, before any frame is made; WebRTC reports it when
            // the camera delivers one.
            events.onFirstFrameAvailable();
        }
    }

    @Override
    void stopped() {
        if (events != null) {
            events.onCameraClosed();
        }
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (handler != null) handler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        int i = java.util.Arrays.asList(names).indexOf(name);
        name = names[(i + 1) % names.length];
        if (handler != null) handler.onCameraSwitchDone(enumerator.isFrontFacing(name));
    }

    @Override
    public void switchCamera(String deviceName, CameraSwitchHandler handler) {
        if (!java.util.Arrays.asList(enumerator.getDeviceNames()).contains(deviceName)) {
            if (handler != null) handler.onCameraSwitchError("No camera " + deviceName);
            return;
        }
        name = deviceName;
        if (handler != null) handler.onCameraSwitchDone(enumerator.isFrontFacing(name));
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
