/*
 * Lists the three bitrate modes an encoder setting can take.
 */
package com.talmerex.camerarecorder_v2;

/**
 *     类型定义
 */
public class ArcTypes {
    /*编码码率模式*/
    public enum Encoder_BitrateMode {
        BITRATE_MODE_CQ, BITRATE_MODE_VBR, BITRATE_MODE_CBR
    }
}
