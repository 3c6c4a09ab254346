/*
 * A response with a code, a message and a nested CreateLiveChatBaseInfo result.
 */
package com.talmerex.live_session.model;

public class CreateLiveChatInfo extends BaseLiveChatInfo {
	public int code;
	public String message;
	public CreateLiveChatBaseInfo result;
}
