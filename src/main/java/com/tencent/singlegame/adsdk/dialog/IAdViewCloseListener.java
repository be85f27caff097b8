/*
 * Callback for an ad dialog being dismissed; FloatView implements it to restore itself.
 */
package com.tencent.singlegame.adsdk.dialog;

/**
 * 广告对话框关闭的监听器。
 */
public interface IAdViewCloseListener {
	void onAdDialogDismiss();
}
