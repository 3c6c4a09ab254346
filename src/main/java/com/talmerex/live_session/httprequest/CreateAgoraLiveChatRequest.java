/*
 * Sends eight signed values as query parameters in a GET to the rest path, on a host cut from a
 * caller-supplied URL, returning the parsed reply object or null.
 */
package com.talmerex.live_session.httprequest;

import org.json.JSONObject;

public class CreateAgoraLiveChatRequest extends ArcHttpRequest {
	
	public CreateAgoraLiveChatRequest(String url) {
		super("rest");
		// keep only the part between "http://" and the last '/'
		int start_index = url.indexOf("http://") + 7;
		int end_index = url.lastIndexOf("/");
		url = url.substring(start_index, end_index);

		// The kept text becomes the authority used by buildRequestUrl in place of the default
		// host.
		setRequestPathAddress(url);
	}

	@Override
	protected Object doInBackground(Object... params) {
		String accesskey = params[0].toString();
		String method = params[1].toString();
		String version = params[2].toString();
		String sig = params[3].toString();
		String timestamp = params[4].toString();
		String appId = params[5].toString();
		String channelId = params[6].toString();
		String keyType = params[7].toString();

		appendGetParameter("accessKey", accesskey);
		appendGetParameter("action", method);
		appendGetParameter("version", version);
		appendGetParameter("signature", sig);
		appendGetParameter("timestamp", timestamp);
		appendGetParameter("appid", appId);
		appendGetParameter("channel", channelId);
		appendGetParameter("keyType", keyType);

		JSONObject jb = requestGetDataJsonObject();
		if(jb == null) return null;

		return jb;
	}
}
