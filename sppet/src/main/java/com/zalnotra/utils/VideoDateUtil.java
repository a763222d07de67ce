/*
 * Turns a decoded I420 video frame into an ARGB bitmap kept in the static bmp. Later it sets a
 * mirrored or flipped, aspect-cropped copy of that bitmap as a view's background. onSetYuvDate
 * must run before roatePicture has anything to draw. Until then roatePicture retries on the view
 * every 100 ms, bounded by a counter that all calls share.
 */
package com.zalnotra.utils;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.bumptech.glide.util.ByteBufferUtil;
import com.velmeren.media.entity.TKVideoFrame;

public class VideoDateUtil {

    public static Bitmap bmp;

    public static void onSetYuvDate(TKVideoFrame tkVideoFrame) {
        byte[] y = ByteBufferUtil.toBytes(tkVideoFrame.yBuffer);
        byte[] v = ByteBufferUtil.toBytes(tkVideoFrame.vBuffer);
        byte[] u = ByteBufferUtil.toBytes(tkVideoFrame.uBuffer);
        // The planes are packed as Y, then U, then V, which is the layout yuvI420toARGB indexes.
        byte[] use = new byte[y.length + v.length + u.length];
        System.arraycopy(y, 0, use, 0, y.length);
        System.arraycopy(u, 0, use, y.length, u.length);
        System.arraycopy(v, 0, use, y.length + u.length, v.length);
        int[] rgb = yuvI420toARGB(use, tkVideoFrame.width, tkVideoFrame.height);
        bmp = Bitmap.createBitmap(tkVideoFrame.width, tkVideoFrame.height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(rgb, 0, tkVideoFrame.width, 0, 0, tkVideoFrame.width, tkVideoFrame.height);
    }

    public static int[] yuvI420toARGB(byte[] yuv, int width, int height) {

        final int frameSize = width * height;
        int[] rgba = new int[frameSize];
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++) {
                int y = (0xff & ((int) yuv[i * width + j]));
                // U and V are quarter size, with one sample per 2x2 block, and V starts at
                // frameSize * 5 / 4; in a 4x4 frame, pixel (3,3) reads U at 16 + 1*2 + 1 = 19.
                int u = (0xff & ((int) yuv[frameSize + (i / 2) * (width / 2) + (j / 2)]));
                int v = (0xff & ((int) yuv[frameSize + frameSize / 4 + (i / 2) * (width / 2) + (j / 2)]));
                int r = (int) (y + 1.5748 * (v - 128));
                int g = (int) (y - (0.4681 * (v - 128) + (u - 128) * 0.1872));
                int b = (int) (y + 1.8556 * (u - 128));
                // Each channel is clamped to 0..255; with u = v = 128 all three equal y, so y =
                // 100 gives grey 100,100,100.
                r = r > 255 ? 255 : r < 0 ? 0 : r;
                g = g > 255 ? 255 : g < 0 ? 0 : g;
                b = b > 255 ? 255 : b < 0 ? 0 : b;
                // Packs opaque alpha with R, G and B into one ARGB_8888 pixel.
                rgba[i * width + j] = 0xff000000 | (r << 16 & 0xff0000) | (g << 8 & 0xff00) | (b & 0xff);

            }
        return rgba;
    }

    /**
     * Shared by every retry chain; a chain stops on the run that brings it to 8.
     */
    private static int RELOAD;

    //data view 宽 高 ：尺寸
    public static void roatePicture(boolean isLeftOrRight, final View view, final int widRatio, final int hidRatio) {
        if (bmp != null && view != null) {
            Camera camera = new Camera();
            camera.save();
            Matrix matrix = new Matrix();
            // Rotating the camera 180 degrees about Y mirrors left-right; rotating about X flips
            // top-bottom.
            if (isLeftOrRight) {
                //左右翻转
                camera.rotateY(180.0f);
            } else {
                camera.rotateX(180.0f);
            }
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(bmp.getWidth() >> 1, bmp.getHeight() >> 1);
            matrix.postTranslate((bmp.getWidth()), (bmp.getHeight()));

            Bitmap bitmap1 = null;
            try {

                // Crops the centre to the view's aspect ratio, e.g. a 640x480 frame at 16:9 keeps
                // 360 rows starting at row 60.
                if (widRatio > hidRatio) {
                    bitmap1 = Bitmap.createBitmap(bmp, 0, (bmp.getHeight() - bmp.getWidth() * hidRatio / widRatio) / 2, bmp.getWidth(), bmp.getWidth() * hidRatio / widRatio, matrix, true);
                } else if (widRatio == hidRatio) {
                    bitmap1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                } else {
                    // Taller-than-wide ratios crop width instead, e.g. 3:4 on a 640x480 frame
                    // starts at x 80 and keeps 480 columns.
                    bitmap1 = Bitmap.createBitmap(bmp, (int) (bmp.getWidth() * (1 - (float) widRatio / hidRatio)) / 2, 0, bmp.getWidth() * widRatio / hidRatio, bmp.getHeight(), matrix, true);
                }

            } catch (IllegalArgumentException a) {
                // A crop that leaves the frame throws, e.g. 16:9 on a 640x300 frame asks for 360
                // rows; the background then stays unchanged.
                a.printStackTrace();
            }
            if (bitmap1 != null) {
                view.setBackground(new BitmapDrawable(bitmap1));
            }
        } else {
            // With no frame yet, the same call is repeated after 100 ms.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RELOAD++;
                    if (RELOAD == 8) {
                        return;
                    }
                    roatePicture(isLeftOrRight, view, widRatio, hidRatio);
                }
            }, 100);
        }
    }
}
