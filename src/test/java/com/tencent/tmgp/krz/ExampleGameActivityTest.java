/*
 * Runs the example game activity as a real launch: setup calls onCreate, so the splash is showing
 * and the icon is already in the decor view. Three seconds on the main looper close the splash,
 * and the game's onSplashComplete then opens the start ad. Both ad-list requests are then awaited,
 * one without an openId and one with the game's login openId.
 */
package com.tencent.tmgp.krz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.tencent.singlegame.adsdk.AdTestBase;
import com.tencent.singlegame.adsdk.dialog.SplashDialog;
import com.tencent.singlegame.adsdk.dialog.StartDialog;
import com.tencent.singlegame.adsdk.floatview.FloatViewHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example as the app's launcher; with -Drobolectric.logging=stdout it prints the SDK's log.
 */
public class ExampleGameActivityTest extends AdTestBase {

    @Test
    public void exampleShowsSplashThenStartAdAndFloatingIcon() {
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = controller.get();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog && splash.isShowing());
        assertSame(game.getWindow().getDecorView(), FloatViewHelper.getFloatView().getParent());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isShowing());
        waitFor("start ad", () -> ShadowDialog.getLatestDialog() instanceof StartDialog && ShadowDialog.getLatestDialog().isShowing());
        waitFor("ad lists before and after login", () -> received("/adlist?", "openId=example_openid")
                && sServer.requests().stream().anyMatch(r -> r.startsWith("/adlist?") && !r.contains("openId")));
        // Destroying the activity calls AdSDK.uninit from onDestroy; the base class skips its own
        // uninit because initSdk was never called.
        controller.pause().stop().destroy();
    }
}
