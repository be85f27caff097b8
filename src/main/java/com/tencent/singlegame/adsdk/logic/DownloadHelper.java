/*
 * Downloads an advertised game's installer into the app's files directory inside a Runnable posted
 * to BussinessHandler. It then records the download time under the given name in AppCacheUtils,
 * reports stat action 5 for the ad index through sendTLogStat, and fires an ACTION_VIEW intent
 * with the APK MIME type to start installation. Any exception is logged and skips the remaining
 * steps.
 */
package com.tencent.singlegame.adsdk.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.singlegame.adsdk.core.BussinessHandler;
import com.tencent.singlegame.adsdk.core.Request;
import com.tencent.singlegame.adsdk.utils.AppCacheUtils;
import com.tencent.singlegame.adsdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 下载广告的游戏安装包到应用自己的目录，记录下载时间并启动安装。
 */
public class DownloadHelper {

	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	private Context mContext;

	private DownloadHelper(Context context) {
		mContext = context;
	}

	/**
	 * Returns a new helper on each call; it holds no state beyond the Context.
	 */
	public static DownloadHelper from(Context context) {
		return new DownloadHelper(context);
	}

	/**
	 * 在后台线程下载；完成后记录 name 的下载时间（广告“下载后不再显示”据此判断），上报下载完成并启动安装
	 */
	public void downloadUrl(final String url, final String name, final int tlogScene, final int index, final String appId) {
		BussinessHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				try {
					File file = download(url);
					LogUtils.i("download finished: " + file + ", appId:" + appId);
					// Recorded only after the file has been written, keyed by name.
					AppCacheUtils.get(mContext).put(name, System.currentTimeMillis());
					AdNetworkHandler.getInstance(mContext).sendTLogStat(tlogScene, 5, new ArrayList<Integer>(Arrays.asList(index)));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
					// NEW_TASK is needed because mContext may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception e) {
					LogUtils.e("download failed: " + url + ", " + e);
				}
			}
		});
	}

	private File download(String url) throws Exception {
		File dir = new File(mContext.getFilesDir(), "download");
		// The result of mkdirs is ignored; a directory that already exists is fine.
		dir.mkdirs();
		// The file name is the URL's last path segment, so a URL ending in game.apk saves as
		// download/game.apk, and a later download with the same name overwrites it.
		File file = new File(dir, Uri.parse(url).getLastPathSegment());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The whole body is read into a byte array before writing, so memory use grows with
			// the installer's size.
			byte[] data = Request.readStream(conn.getInputStream());
			FileOutputStream os = new FileOutputStream(file);
			os.write(data);
			os.close();
		} finally {
			// The connection is released even when reading or writing throws, and the exception
			// still reaches the catch in downloadUrl.
			conn.disconnect();
		}
		return file;
	}
}
