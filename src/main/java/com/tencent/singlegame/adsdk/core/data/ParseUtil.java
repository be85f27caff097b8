/*
 * JSON field reader that tolerates a null object and missing or null fields.
 */
package com.tencent.singlegame.adsdk.core.data;

import org.json.JSONObject;

public class ParseUtil {

	/**
	 * 取字符串字段，没有该字段（或为 null）时返回 null。
	 */
	public static String parseString(JSONObject jo, String key) {
		if (jo == null || !jo.has(key) || jo.isNull(key)) {
			return null;
		}
		// The field is present and not null here; non-string values such as numbers come back in
		// their string form.
		return jo.optString(key);
	}
}
