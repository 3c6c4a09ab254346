package com.talmerex.camerarecorder;

/**
 * One slot of a remote user's received audio: the bytes, how many are valid, and the slot index
 * handed back with LiveChatJNI.setAudioDataUsedIndex.
 */
public class LiveChatAudioInfo {
    public byte[] audioData = null;
    public long audioLenth = 0;
    public int index = 0;
}
