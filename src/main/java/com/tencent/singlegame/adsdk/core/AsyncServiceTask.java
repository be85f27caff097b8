/*
 * Wraps one IServiceBase request as a Runnable: run() calls makeRequest on the calling thread and
 * hands the result, with the task's token, to the listener. cancelWithTimeoutResult delivers a
 * timeout result instead. Each path clears the listener once a delivery returns, so the other path
 * then finds none.
 */
package com.tencent.singlegame.adsdk.core;

public class AsyncServiceTask implements Runnable{
	private IServiceBase mService;
	private IAsyncServiceTaskListener mListener;
	private String mToken;
	private ServiceResult mResult;
	public String mMd5;
	
	/**
	 * The token defaults to an empty string; it is only echoed back to the listener.
	 */
	public AsyncServiceTask(IServiceBase service, IAsyncServiceTaskListener listener){
		this.mService = service;
		this.mListener = listener;
		this.mToken = "";
	}
	
	public AsyncServiceTask(String token,IServiceBase service, IAsyncServiceTaskListener listener){
		this.mToken = token;
		this.mService = service;
		this.mListener = listener;
	}
	
	public void cancelWithTimeoutResult(){
		
		mResult = ServiceResult.makeTimeoutResult();
		try{
			if(mListener != null){
				mListener.updateAsyncResult(mToken, mResult);
				mListener = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	@Override
	public void run() {

		try{
			mResult = mService.makeRequest();
		}catch(Exception ex){
			mResult = ServiceResult.makeNetworkUnavailableResult();
		}

		// After a timeout the listener already has the timeout result, and the late one is dropped.
		if(mListener != null){
			mListener.updateAsyncResult(mToken, mResult);
			mListener = null;
		}
	}
	
}
