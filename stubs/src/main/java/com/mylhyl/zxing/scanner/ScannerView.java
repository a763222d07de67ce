/* Stand-in for the mylhyl zxing scanner view (com.mylhyl.zxing.scanner), which no registry serves: the camera's
 * preview frames are decoded with zxing core. */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/** The camera's preview while resumed; each frame is decoded until a code is read, then it waits to be restarted. */
public class ScannerView extends FrameLayout implements Camera.PreviewCallback {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnScannerCompletionListener listener;
    private ScannerOptions options = new ScannerOptions();
    private Camera camera;
    private boolean reading = true;

    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Only the formats in these options are used here, for decoding. The library's view also draws
     * the frame, laser line and tip text from them.
     */
    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
    }

    public void onResume() {
        if (camera == null && Camera.getNumberOfCameras() > 0) {
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        }
    }

    public void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Reads again after delay ms. */
    public void restartPreviewAfterDelay(long delay) {
        main.postDelayed(() -> reading = true, delay);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!reading || data == null || cam == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        Result result = decode(data, size.width, size.height);
        if (result != null) {
            reading = false;
            if (listener != null) {
                listener.onScannerCompletion(result, ResultParser.parseResult(result), null);
            }
        }
    }

    /** The code in a camera frame (NV21, width x height), or null. */
    Result decode(byte[] nv21, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, options.formats);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false))));
        } catch (NotFoundException e) {
            return null;
        }
    }
}
