/*
 * Reads only the image bounds, picks a power-of-two sample size, decodes at that size and writes a
 * quality-80 JPEG. Whenever decoding or writing fails, the caller gets a File for the untouched
 * original path instead.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.callerix.cloudclassroom_gaojian.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前缩小图片：长边不超过 MAX_SIDE，存为 img/pic_<时间>.jpg
 */
public class ImageScal {

	private static final int MAX_SIDE = 1280;

	public static File scal(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles until the sampled long side fits, e.g. 4000x3000: 4000/2 = 2000 is still too
		// big, 4000/4 = 1000 fits, so sample is 4.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return new File(path);
		}
		File out = new File(MyApplication.getImgDir(), "pic_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return new File(path);
		}
		return out;
	}
}
