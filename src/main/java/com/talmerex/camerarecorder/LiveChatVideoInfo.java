package com.talmerex.camerarecorder;

/**
 * One slot of a remote user's received video: an I420 frame of videoInfo's size.
 */
public class LiveChatVideoInfo {
    public long userId = -1;
    public VideoInfo videoInfo = null;
    public byte[] videoData = null;
    public long videoLenth = 0;
    public int rotation = 0;
    public int index = 0;

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public int getRotation() {
        return rotation;
    }

    public int getIndex() {
        return index;
    }

    public long getUserId() {
        return userId;
    }
}
