/*
 * Receives a task's ServiceResult together with the token it was created with.
 */
package com.tencent.singlegame.adsdk.core;

public interface IAsyncServiceTaskListener {
	void updateAsyncResult(String token,ServiceResult result);
}
