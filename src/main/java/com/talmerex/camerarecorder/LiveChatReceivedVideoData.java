/*
 * Pools preallocated frame buffers for one remote user's incoming video. The constructor builds
 * every LiveChatVideoInfo slot up front and puts every slot index in videoEmptyList, leaving
 * videoFillList empty. Callers then move an index between the two lists as its buffer is filled
 * and consumed. videoFillLock and videoEmptyLock are provided for synchronizing each list, but
 * this class never takes them itself.
 */
package com.talmerex.camerarecorder;

import java.util.ArrayList;

public class LiveChatReceivedVideoData {
    public long userId = -1;
    public LiveChatVideoInfo[] videoDataList = null;
    public VideoInfo videoInfo = null;

    /**
     * These lists hold indices into videoDataList, not the buffers themselves. Replacing the array
     * with setVideoList leaves the indices pointing at positions in the new array.
     */
    public ArrayList<Integer> videoFillList = null;
    public ArrayList<Integer> videoEmptyList = null;
    
    public Object videoFillLock = null;
    public Object videoEmptyLock = null;
    
    public int videoMaxSize = 0;

    public LiveChatReceivedVideoData(int iMaxVideoSize, long lUserId, VideoInfo videoInfo)
    {
        videoMaxSize = iMaxVideoSize;
        userId = lUserId;
        this.videoInfo = videoInfo;
        
        videoDataList = new LiveChatVideoInfo[iMaxVideoSize];
        videoFillList = new ArrayList<Integer>();
        videoEmptyList = new ArrayList<Integer>();

        videoFillLock = new Object();
        videoEmptyLock = new Object();
        for (int i = 0; i < iMaxVideoSize; i++)
        {
            LiveChatVideoInfo info = new LiveChatVideoInfo();
            info.userId = lUserId;
            info.videoInfo = videoInfo;
            // Each buffer is sized for a planar 4:2:0 frame: width*height*3/2 plus one byte, so
            // 640x480 gives 460801 bytes. A null videoInfo throws here whenever iMaxVideoSize is
            // positive.
            info.videoData = new byte[(int) (videoInfo.lWidth*videoInfo.lHeight)*3/2+1];
            
            videoDataList[i] = info;
            
            videoEmptyList.add(new Integer(i));
        }
        return;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    
    public LiveChatVideoInfo[] getVideoList() {
        return videoDataList;
    }

    public void setVideoList(LiveChatVideoInfo[] videoList) {
        this.videoDataList = videoList;
    }
    
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public ArrayList<Integer> getVideoFillList() {
        return videoFillList;
    }

    public void setVideoFillList(ArrayList<Integer> videoFillList) {
        this.videoFillList = videoFillList;
    }

    public ArrayList<Integer> getVideoEmptyList() {
        return videoEmptyList;
    }

    public void setVideoEmptyList(ArrayList<Integer> videoEmptyList) {
        this.videoEmptyList = videoEmptyList;
    }
}
