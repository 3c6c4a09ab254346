package com.talmerex.camerarecorder_v2;

/**
 * 获取录制的第一帧数据
 */
public interface ArcFirstFrameCallBack {
    /**
     *
     * @param recorderW 相机输出的帧宽度
     * @param recorderH 相机输出的帧高度
     * @param mVideoDataFromat  视频数据格式
     */
    void onFirstFrame(int recorderW, int recorderH, int mVideoDataFromat);
}
