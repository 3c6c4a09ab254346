/*
 * Persists streaming settings such as resolution, code rate, frame rate, buffer, push addresses,
 * logos, orientation and flags through SPUtil, under the string keys declared near the end.
 * getInstance hands out one shared object. init must run before any accessor, because every
 * accessor passes the Application it stores to SPUtil. init also builds the two choice lists in
 * mMap and writes defaults for settings not yet stored, taking the channel list from
 * UserDataCenter.
 */
package com.talmerex.arclive.app;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.talmerex.arclive.app.impl.AbsSingleChoice;
import com.framework.core.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据信息都存放在这个数据中心
 */
public class SettingDataCenter
{
    private static final String TAG = SettingDataCenter.class.getSimpleName();

    public static SettingDataCenter mInstance;
    /**
     * Choice lists keyed by the same strings as their stored settings: KEY_RESOLUTION holds the
     * resolution options, and KEY_PUSH_URL holds the channel options built from the saved channel
     * list.
     */
    public Map<String, AbsSingleChoice> mMap = new HashMap<>();
    /**
     * Assigned only in init, so it stays null for any accessor called before init.
     */
    private Application mContext;

    private SettingDataCenter()
    {
    }

    /**
     * Clears and rebuilds mMap on every call, so a later call picks up whatever channel list
     * UserDataCenter holds at that moment; settings that are already stored keep their values.
     */
    public void init(Application context)
    {
        this.mContext = context;
        mMap.clear();
        AbsSingleChoice resolutionData = new ResolutionData();
        AbsSingleChoice channelData = new ChannelData(UserDataCenter.getInstance().getChannelList());
        mMap.put(KEY_RESOLUTION, resolutionData);
        mMap.put(KEY_PUSH_URL, channelData);

        // getDefault gives the list's default entry value, or else the first entry's value, or
        // else null when the list is empty; setPushUrl stores null as an empty string.
        String pushUrlDefault = channelData.getDefault();
        if (TextUtils.isEmpty(getPushUrl()))
        {
            setPushUrl(pushUrlDefault);
        }

        if (TextUtils.isEmpty(getResolution()))
        {
            String defaultResolution = resolutionData.getDefault();
            Log.d(TAG, "defaultResolution=" + defaultResolution);
            setResolution(defaultResolution);
        }

        // init reads -1 as "not stored yet". The code-rate default depends on the resolution, so
        // this step must come after the resolution step: with no stored resolution, that default
        // is saved first and its CodeRate entry then supplies defaultValue.
        if (-1 == getCodeRate())
        {
            CodeRateData.CodeRate codeRate = CodeRateData.getCodeRate(getResolution());
            Log.d(TAG, "codeRate.defaultValue=" + codeRate.defaultValue);
            setCodeRate(codeRate.defaultValue);
        }

        if (-1 == getFps())
        {
            setFps(25);
        }

        if (-1 == getBuffer())
        {
            setBuffer(1);
        }
    }

    /**
     * Creates the object on the first call and returns that same object afterwards; this call does
     * not run init.
     */
    public static SettingDataCenter getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SettingDataCenter();
        }
        return mInstance;
    }

    public void setResolution(String value)
    {
        SPUtil.put(mContext, KEY_RESOLUTION, value);
    }

    public String getResolution()
    {
        return SPUtil.getString(mContext, KEY_RESOLUTION);
    }

    public void setAutoFocus(boolean value)
    {
        SPUtil.put(mContext, KEY_AUTO_FOCUS, value);
    }

    public boolean getAutoFocus()
    {
        return SPUtil.getBoolean(mContext, KEY_AUTO_FOCUS);
    }

    /**
     * 设置码率
     *
     * @param value
     */
    public void setCodeRate(int value)
    {
        SPUtil.put(mContext, KEY_CODE_RATE, value);
    }

    public int getCodeRate()
    {
        return SPUtil.getInt(mContext, KEY_CODE_RATE);
    }

    public void setFps(int value)
    {
        SPUtil.put(mContext, KEY_FPS, value);
    }

    public int getFps()
    {
        return SPUtil.getInt(mContext, KEY_FPS);
    }

    public void setBuffer(int value)
    {
        SPUtil.put(mContext, KEY_BUFFER, value);
    }

    public int getBuffer()
    {
        return SPUtil.getInt(mContext, KEY_BUFFER);
    }

    // 设置推流地址
    public void setPushUrl(String url)
    {
        // Logs the raw argument, so a null appears as "null" in the log while an empty string is
        // what gets stored.
        Log.d(TAG, "setPushUrl() pushUrl=" + url);
        url = url == null ? "" : url;
        SPUtil.put(mContext, KEY_PUSH_URL, url);
    }

    // 获取推流地址
    public String getPushUrl()
    {
        String pushUrl = SPUtil.getString(mContext, KEY_PUSH_URL);
        Log.d(TAG, "getPushUrl() pushUrl=" + pushUrl);
        return pushUrl;
    }

    // 设置未登录时的推流地址
    public void setPushUrlUnLogin(String url)
    {
        // Same null handling as setPushUrl, but under its own key, so the two addresses are stored
        // apart.
        Log.d(TAG, "setPushUrlUnLogin() pushUrl=" + url);
        url = url == null ? "" : url;
        SPUtil.put(mContext, KEY_PUSH_URL_UNLOGIN, url);
    }

    // 获取未登录时的推流地址
    public String getPushUrlUnLogin()
    {
        return SPUtil.getString(mContext, KEY_PUSH_URL_UNLOGIN);
    }

    // 设置横屏logo
    public void setLandscapeLogo(String logo)
    {
        SPUtil.put(mContext, KEY_LANDSCAPE_LOGO, logo);
    }

    // 获取横屏logo
    public String getLandscapeLogo()
    {
        return SPUtil.getString(mContext, KEY_LANDSCAPE_LOGO);
    }

    // 设置竖屏logo
    public void setPortraitLogo(String logo)
    {
        SPUtil.put(mContext, KEY_PORTRAIT_LOGO, logo);
    }

    // 获取竖屏logo
    public String getPortraitLogo()
    {
        return SPUtil.getString(mContext, KEY_PORTRAIT_LOGO);
    }

    // 设置是否已阅读协议
    public void setIsReadAgreement(boolean isReadAgreement)
    {
        SPUtil.put(mContext, KEY_IS_READ_AGREEMENT, isReadAgreement);
    }

    // 获取是否已阅读协议
    public boolean getIsReadAgreement()
    {
        return SPUtil.getBoolean(mContext, KEY_IS_READ_AGREEMENT);
    }

    /**
     * KEY_RESOLUTION and KEY_PUSH_URL also key mMap, so renaming one changes both the stored entry
     * and the map lookup; changing any key string leaves previously saved values unread.
     */
    public static final String KEY_RESOLUTION = "KEY_RESOLUTION";
    public static final String KEY_AUTO_FOCUS = "KEY_AUTO_FOCUS";
    public static final String KEY_CODE_RATE = "KEY_CODE_RATE";
    public static final String KEY_FPS = "KEY_FPS";
    public static final String KEY_BUFFER = "KEY_BUFFER";
    public static final String KEY_PUSH_URL = "KEY_PUSH_URL";
    public static final String KEY_PUSH_URL_UNLOGIN = "KEY_PUSH_URL_UNLOGIN";
    public static final String KEY_IS_READ_AGREEMENT = "KEY_IS_READ_AGREEMENT";
    public static final String KEY_LANDSCAPE_LOGO = "KEY_LANDSCAPE_LOGO";
    public static final String KEY_PORTRAIT_LOGO = "KEY_PORTRAIT_LOGO";

    public static final String KEY_BRIGHT = "KEY_BRIGHT";

    public static final String KEY_IS_LANDSCAPE = "KEY_IS_LANDSCAPE";

    // 设置横竖屏
    public void setIsLandscape(boolean isLandscape)
    {
        SPUtil.put(mContext, KEY_IS_LANDSCAPE, isLandscape);
    }

    // 获取横竖屏
    public boolean isLandscape()
    {
        return SPUtil.getBoolean(mContext, KEY_IS_LANDSCAPE);
    }
}
