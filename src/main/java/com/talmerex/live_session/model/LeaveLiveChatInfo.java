/*
 * A response that holds only its own result code and message fields.
 */
package com.talmerex.live_session.model;

public class LeaveLiveChatInfo extends BaseLiveChatInfo {
	public int code;
	public String message;
}
