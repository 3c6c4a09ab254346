package com.talmerex.live_session;

import com.talmerex.live_session.model.AgoraLiveChatInfo;
import com.talmerex.live_session.model.CreateLiveChatBaseInfo;
import com.talmerex.live_session.model.JoinLiveChatInfo;
import com.talmerex.live_session.model.LiveChatMember;

import java.util.ArrayList;
import java.util.HashMap;

public interface LiveSessionInterface {


    void lostConnectionToServer();

    /**
     * 进入直播间
     * @param result
     */
    void enterLiveRoomWithReason(String result);
    /**
     * 离开直播间
     * @param result
     */
    void leaveLiveRoomWithReason(String result);

    /**
     * 系统消息
     * @param result
     */
    void systemNoticeSentWithMessage(String result);



    /**
     * 专属聊天状态改变
     * @param statusCode
     * @param accessKey
     * @param description
     */
    void liveChatServiceChanged(int statusCode, String accessKey, String description);
    /**
     * 创建专属聊聊
     * @param resultCode
     * @param description
     * @param info
     */
    void createLiveChatWithReason(int resultCode, String description, CreateLiveChatBaseInfo info);

    /**
     * 创建 Agora 语音任务
     * @param resultCode
     * @param description
     * @param info
     */
    void createAgoraLiveChatWithReason(int resultCode, String description, AgoraLiveChatInfo info);

    /**
     * 加入专属聊聊
     *
     * @param resultCode
     * @param description
     * @param joinInfo
     */
    void joinLiveChatWithReason(int resultCode, String description, JoinLiveChatInfo joinInfo);

    /**
     * 离开专属聊聊
     * @param resultCode
     * @param description
     * @param chatMemberList
     */
    void leaveLiveChatWithReason(int resultCode, String description, ArrayList<LiveChatMember> chatMemberList);

    /**
     * 关闭专属聊聊
     * @param resultCode
     * @param description
     * @param chatMemberList
     */
    void endLiveChatWithReason(int resultCode, String description, ArrayList<LiveChatMember> chatMemberList);



    /**
     * 服务器下发信令信息
     * @param  hashMap
     */
    void notificationsSentWithInfo(HashMap hashMap);

    /**
     * 直播结束
     * @param liveInfo
     * @param type
     */
    void liveBroadcastEndedWithReason(String liveInfo, int type);

    /**
     * 踢出
     */
    void kickOffLiveChatWithReason(int resultCode, String description, ArrayList<LiveChatMember> chatMemberList);


}
