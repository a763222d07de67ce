/*
 * Loads a URL's image into an ImageView, checking a memory cache shared by all instances first,
 * then a cache file, downloading on a three-thread pool when needed and posting the result to the
 * main thread.
 */
package com.callerix.cloudclassroom_gaojian.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存 + 文件缓存（FileCache）
 */
public class ImageLoader {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizing entries by byte count makes the 4 MiB limit count bytes, not entries.
			return value.getByteCount();
		}
	};
	private final FileCache fileCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * @param isLoadOnlyFromCache 为true时只从缓存取，不下载
	 */
	public void DisplayImage1(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
		// The tag marks the URL this view wants now; if a recycled view later asks for another
		// URL, it will not receive this result.
		imageView.setTag(url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		final File file = fileCache.getFile(url);
		if (isLoadOnlyFromCache && !file.exists()) {
			// In cache-only mode with no cache file, the view's current image stays in place.
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = load(url, file);
				if (b == null) {
					return;
				}
				memoryCache.put(url, b);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread, so a late result never overwrites a newer
						// request.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(b);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, File file) {
		try {
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				}
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// Removes a partial or broken download so the next call fetches the image again.
			file.delete();
			return null;
		}
	}
}
