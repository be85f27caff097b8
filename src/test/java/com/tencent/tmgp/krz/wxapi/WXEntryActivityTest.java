/*
 * Checks that the manifest declares WXEntryActivity as exported, and that the activity can be
 * created and started without finishing itself.
 */
package com.tencent.tmgp.krz.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the Robolectric runner directly instead of AdTestBase, so no ad server or SDK setup is
 * involved.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void loginCallbackActivityIsDeclaredAndStarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(context, "com.tencent.tmgp.krz.wxapi.WXEntryActivity");
        // getActivityInfo throws NameNotFoundException if the manifest does not declare the
        // component.
        ActivityInfo info = context.getPackageManager().getActivityInfo(component, 0);
        assertTrue(info.exported);

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(component))
                .setup().get();
        assertFalse(activity.isFinishing());
    }
}
