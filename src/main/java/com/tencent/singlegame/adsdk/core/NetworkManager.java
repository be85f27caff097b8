/*
 * Static helpers over Android's connectivity and telephony services: whether Wi-Fi or mobile data
 * is connected, which class of network is active, and which SIM operator is present. init
 * registers a NetworkChangeReceiver for connectivity broadcasts. When a broadcast arrives with a
 * network up and AdNetworkHandler reporting its ad data ready, the receiver asks AdNetworkHandler
 * to send the after-login ad request. Request calls isNetworkAvailable before each of its network
 * calls.
 */
package com.tencent.singlegame.adsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;

public class NetworkManager {

	/**
	 * Codes returned by getCurrentNetworkCode, whose failure value there is TYPE_UNKONW (-1).
	 */
	public static final int TYPE_WIFI = 0;
	public static final int TYPE_2G = 2;
	public static final int TYPE_3G = 3;
	public static final int TYPE_4G = 4;
	
	/**
	 * Codes returned by getNetworkOperatorType, whose failure value is TYPE_UNKNOW (5). They share
	 * the values 2 to 4 with the network codes above, so a code is only meaningful next to the
	 * method that produced it.
	 */
	public static final int TYPE_CHINA_MOBILE = 1;
	public static final int TYPE_CHINA_UNICOM = 2;
	public static final int TYPE_CHINA_TELECOM = 3;
	public static final int TYPE_CHINA_TIETONG = 4;
	
	public static final int TYPE_UNKNOW = 5;

	private static final String MCC_CHINA 		= "460";
	
	private static final int TYPE_UNKONW = -1;

	/**
	 * Readiness is checked through the context given at construction, while the send goes through
	 * the broadcast's context.
	 */
	public static class NetworkChangeReceiver extends BroadcastReceiver {

		private Context mContext;

		public NetworkChangeReceiver(Context context) {
			this.mContext = context;
		}

		public Context getContext() {
			return mContext;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				if (NetworkManager.isNetworkAvailable(context)) {
					if (AdNetworkHandler.getInstance(mContext).isAdDataReady()) {
						AdNetworkHandler.getInstance(context).sendAfterLoginAdRequest();
					}
				}
			}
		}
	}

	/**
	 * 网络状态变化的监听器
	 */
	private static NetworkChangeReceiver sNetworkChangeReceiver;
	private static Object LOCK_NETLSTENER = new Object();
	private static Context sContext;

	public static void init(Context context) {
		try {
			// Each call builds a new receiver and overwrites the field, so uninit can only
			// unregister the latest one; failures are printed and swallowed.
			sNetworkChangeReceiver = new NetworkChangeReceiver(context);
			IntentFilter upIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(sNetworkChangeReceiver, upIntentFilter);
			sContext = context;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void uninit(Context context) {
		try {
			// Any failure here, such as init never having registered a receiver, is printed and
			// swallowed.
			context.unregisterReceiver(sNetworkChangeReceiver);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Wi-Fi is checked first, then mobile data, and each must be both available and connected;
		// any other transport, and any exception, gives false.
		try {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi
			if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
				return true;
			}
			NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // data
			if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int getCurrentNetworkCode(Context context) {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (isNetworkAvailable(context)) {
				// Only Wi-Fi and mobile types are mapped. Other types, no connection, and any
				// exception, such as a null active network, all end in TYPE_UNKONW.
				switch (activeNetworkInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					return TYPE_WIFI;
				case ConnectivityManager.TYPE_MOBILE:
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					int mobileNetworkType = telephonyManager.getNetworkType();
					return decodeMobileNetworkType(mobileNetworkType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TYPE_UNKONW;
	}
	/**
	 * 将移动网络类型映射为 2G/3G/4G
	 */
	private static int decodeMobileNetworkType(int networkType){
		// Maps the telephony subtype to a generation: NETWORK_TYPE_HSPA gives TYPE_3G and
		// NETWORK_TYPE_LTE gives TYPE_4G. Any subtype not listed gives TYPE_UNKONW.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return TYPE_2G;

		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return TYPE_3G;

		case TelephonyManager.NETWORK_TYPE_LTE:
			return TYPE_4G;

		default:
			break;
		}

		return TYPE_UNKONW;
	}
	/**
	 * 获取运营商类型
	 */
	public static int getNetworkOperatorType(Context context){
		// A null context, a SIM that is not ready, an operator string not five characters long, a
		// different MCC, or an unlisted MNC all give TYPE_UNKNOW.
		if (context != null) {
			try {
				TelephonyManager	telManager 		= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// SIM card insertion detection
				if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					// MCC + MNC of the SIM operator; MCC is china, MNC distinguishes the operator
					String NetworkOperator = telManager.getSimOperator();
					final int len_num = 5;
					// MCC plus a two-digit MNC. For example "46001" passes, and its tail "01"
					// matches MNC_CHINA_UNICOM to yield TYPE_CHINA_UNICOM, while a six-character
					// code with a three-digit MNC falls through.
					if (NetworkOperator.length() == len_num) {
						int position = 3;
						if (NetworkOperator.substring(0, position).equals(MCC_CHINA)) {
							NetworkOperator = NetworkOperator.substring(position);
							// MNC
							String MNC_CHINA_MOBILE	 	= "00";
							String MNC_CHINA_MOBILE_1	= "02";
							String MNC_CHINA_MOBILE_2	= "07";
							String MNC_CHINA_UNICOM 	= "01";
							String MNC_CHINA_UNICOM_1	= "06";
							String MNC_CHINA_TELECOM 	= "03";
							String MNC_CHINA_TELECOM_1	= "05";
							String MNC_CHINA_TIETONG	= "20";

							if (NetworkOperator.equals(MNC_CHINA_MOBILE) || NetworkOperator.equals(MNC_CHINA_MOBILE_1) ||
								NetworkOperator.equals(MNC_CHINA_MOBILE_2)) {
								return TYPE_CHINA_MOBILE;// China mobile
							} else if (NetworkOperator.equals(MNC_CHINA_UNICOM)||NetworkOperator.equals(MNC_CHINA_UNICOM_1)) {
								return TYPE_CHINA_UNICOM;// China unicom
							} else if (NetworkOperator.equals(MNC_CHINA_TELECOM)||NetworkOperator.equals(MNC_CHINA_TELECOM_1)) {
								return TYPE_CHINA_TELECOM;// China telecom
							} else if (NetworkOperator.equals(MNC_CHINA_TIETONG)) {
								return TYPE_CHINA_TIETONG;// China tietong
							}
						}
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return TYPE_UNKNOW;
	}
	
}
