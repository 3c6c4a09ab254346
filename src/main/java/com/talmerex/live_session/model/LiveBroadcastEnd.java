package com.talmerex.live_session.model;

/**
 * Notice that a broadcast ended; mEndType is read from the "type" key.
 */
public class LiveBroadcastEnd extends BaseNotice {
    //if +60s there is no anchor come back ,the livebroadcast auto finish
    //if anchor call APIstop mEndType = 0;
    public int mEndType = 0;
}
