/*
 * Stores a context, three strings, a camera manager, a record bridge and one listener on the Java
 * side. All chat control and media exchange go through native methods. Native code reports events
 * through LiveChatCallBack, which picks the info or the error callback of the current listener.
 * Received media is read one slot at a time with getOneVideoData or getOneAudioData, and each
 * slot's index goes back through the matching set...UsedIndex call.
 */
package com.talmerex.camerarecorder;

import android.content.Context;

import com.talmerex.camerarecorder.encoder.ArcMediaCodec;

import java.util.ArrayList;

/**
 * Java face of the native live chat engine (in libmv3_jni, which the application loads). The
 * engine reports events through LiveChatCallBack.
 */
public class LiveChatJNI {
    private Context mContext = null;
    private String mAccessKey = null;
    private String mAccessSecret = null;
    private String mAppKey = null;
    private CameraManager mCameraManager = null;
    private RecordJNI mRecordJni = null;
    private LiveChatListener mLiveChatListener = null;

    public LiveChatJNI(Context context) {
        mContext = context;
    }

    /**
     * Only stores the values and replaces the constructor's context; nothing is checked in Java.
     */
    public void validate(Context context, String accessKey, String accessSecret, String appKey) {
        mContext = context;
        mAccessKey = accessKey;
        mAccessSecret = accessSecret;
        mAppKey = appKey;
    }

    public void setCameraManager(CameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    public void setRecordJni(RecordJNI recordJni) {
        mRecordJni = recordJni;
    }

    /**
     * Null drops events: LiveChatCallBack checks for it.
     */
    public void setLiveChatListener(LiveChatListener listener) {
        mLiveChatListener = listener;
    }

    // Called from native code: what 0 is info (type, message), anything else an error (extra, type)
    public void LiveChatCallBack(int what, int type, int extra, String message) {
        // Reads the field once, so a listener cleared on another thread cannot turn null between
        // the check and the call.
        LiveChatListener listener = mLiveChatListener;
        if (listener != null) {
            if (what == 0) {
                listener.onLiveChatInfoCallback(type, message);
            } else {
                // Passes extra before type, the reverse of the info branch's argument order.
                listener.onLiveChatErrorCallback(extra, type);
            }
        }
    }

    public native void setLiveChatMode(int mode);
    public native int createLiveChat(String channelId, String userId);
    public native int joinLiveChat(String channelId, String sessionId, String userId, int userType);
    public native int startLiveChat();
    public native int stopLiveChat();
    public native int leaveLiveChat();
    public native int kickOffLiveChat(String userId);
    public native int removeLiveChatUser(String userId);
    public native int pauseLiveChat();
    public native int resumeLiveChat();
    public native ArrayList<LiveChatInfo> getLiveChatList();
    public native boolean isInit();
    public native void setAudioInfo(int audioType, int channel, int bitsPerSample, int samplingRate, int bitrate, int blockAlign);
    public native void setVideoInfo(int videoType, int width, int height, int fps, int bitrate, int rotation);
    public native long getUserId(String userId);
    /**
     * Video slots take a long user id, such as getUserId returns, and setVideoDataUsedIndex must
     * get the same id along with the slot's index.
     */
    public native LiveChatVideoInfo getOneVideoData(long userId);
    public native void setVideoDataUsedIndex(int index, long userId);
    public native void setMediaCodec(ArcMediaCodec mediaCodec);
    /**
     * The audio calls take an int user id, unlike the video calls' long.
     */
    public native LiveChatAudioInfo getOneAudioData(int userId);
    public native void setAudioDataUsedIndex(int index, int userId);
}
