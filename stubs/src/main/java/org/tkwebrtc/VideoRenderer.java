/* Stand-in for the room SDK's WebRTC build (org.tkwebrtc): no real media. Streams carry placeholder frames and
 * silent audio between stand-in peer connections; renderers show a solid placeholder. */
package org.tkwebrtc;

import java.nio.ByteBuffer;

public class VideoRenderer {
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    /** A video frame in I420: its size, rotation and Y, U, V planes. */
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int[] yuvStrides;
        public ByteBuffer[] yuvPlanes;
        public final boolean yuvFrame;
        public int rotationDegree;
        public int textureId;
        public float[] samplingMatrix;

        /**
         * Accepts any rotation and keeps no native pointer, while the WebRTC constructor rejects a
         * rotation that is not a multiple of 90.
         */
        public I420Frame(int width, int height, int rotationDegree, int[] yuvStrides, ByteBuffer[] yuvPlanes, long nativeFramePointer) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
            this.yuvStrides = yuvStrides;
            this.yuvPlanes = yuvPlanes;
            this.yuvFrame = true;
        }

        /** A frame of one grey level: luma y, neutral chroma. */
        static I420Frame solid(int width, int height, int y) {
            ByteBuffer yp = ByteBuffer.allocate(width * height);
            ByteBuffer up = ByteBuffer.allocate(width * height / 4);
            ByteBuffer vp = ByteBuffer.allocate(width * height / 4);
            for (int i = 0; i < yp.capacity(); i++) yp.put(i, (byte) y);
            for (int i = 0; i < up.capacity(); i++) {
                up.put(i, (byte) 128);
                vp.put(i, (byte) 128);
            }
            return new I420Frame(width, height, 0, new int[]{width, width / 2, width / 2}, new ByteBuffer[]{yp, up, vp}, 0);
        }

        public int rotatedWidth() {
            return rotationDegree % 180 == 0 ? width : height;
        }

        public int rotatedHeight() {
            return rotationDegree % 180 == 0 ? height : width;
        }
    }

    final Callbacks callbacks;
    private volatile boolean disposed;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    void deliver(I420Frame frame) {
        if (!disposed && callbacks != null) {
            callbacks.renderFrame(frame);
        }
    }

    /**
     * Only drops the planes here, while the WebRTC version also releases the native frame behind
     * them.
     */
    public static void renderFrameDone(I420Frame frame) {
        frame.yuvPlanes = null;
    }

    public void dispose() {
        disposed = true;
    }
}
