/*
 * Calls the core layer directly, without AdSDK.init: a Request sent to the local server in plain,
 * missing-path and offline cases, an AsyncServiceTask run by BussinessHandler and delivered once,
 * and an image fetched by ImageManager and then served from its cache. Results are read through
 * ServiceResult.getStatus, where 0 is the status of a successful answer.
 */
package com.tencent.singlegame.adsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.singlegame.adsdk.AdTestBase;
import com.tencent.singlegame.adsdk.core.image.ImageManager;
import com.tencent.tmgp.krz.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CoreTest extends AdTestBase {

    /**
     * The URL comes from the string resource the SDK itself uses, and ends in a form that paths
     * such as "adlist" can be appended to.
     */
    private String serverUrl() {
        return mActivity.getString(R.string.tencent_singlegame_adsdk_server_url);
    }

    @Test
    public void requestStatusFollowsAnswerAndNetwork() {
        ServiceParameters params = new ServiceParameters();
        params.add("appVersion", "1.0");
        // The served adlist.json has seven gameInfo entries; the check on received requests shows
        // that the parameters end up in the query string.
        ServiceResult ok = new Request(mActivity, serverUrl() + "adlist", true, params).makeRequest();
        assertEquals(0, ok.getStatus());
        assertNull(ok.getError());
        assertEquals(7, ok.getJsonData().optJSONArray("gameInfo").length());
        assertTrue(received("/adlist?appVersion=1.0"));

        // The server answers 404 for any path it does not know, which the Request reports as
        // STATUS_RESULT_CODE_NOT_200.
        ServiceResult missing = new Request(mActivity, serverUrl() + "missing", true, params).makeRequest();
        assertEquals(IServiceBase.STATUS_RESULT_CODE_NOT_200, missing.getStatus());

        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the mobile network disconnected makes the same request give
        // STATUS_NETWORK_UNAVAILALBE even though the local server is running.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        ServiceResult offline = new Request(mActivity, serverUrl() + "adlist", true, params).makeRequest();
        assertEquals(IServiceBase.STATUS_NETWORK_UNAVAILALBE, offline.getStatus());
    }

    @Test
    public void postedTaskReachesItsListenerOnce() {
        final List<ServiceResult> results = new ArrayList<ServiceResult>();
        AsyncServiceTask task = new Request(mActivity, serverUrl() + "adlist", true, new ServiceParameters())
                .makeAsyncTask("token", new IAsyncServiceTaskListener() {
                    @Override
                    public void updateAsyncResult(String token, ServiceResult result) {
                        results.add(result);
                    }
                });
        // The task runs on BussinessHandler's own thread, so the test polls instead of expecting
        // the result on return.
        BussinessHandler.getInstance().post(task);
        waitFor("task result", () -> results.size() == 1);
        // Cancelling after delivery, even twice, adds no timeout result; settle leaves time for
        // any late call to show up.
        task.cancelWithTimeoutResult();
        task.cancelWithTimeoutResult();
        settle();
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getStatus());

        // a task that times out before its answer gets the timeout result, and not the late answer
        AsyncServiceTask late = new Request(mActivity, serverUrl() + "adlist", true, new ServiceParameters())
                .makeAsyncTask("late", (token, result) -> results.add(result));
        // A cancel before the task has run calls the listener at once, on this thread, with
        // STATUS_RESULT_TIME_OUT.
        late.cancelWithTimeoutResult();
        assertEquals(2, results.size());
        assertEquals(IServiceBase.STATUS_RESULT_TIME_OUT, results.get(1).getStatus());
        // Running the cancelled task afterwards delivers nothing more.
        late.run();
        assertEquals(2, results.size());
    }

    @Test
    public void imageIsDownloadedThenServedFromCache() {
        // The nanoTime query makes the URL new for each run, so the first load cannot hit the
        // cache; the server matches on the path alone and still serves screen_h.png.
        final String url = serverUrl() + "screen_h.png?t=" + System.nanoTime();
        final Bitmap[] loaded = new Bitmap[1];
        ImageManager images = ImageManager.from(mActivity);
        // A cache miss returns null and fetches in the background, then hands the bitmap to the
        // callback.
        assertNull(images.loadImage(url, "T", (token, u, data) -> loaded[0] = data.get()));
        waitFor("image callback", () -> loaded[0] != null);
        assertEquals(45, loaded[0].getWidth());
        assertEquals(70, loaded[0].getHeight());
        // The second load returns the very same Bitmap instance from the cache, with no callback
        // needed.
        assertSame(loaded[0], images.loadImage(url, "T", null));
    }
}
