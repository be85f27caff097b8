/*
 * Tests the public AdSDK calls in Robolectric against the local ad server that AdTestBase starts:
 * the splash on init and again after uninit, the start ad and its frequency, in-game mode, and the
 * pause ad. The listeners installed before each test append tags to mHeard, so a test can assert
 * which callbacks fired and in what order. The main looper only runs when idled by hand, so tests
 * call idleFor, waitFor or settle before checking anything that the SDK posts or that background
 * threads fetch.
 */
package com.tencent.singlegame.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.singlegame.adsdk.dialog.PauseDialog;
import com.tencent.singlegame.adsdk.dialog.SplashDialog;
import com.tencent.singlegame.adsdk.core.image.ImageManager;
import com.tencent.singlegame.adsdk.dialog.StartDialog;
import com.tencent.singlegame.adsdk.floatview.FloatViewHelper;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;
import com.tencent.singlegame.adsdk.utils.AppCacheUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdSDKTest extends AdTestBase {

    /** Calls heard by the game's listeners, in order. */
    private final StringBuilder mHeard = new StringBuilder();

    @Before
    public void setListeners() {
        AdSDK.setSplashListener(() -> mHeard.append("splash;"));
        AdSDK.setStartADListener(new StartADListener() {
            public void onStartADShow() { mHeard.append("startShow;"); }
            public void onStartADClose() { mHeard.append("startClose;"); }
        });
        AdSDK.setPauseADListener(new PauseADListener() {
            public void onPauseADShow() { mHeard.append("pauseShow;"); }
            public void onPauseADClose() { mHeard.append("pauseClose;"); }
        });
    }

    /**
     * Looks only at the most recent dialog, so it gives null when that dialog is of another type
     * or already closed, even if an older dialog of the wanted type is still open.
     */
    private static Dialog shownDialog(Class<?> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && type.isInstance(dialog) && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void initShowsSplashThatClosesItselfAndRunsAgainAfterUninit() {
        // The last argument is the value the example game fills with its configuration
        // orientation.
        AdSDK.init(mActivity, "1.0", "1", 1);
        Dialog splash = shownDialog(SplashDialog.class);
        assertTrue(splash != null);
        // an app window of the game's activity, which the window manager lets an app add
        assertSame(mActivity.getWindow().getAttributes().token, splash.getWindow().getAttributes().token);
        // The splash listener has not been called while the splash is still up.
        assertEquals("", mHeard.toString());
        // Advancing the main looper's clock by three seconds runs the splash's delayed close, and
        // the splash listener fires exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isShowing());
        assertEquals("splash;", mHeard.toString());

        // The icon is shown first so that the next assertion proves uninit takes it off the
        // window.
        AdSDK.showFloatingAdView();
        AdSDK.uninit();
        assertNull(FloatViewHelper.getFloatView().getParent());
        // Clearing the recorded requests means the wait below can only pass on an ad-list request
        // from the second init.
        sServer.requests().clear();
        AdSDK.init(mActivity, "1.0", "1", 1);
        Dialog second = shownDialog(SplashDialog.class);
        // The second init builds a new SplashDialog instead of reusing the closed one.
        assertTrue(second != null && second != splash);
        waitFor("ad list", () -> received("/adlist?"));
        AdSDK.uninit();
    }

    @Test
    public void startAdShowsItsImageClosesAndWaitsForItsFrequency() {
        initSdk();
        AdSDK.showStartAdView();
        waitFor("start ad", () -> mHeard.toString().contains("startShow;"));
        Dialog dialog = shownDialog(StartDialog.class);
        ImageView image = dialog.findViewById(ResId.get_tencent_singlegame_adsdk_imgad_iv());
        // The width is that of the start image in the server's data, which shows the dialog
        // displays the downloaded bitmap.
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        dialog.findViewById(ResId.get_tencent_singlegame_adsdk_imgad_close()).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("startShow;startClose;", mHeard.toString());
        // The statistics request expected for this show and close.
        assertTrue(received("/tlog?scene=1&action=1&index=6"));

        // A second call right after the first shows nothing; settle gives it time to run so that
        // the unchanged mHeard proves no show rather than a slow one.
        AdSDK.showStartAdView();
        settle();
        assertEquals("startShow;startClose;", mHeard.toString());
    }

    @Test
    public void noStartAdInGameMode() {
        initSdk();
        AdSDK.setInGameMode(true);
        AdSDK.showStartAdView();
        // Waits until the start image is cached (loadImage with no callback then gives a bitmap),
        // so the missing show below comes from game mode and not from an image still loading.
        waitFor("start image", () -> ImageManager.from(mActivity)
                .loadImage(AdNetworkHandler.getInstance(mActivity).vStartImgUrl, "", null) != null);
        settle();
        assertEquals("", mHeard.toString());

        AdSDK.setInGameMode(false);
        AdSDK.showStartAdView();
        // The exact match also proves that the call made during game mode was not queued and shown
        // later.
        waitFor("start ad", () -> mHeard.toString().equals("startShow;"));
    }

    @Test
    public void pauseAdShowsUnlessItsOwnGameWasDownloaded() {
        initSdk();
        // the pause ad is the last entry but one; the last (the start ad's game) does not count for it
        AppCacheUtils.get(mActivity).put("海岛农场", 1);
        AdSDK.showPauseAdView();
        waitFor("pause image", () -> ImageManager.from(mActivity)
                .loadImage(AdNetworkHandler.getInstance(mActivity).vStopImgUrl, "", null) != null);
        settle();
        // The pause listener was never called while the pause ad's own game is marked downloaded.
        assertEquals("", mHeard.toString());

        // Clearing that mark and marking the start ad's game instead lets the pause ad show, which
        // proves only its own entry is checked.
        AppCacheUtils.get(mActivity).put("海岛农场", 0);
        AppCacheUtils.get(mActivity).put("剑侠传说", 1);
        AdSDK.showPauseAdView();
        waitFor("pause ad", () -> mHeard.toString().equals("pauseShow;"));
        assertTrue(shownDialog(PauseDialog.class) != null);
        assertTrue(received("/tlog?scene=2&action=1&index=5"));
    }
}
