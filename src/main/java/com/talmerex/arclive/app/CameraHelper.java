/*
 * Turns a camera-open result code into readable Chinese text; codes other than 1, -1, -2 and -3
 * are reported with their number.
 */
package com.talmerex.arclive.app;

public class CameraHelper {

    /**
     * ArcCameraEx.openCamera 返回值说明
     */
    public static String getInfo(int res) {
        switch (res) {
            case 1:
                return "摄像头方向已更改";
            case -1:
                return "没有可用的摄像头";
            case -2:
                return "摄像头不支持该尺寸";
            case -3:
                return "摄像头打开失败";
            default:
                return "摄像头错误 code=" + res;
        }
    }
}
