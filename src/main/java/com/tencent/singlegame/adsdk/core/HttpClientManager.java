/*
 * Lazily builds one Apache DefaultHttpClient on a pooling connection manager and returns that same
 * instance to every caller.
 */
package com.tencent.singlegame.adsdk.core;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * https 请求共用的 HttpClient；默认的 SchemeRegistry 已带 https。
 */
public class HttpClientManager {

	private static HttpClient sHttpsClient;

	/**
	 * Synchronized so that two concurrent first calls cannot create two clients; the pooling
	 * manager lets the single client serve several threads.
	 */
	public static synchronized HttpClient getHttpsClient() {
		if (sHttpsClient == null) {
			sHttpsClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return sHttpsClient;
	}
}
