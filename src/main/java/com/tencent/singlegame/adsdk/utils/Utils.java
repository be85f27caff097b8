/*
 * Returns the display size in pixels from the Context's DisplayMetrics.
 */
package com.tencent.singlegame.adsdk.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class Utils {

	/**
	 * 屏幕尺寸（像素）。
	 */
	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height follow the current orientation: for example, a portrait 1080×1920
		// screen reads 1920×1080 in landscape.
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
