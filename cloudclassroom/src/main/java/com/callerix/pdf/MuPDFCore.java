/*
 * Wraps one loaded PDF document for the page list: its page count, each page's shown size in
 * points, and bitmaps rendered at a requested pixel size and cut to a patch. Every method is
 * synchronized on the instance, so rendering and size lookups from different threads take turns on
 * the one document. onDestroy closes the document, and no other method should be called after it.
 */
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;

/**
 * A PDF document: page count, page sizes in points, and pages drawn into bitmaps (over PdfBox-Android).
 */
public class MuPDFCore {

	private final PDDocument document;
	private final PDFRenderer renderer;

	public MuPDFCore(Context context, String path) throws Exception {
		// PdfBox-Android needs its resource loader set up before a document is loaded; the
		// application context is passed so no activity is held by it.
		PDFBoxResourceLoader.init(context.getApplicationContext());
		document = PDDocument.load(new File(path));
		renderer = new PDFRenderer(document);
	}

	public synchronized int countPages() {
		return document.getNumberOfPages();
	}

	/** Width and height of the page as shown (rotation applied). */
	public synchronized PointF getPageSize(int page) {
		PDRectangle box = document.getPage(page).getCropBox();
		int rotation = document.getPage(page).getRotation();
		// A page rotated by 90 or 270 degrees has its width and height swapped; a 612 by 792 crop
		// box rotated 90 reports 792 by 612.
		return rotation % 180 == 0 ? new PointF(box.getWidth(), box.getHeight())
				: new PointF(box.getHeight(), box.getWidth());
	}

	/**
	 * Draws the page scaled to pageW x pageH and returns the patch at (patchX, patchY) of size
	 * patchW x patchH. The cookie (a cancel handle in the native viewer) is not needed here.
	 */
	public synchronized Bitmap drawPage1(int page, int pageW, int pageH, int patchX, int patchY, int patchW,
			int patchH, long cookie) {
		try {
			PointF size = getPageSize(page);
			// The scale that fits the page into pageW by pageH without distortion is the smaller
			// of the two ratios; a 612 by 792 point page asked for 1224 by 2000 pixels gets min(2,
			// 2.53) = 2 and renders about 1224 by 1584 pixels.
			Bitmap full = renderer.renderImage(page, Math.min(pageW / size.x, pageH / size.y));
			// When the patch starts at the corner and covers the whole render, the full bitmap is
			// returned as it is, without another copy.
			if (patchX == 0 && patchY == 0 && patchW >= full.getWidth() && patchH >= full.getHeight()) {
				return full;
			}
			// The patch is cut down to what is left of the render after its start; with a render
			// 1224 wide, patchX 1000 and patchW 400, the width becomes 224.
			int w = Math.min(patchW, full.getWidth() - patchX);
			int h = Math.min(patchH, full.getHeight() - patchY);
			return Bitmap.createBitmap(full, patchX, patchY, Math.max(1, w), Math.max(1, h));
		} catch (IOException e) {
			e.printStackTrace();
			// A page that fails to render gives null, so callers must handle a null bitmap.
			return null;
		}
	}

	/**
	 * Closing the document releases it; a failure to close is only logged.
	 */
	public synchronized void onDestroy() {
		try {
			document.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
