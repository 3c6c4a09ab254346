/*
 * Shared integer constants for the camera recorder and live-chat code: message kinds, camera-init
 * results, layout and position choices, codec and output flags, license results and query keys,
 * and grouped error, warning and info codes. Most code groups are a private base plus a small
 * offset, so each group gets its own numeric range, such as 0x2101-0x2105 for audio input or
 * 0x3064-0x3070 for live-chat errors. Values repeat across groups, so a number identifies a
 * constant only together with the callback or query that produced it.
 */
package com.talmerex.camerarecorder;

import android.hardware.Camera;

/**
 * Carries no state or behaviour of its own; every field is a static final int, and the two facing
 * values are taken from the platform's Camera.CameraInfo.
 */
public class CameraTypes {

    /**
     * Message kinds: recorder info, error and extended info are 0x10000-0x10002, and live-chat
     * info and error are 0x10010-0x10011; the live-chat audio and video kinds use a separate
     * 0x20000 block in which each data kind is its info kind plus 0x10.
     */
    public final static int MEDIA_RECORDER_INFO = 0x10000;
    public final static int MEDIA_RECORDER_ERROR = 0x10001;
    public final static int MEDIA_RECORDER_INFO_EX = 0x10002;
    public final static int MEDIA_LIVECHAT_INFO = 0x10010;
    public final static int MEDIA_LIVECHAT_ERROR = 0x10011;
    public final static int MEDIA_LIVECHAT_AUDIO_INFO = 0X20000;
    public final static int MEDIA_LIVECHAT_VIDEO_INFO = 0X20001;
    public final static int MEDIA_LIVECHAT_AUDIO_DATA = 0X20010;
    public final static int MEDIA_LIVECHAT_VIDEO_DATA = 0X20011;

    /* Camera init return error code*/
    public final static int CAMERA_INIT_SUCCESS = 0;              //初始化成功

    /**
     * All camera-init failures are negative, so any result below CAMERA_INIT_SUCCESS (0) is a
     * failure; the expired-license case is -100, well apart from the -1 to -3 codes.
     */
    public final static int CAMERA_INIT_FAILED = -1;                //打开相机错误
    public final static int CAMERARECORD_SDK_EXPIRED = -100;                //授权过期
    public final static int CAMERA_NOT_SUPPORT_RESOLUTION = -2;     //不支持的分辨率
    public final static int CAMERA_NOT_AUTHORIZED = -3;             //没有摄像头权限

    /* Frame Layout Params */
    public final static int FILL_IN = 1;
    public final static int FILL_OUT = 2;
    public final static int FULL_SCREEN = 3;
    /**
     * 0x9004 lies inside the 0x9000 streaming range defined further down, between
     * MEDIA_ERR_CONNECTERROR (0x9003) and MEDIA_ERR_ENCODEVIDEO (0x9005).
     */
    public final static int MEDIA_CONNECTED = 0x9004;                    //连接到流媒体服务器

    public final static int RECORD_CODEC_TYPE_H264 = 0x0101;                    //H.264视频
    public final static int RECORD_CODEC_TYPE_AAC = 0x1001;                    //AAC音频

    public final static int RECORD_FILE_TYPE_TCP = 1;

    /**
     * General errors count up from 0: MEDIA_ERR_NONE is 0, MEDIA_ERR_INVALID_PARAM is 0 + 2 = 2,
     * and the watermark errors are 10 and 11.
     */
    private final static int MEDIA_ERR_GENERAL_BASE = 0;                        // 通用错误缺省值
    public final static int MEDIA_ERR_NONE = MEDIA_ERR_GENERAL_BASE;         // 无错误
    public final static int MEDIA_ERR_UNKOWN = MEDIA_ERR_GENERAL_BASE + 1;   /* 未知错误 */
    public final static int MEDIA_ERR_INVALID_PARAM = MEDIA_ERR_GENERAL_BASE
            + 2;                                                                    /* 函数调用参数非法 */
    public final static int MEDIA_ERR_MEM_NOT_ENOUGH = MEDIA_ERR_GENERAL_BASE
            + 3;                    /* 无法分配足够内存 */
    public final static int MEDIA_ERR_OPERATION_NOT_SUPPORT = MEDIA_ERR_GENERAL_BASE
            + 4;                    /* 不支持的操作 */
    public final static int MEDIA_ERR_NOT_READY = MEDIA_ERR_GENERAL_BASE
            + 5;                    /* 组件没有准备就绪 */
    public final static int MEDIA_ERR_NOT_INIT = MEDIA_ERR_GENERAL_BASE + 8;

    public static final int MEDIA_ERR_WATER_MARK_BITMAP_NOT_EXIST = MEDIA_ERR_GENERAL_BASE + 10;

    public static final int MEDIA_ERR_WATER_MARK_RECT_NOT_AVAILABLE = MEDIA_ERR_GENERAL_BASE + 11;

    /**
     * Audio-input failures run from 0x2101 for open to 0x2105 for stop; each Chinese description
     * comment in this group sits under the constant it describes.
     */
    private static final int MEDIA_ERR_AUDIOINPUT_BASE = 0x2100;
    public static final int MEDIA_ERR_AUDIO_INPUT_OPEN = MEDIA_ERR_AUDIOINPUT_BASE + 1;

    /* 音频输入开启失败 */
    public static final int MEDIA_ERR_AUDIO_INPUT_CLOSE = MEDIA_ERR_AUDIOINPUT_BASE + 2;

    /* 音频输入关闭失败 */
    public static final int MEDIA_ERR_AUDIO_INPUT_RECORDING = MEDIA_ERR_AUDIOINPUT_BASE + 3;

    /* 音频正在录音 */
    public static final int MEDIA_ERR_AUDIO_INPUT_PAUSE = MEDIA_ERR_AUDIOINPUT_BASE + 4;

    /* 音频暂停操作失败 */
    public static final int MEDIA_ERR_AUDIO_INPUT_STOP = MEDIA_ERR_AUDIOINPUT_BASE + 5;

    /* 音频停止操作失败 */

    private static final int MEDIA_ERR_RECORDER_BASE = 0x2000;
    /**
     * Recorder warnings and errors use separate bases, so the warnings are 0x1001 and 0x1002 and
     * the errors are 0x2001 and 0x2002.
     */
    public static final int MEDIA_RECORDER_WARN_BASE = 0x1000;
    public static final int MEDIA_ERR_RECORDER_WRONG_STATE = MEDIA_ERR_RECORDER_BASE
            + 1;                    /* 录制器状态非法,不能执行当前操作 */
    public static final int MEDIA_ERR_RECORDER_UNSUPPORT_RESOLUTION = MEDIA_ERR_RECORDER_BASE
            + 2;                                                                                        /* TALMEREX_OUTPUT_VIDEO_WIDTH 和 TALMEREX_OUTPUT_VIDEO_HEIGHT属性 */
    public static final int MEDIA_RECORDER_WARN_RESOLUTION_DEPRECATED = MEDIA_RECORDER_WARN_BASE
            + 1;        /* 当前分辨率不推荐使用 */
    public static final int MEDIA_RECORDER_WARN_FILE_EXIST = MEDIA_RECORDER_WARN_BASE
            + 2;                    /* 媒体文件已存在 */

    /**
     * The base is 1024 (0x400), so the network streaming errors run from 1025 for the timeout to
     * 1030 for the send failure.
     */
    private static final int MEDIA_ERR_STREAMING_NETWORK_BASE = 1024;
    public static final int MEDIA_ERR_STREAMING_N_TIMEOUT = MEDIA_ERR_STREAMING_NETWORK_BASE
            + 1;                    // 流媒体超时

    public static final int MEDIA_ERR_STREAMING_N_CONNFAIL = MEDIA_ERR_STREAMING_NETWORK_BASE
            + 2;                    // 流媒体连接失败
    public static final int MEDIA_ERR_STREAMING_N_RECVTIMEOUT = MEDIA_ERR_STREAMING_NETWORK_BASE
            + 3;                    // 流媒体接收超时
    public static final int MEDIA_ERR_STREAMING_N_RECVFAIL = MEDIA_ERR_STREAMING_NETWORK_BASE
            + 4;                        // 流媒体接收失败
    public static final int MEDIA_ERR_STREAMING_N_SENDTIMEOUT = MEDIA_ERR_STREAMING_NETWORK_BASE
            + 5;                    // 流媒体发送超时
    public static final int MEDIA_ERR_STREAMING_N_SENDFAIL = MEDIA_ERR_STREAMING_NETWORK_BASE
            + 6;                        // 流媒体发送失败

    /**
     * 0x33 is 51, a standalone value between the general errors (0-11) and the network errors
     * (1025-1030).
     */
    public final static int MEDIA_ERR_GET_PLUGIN_INPUTSTREAM = 0x33;        /* 取得插件输入流失败 */

    /**
     * The offsets are hexadecimal, so the video and audio codec cases are 0x500B and 0x500C (20491
     * and 20492).
     */
    private final static int MEDIA_ERR_MEDIACODEC_BASE = 0x5000;        //mediacodec错误
    public final static int MEDIA_ERR_VIDEOCODEC_UNSUPPORT = MEDIA_ERR_MEDIACODEC_BASE + 0xB; //不支持的视频codec类型

    public final static int MEDIA_ERR_AUDIOCODEC_UNSUPPORT = MEDIA_ERR_MEDIACODEC_BASE + 0xC; //不支持的音频codec类型

    /**
     * Streaming codes are not declared in numeric order: warning 0x9001, send 0x9002, connect
     * 0x9003, video and audio encode 0x9005 and 0x9006, auto-connect 0x9007.
     */
    private static final int MEDIA_ERR_BASE = 0x9000;                    //流媒体错误，连接传送数据相关
    public static final int MEDIA_ERR_SENDDATA = MEDIA_ERR_BASE + 2;                    //发送数据出错
    public static final int MEDIA_ERR_CONNECTERROR = MEDIA_ERR_BASE + 3;                    //连接出错
    public static final int MEDIA_WARN_DELAY = MEDIA_ERR_BASE + 1;            //流媒体延时比较大，网络状态不好
    public static final int MEDIA_ERR_AUTOCONNECTING = MEDIA_ERR_BASE + 7;

    public static final int MEDIA_ERR_ENCODEVIDEO = MEDIA_ERR_BASE + 5;
    public static final int MEDIA_ERR_ENCODEAUDIO = MEDIA_ERR_BASE + 6;

    /**
     * Info values 0x8001 and 0x8002 sit 0x1000 below the matching 0x9001 and 0x9002 codes, so the
     * base separates info from error.
     */
    private static final int MEDIA_INFO_BASE = 0x8000;                    //流媒体信息
    public final static int MEDIA_INFO_SENDDATA_SPEED = MEDIA_INFO_BASE + 1;         //发送数据的速度 ,直播速度小于预期值(有卡顿)
    public final static int MEDIA_INFO_SENDDATA_RATIO = MEDIA_INFO_BASE + 2;                //发送数据的完成比例

    /**
     * Event types and engine types reuse the same small numbers; LIVE_CHAT_TYPE_LEFT and
     * LIVE_CHAT_TYPE_ARC are both 1, so the meaning depends on where the value is read.
     */
    public final static int LIVE_CHAT_TYPE_NONE = 0;//正常
    public final static int LIVE_CHAT_TYPE_JOIN = 0;//连麦中,有用户加入
    public final static int LIVE_CHAT_TYPE_LEFT = 1;//连麦中,有用户退出
    public final static int LIVE_CHAT_TYPE_KICK_OFF = 2;//被踢实时通信
    public final static int LIVE_CHAT_TYPE_STOP = 3;    //停止实时通信
    public final static int LIVE_CHAT_TYPE_FORBIDDEN = 5;    //禁止音视频
    public final static int LIVE_CHAT_TYPE_CREATE = 4;//通道已创建
    public final static int LIVE_CHAT_TYPE_ARC_EX = 2;//ARC内部类型扩展：avtypeclient new
    public final static int LIVE_CHAT_TYPE_ARC = 1;//ARC内部类型
    public final static int LIVE_CHAT_TYPE_AGORA = 3;//AGORA
    public final static int LIVE_CHAT_TYPE_CREATE_AGORA = 6;//搭配agora

    public final static int ACCESS_ANCHOR = 0x0000;                //主播端
    public final static int ACCESS_AUDIENCE = 0x0001;            //观众端

    /**
     * Positions are numbered 1 left-top, 2 right-top, 3 left-bottom and 4 right-bottom, then 5 for
     * center.
     */
    public final static int RIGHT_TOP = 2;
    public final static int LEFT_TOP = 1;

    public final static int RIGHT_BOTTOM = 4;
    public final static int LEFT_BOTTOM = 3;
    public final static int CENTER = 5;

    /**
     * 0x200000B equals 33554443.
     */
    public final static int CFG_GET_RECORD_TIME = 0x200000B;
    /**
     * This hex literal is above Integer.MAX_VALUE, so Java reads it as the two's-complement int
     * -1879048191 and the constant is negative at run time.
     */
    public final static int LIVECHAT_TYPE_CONFIG = 0x90000001;//avtypeclient new

    /**
     * Live-chat errors start at 0x3064 (12388), with UNKNOWN at the base itself, and end at
     * LEAVE_FAILED = 0x3070.
     */
    private static final int MEDIA_LIVECHAT_ERROR_BASE = 0x3064;

    public static final int MEDIA_LIVECHAT_ERROR_UNKNOWN = MEDIA_LIVECHAT_ERROR_BASE;

    public static final int MEDIA_LIVECHAT_ERROR_CREATE_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 1;

    public static final int MEDIA_LIVECHAT_ERROR_JOIN_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 2;

    public static final int MEDIA_LIVECHAT_ERROR_KICKOFF_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 3;

    public static final int MEDIA_LIVECHAT_ERROR_INIT_ENCODE_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 4;

    public static final int MEDIA_LIVECHAT_ERROR_INIT_DECODE_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 5;

    public static final int MEDIA_LIVECHAT_ERROR_INIT_SOCKET_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 6;

    public static final int MEDIA_LIVECHAT_ERROR_ENCODE_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 7;

    public static final int MEDIA_LIVECHAT_ERROR_DECODE_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 8;

    public static final int MEDIA_LIVECHAT_ERROR_SOCKET_TIMEOUT = MEDIA_LIVECHAT_ERROR_BASE + 9;

    public static final int MEDIA_LIVECHAT_ERROR_SOCKET_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 10;

    public static final int MEDIA_LIVECHAT_ERROR_INVALID_RECT = MEDIA_LIVECHAT_ERROR_BASE + 11;

    public static final int MEDIA_LIVECHAT_ERROR_LEAVE_FAILED = MEDIA_LIVECHAT_ERROR_BASE + 12;

    /**
     * Live-chat info codes run from 0x3000 to 0x3007 and stay below the 0x3064 error base, so the
     * two ranges do not overlap.
     */
    public static final int MEDIA_LIVECHAT_INFO_NONE = 0x3000;

    public static final int MEDIA_LIVECHAT_INFO_SESSION_CREATED = MEDIA_LIVECHAT_INFO_NONE + 1;

    public static final int MEDIA_LIVECHAT_INFO_SESSION_JOINED = MEDIA_LIVECHAT_INFO_NONE + 2;

    public static final int MEDIA_LIVECHAT_INFO_SESSION_LEFT = MEDIA_LIVECHAT_INFO_NONE + 3;

    public static final int MEDIA_LIVECHAT_INFO_SESSION_END = MEDIA_LIVECHAT_INFO_NONE + 4;

    public static final int MEDIA_LIVECHAT_INFO_STARTED = MEDIA_LIVECHAT_INFO_NONE + 5;

    public static final int MEDIA_LIVECHAT_INFO_STOP = MEDIA_LIVECHAT_INFO_NONE + 6;

    public static final int MEDIA_LIVECHAT_INFO_USERID = MEDIA_LIVECHAT_INFO_NONE + 7;

    //=============================license check result begin=================================

    public final static int LICENSE_ERR_NONE = 0;

    /**
     * App-right results 1-3 are kept apart from the five-digit 400xx license error codes that
     * follow.
     */
    public final static int LICENSE_APPRIGHT_DISABLE = 1;
    public final static int LICENSE_APPRIGHT_ENABLE = 2;
    public final static int LICENSE_APPRIGHT_ENABLE_ADD_LOGO = 3;

    /* 应用有授权,但是没有更新下来信息 */
    public final static int LICENSE_ERR_ENABLE_NO_UPDATE = 40021;

    /* 有授权,但是因为网络原因,应用重新更新下来信息失败了 */
    public final static int LICENSE_ERR_ENABLE_NETWORK = 40022;

    /* 上次下载的授权信息,送出的时候是错误的数据格式
	 * 请注意,应用必须先做好授权信息的错误过滤,不能让有错误的数据被送到鉴权 */
    public final static int LICENSE_ERR_ENABLE_DATA_FORMAT = 40023;

    /* 本地下载的发行授权,没有在有效期内,有限期大于系统天数的,就是过期 */
    public final static int LICENSE_ERR_ENABLE_SDK_EXPIREDATE = 40031;

    /* 没有授权 */
    public final static int LICENSE_ERR_DISABLE_APP_NAME = 40001;

    /* 鉴权登陆失败 */
    public final static int LICENSE_ERR_DISABLE_AUTHENTICATE_FAIL = 40002;

    /* 输入参数无效 */
    public final static int LICENSE_ERR_DISABLE_INVALID_PARAM = 40003;

    /* 输入参数与鉴权服务器冲突 */
    public final static int LICENSE_ERR_DISABLE_PARAMETER_DISACCORD = 40004;

    /* 创建授权目录失败 */
    public final static int LICENSE_ERR_DISABLE_DIRECTORY_ERR = 40005;

    /* 系统无足够的内存 */
    public final static int LICENSE_ERR_DISABLE_MEM_NOT_ENOUGH = 40006;

    /* 无效的平台或CPU位数 */
    public final static int LICENSE_ERR_DISABLE_SDK_PLANTFORM_NO_SUPPORT = 40007;

    /* 本地找不到SDK授权文件 */
    public final static int LICENSE_ERR_DISABLE_SDK_NO_EXITS = 40008;

    /* 需要更新,但是没有更新下来数据 */
    public final static int LICENSE_ERR_DISABLE_NO_UPDATE = 40011;

    /* 从服务器获取数据失败 */
    public final static int LICENSE_ERR_DISABLE_NETWORK = 40012;

    /* 上次下载的授权信息,送出的时候是错误的数据格式
	 * 请注意,应用必须先做好授权信息的错误过滤,不能让有错误的数据被送到鉴权 */
    public final static int LICENSE_ERR_DISABLE_DATA_FORMAT = 40013;

    /* 没有与S-SDK的授权证书 */
    public final static int LICENSE_ERR_DISABLE_SDK_NO_RIGHT = 40041;

    /* 鉴权返回mp4录制没有权限 */
    public final static int LICENSE_ERR_DISABLE_SDK_RECORD_NO_RIGHT = 40000;

    /* 鉴权返回实时通信没有权限 */
    public final static int LICENSE_ERR_DISABLE_LIVECHAT_NO_RIGHT = 40043;

    /* 鉴权返回眼部变形没有权限 */
    public final static int LICENSE_ERR_DISABLE_SDK_EYE_WRSP_NO_RIGHT = 40044;

    /* 鉴权返回脸部变形没有权限 */
    public final static int LICENSE_ERR_DISABLE_SDK_FACE_WRSP_NO_RIGHT = 40045;

    /* 鉴权返回美颜没有权限 */
    public final static int LICENSE_ERR_DISABLE_SDK_FACE_BEAUTY_NO_RIGHT = 40046;

    /* 鉴权返回轮廓没有权限 */
    public final static int LICENSE_ERR_DISABLE_SDK_FACE_CONTOUR_NO_RIGHT = 40047;

    /* 鉴权返回贴纸没有权限 */
    public final static int LICENSE_ERR_DISABLE_SDK_STICKER_NO_RIGHT = 40048;

    /* 鉴权返回美颜授权过期 */
    public final static int LICENSE_ERR_DISABLE_SDK_FACE_BEAUTY_EXPIRED = 40049;

    /* 鉴权返回轮廓授权过期 */
    public final static int LICENSE_ERR_DISABLE_SDK_FACE_CONTOUR_EXPIRED = 40050;

    /**
     * Query keys are either small ids (3, 307) or five-digit keys grouped by hundreds: 111xx
     * live-chat mode, 112xx MP4 and RTMP targets, 113xx spotlight features, 114xx internal face
     * filters.
     */
    public final static int LICENSE_QUERY_APPID = 3;
    public final static int LICENSE_QUERY_ENTRIES_AGORAKEYAPI = 307;//(0x133)
    public final static int LICENSE_QUERY_RECORDER_LIVECHAT_MODE = 11105;
    public final static int LICENSE_QUERY_RECORDER_TARGET_MP4 = 11201;

    public final static int LICENSE_QUERY_RECORDER_TARGET_RTMP = 11202;
    public final static int LICENSE_QUERY_RECORDER_INTERNAL_FILTER_EYE_WRSP = 11401;
    public final static int LICENSE_QUERY_RECORDER_INTERNAL_FILTER_FACE_WRSP = 11402;
    public final static int LICENSE_QUERY_RECORDER_SPOTLIGHT_BEAUTIFY = 11301;
    public final static int LICENSE_QUERY_RECORDER_SPOTLIGHT_FACE = 11302;
    public final static int LICENSE_QUERY_RECORDER_SPOTLIGHT_STICKER = 11303;

    /**
     * MP4_RTMP_ENABLE (3) equals MP4_RECORDER_ENABLE | RTMP_ENABLE (1 | 2), and the disabled state
     * is 0.
     */
    public final static int MP4_RTMP_DISABLE = 0;
    public final static int MP4_RECORDER_ENABLE = 1;
    public final static int RTMP_ENABLE = 2;
    public final static int MP4_RTMP_ENABLE = 3;

    /**
     * In decimal these MP4 codes are 40080-40082 for info and 40090-40091 for errors (0x9c90 =
     * 40080), just above the 40000-40050 license codes.
     */
    public final static int MP4RECODER_INFO_NOTENOUGH_DISKSPACE = 0x9c90;    //磁盘空间不足，录制结束
    public final static int MP4RECODER_INFO_START = 0x9c91;    //开始录制
    public final static int MP4RECODER_INFO_SAVED_SUCCESS = 0x9c92;    //保存成功
    public final static int MP4RECODER_ERR_NOTENOUGH_DISKSPACE = 0x9c9A;    //磁盘空间不足，录制结束
    public final static int MP4RECODER_ERR_SAVED_FAIL = 0x9c9B;    //保存失败


    /* Facial process model */
    public final static int TALMEREX_FACEPROCESS_MODEL_NONE = 0x0000;        //关闭美颜加工
    /**
     * 0 turns face processing off; models 1 and 2 each use a single distinct bit.
     */
    public final static int TALMEREX_FACEPROCESS_MODEL_FACEOUTLINE = 0x0001;
    public final static int TALMEREX_FACEPROCESS_MODEL_FACEBEAUTY = 0x0002;

    /**
     * On the platform, back is 0 and front is 1, while CAMERA_FACING_NONE is 0x11 = 17, outside
     * both.
     */
    public final static int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public final static int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    public final static int CAMERA_FACING_NONE = 0x0011;
    /**
     * CAMERA_FACING_CHANGED is 1, the same number as CAMERA_FACING_FRONT, so only context tells
     * the two apart.
     */
    public final static int CAMERA_FACING_CHANGED = 0x0001;
    //=============================license check result end=================================
}
