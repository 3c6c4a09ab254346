/*
 * Base for frame sinks that records one requested pixel format and whether it was accepted, while
 * subclasses handle each frame in onFrame.
 */
package com.talmerex.camerarecorder_v2;

/**
 *    相机数据回调管理
 */

public abstract class ArcFrameSinkBase {
    /**
     * Starts at -1, meaning no accepted format, and returns to -1 after a rejected one.
     */
    private int mPixelFormat = -1;
    private boolean mbIsValid = false;
    /**
     * 设置回调帧数据帧的格式
     * @param format
     * @return
     */
    public int setPixelFormat(int format){

        int ret = 0;

        // Asking for the format already held skips the switch and returns 0; on a fresh sink,
        // setPixelFormat(-1) returns 0 while isValid stays false.
        if(mPixelFormat != format){

            switch (format){

                // 仅支持这两种像素格式
                case 4097:
                case 4100:
                    mPixelFormat = format;
                    ret = 0;
                    mbIsValid = true;
                    break;
                
                default:{
                    mPixelFormat = -1;
                    ret = -1;
                    mbIsValid = false;
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * 返回回调帧数据帧的格式
     * @return
     */
    public int getPixelFormat(){
        return mPixelFormat;
    }

    public boolean isValid(){
        return mbIsValid;
    }

    public abstract int onFrame(ArcVFrame frame);
}
