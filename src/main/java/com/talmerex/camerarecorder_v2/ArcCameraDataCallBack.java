/*
 * Callback interface that receives each captured camera frame as an ArcVFrame.
 */
package com.talmerex.camerarecorder_v2;

/**
 *    活的摄像头采集数据
 */

public interface ArcCameraDataCallBack {
    public void onCameraFrame(ArcVFrame frame);
}
