/*
 * Builds a single-choice list of live channels from a JSON array of UserChannel, with each
 * channel's name as the label and its push URL as the value.
 */
package com.talmerex.arclive.app;

import android.text.TextUtils;

import com.talmerex.arclive.app.impl.AbsSingleChoice;
import com.talmerex.arclive.rest.model.UserChannel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 直播频道, 描述为频道名称, 值为推流地址
 */
public class ChannelData extends AbsSingleChoice {

    public ChannelData(String channelList) {
        // Null or empty input leaves the list empty, and so does JSON that parses to null.
        if (!TextUtils.isEmpty(channelList)) {
            List<UserChannel> list = new Gson().fromJson(channelList, new TypeToken<List<UserChannel>>() {
            }.getType());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // The list position becomes the item index, so the third channel gets index 2.
                    addData(i, list.get(i).getName(), list.get(i).getPushUrl());
                }
            }
        }
    }

    @Override
    public SingleChoiceBean getDefaultValue() {
        return null;
    }

    @Override
    public String getTitle() {
        return "直播频道";
    }
}
