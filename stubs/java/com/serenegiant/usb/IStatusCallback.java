package com.serenegiant.usb;

import java.nio.ByteBuffer;

/**
 * Stand-in for the UVC library's status callback (part of the stand-in USB camera device).
 */
public interface IStatusCallback {
    void onStatus(int statusClass, int event, int selector, int statusAttribute, ByteBuffer data);
}
