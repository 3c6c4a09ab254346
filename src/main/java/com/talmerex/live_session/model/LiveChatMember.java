/*
 * One live-chat participant, held as a user id, a sequence number, a token and a group id.
 */
package com.talmerex.live_session.model;

public class LiveChatMember {
	public String uid;
	public long seq;
	public int token;
	public int groupId;
}
