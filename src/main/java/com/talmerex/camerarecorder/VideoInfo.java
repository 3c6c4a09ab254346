/*
 * Plain holder for one video stream's parameters, all kept as public longs with matching getters
 * and setters. LiveChatReceivedVideoData multiplies lWidth by lHeight to size every frame buffer
 * in its pool, so both values must be set before that pool is built.
 */
package com.talmerex.camerarecorder;

public class VideoInfo {
    /**
     * 编码类型
     */
    public long lVideoType = 0;

    /**
     * 图像宽度
     */
    public long lWidth = 0;

    /**
     * 图像高度
     */
    public long lHeight = 0;

    /**
     * FPS
     */
    public long dwfFPS = 0;

    /**
     * 编码码率
     */
    public long lBitrate = 0;

    /**
     * 混流时usUserId
     */
    public long lMixedId = 0;

    /**
     * The constructor is package-private, so only classes in this package can create instances.
     * Each argument is stored exactly as given, without range checks.
     */
    VideoInfo(long lVideoType, long lWidth, long lHeight, long dwfFPS,
              long lBitrate, long lMixedId) {
        this.lVideoType = lVideoType;
        this.lWidth = lWidth;
        this.lHeight = lHeight;
        this.dwfFPS = dwfFPS;
        this.lBitrate = lBitrate;
        this.lMixedId = lMixedId;
    }

    public long getlVideoType() {
        return lVideoType;
    }

    public void setlVideoType(long lVideoType) {
        this.lVideoType = lVideoType;
    }

    public long getlWidth() {
        return lWidth;
    }

    public void setlWidth(long lWidth) {
        this.lWidth = lWidth;
    }

    public long getlHeight() {
        return lHeight;
    }

    public void setlHeight(long lHeight) {
        this.lHeight = lHeight;
    }

    public long getDwfFPS() {
        return dwfFPS;
    }

    public void setDwfFPS(long dwfFPS) {
        this.dwfFPS = dwfFPS;
    }

    public long getlBitrate() {
        return lBitrate;
    }

    public void setlBitrate(long lBitrate) {
        this.lBitrate = lBitrate;
    }

    public long getlMixedId() {
        return lMixedId;
    }

    public void setlMixedId(long lMixedId) {
        this.lMixedId = lMixedId;
    }

}
