/*
 * Holds a numeric result code and message that live-chat response classes extend.
 */
package com.talmerex.live_session.model;

public class BaseLiveChatInfo {
	public int code;
	public String message;
}
