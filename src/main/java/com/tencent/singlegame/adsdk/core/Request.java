/*
 * Builds and runs one HTTP call for a ServiceParameters set. GET appends the encoded parameters to
 * the URL, and POST sends them as a form or multipart body. The response is read whole, decoded
 * with mEncoding and turned into a ServiceResult. fetchFromNet checks connectivity first and maps
 * failures to a result instead of throwing. makeAsyncTask wraps the request in an AsyncServiceTask
 * tagged with the MD5 of its GET URL, while JsonCache entries are keyed by the URL, the parameters
 * without time_stamp, and the method.
 */
package com.tencent.singlegame.adsdk.core;

import android.content.Context;

import com.tencent.singlegame.adsdk.core.data.JsonCache;
import com.tencent.singlegame.adsdk.core.data.Md5Sum;
import com.tencent.singlegame.adsdk.core.exception.NetworkConnectionException;
import com.tencent.singlegame.adsdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Request implements IServiceBase{

	private static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Sentinel meaning mJsonExpireTime has not yet been read from JsonCache; it is read lazily on
	 * first need.
	 */
	private static final long EXPIRE_TIME_INIT = -2;  // not load yet
	
	private Context mContext;
	private String mUrl;
	private boolean mForceFromNet;
	private ServiceParameters mParams;
	private String mMethod;
	private String mEncoding;
	
	private boolean isQueryCache;
	
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	private long mJsonExpireTime = EXPIRE_TIME_INIT;
	
	public Request(Context context, String url, boolean forceFromNet, ServiceParameters params){
		this(context, url, forceFromNet, params, METHOD_GET);
	}

	public Request(Context context, String url, boolean forceFromNet, ServiceParameters params, String method){
		this(context, url, forceFromNet, params, METHOD_GET, DEFAULT_ENCODING);
	}
	
	/**
	 * mEncoding only decodes the response body; query parameters use URLEncoder's default charset
	 * and form bodies use DEFAULT_ENCODING.
	 */
	public Request(Context context, String url, boolean forceFromNet, ServiceParameters params, String method, String encodeing){
		this.mContext = context;
		this.mUrl = url;
		this.mForceFromNet = forceFromNet;
		this.mParams = params;
		mMethod = method;
		mEncoding = encodeing;
		
		isQueryCache = true;
	}
	
	/**
	 * Hashes the full GET URL, time_stamp included, so two requests that differ only in time_stamp
	 * get different MD5s.
	 */
	public String getRequestMD5(){
		String url = mUrl + encodeParameters(mParams);
		return Md5Sum.makeMd5(url);
	}
	
	public AsyncServiceTask makeAsyncTask(String token, IAsyncServiceTaskListener listener){
		AsyncServiceTask task =  new AsyncServiceTask(token,this,listener);
		
		// This does not register the task with AsyncTaskManager.
		task.mMd5 = this.getRequestMD5();
		
		return task;
	}
	
	/**
	 * Fire-and-forget GET: it proceeds even when the network check fails, and every error,
	 * including those from execute, is swallowed, so the caller gets no signal.
	 */
	public void sendServiceTaskWithNoResult(){
		
		try{
			this.checkNetworkAvailable();
		}catch(NetworkConnectionException ex){
		}
		
		HttpGet request = null;
		HttpClient httpClient = null;
		
		try{
			String url = mUrl + encodeParameters(mParams);
			
			LogUtils.i("TLog GET url: " + url);
			
			request = new HttpGet(url);
			httpClient = getHttpClient(url);	
			HttpResponse response = httpClient.execute(request);
			// The answer is read off so the connection is released; a client made for this call
			// is shut down.
			EntityUtils.consume(response.getEntity());
			// Only the shared HTTPS client from HttpClientManager is kept alive; a
			// DefaultHttpClient built by getHttpClient serves this one call.
			if (httpClient != HttpClientManager.getHttpsClient()) {
				httpClient.getConnectionManager().shutdown();
			}
		}catch(Exception ex){
			
		}
	}

	@SuppressWarnings("unused")
	@Override
	public ServiceResult makeRequest() {
		ServiceResult result = null;
		try{
			String urlKey = mUrl + encodeParameters(mParams, true) + "?method=" + mMethod;
			
			result = fetchFromNet();
			// The result comes only from the network. After the first success with no error and
			// status 0, the cache expiry for urlKey is loaded.
			if (result != null && result.getError() == null && result.getStatus() == 0) {
				if (mJsonExpireTime == EXPIRE_TIME_INIT) {
					mJsonExpireTime = JsonCache.getExpireTime(urlKey);
				}
			} 
			
		}catch(Exception ex){
			ex.printStackTrace();
			result = ServiceResult.makeExceptionResult(ex);
		}
		
		return result;
	}
	
	/**
	 * Reads the expiry lazily but never compares against it. Returns the cached entry as a result,
	 * or null when caching is off, there is no record, or parsing fails.
	 */
	public ServiceResult fetchFromJsonCache(String urlKey) {
		if (mJsonExpireTime == EXPIRE_TIME_INIT) {
			mJsonExpireTime = JsonCache.getExpireTime(urlKey);
		}
		ServiceResult result = null;
		if (isQueryCache) {
			String data = JsonCache.getJson(mContext, urlKey);
			// NO_RECORD is the value that means the cache has no entry for this key; an
			// unparsable entry yields a null result.
			if (!JsonCache.NO_RECORD.equals(data)) {
				try {
					JSONObject object = new JSONObject(data);
					result = ServiceResult.makeResult(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return result;
	}
	
	private ServiceResult fetchFromNet(){

		ServiceResult result = null;
		
		try{
			this.checkNetworkAvailable();
		}catch(NetworkConnectionException ex){
			result = ServiceResult.makeNetworkUnavailableResult();
			return result;
		}
		
		try{
			// Method names are compared ignoring case; any other method leaves the result null.
			if (METHOD_GET.equalsIgnoreCase(mMethod)) {
				result = doGet();
			}else if(METHOD_POST.equalsIgnoreCase(mMethod)){
				result = doPost();
			}

		}catch(Exception ex){
			ex.printStackTrace();
			result = ServiceResult.makeExceptionResult(ex);
		} catch (Error error) {
			// 出现Error时按网络没有连接处理
			result = ServiceResult.makeNetworkUnavailableResult();
		}

		return result;
	}
	
	private void checkNetworkAvailable() throws NetworkConnectionException{
		if(!NetworkManager.isNetworkAvailable(mContext)){
			throw new NetworkConnectionException();
		}
	}
	
	private ServiceResult doGet() throws Exception{
		// Parameters, time_stamp included, go in the query string; with null params the bare URL
		// is requested.
		String url = mUrl + encodeParameters(mParams) ;
		LogUtils.i("service Get url:"+url);
		HttpGet request = new HttpGet(url);
		HttpClient httpClient = getHttpClient(url);
		HttpResponse response = httpClient.execute(request);
		return this.processResponse(response);
	}
	
	private ServiceResult doPost() throws Exception{
		// POST sends to mUrl unchanged, with the parameters only in the body; a null mParams
		// throws there and ends as an exception result.
		HttpPost request = new HttpPost(mUrl);
		setPostRequestEntity(request);

		HttpClient httpClient = getHttpClient(mUrl);
		HttpResponse response = httpClient.execute(request);

		return this.processResponse(response);
	}

	private static String encodeParameters(ServiceParameters params){
		return encodeParameters(params,false);
	}
	
	/**
	 * Returns "" for null params, otherwise "?" followed by key=value pairs joined by "&", with
	 * null keys and values becoming empty. For example a=1 and b="x y" give "?a=1&b=x+y". With
	 * ignoreTimestamp the time_stamp pair is left out, but its "&" is still written.
	 */
	public static String encodeParameters(ServiceParameters params, boolean ignoreTimestamp){
		
		String result = "";
		
		if(params != null){
			
			StringBuilder sb = new StringBuilder();
			sb.append("?");
			for(int i=0;i<params.size();i++){
				if(i != 0){
					sb.append("&");
				}
				String key = params.getKey(i);
				
				if(key == null){
					key = "";
				}
				
				if(!ignoreTimestamp || !"time_stamp".equals(key)){
				
					String value = params.getValue(i);
					if(value == null){
						value = "";
					}
					
					// The one-argument URLEncoder.encode uses the platform default charset, not
					// mEncoding.
					sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));
				}
			}
			result = sb.toString();
		}
		
		return result;
	}
	
	private HttpClient getHttpClient(String strUrl) throws MalformedURLException{
		
		HttpClient httpClient;
		
		URL url = new URL(strUrl);
		
		// Only an exact http scheme gets a new DefaultHttpClient; https and any other scheme share
		// HttpClientManager's client. A malformed URL throws MalformedURLException.
		if("http".equalsIgnoreCase(url.getProtocol())){
			httpClient = new DefaultHttpClient();
		}else{
			httpClient = HttpClientManager.getHttpsClient();
		}
		return httpClient;
	}
	
	private void setPostRequestEntity(HttpPost request) throws UnsupportedEncodingException{
			// Without files, the pairs form a UTF-8 url-encoded body. With files, a multipart body
			// is built, with its string values and all part names URL-encoded first.
			if (mParams.fileSize() == 0) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				for (int i = 0; i < mParams.size(); i++) {
					params.add(new BasicNameValuePair(mParams.getKey(i), mParams
							.getValue(i)));
				}

				HttpEntity httpEntity = new UrlEncodedFormEntity(params,
						DEFAULT_ENCODING);
				request.setEntity(httpEntity);
			} else {
				MultipartEntity multiEntity = new MultipartEntity();
				for (int i = 0; i < mParams.size(); i++) {
					ContentBody body = new StringBody(URLEncoder.encode(mParams
							.getValue(i)));
					multiEntity.addPart(
							URLEncoder.encode(mParams.getKey(i)), body);
				}
				for (int i = 0; i < mParams.fileSize(); i++) {
					ServiceParameters.mimeFile kFile = mParams
							.getFileValue(i);
					ContentBody body = new FileBody(kFile.file,
							kFile.mimeType);
					multiEntity.addPart(
							URLEncoder.encode(mParams
									.getFileKey(i)), body);
				}
				request.setEntity(multiEntity);
			}
	}
	
	private ServiceResult processResponse(final HttpResponse response) throws Exception {
		HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		
		byte[] bytes = readStream(is);
		String data = new String(bytes, mEncoding);
		// Strips every CRLF pair from the whole body before parsing.
		data = data.replaceAll("\r\n", "");
		
		ServiceResult result = null;
		
		int resCode = response.getStatusLine().getStatusCode();
		// Integer division picks the status class: 204 gives 2 and takes the success path, while
		// 404 gives 4 and yields the code-not-200 result whatever the body holds.
		if(resCode / 100 == 2){
			result = processResponseSuccess(data);
		}else{
			result = processResponseNotSuccess(data);
		}
		return result;
	}
	
	/**
	 * An empty body gives a null result; a body that is not a JSON object throws JSONException,
	 * which fetchFromNet turns into an exception result.
	 */
	private ServiceResult processResponseSuccess(String data) throws JSONException {

		ServiceResult result = null;

		if (data != null && data.length() > 0) {
			JSONObject object = new JSONObject(data);
			result = ServiceResult.makeResult(data);
			result.setJsonData(object);
		}

		return result;
	}
	
	private ServiceResult processResponseNotSuccess(String data){
		LogUtils.i("service: " + mUrl + ", msg: " + data);
		return ServiceResult.makeResultCodeNot200Result();
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		outputStream.close();
		inputStream.close();
		return outputStream.toByteArray();
	}

	
	/**
	 * Affects only how later response bodies are decoded.
	 */
	public void setEncoding(String encoding) {
		this.mEncoding = encoding;
	}
	
	/**
	 * Uses the same encoding as a GET, time_stamp included; null params give the host unchanged.
	 */
	public static String makeUrl(String host, ServiceParameters params){
		return host + encodeParameters(params);
	}
}
