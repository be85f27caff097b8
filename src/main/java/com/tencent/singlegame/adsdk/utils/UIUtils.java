/*
 * Reads the display density and orientation from the Context stored in AdSDKInner.
 */
package com.tencent.singlegame.adsdk.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.tencent.singlegame.adsdk.AdSDKInner;

public class UIUtils {

	/**
	 * Holds 1.0 until isLandOrienation first runs, and after that the last density read.
	 */
	public static float density = 1.0f;

	/**
	 * 刷新 density，并返回当前是否横屏。
	 */
	public static boolean isLandOrienation() {
		// Needs AdSDKInner.init first; otherwise getContext is null.
		Resources res = AdSDKInner.getInstance().getContext().getResources();
		density = res.getDisplayMetrics().density;
		return res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
