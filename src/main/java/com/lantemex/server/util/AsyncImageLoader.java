package com.lantemex.server.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads pictures from their URLs off the main thread, keeps what it loaded and calls back on the
 * main thread (with null when the load failed).
 */
public class AsyncImageLoader {
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the picture at once when it is already kept; otherwise null, and the callback gets
	 * it later.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		SoftReference<Drawable> cached = imageCache.get(imageUrl);
		if (cached != null && cached.get() != null) {
			return cached.get();
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						}
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(HttpUtil.encodeUrl(url)).openStream();
			Drawable drawable = Drawable.createFromStream(in, "src");
			in.close();
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}
}
