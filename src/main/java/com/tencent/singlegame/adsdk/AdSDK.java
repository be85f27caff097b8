/*
 * Exposes a static entry point for a game's ad features, logging most calls and forwarding them to
 * the AdSDKInner singleton. Static fields hold state shared across calls: one AdSDK instance that
 * marks whether init has run, the Context from the first init, and listeners that the setters
 * store and the getters return. init must run before the private start-ad path, which needs the
 * stored Context. uninit resets the instance so init can run again.
 */
package com.tencent.singlegame.adsdk;

import android.content.Context;

import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;
import com.tencent.singlegame.adsdk.utils.LogUtils;

public class AdSDK {

    /**
     * Non-null once init has run, so init returns it early instead of initializing again.
     */
    private static AdSDK mAdSDK = null;

    private static StartADListener mStartADListener = null;

    private static SplashListener mSplashListener = null;

    private static PauseADListener mPauseADListener = null;

    /**
     * Set only by the first init call, because later calls return before reaching this assignment.
     */
    private static Context mContext = null;

    private AdSDK() {
    }

    /**
     * 初始化
     *
     * @param context           上下文
     * @param appVersion        版本号
     * @param appPlatId         平台ID
     * @param screenOrientation 屏幕方向
     * @return AdSDK 广告SDK实体
     */
    public static AdSDK init(Context context, String appVersion,
                             String appPlatId, int screenOrientation) {
        // Repeat calls return the same instance and ignore their arguments, so a second call's
        // appVersion, appPlatId and orientation are not applied.
        if (mAdSDK != null) {
            return mAdSDK;
        }
        mContext = context;
        mAdSDK = new AdSDK();
        AdSDKInner.getInstance().init(context, appVersion, appPlatId, screenOrientation, false);
        return mAdSDK;
    }

    /**
     * 设置登陆用户信息
     * @param appIdType   appid类型
     * @param appId       appid
     * @param openId      用户openid
     * @param loginType   登录类型
     */
    public static void setLoginData(String appIdType, String appId,
                                    String openId, int loginType) {
        LogUtils.i("appIdType:" + appIdType + ",appId:" + appId + ",openId:" + openId);
        AdSDKInner.getInstance().setLoginData(appIdType, appId, openId, loginType);
    }

    public static void setInGameMode(boolean bInGame) {
        LogUtils.i(" call setInGameMode b:" + bInGame);
        AdSDKInner.getInstance().setInGameMode(bInGame);
    }
    /**
     * Marks the game as in the background through mGameFront and hides the floating ad with the
     * same inner hide that hideFloatingAdViewTemporary uses, not the one behind
     * hideFloatingAdView.
     */
    public static void setPaused() {
        LogUtils.i(" call setPaused");
        AdSDKInner.getInstance().mGameFront = false;
        AdSDKInner.getInstance().hideFloatingAdViewInner();
    }
    public static void setResumed() {
        LogUtils.i(" call setResumed");
        AdSDKInner.getInstance().mGameFront = true;
        // The floating ad is shown again only when AdSDKInner reports that it should be; otherwise
        // resuming only restores mGameFront.
        if (AdSDKInner.getInstance().getFloatViewNeedShow()) {
            AdSDKInner.getInstance().showFloatingAdView();
        }
    }
    /**
     * 设置闪屏监听器
     *
     * @param splashListener 闪屏监听器接口
     */
    public static void setSplashListener(SplashListener splashListener) {
        mSplashListener = splashListener;
    }

    public static SplashListener getSplashListener() {
        return mSplashListener;
    }

    /**
     * 设置开始显示广告视图监听器
     *
     * @param startADListener 开始显示广告视图监听器接口
     */
    public static void setStartADListener(StartADListener startADListener) {
        mStartADListener = startADListener;
    }


    public static StartADListener getStartADListener() {
        return mStartADListener;
    }

    /**
     * 设置暂停视图事件监听
     *
     * @param pauseADListener 暂停视图事件监听器接口
     */
    public static void setPauseADListener(PauseADListener pauseADListener) {
        mPauseADListener = pauseADListener;
    }

    public static PauseADListener getPauseADListener() {
        return mPauseADListener;
    }

    /**
     * 显示浮标广告
     */
    public static void showFloatingAdView() {
        LogUtils.i("call showFloatingAdView");
        AdSDKInner.getInstance().showFloatingAdView();
    }

    /**
     * 隐藏浮标广告
     */
    public static void hideFloatingAdView() {
        LogUtils.i("call hideFloatingAdView");
        AdSDKInner.getInstance().hideFloatingAdView();
    }
    /**
     * 临时隐藏浮标广告
     */
    public static void hideFloatingAdViewTemporary() {
        LogUtils.i("call hideFloatingAdViewTemporary");
        AdSDKInner.getInstance().hideFloatingAdViewInner();
    }

    /**
     * 显示开始广告视图
     */
    public static void showStartAdView() {
        LogUtils.i("call showStartAdView");
        AdSDKInner.getInstance().showStartAdView();
    }
    /**
     * 设置登陆信息后显示开始广告视图
     */

    private static void showStartAdView(String appIdType, String appId) {
        LogUtils.i("call showStartAdView2");
        // Reads the openId through the Context stored by init, so init must run first; the login
        // type is fixed at 1 before the delayed start ad is requested.
        String openId = AdNetworkHandler.getInstance(mContext).getOpenId();
        AdSDKInner.getInstance().setLoginData(appIdType, appId, openId, 1);
        AdSDKInner.getInstance().showStartAdViewLately();
    }

    /**
     * 显示暂停广告视图
     */
    public static void showPauseAdView() {
        LogUtils.i("call showPauseAdView");
        AdSDKInner.getInstance().showPauseAdView();
    }

    /**
     * 释放资源
     */
    public static void uninit() {
        // Inner resources are released before mAdSDK is cleared, and with mAdSDK null the next
        // init call runs the full setup again.
        AdSDKInner.getInstance().uninit();
        System.gc();
        mSplashListener = null;
        mAdSDK = null;
    }

}
