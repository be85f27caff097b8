/*
 * Looks up resource ids by name and type in the calling Context's own package through
 * Resources.getIdentifier, so every name must exist in that package's resources.
 */
package com.tencent.singlegame.adsdk.utils;

import android.content.Context;

/**
 * 按名字查找应用包中的资源 id，找不到时为 0。
 */
public class ResourceUtils {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// For example, ("x", "layout") searches layout/x in the Context's package. The lookup is
		// repeated on every call, with nothing cached.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
