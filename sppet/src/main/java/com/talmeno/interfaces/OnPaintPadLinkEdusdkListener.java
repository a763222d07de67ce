/*
 * Callbacks from the whiteboard: a zoom change with its old and new scale, and a screenshot file.
 */
package com.talmeno.interfaces;

import java.io.File;

/** What the whiteboard tells the page bar: its zoom changed, a screenshot of it was taken. */
public interface OnPaintPadLinkEdusdkListener {
    void onPaintPadScaleUpdate(float oldScale, float newScale);

    void onPaintScreenShot(File file);
}
