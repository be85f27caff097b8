/*
 * Shows a launch-time image ad dialog built the same way as the pause ad, but using the start
 * image URLs, the last entry of the shared game-info JSON array, and its own display-interval and
 * already-downloaded settings. init builds the layout and click handlers and registers the dialog
 * with AdNetworkHandler; its data callback runs setUIData, which loads the image and, once a
 * bitmap exists, hands it to doShowImageCheck on the UI thread. That check chooses between
 * realShow and dismiss, and updateImage re-enters setUIData when a download ends.
 */
package com.tencent.singlegame.adsdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.singlegame.adsdk.AdSDK;
import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.ResId;
import com.tencent.singlegame.adsdk.StartADListener;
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

public class StartDialog extends BaseDialog implements IAdNetworkHandlerListener,IImageManagerListener{

	private AsyncImageView asyncIv;
	
	/**
	 * Token passed to ImageManager.loadImage; updateImage ignores callbacks that carry any other
	 * token.
	 */
	public static final String START_IMG="STARTIMG";
	
	/**
	 * Ad slot number reported in statistics and to clickDownloadItem; PauseDialog uses 5.
	 */
	public static final int INDEX = 6;
	private IAdViewCloseListener closeListener;
	private StartADListener mStartADListener;
	private View mCloseView;
	private String startImageUrl = "";
	public StartDialog(Context context) {
		super(context, ResourceUtils.getStyleId(context, "TencentSingleGameSDKCustomDialogStyle"));
		init(context);
	}

	/**
	 * Same setup, but with a caller-chosen theme instead of the SDK dialog style.
	 */
	public StartDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
		

	private void init(Context context) {
			LogUtils.i("startDialog init begin ");
			// Registered under the class name as key; onDetachedFromWindow unregisters with the
			// same key.
			AdNetworkHandler.getInstance(context).registerNetworkDataListener(StartDialog.class.getName(), this);	
			mStartADListener = AdSDK.getStartADListener();
			DisplayMetrics dm = new DisplayMetrics();
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			mDisplayWidth = dm.widthPixels;
			mDisplayHeight = dm.heightPixels;

			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			int layoutId = ResId.get_tencent_singlegame_dialog_imgad();

			View view = LayoutInflater.from(context).inflate(layoutId, null);

			UIUtils.isLandOrienation();
			// 根据横竖屏，设置对话框尺寸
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
			// Hidden until realShow makes it visible.
			mCloseView.setVisibility(View.GONE);
			mCloseView.setOnClickListener(new android.view.View.OnClickListener() {
				// The suppression covers Activity.isDestroyed, which needs API level 17.
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					try {
						System.gc();
						System.gc();
						boolean isActivityFinishing = false;
						if(mContext instanceof Activity){
							Activity tempActivity = (Activity) mContext;
							// A destroyed or finishing activity blocks the close. Here
							// closeListener is told before dismiss runs, the reverse of the pause
							// dialog's order.
							if(tempActivity==null||tempActivity.isDestroyed()||tempActivity.isFinishing()){
								isActivityFinishing =true;
							}else{
								isActivityFinishing =false;
							}
						}
						if(!isActivityFinishing&&isShowing()){
							if (closeListener != null) {
								closeListener.onAdDialogDismiss();
							}
							dismiss();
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
					// Ad click uses the last game entry; an empty array makes get(-1) throw, and
					// the catch swallows it.
					if (AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson != null) {
						int count=AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson.length();
						try {
							System.gc();
							JSONObject jsonObject = (JSONObject) AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson.get(count-1);
							if (jsonObject != null) {
								// dismiss fires onStartADClose first; the click statistic then
								// goes out with first argument 1 and second argument 2.
								dismiss();
								AdNetworkHandler.getInstance(mContext).sendTLogStat(1, 2,new ArrayList<Integer>(Arrays.asList(INDEX)));
								clickDownloadItem(mContext, jsonObject,1,INDEX);
							}
						} catch (Exception e) {         
							e.printStackTrace();
						}	
					}
				}
			});
		LogUtils.i("startDialog init end ");
	}

	public void setUIData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDisplayWidth = dm.widthPixels;
		mDisplayHeight = dm.heightPixels;

		startImageUrl="";
		UIUtils.isLandOrienation();
		// 根据横竖屏，选择广告图片地址
		if (mDisplayHeight > mDisplayWidth) {
			startImageUrl=AdNetworkHandler.getInstance(mContext).vStartImgUrl;
		}else{
			startImageUrl=AdNetworkHandler.getInstance(mContext).hStartImgUrl;
		}
		LogUtils.i("startDialog begin to download image:"+startImageUrl);
		// Passing this as the listener lets the loader reply later through updateImage; a null
		// result here only logs.
		Bitmap bm=ImageManager.from(AdSDKInner.getInstance().getContext()).loadImage(startImageUrl, START_IMG,this);
		if (bm!=null&&asyncIv!=null) {
			
			LogUtils.i("startDialog begin to  image1 ");
			AdSDKInner.getInstance().runOnUIThread(new Runnable() {
		        @Override
		        public void run() {
		        	doShowImageCheck(bm);
		        }
		    });	
		}else{
			LogUtils.i("startDialog  image not ready ");
		}
	}
	
	/**
	 * Runs on the UI thread: it sets the image, then decides whether the dialog is shown,
	 * dismissed or left alone.
	 */
	private void doShowImageCheck(Bitmap bm){
		LogUtils.i("startDialog begin to  image2 ");
		System.gc();
		LogUtils.i("startDialog setImageBitmap1");
		asyncIv.setImageBitmap(bm);
		LogUtils.i("startDialog setImageBitmap2");
		// While in game nothing is shown; this branch only logs.
		if(AdSDKInner.getInstance().mInGame){
			LogUtils.i("startDialog dismiss 11");
		}else{
			LogUtils.i("startDialog setImageBitmap3");
			 long nowTime=System.currentTimeMillis();
	           try {
				long lastClickTime=AppCacheUtils.get(mContext).getLong("startDialogShowTime",0);
					// actionDisplayFrequency is in minutes. With 60 the limit is 3,600,000 ms, so
					// a show 20 minutes earlier (1,200,000 ms) blocks this one; a stored 0 always
					// passes.
					if (lastClickTime!=0&&(nowTime-lastClickTime)<AdNetworkHandler.getInstance(mContext).actionDisplayFrequency*60L*1000L) {
						LogUtils.i("startDialog dismiss 10");
					}else{
						LogUtils.i("启动广告时间间隔判断通过");
						 // A negative actionNoLongerShow turns on the already-downloaded check,
						 // keyed by the game name from the last entry.
						 if (AdNetworkHandler.getInstance(mContext).actionNoLongerShow<0) {
							 LogUtils.i("启动广告开始广告下载完成后不再提示判断");
							 String appName= getDownloadAppName();
							 if (AppCacheUtils.get(mContext).getLong(appName, 0)==0) {							
								 LogUtils.i("启动广告没有下载");
								 realShow();
							 }else{
								 LogUtils.i("startDialog dismiss 1");
								 // Unlike the pause dialog, an already-downloaded game dismisses
								 // this dialog, and that still reports onStartADClose.
								 dismiss();
								 LogUtils.i("startDialog dismiss 2");
							 }
						 }else{//不需要做广告下载完成后不再提示的判断
							 LogUtils.i("启动广告不进行广告下载完成后不再提示的判断");
							 realShow();
						 }
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing unless the game is in front. Here show comes before hideSystemUI, and the
	 * stored startDialogShowTime feeds the interval gate in doShowImageCheck.
	 */
	public void realShow(){
		LogUtils.i("startDialog realShow begin");
		if (AdSDKInner.getInstance().mGameFront) {
			System.gc();
			AdSDKInner.getInstance().hideStartAndPauseDialog();
			LogUtils.i("startDialog show1");
			mCloseView.setVisibility(View.VISIBLE);
			this.show(); 
			LogUtils.i("startDialog show2");
			hideSystemUI();//默认对话框弹出时，页面全屏隐藏
			//记录的是启动广告显示的时间
			long nowTime=System.currentTimeMillis();
			AppCacheUtils.get(mContext).put("startDialogShowTime", nowTime);
			System.gc();
			AdNetworkHandler.getInstance(mContext).sendTLogStat(1, 1,new ArrayList<Integer>(Arrays.asList(INDEX)));
			System.gc();
			if(mStartADListener!=null){
				mStartADListener.onStartADShow();
			}
		}
	}

	/**
	 * Returns sGameName from the last entry, or an empty string when that entry is missing or
	 * parsing fails.
	 */
	public String getDownloadAppName(){
		int count=AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson.length();
		String sAppName="";
		try {
			JSONObject jsonObject = (JSONObject) AdNetworkHandler.getInstance(mContext).mDefalutGameInfoJson.get(count-1);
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
	 * Every dismissal, including the one after an ad click, reports onStartADClose; exceptions
	 * during dismissal are swallowed.
	 */
	@Override
	public void dismiss() {
		try {
			System.gc();
			super.dismiss();
			/* 告知广告对话框关闭 */
			if (mStartADListener != null) {
				mStartADListener.onStartADClose();
			}
		} catch (Exception e) {
		}
		
	}

	@Override
	public void onDetachedFromWindow() {
		// Removes the registration made in init, so later ad data no longer reaches this dialog.
		AdNetworkHandler.getInstance(getContext()).unregisterNetworkDataListener(StartDialog.class.getName());
		super.onDetachedFromWindow();
	}

	/**
	 * 广告图片下载完成的回调。
	 */
	@Override
	public void updateImage(String token, String url, SoftReference<Bitmap> data) {
		// Acts only for this dialog's token, a live bitmap and an Activity context; setUIData, run
		// on the activity's UI thread, then loads the image again and repeats every show check.
		if (START_IMG.equals(token)) {
			if (data != null) {
				final Bitmap bm = data.get();
				if (mContext instanceof Activity) {
					if (bm!=null&&asyncIv!=null) {
	                ((Activity)mContext).runOnUiThread(new Runnable() {
	    				
	    				@Override
	    				public void run() {  					
								LogUtils.i("startDialog 广告图片下载好了开始显示1");
								setUIData();
			                    LogUtils.i("startDialog 广告图片下载好了开始显示2");
	    				}
	    			});
					}
	            }
			}
		}
	}
}
