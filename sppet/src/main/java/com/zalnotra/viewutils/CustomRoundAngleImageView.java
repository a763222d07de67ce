/*
 * Glide bitmap transformation that center-crops an image to the requested size and redraws it with
 * rounded corners. equals, hashCode and the disk cache key all include the radius, so results with
 * different rounding are cached apart.
 */
package com.zalnotra.viewutils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CustomRoundAngleImageView extends BitmapTransformation {

    /**
     * The corner radius in pixels for this instance.
     */
    private float radius;

    public CustomRoundAngleImageView() {
        this(4);
    }

    /**
     * Converts dp to pixels with the system display density, e.g. 4 dp at density 2.0 gives an 8
     * px radius; the no-argument constructor uses 4 dp.
     */
    public CustomRoundAngleImageView(int dp) {
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Draws into a bitmap from Glide's pool with the source's dimensions, and falls back to a
        // new ARGB_8888 bitmap if the pool gives null.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // 用位图着色器绘制圆角，并开启抗锯齿
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Only the area inside the rounded rectangle is painted from the shader, so the corners
        // outside the shape are left unpainted.
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    /**
     * The class name and the radius are written to the cache key, so cached results depend on the radius.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + radius).getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Equality by radius alone matches hashCode and the cache key, so two instances with the
        // same radius share cached results.
        return o instanceof CustomRoundAngleImageView && ((CustomRoundAngleImageView) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return (getClass().getName() + radius).hashCode();
    }
}
