/*
 * Keeps account data (user name, password, access key, secret and channel list) in SPUtil storage.
 * Every call uses MyApplication.getInstance() as the context, so unlike SettingDataCenter no init
 * step is needed. onLogout blanks the access key, channel list and secret but leaves the user name
 * and password stored. The channel list string saved here is what SettingDataCenter.init reads to
 * build its channel choices.
 */
package com.talmerex.arclive.app;

import android.util.Log;

import com.framework.core.utils.SPUtil;

/**
 * 数据信息都存放在这个数据中心
 */
public class UserDataCenter
{
    public static final String KEY_USERNAME = "KEY_USERNAME";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_CHANNEL_LIST = "KEY_CHANNEL_LIST";
    public static final String KEY_ACCESS_KEY = "KEY_ACCESS_KEY";
    public static final String KEY_SECRET = "KEY_SECRET";

    public static UserDataCenter mInstance;

    private UserDataCenter()
    {
    }

    /**
     * Creates the shared object on the first call and returns that same object afterwards.
     */
    public static UserDataCenter getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new UserDataCenter();
        }
        return mInstance;
    }

    /**
     * Stores empty strings rather than removing entries. A later SettingDataCenter.init then
     * builds its channel choices from an empty channel list.
     */
    public void onLogout()
    {
        setAccessKey("");
        setChannelList("");
        setSecret("");
    }

    public void setUsername(String value)
    {
        SPUtil.put(MyApplication.getInstance(), KEY_USERNAME, value);
    }

    public String getUsername()
    {
        return SPUtil.getString(MyApplication.getInstance(), KEY_USERNAME);
    }

    public void setPassword(String value)
    {
        SPUtil.put(MyApplication.getInstance(), KEY_PASSWORD, value);
    }

    public String getPassword()
    {
        return SPUtil.getString(MyApplication.getInstance(), KEY_PASSWORD);
    }

    public void setAccessKey(String value)
    {
        Log.d("UserDataCenter", "setAccessKey");
        SPUtil.put(MyApplication.getInstance(), KEY_ACCESS_KEY, value);
    }

    public String getAccessKey()
    {
        return SPUtil.getString(MyApplication.getInstance(), KEY_ACCESS_KEY);
    }

    public void setSecret(String value)
    {
        SPUtil.put(MyApplication.getInstance(), KEY_SECRET, value);
    }

    public String getSecret()
    {
        return SPUtil.getString(MyApplication.getInstance(), KEY_SECRET);
    }

    public void setChannelList(String value)
    {
        SPUtil.put(MyApplication.getInstance(), KEY_CHANNEL_LIST, value);
    }

    public String getChannelList()
    {
        return SPUtil.getString(MyApplication.getInstance(), KEY_CHANNEL_LIST);
    }
}
