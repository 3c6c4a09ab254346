/*
 * Holds the shared constants of the session layer: result codes, numeric command and notice types,
 * string keys for message and response maps, request outcomes, connection states and broadcast
 * types. The class has no behaviour of its own. LiveSessionService reads the connection states to
 * decide whether its heartbeat keeps running.
 */
package com.talmerex.live_session;

/**
 * 会话相关常量
 */
public class LiveSessionTypes {
    /** 成功 **/
    public static final int SUCCESS = 0;

    /**
     * 失败
     */
    public static final int FAILED = 1;

    /**
     *  cmd 指令类型
     */

    /** 系统通知 / 强制抢占下线 */
    public static final int MESSAGETYPE_BROADCAST_ENDED = 102; // 直播已经停止/强制下线；

    /** CMD指令  */
    public static final int MESSAGETYPE_ENTERROOM = 1; // 进入直播间；
    /**
     * The numbering groups the types: room commands use 1 to 3, notices 101 to 103 and exclusive
     * chat events 200 to 203.
     */
    public static final int MESSAGETYPE_LEAVEROOM = 2; // 离开直播间；
    public static final int MESSAGETYPE_HEARTBEAT = 3; // 心跳信令
    public static final int MESSAGETYPE_MESSSAGE_ALERT = 101; // 通知消息
    public static final int MESSAGETYPE_SYSTEM_NOTICE = 103; // 系统通知

    /** 未定义：保留 */
    public static final int MESSAGETYPE_NULL = 0;

    /** 专属聊天相关消息下发 */
    public static final int MESSAGETYPE_CREATE_LIVECHAT = 200;  // 创建专属聊天；
    public static final int MESSAGETYPE_JOIN_LIVECHAT = 201;   // 加入专属聊天；
    public static final int MESSAGETYPE_LEAVE_LIVECHAT = 202;  // 专属聊天有用户离开推送；
    public static final int MESSAGETYPE_END_LIVECHAT = 203;  // 关闭专属聊天；

    /** 其他类型消息指令*/
    public static final int MESSAGETYPE_LIVECHAT = 2101;


    /** agora.io  */
    public static final String LiveSessionKey_AgoraChannelKey = "ChannelKey";
    /**
     * String keys are case-sensitive, so ChannelKey and agoraAppID must be used with exactly this
     * capitalisation.
     */
    public static final String LiveSessionKey_AgoraAppID = "agoraAppID";
    public static final String LiveSessionKey_AgoraAppCertificate = "agoraAppCertificate";

    /** 直播间 key */
    public static final String LiveSessionKey_Message = "message";
    /**
     * Each constant's value, not its name, is the key. The values are lower camel case, such as
     * lmId and groupId.
     */
    public static final String LiveSessionKey_Seq = "seq";
    public static final String LiveSessionKey_Signature = "signature";
    public static final String LiveSessionKey_UserId = "userId";
    public static final String LiveSessionKey_Version = "version";
    public static final String LiveSessionKey_Action = "action";
    public static final String LiveSessionKey_LmId = "lmId";
    public static final String LiveSessionKey_Code = "code";
    public static final String LiveSessionKey_GroupId = "groupId";

    /** 鉴权 */
    public static final String LiveSessionKey_AccessSecret = "accessSecret";
    public static final String LiveSessionKey_AccessKey = "accessKey";

    /** 用户手机签名信息 */
    public static final String LiveSessionKey_KeyType= "keyType";
    public static final String LiveSessionKey_Address = "address";
    public static final String LiveSessionKey_Sign = "sign";
    public static final String LiveSessionKey_Token = "token";
    public static final String LiveSessionKey_AppId = "appid";
    public static final String LiveSessionKey_TimeStamp = "timestamp";


    /** 返回数据解析key */
    public static final String LiveSessionKey_Result = "result";
    /**
     * Keys for parsing returned data. uId has a capital I, unlike userId above, so the two are
     * separate keys.
     */
    public static final String LiveSessionKey_Type = "type";
    public static final String LiveSessionKey_Channel = "channel";
    public static final String LiveSessionKey_Amount = "amount";
    public static final String LiveSessionKey_Id = "id";
    public static final String LiveSessionKey_Uid = "uId";
    public static final String LiveSessionKey_Members = "members";

    /** 服务器接口请求结果状态 */
    public static final int HTTPRESPONE_OK = 0;
    /**
     * Request outcomes follow 0 for OK, the same value as SUCCESS, with failure, timeout and
     * unknown after it in that order.
     */
    public static final int HTTPRESPONE_FAILURE = 1;
    public static final int HTTPRESPONE_TIMEOUT = 2;
    public static final int HTTPRESPONE_UNKNOWN = 3;

    /** 直播间status状态 */
    public static final int LIVESESSIONSTATUS_NULL = 1000; // 无状态
    /**
     * LiveSessionService starts at LIVESESSIONSTATUS_NULL and runs its heartbeat only while the
     * status equals LIVESESSIONSTATUS_CONNECTTED.
     */
    public static final int LIVESESSIONSTATUS_CONNECTTED = 1001; //socket 连接
    public static final int LIVESESSIONSTATUS_DISCONNECTTED = 1002; // socket 断开

    /**
     * The broadcast types use 0, 2 and 3, and no constant here has the value 1.
     */
    public static final int BROADCAST_MESSAGE_TYPE_STOP = 0;
    public static final int BROADCAST_MESSAGE_TYPE_CHOKE = 2;
    public static final int BROADCAST_MESSAGE_TYPE_FORBID = 3;
}
