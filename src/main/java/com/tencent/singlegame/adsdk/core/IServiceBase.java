/*
 * Contract for a request that runs synchronously and returns a ServiceResult; Request implements
 * it, AsyncServiceTask runs it, and the constants are its failure status codes.
 */
package com.tencent.singlegame.adsdk.core;

import com.tencent.singlegame.adsdk.core.exception.NetworkConnectionException;

public interface IServiceBase {
	public static final int STATUS_RESULT_CODE_NOT_200 = -200;
	public static final int STATUS_EXCEPTION = -201;
	public static final int STATUS_EMPTY_RESULT = -202;
	public static final int STATUS_RESULT_TIME_OUT = -203;
	public static final int STATUS_NETWORK_UNAVAILALBE = 400;
	ServiceResult makeRequest() throws NetworkConnectionException;
	
}
