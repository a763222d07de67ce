/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the apps call.
 * Shows an image from a URL (fetched once into a disk cache) or a local path, scaled down to the
 * configured maximum, with memory caching and the loading / failed placeholders. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final File diskCache;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService pool = Executors.newFixedThreadPool(3);
    private int loadingImage;
    private int failedImage;
    private boolean showOriginal = true;
    private BitmapSize maxSize;

    public BitmapUtils(Context context) {
        diskCache = new File(context.getCacheDir(), "xBitmapCache");
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
        return this;
    }

    public BitmapUtils configThreadPoolSize(int size) {
        pool.shutdown();
        pool = Executors.newFixedThreadPool(size);
        return this;
    }

    public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(int width, int height) {
        maxSize = new BitmapSize(width, height);
        return this;
    }

    public void display(ImageView view, String uri) {
        display(view, uri, null);
    }

    public void display(final ImageView view, final String uri, final BitmapDisplayConfig config) {
        final BitmapSize size = config != null && config.bitmapMaxSize != null ? config.bitmapMaxSize
                : showOriginal ? null : maxSize;
        final String key = uri + (size == null ? "" : "#" + size.width + "x" + size.height);
        // This stub puts the cache key in the view's tag, replacing any tag the app set, and shows
        // a finished load only while the tag still matches. xUtils 2 instead ties the load to the
        // view through the drawable it sets and leaves the tag alone.
        view.setTag(key);
        Bitmap cached = uri == null ? null : MEMORY.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) view.setImageResource(loadingImage);
        if (uri == null || uri.isEmpty()) {
            if (failedImage != 0) view.setImageResource(failedImage);
            return;
        }
        pool.execute(() -> {
            final Bitmap b = load(uri, size, config == null ? Bitmap.Config.ARGB_8888 : config.bitmapConfig);
            if (b != null) MEMORY.put(key, b);
            main.post(() -> {
                if (!key.equals(view.getTag())) return;
                if (b != null) view.setImageBitmap(b);
                else if (failedImage != 0) view.setImageResource(failedImage);
            });
        });
    }

    private Bitmap load(String uri, BitmapSize size, Bitmap.Config bitmapConfig) {
        try {
            File file = new File(uri);
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                file = new File(diskCache, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
                if (!file.exists()) {
                    diskCache.mkdirs();
                    HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
                    if (c.getResponseCode() != 200) return null;
                    File part = new File(file.getPath() + ".part");
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                    part.renameTo(file);
                }
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = bitmapConfig;
            if (size != null) {
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), o);
                o.inJustDecodeBounds = false;
                while (o.outWidth / (o.inSampleSize * 2) >= size.width && o.outHeight / (o.inSampleSize * 2) >= size.height) {
                    o.inSampleSize = Math.max(1, o.inSampleSize) * 2;
                }
            }
            return BitmapFactory.decodeFile(file.getPath(), o);
        } catch (Exception e) {
            return null;
        }
    }

    public void clearMemoryCache() {
        MEMORY.evictAll();
    }

    /**
     * This stub deletes the cached files on the calling thread before returning. xUtils 2 clears
     * its caches in a background task.
     */
    public void clearDiskCache() {
        File[] files = diskCache.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }
}
