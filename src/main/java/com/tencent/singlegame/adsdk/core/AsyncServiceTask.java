package com.tencent.singlegame.adsdk.core;

/**
 * Runs one service request and hands its result to the listener at most once, because the listener
 * is cleared after the first delivery.
 */
public class AsyncServiceTask implements Runnable{
	private IServiceBase mService;
	private IAsyncServiceTaskListener mListener;
	private String mToken;
	private ServiceResult mResult;
	public String mMd5;
	
	private boolean mIsCanceledForTimeout = false;
	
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
		
		try{
			if(mIsCanceledForTimeout && mListener != null){
				mListener.updateAsyncResult(mToken, mResult);
				mListener = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// The timeout result is stored here but only delivered if this method is called a second
		// time or when run() finishes afterwards.
		mResult = ServiceResult.makeTimeoutResult();
		mIsCanceledForTimeout = true;
		
	}

	@Override
	public void run() {

		try{
			mResult = mService.makeRequest();
		}catch(Exception ex){
			mResult = ServiceResult.makeNetworkUnavailableResult();
		}

		// If a timeout already set the flag, the real result overwrites the timeout result before
		// delivery.
		if(mListener != null){
			mListener.updateAsyncResult(mToken, mResult);
			mListener = null;
		}
	}
	
}
