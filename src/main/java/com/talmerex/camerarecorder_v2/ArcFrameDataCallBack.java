/*
 * Callback interface through which each frame is delivered as an ArcVFrame.
 */
package com.talmerex.camerarecorder_v2;

/**
 *    获取摄像头采集数据
 */

public interface ArcFrameDataCallBack {
    public void onFrame(ArcVFrame frame);
}
