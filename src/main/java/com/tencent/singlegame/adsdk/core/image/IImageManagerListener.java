/*
 * Callback that ImageManager calls after it downloads and caches a bitmap. token is the caller's
 * own value, and the referent of data may be cleared by the GC before it is used.
 */
package com.tencent.singlegame.adsdk.core.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * 图片下载完成的回调，在下载线程中调用。
 */
public interface IImageManagerListener {
	void updateImage(String token, String url, SoftReference<Bitmap> data);
}
