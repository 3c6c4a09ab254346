package com.serenegiant.usb;

/**
 * Stand-in for the UVC library's frame size entry: type 4 is uncompressed (YUYV), 6 is MJPEG.
 */
public class Size {
    public int type;
    public int width;
    public int height;

    public Size(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
