/*
 * ImageView that loads a URL through ImageManager, using the URL as both the cache key and the
 * token. setImageWithURL shows a cached bitmap at once. Otherwise updateImage, called on
 * ImageManager's worker thread, posts the bitmap to the view and applies it only if the view still
 * wants that URL.
 */
package com.tencent.singlegame.adsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.singlegame.adsdk.core.image.IImageManagerListener;
import com.tencent.singlegame.adsdk.core.image.ImageManager;

import java.lang.ref.SoftReference;

/**
 * 显示网络图片的 ImageView：图片在缓存中时立即显示，否则下载完成后显示。
 */
public class AsyncImageView extends ImageView implements IImageManagerListener {

	private String mUrl;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWithURL(String url) {
		// Recorded before loading so that a late callback for an earlier URL can be ignored.
		mUrl = url;
		Bitmap bm = ImageManager.from(getContext()).loadImage(url, url, this);
		// On a miss the previous image stays shown until the download finishes.
		if (bm != null) {
			setImageBitmap(bm);
		}
	}

	@Override
	public void updateImage(String token, final String url, SoftReference<Bitmap> data) {
		// The soft reference may already be cleared; in that case nothing is shown and no retry is
		// made.
		final Bitmap bm = data.get();
		if (bm == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				// 行视图可能已被复用显示其他图片
				if (url.equals(mUrl)) {
					setImageBitmap(bm);
				}
			}
		});
	}
}
