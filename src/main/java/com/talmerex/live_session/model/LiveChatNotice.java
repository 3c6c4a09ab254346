/*
 * A live-chat event notice holding its type, channel id, address, live-chat id and members, filled
 * by JsonUtil.parseLiveChatNotice.
 */
package com.talmerex.live_session.model;

import java.util.ArrayList;

public class LiveChatNotice extends BaseNotice {
    /**
     * Stays -1 until a parser copies the message's type field into it.
     */
    public int mType = -1;
    public ArrayList<LiveChatMember> mMembers;
    public String mChannelId = null;
    public String mAddress = null;
    public String mLiveChatId = null;

    public LiveChatNotice(){
        mMembers = new ArrayList<LiveChatMember>();
    }
}
