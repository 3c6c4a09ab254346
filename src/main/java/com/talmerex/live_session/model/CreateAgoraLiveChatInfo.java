/*
 * A response with a success flag, code, message and a nested AgoraLiveChatInfo result.
 */
package com.talmerex.live_session.model;

public class CreateAgoraLiveChatInfo extends BaseLiveChatInfo {
    public boolean success;
	public int code;
	public String message;
	public AgoraLiveChatInfo result;
}
