/*
 * Tests the floating icon and the ad-list dialog it opens: the icon sits directly in the
 * activity's decor view, a click swaps it for an AdDialog, and closing the dialog brings it back.
 * The other tests cover the list rows and big image, a row button that starts a browser and sends
 * statistics, and which of setPaused, setResumed and the two hide calls keep the icon attached.
 */
package com.tencent.singlegame.adsdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.singlegame.adsdk.AdSDK;
import com.tencent.singlegame.adsdk.AdTestBase;
import com.tencent.singlegame.adsdk.ResId;
import com.tencent.singlegame.adsdk.dialog.AdDialog;
import com.tencent.tmgp.krz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FloatViewTest extends AdTestBase {

    /**
     * Suffix added to the base names passed to ResId's name-taking getters in this file.
     */
    private static final String V = "_v";

    /**
     * Needs initSdk so the ad data exists before the icon is clicked; it checks that the click
     * takes the icon off the window and that the dialog it opens is showing.
     */
    private AdDialog openAdDialog() {
        initSdk();
        AdSDK.showFloatingAdView();
        View icon = FloatViewHelper.getFloatView();
        assertSame(mActivity.getWindow().getDecorView(), icon.getParent());
        icon.performClick();
        assertNull(icon.getParent());
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Builds a fresh row view (no convertView) from the list's adapter, after checking that the
     * list holds the three entries initSdk waits for.
     */
    private static View row(AdDialog dialog, int position) {
        ListView list = dialog.findViewById(ResId.get_tencent_singlegame_adsdk_adview_listview("tencent_singlegame_adsdk_adview_listview" + V));
        assertEquals(3, list.getAdapter().getCount());
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void iconOpensAdListWhoseCloseBringsTheIconBack() {
        AdDialog dialog = openAdDialog();
        ImageView bigImage = dialog.findViewById(ResId.get_tencent_singlegame_adview_bigimg("tencent_singlegame_adview_bigimg" + V));
        // The big image loads in the background, so the test waits until its drawable becomes a
        // bitmap; 80 is the width of the served image.
        waitFor("big image", () -> bigImage.getDrawable() instanceof BitmapDrawable);
        assertEquals(80, ((BitmapDrawable) bigImage.getDrawable()).getBitmap().getWidth());
        String[] names = {"疾风赛车", "方块消消乐", "王城守卫"};
        for (int p = 0; p < 3; p++) {
            TextView name = row(dialog, p).findViewById(ResId.get_tencent_singlegame_adsdk_adviewitem_gamename("tencent_singlegame_adsdk_adviewitem_gamename" + V));
            assertEquals(names[p], name.getText().toString());
        }

        dialog.findViewById(ResId.get_tencent_singlegame_adsdk_adview_close("tencent_singlegame_adsdk_adview_close" + V)).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(FloatViewHelper.getFloatView().getParent());
    }

    @Test
    public void rowButtonHandsOnTheEntryTwoFurther() throws Exception {
        // as on most devices, the stock browser is missing and another browser takes web links
        shadowOf(mActivity.getApplication()).checkActivities(true);
        ComponentName other = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(other, filter);
        AdDialog dialog = openAdDialog();
        // A click on the first row's button closes the dialog and acts on entry 2, as the intent
        // and the statistics below show.
        row(dialog, 0).findViewById(ResId.get_tencent_singlegame_adsdk_adviewitem_downloadbtn()).performClick();
        assertFalse(dialog.isShowing());
        // entry 2 links a web page: the browser is started with it
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page link equals the server URL resource followed by the page path.
        assertEquals(mActivity.getString(R.string.tencent_singlegame_adsdk_server_url) + "page/jifeng.html", browser.getDataString());
        // Two statistics requests for index 2 are sent in the background, so the test waits for
        // both.
        waitFor("statistics", () -> received("/tlog?scene=6&action=2&index=2") && received("/tlog?scene=6&action=6&index=2"));
    }

    @Test
    public void pauseHidesIconAndResumeShowsItWhileStillNeeded() {
        initSdk();
        AdSDK.showFloatingAdView();
        View icon = FloatViewHelper.getFloatView();
        AdSDK.setPaused();
        assertNull(icon.getParent());
        AdSDK.setResumed();
        assertNotNull(icon.getParent());
        AdSDK.hideFloatingAdViewTemporary();
        assertNull(icon.getParent());
        AdSDK.setResumed();
        assertNotNull(icon.getParent());
        AdSDK.hideFloatingAdView();
        AdSDK.setResumed();
        assertNull(icon.getParent());
    }
}
