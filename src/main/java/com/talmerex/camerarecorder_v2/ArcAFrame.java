/*
 * Holds one block of audio bytes with its channel count, sample depth, sampling rate and bit rate,
 * all set once by the constructor.
 */
package com.talmerex.camerarecorder_v2;

/**
 *     音频帧
 */
public class ArcAFrame {
    public byte[] mData;    // 音频数据
    public int mChannel;    // 声道数
    public int mBitsPersample; // 采样深度
    public int mSamplingRate;// 采样率
    public int mBitRate;   // 比特率
    /*构造函数*/
    public ArcAFrame(byte[] data,int channel,int bitsPersample,int samplingRate,int bitrate){
        // Keeps the caller's array reference, so later changes to that array also show in this
        // frame.
        this.mData = data;
        this.mChannel = channel;
        this.mBitsPersample = bitsPersample;
        this.mSamplingRate = samplingRate;
        this.mBitRate = bitrate;
    }
}
