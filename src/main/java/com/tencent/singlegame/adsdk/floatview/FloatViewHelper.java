/*
 * Manages one floating icon attached to the Activity's decor view. showFloatView creates the icon,
 * rebuilding it when the Context changes, and attaches it once as a 48dp square at the left edge,
 * centred vertically. hideFloatView detaches the icon but keeps the instance. A tap hides the icon
 * and opens an AdDialog; FloatView's dismiss callback re-shows the icon only while AdSDKInner
 * still reports that it is wanted.
 */
package com.tencent.singlegame.adsdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.dialog.AdDialog;
import com.tencent.singlegame.adsdk.dialog.IAdViewCloseListener;
import com.tencent.singlegame.adsdk.utils.LogUtils;
import com.tencent.singlegame.adsdk.utils.ResourceUtils;

/**
 * 浮标广告：加在游戏 Activity 窗口上的小图标，点击后打开广告列表对话框。
 */
public class FloatViewHelper {

    /**
     * Shared across calls; whether the icon is attached is read from getParent rather than from a
     * separate flag.
     */
    private static FloatView sFloatView;

    public static FloatView getFloatView() {
        return sFloatView;
    }

    public static void showFloatView(Context context) {
        // The view is bound to the Context it was built with, so a different Context gets a fresh
        // view after the old one is detached.
        if (sFloatView == null || sFloatView.getContext() != context) {
            hideFloatView();
            sFloatView = new FloatView(context);
        }
        // Adds the view only when it has no parent, so repeated calls do not hit addView's error
        // for a view that already has one.
        if (sFloatView.getParent() == null) {
            // The cast needs an Activity Context; any other Context throws ClassCastException
            // here.
            ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            // 48dp in pixels: for example, density 2.0 gives 96 px, and the int cast drops any
            // fraction.
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            decorView.addView(sFloatView, new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        }
    }

    public static void hideFloatView() {
        if (sFloatView != null && sFloatView.getParent() != null) {
            ((ViewGroup) sFloatView.getParent()).removeView(sFloatView);
        }
    }

    /**
     * 浮标视图；广告列表对话框关闭时，仍需要浮标则重新显示
     */
    public static class FloatView extends ImageView implements IAdViewCloseListener, View.OnClickListener {

        public FloatView(Context context) {
            super(context);
            setImageResource(ResourceUtils.getDrawableId(context, "tencent_singlegame_float_icon"));
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            LogUtils.i("float view click");
            // Detached before the dialog opens; onAdDialogDismiss may attach it again.
            hideFloatView();
            AdDialog dialog = new AdDialog(getContext());
            dialog.setUIData();
            dialog.show();
        }

        @Override
        public void onAdDialogDismiss() {
            // hideFloatingAdView clears this flag, so after uninit the icon stays hidden;
            // hideFloatingAdViewInner leaves the flag set.
            if (AdSDKInner.getInstance().getFloatViewNeedShow()) {
                showFloatView(getContext());
            }
        }
    }
}
