/*
 * Provides a centered, title-less, fullscreen dialog whose window type depends on the API level,
 * plus the static flow that opens or downloads a game link taken from a JSON entry. Both
 * constructors call init, which stores the context in a static field that later methods read. init
 * also sizes the window through onLayoutCallBack and makes cancel and the back or home key dismiss
 * the dialog. clickDownloadItem passes the entry to continueGo. For APK links it asks about mobile
 * data before continueToDownload starts the download; other links open in a browser, and each
 * outcome sends an AdNetworkHandler statistic.
 */
package com.tencent.singlegame.adsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.core.NetworkManager;
import com.tencent.singlegame.adsdk.core.data.ParseUtil;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;
import com.tencent.singlegame.adsdk.logic.DownloadHelper;
import com.tencent.singlegame.adsdk.utils.LogUtils;
import com.tencent.singlegame.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Base {@link android.app.Dialog} customization of the ad sdk.
 */
public class BaseDialog extends Dialog {


    protected static int mDisplayWidth = 0;
    protected static int mDisplayHeight = 0;
    /**
     * Static and shared by every instance, so the static download and browser code uses the
     * context of the most recently constructed dialog.
     */
    protected static Context mContext;


    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }


    /**
     * An exception during setup is printed and swallowed, which leaves the remaining steps undone.
     */
    private void init(final Context context) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Must be set before onLayoutCallBack below, which reads it for density and screen
            // size.
            mContext = context;
            // FULLSCREEN as the value with FULLSCREEN|NOT_FOCUSABLE as the mask sets fullscreen
            // and clears NOT_FOCUSABLE, so the dialog can receive the key events handled below.
            Window dialogWindow = getWindow();
            // 设为全屏
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            setWindowType(dialogWindow);
            dialogWindow.setGravity(Gravity.CENTER);

            // Touches outside do not cancel; the dialog closes through cancel, the back or home
            // key, or a subclass's own controls.
            setCanceledOnTouchOutside(false);
            onLayoutCallBack();

            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    BaseDialog.this.dismiss();
                }
            });
            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // The non-short-circuit | gives the same result as || here. Returning false
                    // leaves the key unconsumed, so default key handling still runs after the
                    // dismiss.
                    boolean result = keyCode == KeyEvent.KEYCODE_HOME | keyCode == KeyEvent.KEYCODE_BACK;
                    if (result) {
                        BaseDialog.this.dismiss();
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * From 7.1.1 apps may not add toast windows, so a dialog keeps an app window of the activity;
     * KITKAT up to 7.1 use a toast-type window, and earlier versions a phone-type overlay.
     */
    static void setWindowType(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
    }

    /**
     * Above JELLY_BEAN_MR2, the decor view gets immersive sticky flags that hide the status and
     * navigation bars and lay content out behind them. Older versions only get the fullscreen
     * window flag. Exceptions are printed and swallowed.
     */
    protected void hideSystemUI() {
        try {
            int uiOptions;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                View decorView = getWindow().getDecorView();
                uiOptions = 8;
                decorView.setSystemUiVisibility(uiOptions);
                uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                decorView.setSystemUiVisibility(uiOptions);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the single-argument form is overridden; it gives the view the size onLayoutCallBack
     * computes and swallows any exception.
     */
    @Override
    public void setContentView(View view) {
        try {
            int[] point = onLayoutCallBack();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(point[0], point[1]);
            super.setContentView(view, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes come from the shorter and longer screen sides, so they do not change with rotation. On
     * 1080x1920 at density 3, padding is 120 px, width is 1080-120=960 and height is 1920/2=960.
     * The size is written to the window attributes and also returned.
     */
    public int[] onLayoutCallBack() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                40, mContext.getResources().getDisplayMetrics());

        Point point = Utils.getScreenSize(mContext);
        int tempDisplayWidth = Math.min(point.x, point.y);
        int tempDisplayHeight = Math.max(point.x, point.y);

        lp.width = tempDisplayWidth - padding;
        lp.height = tempDisplayHeight / 2;
        dialogWindow.setAttributes(lp);
        return new int[]{lp.width, lp.height};
    }


    private static boolean  isMobileNetwork() {
        // Any network code but TYPE_WIFI leads to the data-usage confirmation before a download.
        int net = NetworkManager.getCurrentNetworkCode(mContext);
        return net != NetworkManager.TYPE_WIFI;
    }

    /**
     * Only URLs longer than 3 characters that contain .apk or .APK take the download path. Mixed
     * case such as .Apk, like any other non-null URL, opens in a browser, and a null sChannel does
     * nothing.
     */
    private static void continueGo(final JSONObject jo, final int tlogScene, final int index) {
        final String url = ParseUtil.parseString(jo, "sChannel");
        if (url != null && url.length() > 3 && (url.contains(".apk") || url.contains(".APK"))) {

            // On any network other than WiFi, the user confirms first: confirm dismisses the
            // prompt and downloads, while cancel only logs action 3. The builder uses the SDK's
            // stored context, not mContext.
            if(isMobileNetwork()){
                AlertDialog.Builder builder = new AlertDialog.Builder(AdSDKInner.getInstance().getContext());
                builder.setMessage("当前网络下载可能消耗流量,是否继续？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        continueToDownload(jo, tlogScene, index);
                    }
                });

                builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AdNetworkHandler.getInstance(mContext).sendTLogStat(
                                tlogScene,
                                3,
                                new ArrayList<Integer>(Arrays.asList(index)));
                    }
                });

                builder.create().show();

            }else{
                continueToDownload(jo, tlogScene, index);
            }

        } else if (url != null) {
            AdSDKInner.getInstance().hideFloatingAdViewInner();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and
            // starting an activity from a non-Activity context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Prefers the stock browser component; where a device lacks it, any browser opens the link.
            intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
            if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
                intent.setComponent(null);
            }
            mContext.startActivity(intent);
            // Action 6 is logged only after startActivity returns. If no activity can handle the
            // link, the exception propagates to clickDownloadItem and no statistic is sent.
            AdNetworkHandler.getInstance(mContext).sendTLogStat(
                    tlogScene,
                    6,
                    new ArrayList<Integer>(Arrays.asList(index)));
        }
    }


    /**
     * Re-reads sChannel, sGameName and appId from the entry and passes them to DownloadHelper with
     * the scene and index. Action 4 is logged once the download call returns.
     */
    private static void continueToDownload(final JSONObject jo, final int tlogScene, final int index) {

        final String url = ParseUtil.parseString(jo, "sChannel");

        final String name = ParseUtil.parseString(jo, "sGameName");
        LogUtils.i("adview click to url:" + url + ",name:" + name);
        final String appId = ParseUtil.parseString(jo, "appId");
        DownloadHelper.from(AdSDKInner.getInstance().getContext()).downloadUrl(url, name,
                tlogScene, index, appId);
        AdNetworkHandler.getInstance(mContext).sendTLogStat(
                tlogScene,
                4,
                new ArrayList<Integer>(Arrays.asList(index)));
    }

    /**
     * Entry point for the click handlers. Exceptions from the whole flow are printed and
     * swallowed, so a bad entry or a failed launch does not crash the click.
     */
    public static void clickDownloadItem(Context context, final JSONObject jo, final int tlogScene, final int index) {
        try {
            continueGo(jo, tlogScene, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
