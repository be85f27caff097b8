package com.tencent.singlegame.adsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adserver.AdServer;

import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against the ad server stand-in; the SDK is released after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

    /**
     * There is one server per test class, shared by all its tests.
     */
    protected static AdServer sServer;

    protected Activity mActivity;

    private boolean mSdkStarted;

    @BeforeClass
    public static void startServer() throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        sServer = AdServer.start(AdServer.DEFAULT_PORT, new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void createActivity() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void releaseSdk() {
        // The SDK is only uninitialised when initSdk ran. Tests that call init directly release it
        // themselves.
        if (mSdkStarted) {
            AdSDK.uninit();
        }
        // This runs whatever uninit posted, so nothing is left over for the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AdSDK.init as a game calls it, then waits for the ad list. */
    protected void initSdk() {
        AdSDK.init(mActivity, "1.0", "1", 1);
        mSdkStarted = true;
        // The handler holds three game items once the ad list has been parsed.
        waitFor("ad data", () -> AdNetworkHandler.getInstance(mActivity).mGameItemList.size() == 3);
    }

    /** Idles the main looper while background threads do real work, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        try {
            // 500 rounds of 20 ms give about 10 seconds before the wait fails.
            for (int i = 0; i < 500; i++) {
                // The paused main looper only runs callbacks posted by background threads when it
                // is idled.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition fails the test rather than being retried.
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets posted and background work run for a while, for checks that something did not happen. */
    public static void settle() {
        // 15 rounds of 20 ms take about 300 ms. A negative check only proves that nothing happened
        // within that time.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the stand-in received a request whose path and query contain every part. */
    public static boolean received(String... parts) {
        // Every part must occur in the same request, not spread over several requests.
        return sServer.requests().stream().anyMatch(r -> Arrays.stream(parts).allMatch(r::contains));
    }
}
