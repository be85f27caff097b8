/*
 * Reads cached JSON text by key from a private SharedPreferences file; nothing in this class
 * writes to it. getJson returns the NO_RECORD marker for a missing key, so callers compare against
 * that constant rather than null.
 */
package com.tencent.singlegame.adsdk.core.data;

import android.content.Context;

/**
 * 接口数据的本地缓存（只读）。
 */
public class JsonCache {

	private static final String PREF_NAME = "tencent_singlegame_adsdk_jsoncache";

	public static final String NO_RECORD = "no_record";

	/**
	 * 缓存数据的过期时间；没有缓存记录时为 0，即已过期。
	 */
	public static long getExpireTime(String key) {
		return 0;
	}

	/**
	 * 缓存的 json 文本，没有记录时返回 "no_record"。
	 */
	public static String getJson(Context context, String key) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, NO_RECORD);
	}
}
