package com.serenegiant.usb;

import java.nio.ByteBuffer;

/**
 * Stand-in for the UVC library's frame callback (part of the stand-in USB camera device).
 */
public interface IFrameCallback {
    void onFrame(ByteBuffer frame);
}
