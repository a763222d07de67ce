/* Stand-in for the mylhyl zxing scanner view (com.mylhyl.zxing.scanner), which no registry serves: the camera's
 * preview frames are decoded with zxing core. */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    /** A code was read: the raw result, what it says, and the frame (null here). */
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
