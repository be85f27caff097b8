/*
 * Game-side callbacks for the pause ad being shown and closed.
 */
package com.tencent.singlegame.adsdk;

/**
 * 暂停广告视图的事件监听器，由游戏实现。
 */
public interface PauseADListener {
    void onPauseADShow();

    void onPauseADClose();
}
