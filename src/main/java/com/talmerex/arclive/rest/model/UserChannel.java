/*
 * Immutable pair of a channel name and its push URL; ChannelData reads a JSON list of these.
 */
package com.talmerex.arclive.rest.model;

/**
 * 保存在本地的频道名称和推流地址
 */
public class UserChannel
{
    private String name;
    private String pushUrl;

    public UserChannel(String name, String pushUrl)
    {
        this.name = name;
        this.pushUrl = pushUrl;
    }

    public String getName()
    {
        return name;
    }

    public String getPushUrl()
    {
        return pushUrl;
    }
}
