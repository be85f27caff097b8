/*
 * Shows a pause-time image ad in a dialog once ad data has arrived and the image has loaded. init
 * builds a fixed-ratio layout, hides the close button and wires the image and close clicks, then
 * registers the dialog with AdNetworkHandler, whose data callback runs setUIData. setUIData picks
 * the portrait or landscape image URL and asks ImageManager for it. A bitmap that comes back at
 * once goes, on the UI thread, through the in-game, display-interval and already-downloaded checks
 * before realShow; a later download comes back through updateImage, which calls setUIData again.
 * The ad entry is the second-to-last element of the shared game-info JSON array.
 */
package com.tencent.singlegame.adsdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.singlegame.adsdk.AdSDK;
import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.PauseADListener;
import com.tencent.singlegame.adsdk.ResId;
import com.tencent.singlegame.adsdk.core.data.ParseUtil;
import com.tencent.singlegame.adsdk.core.image.IImageManagerListener;
import com.tencent.singlegame.adsdk.core.image.ImageManager;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;
import com.tencent.singlegame.adsdk.logic.IAdNetworkHandlerListener;
import com.tencent.singlegame.adsdk.utils.AppCacheUtils;
import com.tencent.singlegame.adsdk.utils.LogUtils;
import com.tencent.singlegame.adsdk.utils.ResourceUtils;
import com.tencent.singlegame.adsdk.utils.UIUtils;
import com.tencent.singlegame.adsdk.widget.AsyncImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 暂停广告对话框，当应用暂停时，弹出此对话框
 */
public class PauseDialog extends BaseDialog implements IAdNetworkHandlerListener,IImageManagerListener{

	private AsyncImageView asyncIv;
	private PauseADListener mPauseADListener;
	private View mCloseView;
	/**
	 * Image URL chosen by the last setUIData call; it is reset to empty before each choice.
	 */
	private String stopImageUrl = "";

	/**
	 * 关闭监听器
	 */
	private IAdViewCloseListener closeListener;
	
	/**
	 * Token passed to ImageManager.loadImage; updateImage ignores callbacks that carry any other
	 * token.
	 */
	public static final String PAUSE_IMG="PAUSEIMG";
	
	/**
	 * Ad slot number sent in every statistic report and to clickDownloadItem for this dialog;
	 * StartDialog uses 6.
	 */
	public static final int INDEX = 5;

	public PauseDialog(Context context) {
		super(context, ResourceUtils.getStyleId(context, "TencentSingleGameSDKCustomDialogStyle"));
		init(context);
	}

	private void init(Context context) {
		// Registered under the class name as key; onDetachedFromWindow removes the same key, so
		// the two must stay in step.
		AdNetworkHandler.getInstance(context).registerNetworkDataListener(PauseDialog.class.getName(), this);
		// Read once here, so a listener set on AdSDK after this dialog is built is never called.
		mPauseADListener = AdSDK.getPauseADListener();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDisplayWidth = dm.widthPixels;
		mDisplayHeight = dm.heightPixels;

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		int layoutId = ResId.get_tencent_singlegame_dialog_imgad();

		View view = LayoutInflater.from(context).inflate(layoutId, null);

		UIUtils.isLandOrienation();
		// Uses 80% of the shorter side, and the other side is 1.5 times that. Portrait 1080x1920
		// gives width 864 and height 1296; landscape 1920x1080 gives height 864 and width 1296.
		if (mDisplayHeight > mDisplayWidth) {
			layout.width = (int) (mDisplayWidth*0.8);
			layout.height = (int) (layout.width *1.5);
		} else {
			layout.height = (int) (mDisplayHeight*0.8);
			layout.width = (int) (layout.height * 1.5);
		}
		
		setContentView(view, layout);

		// 找到关闭按钮，点击关闭本对话框的显示
		mCloseView = view.findViewById(ResId.get_tencent_singlegame_adsdk_imgad_close());
		// Hidden until realShow, so the close button appears only once the ad is actually shown.
		mCloseView.setVisibility(View.GONE);
		mCloseView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					boolean isActivityFinishing = false;
					if(mContext instanceof Activity){
						Activity tempActivity = (Activity) mContext;
					isActivityFinishing =tempActivity.isFinishing();
					}
					// Closes only while the owning activity is not finishing and the dialog is up;
					// a non-Activity context counts as not finishing.
					if(!isActivityFinishing&&isShowing()){						
						dismiss();
						if (closeListener != null) {
							closeListener.onAdDialogDismiss();
						}
						System.gc();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 找到广告图片，点击后触发广告点击事件
		asyncIv = view.findViewById(ResId.get_tencent_singlegame_adsdk_imgad_iv());
		asyncIv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ad click uses the second-to-last game entry, for example index 2 of 4 entries;
				// with fewer than two entries get throws, the catch below swallows it, and nothing
				// happens.
				if (AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson != null) {
					int count=AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson.length();
					try {
						JSONObject jsonObject = (JSONObject) AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson.get(count-2);
						if (jsonObject != null) {
							// dismiss runs first, so onPauseADClose also fires on an ad click. The
							// statistic then goes out with first argument 2 (1 in StartDialog) and
							// second argument 2, the value used for clicks; shows send 1.
							dismiss();
							AdNetworkHandler.getInstance(mContext).sendTLogStat(2, 2,new ArrayList<Integer>(Arrays.asList(INDEX)));
							clickDownloadItem(mContext, jsonObject,2,INDEX);
						}
					} catch (Exception e) {          
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void setUIData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDisplayWidth = dm.widthPixels;
		mDisplayHeight = dm.heightPixels;
		
		stopImageUrl="";
		UIUtils.isLandOrienation();
		// A display taller than it is wide takes the vertical image URL, otherwise the horizontal
		// one; a square display counts as landscape.
		if (mDisplayHeight > mDisplayWidth) {
			stopImageUrl=AdNetworkHandler.getInstance(mContext).vStopImgUrl;
		}else{
			stopImageUrl=AdNetworkHandler.getInstance(mContext).hStopImgUrl;
		}
		LogUtils.i("pauseDialog begin to downloadimage:"+stopImageUrl);
		// Passing this as the listener lets the loader reply later through updateImage; a null
		// result here only logs that the image is not ready.
		Bitmap bm=ImageManager.from(AdSDKInner.getInstance().getContext()).loadImage(stopImageUrl, PAUSE_IMG,this);
		if (bm!=null&&asyncIv!=null) {
			AdSDKInner.getInstance().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					LogUtils.i("pauseDialogsetImageBitmap 1");
					System.gc();	
					asyncIv.setImageBitmap(bm);
					// While in game nothing is shown; the branch only logs.
					if(!AdSDKInner.getInstance().mInGame){
					 long nowTime=System.currentTimeMillis();
		             try {
						long lastClickTime=AppCacheUtils.get(mContext).getLong("pauseDialogShowTime", 0);
							// stopDisplayFrequency is in minutes. With 30 the limit is 1,800,000
							// ms, so a dialog last shown 10 minutes ago (600,000 ms) is skipped. A
							// stored time of 0 means never shown and always passes.
							if (lastClickTime!=0&&(nowTime-lastClickTime)<AdNetworkHandler.getInstance(mContext).stopDisplayFrequency*60L*1000L) {
								LogUtils.i("暂停广告时间间隔判断未通过");
							}else{
								LogUtils.i("暂停广告时间间隔判断通过");
								 // A negative stopNoLongerShow turns on the already-downloaded
								 // check: a non-zero value cached under the ad's game name blocks
								 // the dialog.
								 if (AdNetworkHandler.getInstance(mContext).stopNoLongerShow<0) {
									 LogUtils.i("暂停广告下载完成后不再提示判断");
									 String appName= getDownloadAppName();
									 if (AppCacheUtils.get(mContext).getLong(appName, 0)==0) {
										 LogUtils.i("暂停广告没有下载");
										 realShow();
									 }else{
										 LogUtils.i("暂停广告已经下载过了");
									 }
								 }else{//不需要做广告下载完成后不再提示的判断
									 LogUtils.i("暂停广告不进行广告下载完成后不再提示的判断");
									 realShow();
								 }
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
					}else{
						LogUtils.i("暂停广告10");
					}
				}
			});
		}else{
			LogUtils.i("pauseDialog image not ready");
		}
	}
	
	
	/**
	 * Shows only while mGameFront is set. Other start and pause dialogs are hidden first so that
	 * only one is on screen, and the show time stored here feeds the interval gate in setUIData.
	 */
	public void realShow(){
		LogUtils.i("pauseDialog begin realShow");
		if (AdSDKInner.getInstance().mGameFront) {
			LogUtils.i("pauseDialog game front realShow");
			AdSDKInner.getInstance().hideStartAndPauseDialog();
			mCloseView.setVisibility(View.VISIBLE);
				hideSystemUI();//默认对话框弹出时，页面全屏隐藏
			show();
			AdNetworkHandler.getInstance(mContext).sendTLogStat(2, 1,new ArrayList<Integer>(Arrays.asList(INDEX)));
			long nowTime=System.currentTimeMillis();
			AppCacheUtils.get(mContext).put("pauseDialogShowTime", nowTime);
			LogUtils.i("pauseDialog realShow2");
			if (mPauseADListener != null) {
				mPauseADListener.onPauseADShow();
			}
		}else{
			LogUtils.i("pauseDialog not in game front status ");
		}
	}
	
	/**
	 * Returns sGameName from the second-to-last entry, or an empty string when that entry is
	 * missing or parsing fails.
	 */
	public String getDownloadAppName(){
		int count=AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson.length();
		String sAppName="";
		try {
			JSONObject jsonObject = (JSONObject) AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson.get(count-2);
			if (jsonObject != null) {
				sAppName= ParseUtil.parseString(jsonObject,"sGameName");
			}
		} catch (Exception e) {
		}
		return sAppName;
	}
	
	@Override
	public void onNetworkAdDataGet() {
		setUIData();
	}

	/**
	 * Every dismissal, whether by the close button or an ad click, reports onPauseADClose;
	 * exceptions thrown during dismissal are swallowed.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
			System.gc();
			/* 告知广告对话框关闭 */
			if (mPauseADListener != null) {
				mPauseADListener.onPauseADClose();
			}
		} catch (Exception e) {	}		
	}

	

	@Override
	public void onDetachedFromWindow() {
		AdNetworkHandler.getInstance(getContext()).unregisterNetworkDataListener(PauseDialog.class.getName());
		super.onDetachedFromWindow();
	}

	/**
	 * Acts only for this dialog's token, a live bitmap and an Activity context. The bitmap itself
	 * is not used: setUIData, run on the activity's UI thread, loads the image again and repeats
	 * every show check.
	 */
	@Override
	public void updateImage(String token, String url, SoftReference<Bitmap> data) {
		if (PAUSE_IMG.equals(token)) {
			if (data != null) {
				final Bitmap bm = data.get();
				if (mContext instanceof Activity) {
					if (bm!=null&&asyncIv!=null) {
	                ((Activity)mContext).runOnUiThread(new Runnable() {
	    				
	    				@Override
	    				public void run() {
								LogUtils.i("pauseDialog 广告图片下载展示1");
								setUIData();
			                    LogUtils.i("pauseDialog 广告图片下载展示2");
	    				}
	    			});
					}
	            }
			}
		}
	}
}
