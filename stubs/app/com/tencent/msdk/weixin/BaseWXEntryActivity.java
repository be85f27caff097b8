/*
 * Stand-in for the login SDK's WeChat entry activity (com.tencent.msdk.weixin), which no registry
 * serves: a plain Activity, just enough for com.tencent.tmgp.krz.wxapi.WXEntryActivity to be started.
 */
package com.tencent.msdk.weixin;

import android.app.Activity;

public class BaseWXEntryActivity extends Activity {
}
