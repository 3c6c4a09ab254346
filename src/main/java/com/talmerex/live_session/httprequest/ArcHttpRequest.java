/*
 * Adds a host and a path to the base request, sends GET or POST calls and parses the reply into
 * JSON. A caller sets the path (and optionally the host), appends parameters, then calls one
 * request method. That method builds the URL just before sending, so every parameter must be
 * appended before the call.
 */
package com.talmerex.live_session.httprequest;

import android.util.Log;

import com.talmerex.live_session.LiveSession;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ArcHttpRequest extends BaseHttpRequest {
	/**
	 * Set only by executeDataJsonArray, from the reply's code; a reply without a code gives 0,
	 * which equals ERR_OK.
	 */
	public int errno;
	public String msg;
	public final static int ERR_OK = 0;

	private static int resolutionLevel = -1;
	
	protected String method = null;
	protected String address = null;

	public ArcHttpRequest(String methodName) {
		super(LiveSession.getInstance().getHttpClient());
		method = methodName;
	}

	public ArcHttpRequest(String address,String methodName) {
		super(LiveSession.getInstance().getHttpClient());
		this.address = address;
		method = methodName;
	}

	void setRequestPathName(String methodName) {
		method = methodName;
	}
	
	void setRequestPathAddress(String adr) {
		address = adr;
	}

	protected void appendCommonParameter() {
	}

	protected void buildRequestUrl() {
		// The default host is written into the field, so later calls on this object reuse it.
		if(address == null) {
			address = "api.stg.videocloud.example";
		}
		buildUrl("https", address, method);
	}

	public String requestJsonGetResult() {
		buildRequestUrl();
		return super.executeJsonGetResult();
	}

	public JSONArray requestGetDataJsonArray() {
		String response = requestJsonGetResult();
		JSONObject dataObj = executeDataJSONObject(response);
		
		return executeDataJsonArray(dataObj);
	}

	public JSONArray requestPostDataJsonArray() {
		buildRequestUrl();

		String response = executePostResult();
		JSONObject dataObj = executeDataJSONObject(response);

		return executeDataJsonArray(dataObj);
	}

	protected JSONArray executeDataJsonArray(JSONObject jsonObject) {
		JSONArray array = null;
		if (jsonObject != null) {
			// Only the array path updates errno and msg; the object-returning methods leave them
			// as they were.
			errno = jsonObject.optInt("code");
			msg = jsonObject.optString("msg");
			array = jsonObject.optJSONArray("data");
		}

		return array;
	}
	
	public JSONObject requestGetDataJsonObject() {
		String response = requestJsonGetResult();

		return executeDataJSONObject(response); 
	}
	
	public JSONObject requestGetJsonObject() {
		String response = requestJsonGetResult();

		return executeDataJSONObject(response); 
	}

	public JSONObject requestPostDataJsonObject() {
		buildRequestUrl();

		String response = executePostResult();
		return executeDataJSONObject(response);
	}

	protected JSONObject executeDataJSONObject(String result) {
		Log.d("Response", "Response: " + result);
		// A failure code recorded by the execute call wins, so any transport error gives null
		// whatever the body holds.
		if (getResponeCode() != HttpResponeCode.HTTPRESPONE_OK) {
			return null;
		}
		try {
			// A reply shorter than 5 characters, such as {} with 2, is treated as empty and gives
			// null; a body that does not parse as an object also gives null.
			boolean hasContent = ((result != null) && (result.length() >= 5));
			if (hasContent) {
				return new JSONObject(result);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
