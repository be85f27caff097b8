/*
 * Image loader shared across the process. loadImage answers from an in-memory map of
 * SoftReferences keyed by URL. On a miss it returns null and queues a download on a two-thread
 * pool, which caches the decoded bitmap and calls the listener on that pool thread. Listeners have
 * to move to the UI thread themselves, as AsyncImageView does.
 */
package com.tencent.singlegame.adsdk.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.singlegame.adsdk.utils.LogUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告图片加载：内存缓存（SoftReference）命中时直接返回，否则在后台线程下载解码后回调。
 */
public class ImageManager {

	private static ImageManager sInstance;

	/**
	 * The GC may clear soft references under memory pressure. An entry whose bitmap is gone counts
	 * as a miss and is downloaded again.
	 */
	private final ConcurrentHashMap<String, SoftReference<Bitmap>> mCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

	/**
	 * One instance is shared whatever Context is passed.
	 */
	public static synchronized ImageManager from(Context context) {
		if (sInstance == null) {
			sInstance = new ImageManager();
		}
		return sInstance;
	}

	/**
	 * 返回缓存中的图片；没有时返回 null，并在下载完成后调用 listener.updateImage。
	 */
	public Bitmap loadImage(final String url, final String token, final IImageManagerListener listener) {
		if (url == null || url.length() == 0) {
			return null;
		}
		SoftReference<Bitmap> ref = mCache.get(url);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = download(url);
				// A failed download is not cached and the listener is not called, so a later
				// loadImage tries again.
				if (bm == null) {
					return;
				}
				SoftReference<Bitmap> data = new SoftReference<Bitmap>(bm);
				mCache.put(url, data);
				if (listener != null) {
					listener.updateImage(token, url, data);
				}
			}
		});
		return null;
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read timeouts of 15 seconds each bound how long a download holds a pool
			// thread.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, and run then treats that null
			// as a failed download.
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			return bm;
		} catch (Exception e) {
			LogUtils.e("image download failed: " + url + ", " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
