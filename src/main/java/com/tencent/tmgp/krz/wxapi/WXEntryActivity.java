/*
 * Declares an empty subclass whose behavior is entirely inherited from BaseWXEntryActivity.
 */
package com.tencent.tmgp.krz.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity { }
