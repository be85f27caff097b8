/*
 * Result of one service call, created only through static factories. Failure results carry an
 * IServiceBase status code, plus the exception for STATUS_EXCEPTION. Success results carry status
 * 0 with either raw text or a JSON object. Callers check getStatus before reading data, as
 * AdNetworkHandler.updateAsyncResult does.
 */
package com.tencent.singlegame.adsdk.core;

import org.json.JSONObject;

/**
 * 一次服务请求的结果：状态码（0 为成功，其余见 IServiceBase）、返回数据或异常。
 */
public class ServiceResult {

	private int mStatus;
	private String mData;
	private JSONObject mJsonData;
	private Exception mError;

	/**
	 * Private so that every instance comes from a factory that fixes its status.
	 */
	private ServiceResult(int status) {
		mStatus = status;
	}

	public static ServiceResult makeTimeoutResult() {
		return new ServiceResult(IServiceBase.STATUS_RESULT_TIME_OUT);
	}

	public static ServiceResult makeNetworkUnavailableResult() {
		return new ServiceResult(IServiceBase.STATUS_NETWORK_UNAVAILALBE);
	}

	public static ServiceResult makeExceptionResult(Exception ex) {
		ServiceResult result = new ServiceResult(IServiceBase.STATUS_EXCEPTION);
		result.mError = ex;
		return result;
	}

	public static ServiceResult makeResultCodeNot200Result() {
		return new ServiceResult(IServiceBase.STATUS_RESULT_CODE_NOT_200);
	}

	/**
	 * Success carrying only text: getJsonData stays null unless setJsonData is called, and
	 * AdNetworkHandler treats a null JSON result as a failed request.
	 */
	public static ServiceResult makeResult(String data) {
		ServiceResult result = new ServiceResult(0);
		result.mData = data;
		return result;
	}

	public static ServiceResult makeResult(JSONObject data) {
		ServiceResult result = new ServiceResult(0);
		result.mJsonData = data;
		return result;
	}

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Non-null only for results built by makeExceptionResult.
	 */
	public Exception getError() {
		return mError;
	}

	public JSONObject getJsonData() {
		return mJsonData;
	}

	public void setJsonData(JSONObject jsonData) {
		mJsonData = jsonData;
	}
}
