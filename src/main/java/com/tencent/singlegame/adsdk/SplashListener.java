/*
 * Single-method callback that the game implements for the end of the splash screen.
 */
package com.tencent.singlegame.adsdk;

/**
 * 闪屏监听器，闪屏关闭时回调，由游戏实现。
 */
public interface SplashListener {
    void onSplashComplete();
}
