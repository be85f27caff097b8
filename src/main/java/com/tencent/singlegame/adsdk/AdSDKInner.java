/*
 * Singleton entry point that starts and stops the SDK, shows the splash and the start and pause ad
 * dialogs, and toggles the floating icon. init must run first: it stores the Context that the
 * other methods and helpers read through getContext, starts the task and network managers, queues
 * the before-login ad-list request and shows the splash for SPLASH_DELAY ms. setLoginData then
 * triggers the after-login request. Dialogs are built on the main thread through runOnUIThread,
 * and uninit undoes init by dismissing the dialogs, dropping their data listeners and stopping the
 * managers.
 */
package com.tencent.singlegame.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.singlegame.adsdk.core.AsyncTaskManager;
import com.tencent.singlegame.adsdk.core.NetworkManager;
import com.tencent.singlegame.adsdk.dialog.PauseDialog;
import com.tencent.singlegame.adsdk.dialog.SplashDialog;
import com.tencent.singlegame.adsdk.dialog.StartDialog;
import com.tencent.singlegame.adsdk.floatview.FloatViewHelper;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;
import com.tencent.singlegame.adsdk.utils.LogUtils;

/**
 * AdSDK 的实现：SDK 的启动与释放、闪屏、开始/暂停广告和浮标。
 */
public class AdSDKInner {

    /**
     * 闪屏自动关闭的延时（毫秒）
     */
    private static final long SPLASH_DELAY = 2000;

    /**
     * Created lazily under the class lock in getInstance and never reset, so init after uninit
     * reuses the same object and its flags.
     */
    private static AdSDKInner mInstance;

    /**
     * 游戏是否在前台
     */
    public boolean mGameFront = false;

    /**
     * 是否在游戏模式中（游戏模式中不显示开始和暂停广告）
     */
    public boolean mInGame = false;

    /**
     * Set only by init and null before it, so setLoginData, the float view and the resource
     * lookups all depend on init having run.
     */
    private Context mContext;

    /**
     * Records whether the game asked for the icon, which is separate from whether the icon is
     * attached. FloatView reads it to decide whether to come back after the ad list closes.
     */
    private boolean mFloatViewNeedShow = false;

    /**
     * Replaced on each showStartAdView or showStartAdViewLately call, so only the latest instance
     * can be reached by hideStartAndPauseDialog.
     */
    private StartDialog mStartDialog;

    private PauseDialog mPauseDialog;

    private AdSDKInner() {
    }

    public static synchronized AdSDKInner getInstance() {
        if (mInstance == null) {
            mInstance = new AdSDKInner();
        }
        return mInstance;
    }

    /**
     * AsyncTaskManager is started before the first request reaches AsyncTaskManager.startTask.
     * handler.init also runs before sendBeforeLoginAdRequest builds its parameters from
     * appVersion, appPlatId and orientation.
     */
    public void init(Context context, String appVersion, String appPlatId, int screenOrientation, boolean debug) {
        LogUtils.i("init appVersion:" + appVersion + ",appPlatId:" + appPlatId + ",debug:" + debug);
        mContext = context;
        // Set to true at init; nothing in this class clears it afterwards.
        mGameFront = true;
        AsyncTaskManager.start();
        NetworkManager.init(context);
        AdNetworkHandler handler = AdNetworkHandler.getInstance(context);
        handler.init(context, appVersion, appPlatId, screenOrientation);
        handler.sendBeforeLoginAdRequest();
        new SplashDialog(context).show(SPLASH_DELAY);
    }

    /**
     * Needs init first, because mContext is used to reach the handler. The handler stores these
     * values and sends the after-login request right away.
     */
    public void setLoginData(String appIdType, String appId, String openId, int loginType) {
        AdNetworkHandler.getInstance(mContext).setLoginData(appIdType, appId, openId, loginType);
    }

    public void setInGameMode(boolean bInGame) {
        mInGame = bInGame;
    }

    public void showFloatingAdView() {
        mFloatViewNeedShow = true;
        FloatViewHelper.showFloatView(mContext);
    }

    public void hideFloatingAdView() {
        mFloatViewNeedShow = false;
        FloatViewHelper.hideFloatView();
    }

    /**
     * 只隐藏浮标，不改变是否需要显示的标记
     */
    public void hideFloatingAdViewInner() {
        // Because the need-show flag is left as it is, a later FloatView.onAdDialogDismiss can
        // still bring the icon back.
        FloatViewHelper.hideFloatView();
    }

    public boolean getFloatViewNeedShow() {
        return mFloatViewNeedShow;
    }

    public void showStartAdView() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Built inside the posted Runnable, so right after showStartAdView returns,
                // mStartDialog is still the previous instance or null.
                mStartDialog = new StartDialog(mContext);
                mStartDialog.setUIData();
            }
        });
    }

    /**
     * 开始广告等下一次广告数据到达后再显示
     */
    public void showStartAdViewLately() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only the constructor runs here; setUIData is not called, unlike in
                // showStartAdView.
                mStartDialog = new StartDialog(mContext);
            }
        });
    }

    public void showPauseAdView() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mPauseDialog = new PauseDialog(mContext);
                mPauseDialog.setUIData();
            }
        });
    }

    /**
     * 关闭正在显示的开始或暂停广告
     */
    public void hideStartAndPauseDialog() {
        // Runs on the caller's thread, not through runOnUIThread, so a dialog that has been posted
        // but not yet built is not seen here.
        if (mStartDialog != null && mStartDialog.isShowing()) {
            mStartDialog.dismiss();
        }
        if (mPauseDialog != null && mPauseDialog.isShowing()) {
            mPauseDialog.dismiss();
        }
    }

    public void uninit() {
        // Clears the need-show flag, so the icon does not come back when an open ad list closes.
        hideFloatingAdView();
        hideStartAndPauseDialog();
        // 尚未显示的广告对话框不再等待广告数据
        AdNetworkHandler handler = AdNetworkHandler.getInstance(mContext);
        // Removal has effect only if these class names match the keys the dialogs were registered
        // under in AdNetworkHandler's string-keyed map.
        handler.unregisterNetworkDataListener(StartDialog.class.getName());
        handler.unregisterNetworkDataListener(PauseDialog.class.getName());
        // Dropped so that later hideStartAndPauseDialog calls do nothing and the old dialogs are
        // no longer held.
        mStartDialog = null;
        mPauseDialog = null;
        AsyncTaskManager.stop();
        // mContext is kept after uninit, so getContext still returns it.
        NetworkManager.uninit(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public void runOnUIThread(Runnable runnable) {
        // A new main-Looper Handler is made on each call, and the runnable runs later even when
        // the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
