/*
 * A HandlerThread that starts itself in its constructor and exposes a Handler bound to its Looper,
 * so messages sent to getHandler are handled by the given Callback on this background thread.
 */
package com.tencent.singlegame.adsdk.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 已启动的 HandlerThread，其 Handler 把消息交给给定的 Callback 处理。
 */
public class HandlerThreadEx extends HandlerThread {

	private Handler mHandler;

	public HandlerThreadEx(String name, int priority, Handler.Callback callback) {
		super(name, priority);
		// start must come before getLooper, which waits until the thread's Looper exists.
		start();
		mHandler = new Handler(getLooper(), callback);
	}

	public Handler getHandler() {
		return mHandler;
	}
}
