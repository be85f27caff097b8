package com.tencent.singlegame.adsdk.logic;

/**
 * 广告数据到达的监听器，在 UI 线程中回调。
 */
public interface IAdNetworkHandlerListener {
	/**
	 * Called on every successful ad list response, both before and after login.
	 */
	void onNetworkAdDataGet();
}
