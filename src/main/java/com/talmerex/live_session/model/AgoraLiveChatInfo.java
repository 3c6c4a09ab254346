/*
 * Holds the Agora app ID, channel key and app certificate as plain strings.
 */
package com.talmerex.live_session.model;

public class  AgoraLiveChatInfo {
	public String agoraAppID;
	public String agoraChannelKey;
	public String agoraAppCertificate;
}
