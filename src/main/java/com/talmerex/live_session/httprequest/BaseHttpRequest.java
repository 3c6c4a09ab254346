/*
 * Wraps a Uri.Builder and an Apache HttpClient in an asynchronous task to send one GET or POST
 * request and return the body as a string. Subclasses shape the URL with buildUrl, add query or
 * form parameters, then call one execute method, which reads the builder's current state. Errors
 * are not thrown: the execute methods return null and record the cause in mResponeCode, which
 * starts as OK. On completion onPostExecute hands the result to the registered callback.
 */
package com.talmerex.live_session.httprequest;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talmerex.live_session.util.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class BaseHttpRequest extends ParallelAsyncTask<Object, Object, Object>{
	/**
	 * Accumulates scheme, authority, path and query for the next request; the single-string
	 * buildUrl and buildFromUrl replace it wholesale.
	 */
	private Uri.Builder mBuilder = null;
	private HttpClient mHttpClient = null;
	protected BaseHttpRequest mRequest = null;
	protected HttpRequestCallback mCallback = null;
	/**
	 * The execute methods only ever move this away from OK, so callers read it after a call to
	 * tell an empty body from a failed transfer.
	 */
	protected HttpResponeCode mResponeCode = HttpResponeCode.HTTPRESPONE_OK;
	/**
	 * Created on the first form parameter; stays null if none were added.
	 */
	private List<NameValuePair> mPostParamList;
	
	public interface HttpRequestCallback {
		public void OnRequestReturn(BaseHttpRequest request, Object data);
	}
	
	public BaseHttpRequest(HttpClient httpClient) {
		mBuilder = new Uri.Builder();
		mHttpClient = httpClient;
	}
	
	public static void initBaseHttpRequest() {
		
	}
	public void setHttpRequestCallback(HttpRequestCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
	
	}

	public HttpResponeCode getResponeCode() {
		return mResponeCode;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Without a registered callback the result is dropped.
		if (mCallback != null) {
			mCallback.OnRequestReturn(this, result);
		}
	}
	
	protected void appendGetParameter(String key, String value) {
		// Empty or null keys are skipped silently.
		if(!TextUtils.isEmpty(key)) {
			mBuilder.appendQueryParameter(key, value);
		}
	}
	
	protected void appendPostParameter(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			// Duplicate keys are kept and sent in insertion order.
			if (mPostParamList == null) {
				mPostParamList = new ArrayList<NameValuePair>();
			}
			BasicNameValuePair param = new BasicNameValuePair(key, value);
			mPostParamList.add(param);
		}
	}
	
	protected void appendGetParameter(Map<String, String> params) {
		// Unlike the single-pair form, keys here are not checked for emptiness; a null map adds
		// nothing.
		if (params != null) {
			Set<Entry<String, String>> entries = params.entrySet();
			for(Entry<String, String> entry : entries) {
				mBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}
	}
	
	protected void buildUrl(String scheme, String authority, String path) {
		// Query parameters already appended survive, since only scheme, authority and path are
		// replaced.
		this.mBuilder.scheme(scheme);
		this.mBuilder.authority(authority);
		this.mBuilder.path(path);
	}
	
	protected void buildUrl(String url) {
		// Starts a fresh builder from the parsed URL, so query parameters appended earlier are
		// lost; call this before appending.
		this.mBuilder = Uri.parse(url).buildUpon();
	}
	
	protected void buildFromUrl(String url) {
		this.mBuilder = Uri.parse(url).buildUpon();
 	}
	
	private String getUrl() {
		return mBuilder.build().toString();
	}
	
	private String getAuthority() {
		return mBuilder.build().getAuthority();
	}
	
	public String executeJsonGetResult() {
		HttpResponse response = null;
		String url =  getUrl();
		String result = null;
		// Without a client, null is returned without sending and without touching the response
		// code.
		if(mHttpClient == null || url == null) return result;

		Log.e("http request url", "http request url ===== "+url);

		HttpGet httpGet = new HttpGet(url);
		try {
			response = mHttpClient.execute(httpGet);
			result = JsonUtil.getJsonStringFromHttpResponse(response);
			
			Log.e("http request url", "http request body ===== "+result);
		} catch (UnknownHostException e) {
			// A host that cannot be resolved is recorded as FAILURE.
			mResponeCode = HttpResponeCode.HTTPRESPONE_FAILURE;
			Log.e("http request url", getAuthority() + " can't arrived, please check network or host !");
		} catch (Exception e) {
			// result is assigned only after execute returns, so while response is still null any
			// exception from execute, not only a timeout, is recorded as TIMEOUT; an exception
			// after a response exists is recorded as UNKNOWN.
			if (response == null){
				if(httpGet != null && TextUtils.isEmpty(result)) {
					mResponeCode = HttpResponeCode.HTTPRESPONE_TIMEOUT;
					Log.e("http request url", url + " request timeout error !");
				}
			} else {
				mResponeCode = HttpResponeCode.HTTPRESPONE_UNKNOWN;
				Log.e("http request url", url + " request unkown error !");
			}
		}

		return result;
	}
	
	public String executeGetResult() {
		HttpResponse response = null;
		String url =  getUrl();
		String result = null;
		if(mHttpClient == null || url == null) return result;
		
		HttpGet httpGet = new HttpGet(url);
		try {
			response = mHttpClient.execute(httpGet);
			// Decodes the entity as UTF-8 directly, where executeJsonGetResult hands the whole
			// response to JsonUtil.
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (UnknownHostException e) {
			mResponeCode = HttpResponeCode.HTTPRESPONE_FAILURE;
			Log.e("http request url", getAuthority() + " can't arrived, please check network or host !");
		} catch (Exception e) {
			e.printStackTrace();
			if (response == null){
				if(httpGet != null && TextUtils.isEmpty(result)) {
					mResponeCode = HttpResponeCode.HTTPRESPONE_TIMEOUT;
					Log.e("http request url", url + " request timeout error !");
				}
			} else {
				mResponeCode = HttpResponeCode.HTTPRESPONE_UNKNOWN;
				Log.e("http request url", url + " request unkown error !");
			}
		}

		return result;
	}
	
	public String executePostResult() {
		String url =  getUrl();
		String result = null;
		if(mHttpClient == null || url == null) return null;
		
		Log.e("http post url", "executePostResult http request url ===== "+url);
		
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response = null;
		try {			
			// The form body is built inside the try, so an exception here also comes before any
			// response and is recorded as TIMEOUT.
			UrlEncodedFormEntity sEntity = new UrlEncodedFormEntity(mPostParamList, "UTF-8");
			httpPost.setEntity(sEntity);
			
			response = mHttpClient.execute(httpPost);
			// A response without an entity leaves result null while the code stays OK.
			if (response != null) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {	
					result = EntityUtils.toString(resEntity, "UTF-8");
				}
			}
		} catch (UnknownHostException e) {
			mResponeCode = HttpResponeCode.HTTPRESPONE_FAILURE;
			Log.e("http post url", getAuthority() + " can't arrived, please check network or host !");
		} catch (Exception e){
			if (response == null){
				if(httpPost != null && TextUtils.isEmpty(result)) {
					mResponeCode = HttpResponeCode.HTTPRESPONE_TIMEOUT;
					Log.e("http post url", url + " request timeout error !");
				}
			} else {
				mResponeCode = HttpResponeCode.HTTPRESPONE_UNKNOWN;
				Log.e("http post url", url + " request unkown error !");
			}
		}
		
		return result;
	}

	public String executeJsonPostResult(byte[] data) {
		String  url =  getUrl();
		String result = null;
		if(mHttpClient == null || url == null) return null;
		Log.e("http post url", "executeJsonPostResult http request url ===== " + url);

		HttpPost httpPost = new HttpPost(url);

		HttpResponse response = null;
		try {
			// 请求体
			if (data != null) {
				httpPost.setEntity(new ByteArrayEntity(data));
			} else {
				httpPost.setEntity(new UrlEncodedFormEntity(mPostParamList, "UTF-8"));
			}

			response = mHttpClient.execute(httpPost);
			result = JsonUtil.getJsonStringFromHttpResponse(response);
		} catch (UnknownHostException e) {
			mResponeCode = HttpResponeCode.HTTPRESPONE_FAILURE;
			Log.e("http post url", getAuthority() + " can't arrived, please check network or host !");
		} catch (Exception e){
			if (response == null){
				if(httpPost != null && TextUtils.isEmpty(result)) {
					mResponeCode = HttpResponeCode.HTTPRESPONE_TIMEOUT;
					Log.e("http post url", url + " request timeout !");
				}
			} else {
				mResponeCode = HttpResponeCode.HTTPRESPONE_UNKNOWN;
				Log.e("http post url", url + " request error !");
			}
		}

		return result;
	}

	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try {
			// Reads through a 524288-character buffer (1024 * 512).
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1024 * 512);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        StringBuilder sb = new StringBuilder();
        String line = null;
 
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gains a newline, so input a\r\nb becomes a\nb\n.
                sb.append((line + "\n"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here even after a read error, so the caller must not reuse it.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
 
        return sb.toString();
    }
}
