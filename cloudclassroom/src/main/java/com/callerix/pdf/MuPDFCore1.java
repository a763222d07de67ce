/*
 * Gives the seven-argument drawPage on top of MuPDFCore, forwarding to drawPage1 with a cookie of
 * 0, which drawPage1 does not read.
 */
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A PDF document with the older seven-argument drawPage.
 */
public class MuPDFCore1 extends MuPDFCore {

	public MuPDFCore1(Context context, String path) throws Exception {
		super(context, path);
	}

	public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
		// Same result as drawPage1: the patch bitmap, or null when the page cannot be rendered.
		return drawPage1(page, pageW, pageH, patchX, patchY, patchW, patchH, 0);
	}
}
