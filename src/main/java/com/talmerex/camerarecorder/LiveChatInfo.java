package com.talmerex.camerarecorder;

/**
 * One entry of the live chat's user list, filled by the native engine.
 */
public class LiveChatInfo {
}
