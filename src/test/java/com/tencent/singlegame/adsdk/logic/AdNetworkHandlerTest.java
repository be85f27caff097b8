/*
 * Tests AdNetworkHandler behaviour reached through AdSDK: login data triggers a new ad-list
 * request and notifies the registered data listeners, an apk start ad is downloaded and handed to
 * the installer after the user confirms, after which it is no longer shown, and a connectivity
 * broadcast sends the logged-in ad-list request again.
 */
package com.tencent.singlegame.adsdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tencent.singlegame.adsdk.AdSDK;
import com.tencent.singlegame.adsdk.AdTestBase;
import com.tencent.singlegame.adsdk.ResId;
import com.tencent.singlegame.adsdk.StartADListener;
import com.tencent.singlegame.adsdk.dialog.StartDialog;
import com.tencent.singlegame.adsdk.utils.AppCacheUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AdNetworkHandlerTest extends AdTestBase {

    @Test
    public void loginDataSendsAfterLoginRequestAndTellsListeners() {
        initSdk();
        AtomicInteger told = new AtomicInteger();
        AdNetworkHandler.getInstance(mActivity).registerNetworkDataListener("test", told::incrementAndGet);
        AdSDK.setLoginData("wx", "app_1", "openid_login", 1);
        waitFor("after-login ad list", () -> told.get() == 1);
        assertTrue(received("/adlist?", "&appIdType=wx&appId=app_1&openId=openid_login&loginType=1"));
        // Removes the listener registered under the same key.
        AdNetworkHandler.getInstance(mActivity).unregisterNetworkDataListener("test");
    }

    @Test
    public void apkAdIsDownloadedAfterTheDataQuestionAndThenNoLongerShown() {
        AtomicInteger shows = new AtomicInteger();
        // Set before initSdk, so this counter replaces any start listener from an earlier setup.
        AdSDK.setStartADListener(new StartADListener() {
            public void onStartADShow() { shows.incrementAndGet(); }
            public void onStartADClose() { }
        });
        initSdk();
        AdSDK.showStartAdView();
        waitFor("start ad", () -> shows.get() == 1);
        StartDialog dialog = (StartDialog) ShadowDialog.getLatestDialog();
        // A click on the ad image opens a confirmation dialog, and its positive button starts the
        // download.
        dialog.findViewById(ResId.get_tencent_singlegame_adsdk_imgad_iv()).performClick();

        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("installer", () -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The server returns game.apk for any .apk path, so the downloaded file must be non-empty;
        // the stored value under the game's name is then positive.
        assertTrue(new File(installer.getData().getPath()).length() > 0);
        assertTrue(AppCacheUtils.get(mActivity).getLong("剑侠传说", 0) > 0);
        waitFor("statistics", () -> received("/tlog?scene=1&action=1&index=6")
                && received("/tlog?scene=1&action=2&index=6") && received("/tlog?scene=1&action=4&index=6")
                && received("/tlog?scene=1&action=5&index=6"));

        // the display frequency allows it again, but its game is downloaded and actionNoLongerShow < 0
        AppCacheUtils.get(mActivity).put("startDialogShowTime", 0);
        // Unlike the check in AdSDKTest, nothing here is held back by frequency, so the count
        // staying at 1 comes from the downloaded game.
        AdSDK.showStartAdView();
        settle();
        assertEquals(1, shows.get());
    }

    @Test
    public void connectivityBroadcastResendsAfterLoginRequest() {
        initSdk();
        AdSDK.setLoginData("wx", "app_1", "openid_net", 1);
        waitFor("after-login ad list", () -> received("/adlist?", "openId=openid_net"));
        // Cleared so that the wait below can only pass on a request sent after the broadcast; it
        // still carries the openId, so the login data is kept.
        sServer.requests().clear();
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("ad list again", () -> received("/adlist?", "openId=openid_net"));
    }
}
