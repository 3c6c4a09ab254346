package com.serenegiant.usb;

/**
 * Stand-in for the UVC library's button callback (part of the stand-in USB camera device).
 */
public interface IButtonCallback {
    void onButton(int button, int state);
}
