/*
 * Stand-in for the game, which is not part of this project: the start of the app, doing the game's
 * part with the ad SDK and no more.
 */
package com.tencent.tmgp.krz;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.singlegame.adsdk.AdSDK;
import com.tencent.singlegame.adsdk.PauseADListener;
import com.tencent.singlegame.adsdk.SplashListener;
import com.tencent.singlegame.adsdk.StartADListener;
import com.tencent.singlegame.adsdk.utils.LogUtils;

public class ExampleGameActivity extends Activity implements SplashListener, StartADListener, PauseADListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSDK.setSplashListener(this);
        AdSDK.setStartADListener(this);
        AdSDK.setPauseADListener(this);
        AdSDK.init(this, "1.0", "1", getResources().getConfiguration().orientation);
        AdSDK.setLoginData("wx", "wx_example_appid", "example_openid", 1);
        AdSDK.showFloatingAdView();
    }

    @Override
    public void onSplashComplete() {
        LogUtils.i("game: splash complete");
        AdSDK.showStartAdView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AdSDK.showPauseAdView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdSDK.setResumed();
    }

    @Override
    protected void onPause() {
        AdSDK.setPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AdSDK.uninit();
        super.onDestroy();
    }

    @Override
    public void onStartADShow() {
        LogUtils.i("game: start ad shown");
    }

    @Override
    public void onStartADClose() {
        LogUtils.i("game: start ad closed");
    }

    @Override
    public void onPauseADShow() {
        LogUtils.i("game: pause ad shown");
    }

    @Override
    public void onPauseADClose() {
        LogUtils.i("game: pause ad closed");
    }
}
