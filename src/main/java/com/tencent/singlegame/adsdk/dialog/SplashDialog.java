/*
 * Full-screen, transparent, untitled dialog that shows the splash layout and, when given a delay,
 * closes itself after it; every cancel reports completion to the SDK's splash listener. The
 * Handler is created in the constructor, so the delayed close runs on the looper of the thread
 * that built the dialog.
 */
package com.tencent.singlegame.adsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.singlegame.adsdk.AdSDK;
import com.tencent.singlegame.adsdk.SplashListener;
import com.tencent.singlegame.adsdk.utils.ResourceUtils;

/**
 * 腾讯小游戏联运SDK 闪屏对话框
 */
public class SplashDialog extends Dialog {
	
	private Handler mHandler;
	
	private Context mContext;
	
	/**
	 * 关闭闪屏对话框
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			cancel();	
		}
	};

	public SplashDialog(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置窗口透明
		setCanceledOnTouchOutside(false); // 设置window外touch不会让对话框消失

		BaseDialog.setWindowType(getWindow());

		setContentView(ResourceUtils.getLayoutId(context, "tencent_singlegame_dialog_splash"));

		mHandler = new Handler();
	}
	
	/**
	 * 默认闪屏对话框显示
	 */
	public void show(long delayTime){
		// A delay of 0 or less leaves the splash up until cancel is called elsewhere; with a null
		// context nothing is shown.
		if (mContext != null) {
			super.show();
			if (delayTime > 0) {
				mHandler.postDelayed(mRunnable, delayTime); // 设置闪屏自动关闭功能			
			}		
		}
	}
	
	@Override
	public void cancel() {
		try {
			// Removing the pending auto-close keeps a manual cancel from being followed by a
			// second one. The listener is told even when the dialog was no longer showing.
			mHandler.removeCallbacks(mRunnable);
			if(isShowing()){
				super.cancel();
			}		
			
			/* 告知闪屏对话框关闭 */
			SplashListener listener = AdSDK.getSplashListener();
			if (listener != null) {
				listener.onSplashComplete();
			}
		} catch (Exception e) {	}
	}	
}
