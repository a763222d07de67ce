/* Stand-in for the mylhyl zxing scanner view (com.mylhyl.zxing.scanner), which no registry serves: the camera's
 * preview frames are decoded with zxing core. */
package com.mylhyl.zxing.scanner;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.List;

/** What the scanner reads (the formats) and how its frame looks. */
public class ScannerOptions {
    List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.values());
    /**
     * These look settings are stored but nothing here reads them, since no scan frame is drawn;
     * the library's scanner paints its frame, corners, laser line and tip text over the camera
     * preview.
     */
    int frameStrokeColor;
    int frameStrokeWidth;
    int laserLineColor;
    int frameCornerColor;
    String tipText = "";
    int tipTextSize;
    int tipTextColor;

    public static class Builder {
        private final ScannerOptions o = new ScannerOptions();

        public Builder setFrameStrokeColor(int color) {
            o.frameStrokeColor = color;
            return this;
        }

        public Builder setFrameStrokeWidth(int width) {
            o.frameStrokeWidth = width;
            return this;
        }

        public Builder setScanMode(BarcodeFormat... formats) {
            o.formats = Arrays.asList(formats);
            return this;
        }

        public Builder setLaserLineColor(int color) {
            o.laserLineColor = color;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            o.frameCornerColor = color;
            return this;
        }

        public Builder setTipText(String text) {
            o.tipText = text;
            return this;
        }

        public Builder setTipTextSize(int size) {
            o.tipTextSize = size;
            return this;
        }

        public Builder setTipTextColor(int color) {
            o.tipTextColor = color;
            return this;
        }

        public ScannerOptions build() {
            return o;
        }
    }
}
