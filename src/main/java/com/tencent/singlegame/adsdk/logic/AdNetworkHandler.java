/*
 * Singleton holding the ad configuration. sendBeforeLoginAdRequest, and sendAfterLoginAdRequest
 * once setLoginData supplies user identity, each build parameters and make a task through Request
 * with this object as its listener. Each task is stored by token, started in AsyncTaskManager and
 * also handed to BussinessHandler. Results arrive in updateAsyncResult, which retires the task,
 * parses gameInfo, the image URLs and the display rules into public fields, then notifies each
 * registered listener on the UI thread. sendTLogStat posts statistics requests to the same server,
 * whose base URL comes from a string resource.
 */
package com.tencent.singlegame.adsdk.logic;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.core.AsyncServiceTask;
import com.tencent.singlegame.adsdk.core.AsyncTaskManager;
import com.tencent.singlegame.adsdk.core.BussinessHandler;
import com.tencent.singlegame.adsdk.core.IAsyncServiceTaskListener;
import com.tencent.singlegame.adsdk.core.Request;
import com.tencent.singlegame.adsdk.core.ServiceParameters;
import com.tencent.singlegame.adsdk.core.ServiceResult;
import com.tencent.singlegame.adsdk.core.data.ParseUtil;
import com.tencent.singlegame.adsdk.utils.LogUtils;
import com.tencent.singlegame.adsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告数据：向广告服务器请求广告列表（登录前/登录后），保存解析结果，上报统计。
 */
public class AdNetworkHandler implements IAsyncServiceTaskListener {

	/**
	 * Tokens identify the two ad-list requests in mTasks and in log lines; whichever response is
	 * parsed last overwrites the public fields.
	 */
	private static final String TOKEN_ADLIST_BEFORELOGIN = "adlist_beforelogin";
	private static final String TOKEN_ADLIST_AFTERLOGIN = "adlist_afterlogin";

	/**
	 * 广告服务器地址的配置（字符串资源名）及接口路径
	 */
	private static final String SERVER_URL_RES = "tencent_singlegame_adsdk_server_url";
	private static final String PATH_ADLIST = "adlist";
	private static final String PATH_TLOG = "tlog";

	/**
	 * Created once with the first Context given to getInstance; later calls ignore their argument,
	 * but init replaces mContext.
	 */
	private static AdNetworkHandler mInstance;

	private Context mContext;

	/**
	 * 广告列表中的全部游戏：1 为广告列表大图，2~4 为列表行，倒数第二个为暂停广告，最后一个为开始广告
	 */
	public JSONArray mDefalutGameInfoJson;
	/**
	 * Rebuilt as a new list on each parse and swapped in whole, so code iterating the old list is
	 * not disturbed. It holds at most three items, taken from gameInfo indexes 2 to 4.
	 */
	public CopyOnWriteArrayList<GameItem> mGameItemList = new CopyOnWriteArrayList<GameItem>();

	/**
	 * Each is null when the response lacks the field or has it as null.
	 */
	public String vStartImgUrl, hStartImgUrl, vStopImgUrl, hStopImgUrl, vScreenImgUrl, hScreenImgUrl;

	/**
	 * 两次显示之间的最少分钟数
	 */
	public int actionDisplayFrequency, stopDisplayFrequency;

	/**
	 * 小于 0 时，广告的游戏下载过后不再显示
	 */
	public int actionNoLongerShow, stopNoLongerShow;

	private String mAppVersion, mAppPlatId;
	private int mScreenOrientation;
	private String mAppIdType, mAppId, mOpenId;
	private int mLoginType;
	/**
	 * Set once login data arrives and never cleared in the shown code, not even by
	 * AdSDKInner.uninit.
	 */
	private boolean mLoginDataSet = false;

	/**
	 * Keyed by strings the caller chooses; registering again under the same key replaces the
	 * earlier listener.
	 */
	private ConcurrentHashMap<String, IAdNetworkHandlerListener> mListeners = new ConcurrentHashMap<String, IAdNetworkHandlerListener>();
	/**
	 * Holds at most one task per token; a new request under the same token replaces the earlier
	 * entry.
	 */
	private ConcurrentHashMap<String, AsyncServiceTask> mTasks = new ConcurrentHashMap<String, AsyncServiceTask>();

	private AdNetworkHandler(Context context) {
		mContext = context;
	}

	/**
	 * The Context is used only when the instance is first created.
	 */
	public static synchronized AdNetworkHandler getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AdNetworkHandler(context);
		}
		return mInstance;
	}

	public void init(Context context, String appVersion, String appPlatId, int screenOrientation) {
		mContext = context;
		mAppVersion = appVersion;
		mAppPlatId = appPlatId;
		mScreenOrientation = screenOrientation;
	}

	/**
	 * Sends the after-login request at once; each further call sends another request with the new
	 * values.
	 */
	public void setLoginData(String appIdType, String appId, String openId, int loginType) {
		mAppIdType = appIdType;
		mAppId = appId;
		mOpenId = openId;
		mLoginType = loginType;
		mLoginDataSet = true;
		sendAfterLoginAdRequest();
	}

	/**
	 * 登录数据已设置，可以发送登录后的广告列表请求
	 */
	public boolean isAdDataReady() {
		return mLoginDataSet;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void registerNetworkDataListener(String key, IAdNetworkHandlerListener listener) {
		mListeners.put(key, listener);
	}

	public void unregisterNetworkDataListener(String key) {
		mListeners.remove(key);
	}

	public void sendBeforeLoginAdRequest() {
		sendAdListRequest(TOKEN_ADLIST_BEFORELOGIN, BussinessHandler.MSG_SEND_ADLIST_REQUEST_BEFORELOGIN, makeBaseParameters());
	}

	public void sendAfterLoginAdRequest() {
		ServiceParameters params = makeBaseParameters();
		params.add("appIdType", mAppIdType);
		params.add("appId", mAppId);
		params.add("openId", mOpenId);
		params.add("loginType", String.valueOf(mLoginType));
		sendAdListRequest(TOKEN_ADLIST_AFTERLOGIN, BussinessHandler.MSG_SEND_ADLIST_REQUEST_AFTERLOGIN, params);
	}

	private ServiceParameters makeBaseParameters() {
		ServiceParameters params = new ServiceParameters();
		params.add("appVersion", mAppVersion);
		params.add("appPlatId", mAppPlatId);
		params.add("screenOrientation", String.valueOf(mScreenOrientation));
		// A millisecond timestamp, so each request carries a different value.
		params.add("time_stamp", String.valueOf(System.currentTimeMillis()));
		return params;
	}

	private void sendAdListRequest(String token, int what, ServiceParameters params) {
		// The path is appended to the server base with no separator added, so the configured base
		// must already end with the separator the path needs.
		Request request = new Request(mContext, getServerUrl() + PATH_ADLIST, true, params);
		AsyncServiceTask task = request.makeAsyncTask(token, this);
		// Stored before the task starts so that updateAsyncResult can find it even if the result
		// comes back at once.
		mTasks.put(token, task);
		AsyncTaskManager.startTask(task);
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = task;
		// The same task object is also sent to BussinessHandler, with a message code that depends
		// on the request kind.
		BussinessHandler.getInstance().sendMessageToLooper(msg);
	}

	private String getServerUrl() {
		// If the string resource is missing, getStringId returns 0 and getString throws
		// Resources.NotFoundException.
		return mContext.getString(ResourceUtils.getStringId(mContext, SERVER_URL_RES));
	}

	@Override
	public void updateAsyncResult(String token, ServiceResult result) {
		// Removing by token retires the task only once, even if a second callback comes for the
		// same token.
		AsyncServiceTask task = mTasks.remove(token);
		if (task != null) {
			AsyncTaskManager.finishTask(task);
		}
		// A null result, a non-zero status or a text-only success all stop here, and the
		// previously parsed data stays in place.
		if (result == null || result.getStatus() != 0 || result.getJsonData() == null) {
			LogUtils.e("adlist request failed: " + token + ", status:" + (result == null ? "null" : result.getStatus()));
			return;
		}
		try {
			parseAdData(result.getJsonData());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		LogUtils.i("adlist received: " + token);
		// Each listener gets its own posted Runnable; a listener removed after this loop may still
		// be called once.
		for (final IAdNetworkHandlerListener listener : mListeners.values()) {
			AdSDKInner.getInstance().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					listener.onNetworkAdDataGet();
				}
			});
		}
	}

	/**
	 * Every call that can throw comes before the first field assignment, so a bad response, such
	 * as one without gameInfo, leaves all public fields as they were.
	 */
	private void parseAdData(JSONObject jo) throws Exception {
		JSONArray games = jo.getJSONArray("gameInfo");
		CopyOnWriteArrayList<GameItem> items = new CopyOnWriteArrayList<GameItem>();
		// Reads only gameInfo entries 2, 3 and 4: with 4 entries it reads 2 and 3, and with fewer
		// than 3 entries it reads none.
		for (int i = 2; i <= 4 && i < games.length(); i++) {
			items.add(new GameItem(games.getJSONObject(i)));
		}
		vStartImgUrl = ParseUtil.parseString(jo, "vStartImgUrl");
		hStartImgUrl = ParseUtil.parseString(jo, "hStartImgUrl");
		vStopImgUrl = ParseUtil.parseString(jo, "vStopImgUrl");
		hStopImgUrl = ParseUtil.parseString(jo, "hStopImgUrl");
		vScreenImgUrl = ParseUtil.parseString(jo, "vScreenImgUrl");
		hScreenImgUrl = ParseUtil.parseString(jo, "hScreenImgUrl");
		// optInt gives 0 when the key is missing or not numeric.
		actionDisplayFrequency = jo.optInt("actionDisplayFrequency");
		stopDisplayFrequency = jo.optInt("stopDisplayFrequency");
		actionNoLongerShow = jo.optInt("actionNoLongerShow");
		stopNoLongerShow = jo.optInt("stopNoLongerShow");
		mDefalutGameInfoJson = games;
		mGameItemList = items;
	}

	/**
	 * 上报统计：场景、行为及广告位序号，在后台线程发送，不关心结果
	 */
	public void sendTLogStat(int scene, int action, ArrayList<Integer> indices) {
		ServiceParameters params = new ServiceParameters();
		params.add("scene", String.valueOf(scene));
		params.add("action", String.valueOf(action));
		// The indices are joined with commas, for example [2, 3] becomes "2,3"; an empty list
		// gives an empty string.
		params.add("index", TextUtils.join(",", indices));
		params.add("appVersion", mAppVersion);
		params.add("appPlatId", mAppPlatId);
		params.add("appIdType", mAppIdType);
		params.add("appId", mAppId);
		params.add("openId", mOpenId);
		params.add("time_stamp", String.valueOf(System.currentTimeMillis()));
		// Built on the caller's thread; only sendServiceTaskWithNoResult runs inside the posted
		// Runnable.
		final Request request = new Request(mContext, getServerUrl() + PATH_TLOG, true, params);
		BussinessHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				request.sendServiceTaskWithNoResult();
			}
		});
	}
}
