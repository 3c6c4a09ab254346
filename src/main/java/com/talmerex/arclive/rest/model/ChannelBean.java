/*
 * Mutable data holder for one channel: private fields, each with a plain getter and setter that
 * store and return the value unchanged, with no checks or conversions. The fields mix Strings,
 * ints, longs and untyped Object values. They also include a nested list of OutputGroupListBean,
 * each of which holds its own template and output lists.
 */
package com.talmerex.arclive.rest.model;

import java.util.List;

public class ChannelBean
{
    private String id;
    private String name;
    /**
     * description and every other field declared as Object accept any value, so code reading them
     * must check the runtime type before casting.
     */
    private Object description;
    private String type;
    private String typeName;
    private String signalType;
    private String stream;
    private String pullStream;
    private Object pullTaskId;
    /**
     * int and long fields read as 0 when never set, so a stored 0 cannot be told apart from a
     * missing value; String and Object fields read as null.
     */
    private int status;
    private int streamStatus;
    private int userId;
    /**
     * The stream width, height, bitrates and frame rate are Object, not numbers, so any arithmetic
     * on them needs a type check and conversion first.
     */
    private Object streamWidth;
    private Object streamHeight;
    private Object streamBitrate;
    private Object streamAudioBitrate;
    private Object streamFrameRate;
    /**
     * createTime and updateTime are long, while startTime, endTime and autoEndTime are Object, so
     * the two groups need different handling when compared.
     */
    private long createTime;
    private long updateTime;
    private Object startTime;
    private Object endTime;
    private Object autoEndTime;
    private String thumbnailUrl;
    private String pushUrl;
    private String publicPlayUrl;
    private String publicFlvPlayUrl;
    private int liveType;
    private String deviceId;
    private Object fillInfo;

    /**
     * Null until setOutputGroupList runs; the getter returns that same list object, so changes
     * made through it show up in this bean.
     */
    private List<OutputGroupListBean> outputGroupList;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Object getDescription()
    {
        return description;
    }

    public void setDescription(Object description)
    {
        this.description = description;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public String getSignalType()
    {
        return signalType;
    }

    public void setSignalType(String signalType)
    {
        this.signalType = signalType;
    }

    public String getStream()
    {
        return stream;
    }

    public void setStream(String stream)
    {
        this.stream = stream;
    }

    public String getPullStream()
    {
        return pullStream;
    }

    public void setPullStream(String pullStream)
    {
        this.pullStream = pullStream;
    }

    public Object getPullTaskId()
    {
        return pullTaskId;
    }

    public void setPullTaskId(Object pullTaskId)
    {
        this.pullTaskId = pullTaskId;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * status, streamStatus and liveType accept any int, with no range check here.
     */
    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getStreamStatus()
    {
        return streamStatus;
    }

    public void setStreamStatus(int streamStatus)
    {
        this.streamStatus = streamStatus;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public Object getStreamWidth()
    {
        return streamWidth;
    }

    public void setStreamWidth(Object streamWidth)
    {
        this.streamWidth = streamWidth;
    }

    public Object getStreamHeight()
    {
        return streamHeight;
    }

    public void setStreamHeight(Object streamHeight)
    {
        this.streamHeight = streamHeight;
    }

    public Object getStreamBitrate()
    {
        return streamBitrate;
    }

    public void setStreamBitrate(Object streamBitrate)
    {
        this.streamBitrate = streamBitrate;
    }

    public Object getStreamAudioBitrate()
    {
        return streamAudioBitrate;
    }

    public void setStreamAudioBitrate(Object streamAudioBitrate)
    {
        this.streamAudioBitrate = streamAudioBitrate;
    }

    public Object getStreamFrameRate()
    {
        return streamFrameRate;
    }

    public void setStreamFrameRate(Object streamFrameRate)
    {
        this.streamFrameRate = streamFrameRate;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public Object getStartTime()
    {
        return startTime;
    }

    public void setStartTime(Object startTime)
    {
        this.startTime = startTime;
    }

    public Object getEndTime()
    {
        return endTime;
    }

    public void setEndTime(Object endTime)
    {
        this.endTime = endTime;
    }

    public Object getAutoEndTime()
    {
        return autoEndTime;
    }

    public void setAutoEndTime(Object autoEndTime)
    {
        this.autoEndTime = autoEndTime;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getPushUrl()
    {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl)
    {
        this.pushUrl = pushUrl;
    }

    public String getPublicPlayUrl()
    {
        return publicPlayUrl;
    }

    public void setPublicPlayUrl(String publicPlayUrl)
    {
        this.publicPlayUrl = publicPlayUrl;
    }

    public String getPublicFlvPlayUrl()
    {
        return publicFlvPlayUrl;
    }

    public void setPublicFlvPlayUrl(String publicFlvPlayUrl)
    {
        this.publicFlvPlayUrl = publicFlvPlayUrl;
    }

    public int getLiveType()
    {
        return liveType;
    }

    public void setLiveType(int liveType)
    {
        this.liveType = liveType;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public Object getFillInfo()
    {
        return fillInfo;
    }

    public void setFillInfo(Object fillInfo)
    {
        this.fillInfo = fillInfo;
    }

    public List<OutputGroupListBean> getOutputGroupList()
    {
        return outputGroupList;
    }

    /**
     * Keeps the reference passed in rather than a copy, so later changes to the caller's list are
     * visible here, and passing null clears the groups.
     */
    public void setOutputGroupList(List<OutputGroupListBean> outputGroupList)
    {
        this.outputGroupList = outputGroupList;
    }
}
