/*
 * A response holding channel and live-chat ids, an address, a code, a message and a member list.
 */
package com.talmerex.live_session.model;

import java.util.ArrayList;

public class JoinLiveChatInfo extends BaseLiveChatInfo {
	public String channelId;
	public String livechatId;
	public ArrayList<LiveChatMember> result;
	public String address;
	public int code;
	public String message;
	public JoinLiveChatInfo() {
		super();
		// The list starts empty, so result is non-null right after construction.
		result = new ArrayList<LiveChatMember>();
	}
}
