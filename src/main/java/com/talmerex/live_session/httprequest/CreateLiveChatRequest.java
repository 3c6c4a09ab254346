/*
 * Posts seven signed form fields to the rest path and returns the parsed reply object or null.
 */
package com.talmerex.live_session.httprequest;

import org.json.JSONObject;

public class CreateLiveChatRequest extends ArcHttpRequest {

    public CreateLiveChatRequest() {
        super("rest");
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Entries are read by position and each must be non-null before anything is sent.
        String accesskey = params[0].toString();
        String method = params[1].toString();
        String version = params[2].toString();
        String sig = params[3].toString();
        String timestamp = params[4].toString();
        String channelId = params[5].toString();
        String uid = params[6].toString();

        appendPostParameter("accessKey", accesskey);
        appendPostParameter("action", method);
        appendPostParameter("version", version);
        appendPostParameter("signature", sig);
        appendPostParameter("timestamp", timestamp);
        // This key differs from the id used by the close, join and leave requests for the same
        // value.
        appendPostParameter("channelId", channelId);
        appendPostParameter("uid",uid);

        JSONObject jb = requestPostDataJsonObject();
        if(jb == null) return null;

        return jb;
    }
}
