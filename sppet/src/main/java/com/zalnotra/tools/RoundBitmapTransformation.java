/*
 * A Glide transformation that paints the source through a clamped BitmapShader into a same-size
 * ARGB_8888 bitmap taken from the pool. It fills a rounded rectangle, so corner pixels outside the
 * curve stay transparent. The cache key, equals and hashCode all depend on both radii, so Glide
 * keeps results for different radii apart.
 */
package com.zalnotra.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Rounds a picture's corners (radii in dp x, y) as Glide loads it. */
public class RoundBitmapTransformation extends BitmapTransformation {
    private final float rx;
    private final float ry;

    public RoundBitmapTransformation(float rx, float ry) {
        this.rx = rx;
        this.ry = ry;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap out = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radii are scaled by the system display density into bitmap pixels: 8 at density 3
        // draws 24-pixel corners, whatever size the bitmap is later shown at.
        float d = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        new Canvas(out).drawRoundRect(new RectF(0, 0, out.getWidth(), out.getHeight()), rx * d, ry * d, paint);
        return out;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // This key must change whenever equals does, or Glide could serve a cached bitmap made
        // with other radii.
        messageDigest.update(("RoundBitmapTransformation" + rx + "," + ry).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundBitmapTransformation && ((RoundBitmapTransformation) o).rx == rx && ((RoundBitmapTransformation) o).ry == ry;
    }

    @Override
    public int hashCode() {
        return ("RoundBitmapTransformation" + rx + "," + ry).hashCode();
    }
}
