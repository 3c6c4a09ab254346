/*
 * Mutable data holder for one output group, whose getters and setters store and return fields
 * unchanged. It refers to a channel through the String channelId. It holds two nested lists, one
 * of OutputTemplateListBean and one of LiveOutputsBean.
 */
package com.talmerex.arclive.rest.model;

import java.util.List;

public class OutputGroupListBean
{
    private String id;
    /**
     * name is Object here, while ChannelBean.name is a String, so copying names between the two
     * needs a conversion.
     */
    private Object name;
    /**
     * protocolType reads as 0 when never set.
     */
    private int protocolType;
    private String channelId;
    private Object taskId;
    /**
     * isLiveEncrypt, isRecord, needToMp4 and isTimeShift are Strings, not booleans, so a check
     * must compare text; this class does not limit which strings are accepted.
     */
    private String isLiveEncrypt;
    private Object customerId;
    private Object contentId;
    /**
     * createTime and updateTime are long and read as 0 when never set.
     */
    private long createTime;
    private long updateTime;
    /**
     * liveLogoId is a String while logoId and liveLogo are Object; nothing here links them, so
     * setting one leaves the others unchanged.
     */
    private String liveLogoId;
    private Object liveLogo;
    private Object logoId;
    private String rtmpThirdPartyOutputUrl;
    private String isRecord;
    private Object recordTaskId;
    private Object recordStartTime;
    private String needToMp4;
    private String isTimeShift;
    /**
     * timeShiftDuration and rotation are Strings, so any numeric use needs the caller to parse
     * them.
     */
    private String timeShiftDuration;
    private Object timeShiftTaskId;
    private String rotation;

    /**
     * Both lists are null until their setters run, and the getters return the stored list object
     * itself.
     */
    private List<OutputTemplateListBean> outputTemplateList;

    private List<LiveOutputsBean> liveOutputs;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Object getName()
    {
        return name;
    }

    public void setName(Object name)
    {
        this.name = name;
    }

    public int getProtocolType()
    {
        return protocolType;
    }

    public void setProtocolType(int protocolType)
    {
        this.protocolType = protocolType;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    public Object getTaskId()
    {
        return taskId;
    }

    public void setTaskId(Object taskId)
    {
        this.taskId = taskId;
    }

    public String getIsLiveEncrypt()
    {
        return isLiveEncrypt;
    }

    public void setIsLiveEncrypt(String isLiveEncrypt)
    {
        this.isLiveEncrypt = isLiveEncrypt;
    }

    public Object getCustomerId()
    {
        return customerId;
    }

    public void setCustomerId(Object customerId)
    {
        this.customerId = customerId;
    }

    public Object getContentId()
    {
        return contentId;
    }

    public void setContentId(Object contentId)
    {
        this.contentId = contentId;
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

    public String getLiveLogoId()
    {
        return liveLogoId;
    }

    public void setLiveLogoId(String liveLogoId)
    {
        this.liveLogoId = liveLogoId;
    }

    public Object getLiveLogo()
    {
        return liveLogo;
    }

    public void setLiveLogo(Object liveLogo)
    {
        this.liveLogo = liveLogo;
    }

    public Object getLogoId()
    {
        return logoId;
    }

    public void setLogoId(Object logoId)
    {
        this.logoId = logoId;
    }

    public String getRtmpThirdPartyOutputUrl()
    {
        return rtmpThirdPartyOutputUrl;
    }

    public void setRtmpThirdPartyOutputUrl(String rtmpThirdPartyOutputUrl)
    {
        this.rtmpThirdPartyOutputUrl = rtmpThirdPartyOutputUrl;
    }

    public String getIsRecord()
    {
        return isRecord;
    }

    public void setIsRecord(String isRecord)
    {
        this.isRecord = isRecord;
    }

    public Object getRecordTaskId()
    {
        return recordTaskId;
    }

    public void setRecordTaskId(Object recordTaskId)
    {
        this.recordTaskId = recordTaskId;
    }

    public Object getRecordStartTime()
    {
        return recordStartTime;
    }

    public void setRecordStartTime(Object recordStartTime)
    {
        this.recordStartTime = recordStartTime;
    }

    public String getNeedToMp4()
    {
        return needToMp4;
    }

    public void setNeedToMp4(String needToMp4)
    {
        this.needToMp4 = needToMp4;
    }

    public String getIsTimeShift()
    {
        return isTimeShift;
    }

    public void setIsTimeShift(String isTimeShift)
    {
        this.isTimeShift = isTimeShift;
    }

    public String getTimeShiftDuration()
    {
        return timeShiftDuration;
    }

    public void setTimeShiftDuration(String timeShiftDuration)
    {
        this.timeShiftDuration = timeShiftDuration;
    }

    public Object getTimeShiftTaskId()
    {
        return timeShiftTaskId;
    }

    public void setTimeShiftTaskId(Object timeShiftTaskId)
    {
        this.timeShiftTaskId = timeShiftTaskId;
    }

    public String getRotation()
    {
        return rotation;
    }

    public void setRotation(String rotation)
    {
        this.rotation = rotation;
    }

    public List<OutputTemplateListBean> getOutputTemplateList()
    {
        return outputTemplateList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are seen through
     * getOutputTemplateList.
     */
    public void setOutputTemplateList(List<OutputTemplateListBean> outputTemplateList)
    {
        this.outputTemplateList = outputTemplateList;
    }

    public List<LiveOutputsBean> getLiveOutputs()
    {
        return liveOutputs;
    }

    /**
     * Stores the reference the same way as setOutputTemplateList; passing null clears the outputs.
     */
    public void setLiveOutputs(List<LiveOutputsBean> liveOutputs)
    {
        this.liveOutputs = liveOutputs;
    }
}
