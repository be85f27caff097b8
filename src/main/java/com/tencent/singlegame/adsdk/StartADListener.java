/*
 * Game-side callbacks for the start ad being shown and closed.
 */
package com.tencent.singlegame.adsdk;

/**
 * 开始广告视图的事件监听器，由游戏实现。
 */
public interface StartADListener {
    void onStartADShow();

    void onStartADClose();
}
