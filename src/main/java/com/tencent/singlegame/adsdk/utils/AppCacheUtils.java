/*
 * Thin wrapper that stores long values by key in a private SharedPreferences file. Each get builds
 * a new wrapper over the same file, so all instances see the same data.
 */
package com.tencent.singlegame.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地记录（广告显示时间、已下载的游戏等），存于 SharedPreferences。
 */
public class AppCacheUtils {

	private static final String PREF_NAME = "tencent_singlegame_adsdk_cache";

	private SharedPreferences mPrefs;

	private AppCacheUtils(Context context) {
		mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static AppCacheUtils get(Context context) {
		return new AppCacheUtils(context);
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void put(String key, long value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read right after this sees the new value.
		mPrefs.edit().putLong(key, value).apply();
	}
}
