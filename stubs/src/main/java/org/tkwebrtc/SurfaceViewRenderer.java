/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Shows a video: once frames arrive it is filled with a solid slate placeholder (nothing of the
 * picture is decoded); cleared or released, it shows nothing.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private static final int PLACEHOLDER = Color.rgb(0x45, 0x5A, 0x64);
    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private volatile boolean mirror;
    private volatile boolean showing;
    private volatile boolean initialized;
    private int frameWidth;
    private int frameHeight;

    public SurfaceViewRenderer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        initialized = true;
    }

    public void release() {
        initialized = false;
        clearImage();
    }

    /**
     * The scaling type and the mirror flag are only stored here, and drawing and measuring ignore
     * them. The WebRTC renderer uses them for layout and a flipped draw.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    /**
     * Does nothing here, while the WebRTC renderer fixes the surface size to the frame size when
     * this is enabled.
     */
    public void setEnableHardwareScaler(boolean enabled) {
    }

    /** Whether it shows a video (placeholder) now. */
    public boolean isShowingVideo() {
        return showing;
    }

    public void clearImage() {
        showing = false;
        postInvalidate();
    }

    /**
     * Frames show here even before init, and renderFrameDone is never called on them. The WebRTC
     * renderer drops frames while uninitialized and returns every frame.
     */
    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        boolean first = !showing;
        boolean resized = frame.width != frameWidth || frame.height != frameHeight;
        frameWidth = frame.width;
        frameHeight = frame.height;
        showing = true;
        if (events != null) {
            if (first) events.onFirstFrameRendered();
            if (resized) events.onFrameResolutionChanged(frame.width, frame.height, frame.rotationDegree);
        }
        if (first) {
            postInvalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (showing) {
            canvas.drawColor(PLACEHOLDER);
        }
    }
}
