/*
 * Holds one video frame, either as a byte buffer or, for format 4097, as a texture id, together
 * with its size, row stride, color format, rotation and timestamp. The constructor stores every
 * argument unchanged.
 */
package com.talmerex.camerarecorder_v2;

/**
 *     视频帧
 *     颜色格式: 4097 纹理, 4098 I420, 4099 NV21, 4100 RGBA8888, 4101 RGB565
 */
public class ArcVFrame {
    public byte[] mFrameBuffer;  // 帧数据
    public int mFrameTextureId;  // 纹理ID(格式为4097时)
    public int mFrameWidth;      // 宽
    public int mFrameHeight;     // 高
    public int mFrameStride;     // 行宽
    public int mColorFormat;     // 颜色格式
    public int mRotation;        // 旋转角度
    public long mTimeStmp;       // 时间戳(纳秒)
    /*构造函数*/
    public ArcVFrame(byte[] buffer, int textureId, int width, int height, int stride, int colorFormat, int rotation, long timeStamp) {
        // The array reference is stored, not copied, so later writes by the caller show through
        // this frame.
        this.mFrameBuffer = buffer;
        this.mFrameTextureId = textureId;
        this.mFrameWidth = width;
        this.mFrameHeight = height;
        this.mFrameStride = stride;
        this.mColorFormat = colorFormat;
        this.mRotation = rotation;
        this.mTimeStmp = timeStamp;
    }
}
