package com.talmerex.live_session.model;

/**
 * Alert about fans or gifts, filled in by JsonUtil.parseMessageAlert.
 */
public class MessageAlert extends BaseNotice {
	//value:0 for a new fans, 1 for a fan send gift
    public int mType = 0;
    // means how many person has sent gift to live room
    public int mAmount=0;
    public String mUserId = null;

}
