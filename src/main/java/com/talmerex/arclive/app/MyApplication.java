/*
 * Application entry point that sets up the app-wide helpers in a fixed order at startup. It also
 * keeps the channel list that is used to map push URLs back to channel ids.
 */
package com.talmerex.arclive.app;

import android.app.Application;
import android.text.TextUtils;

import com.talmerex.arclive.rest.model.ChannelBean;
import com.framework.core.rest.HttpUtils;
import com.framework.core.utils.ToastUtil;
import com.talmerex.upload.TalmeRexUpload;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static MyApplication mInstance;

    /**
     * Public and mutable; getChannelIdByUrl searches whatever list is stored here at the time of
     * the call.
     */
    public static List<ChannelBean> sChannelBeans = new ArrayList<>();

    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * 通过推流地址获取频道id, 没有时返回""
     */
    public static String getChannelIdByUrl(String pushUrl) {
        if (sChannelBeans != null) {
            for (ChannelBean bean : sChannelBeans) {
                // Linear scan in which the first bean whose push URL equals the argument wins; a
                // null argument never matches.
                if (bean.getPushUrl() != null && bean.getPushUrl().equals(pushUrl)) {
                    return bean.getId();
                }
            }
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        ToastUtil.init(this);
        // The order matters: the base URL override is applied before HttpUtils.init, and
        // presenters read the Retrofit client, so init must finish before any presenter exists.
        SettingDataCenter.getInstance().init(this);
        // 可用 -Darclive.rest.url 指向其他服务器
        String baseUrl = System.getProperty("arclive.rest.url");
        if (!TextUtils.isEmpty(baseUrl)) {
            HttpUtils.getInstance().setBaseUrl(baseUrl);
        }
        HttpUtils.getInstance().init();
        // If the native library cannot be loaded, an UnsatisfiedLinkError is thrown here and
        // startup stops.
        System.loadLibrary("mv3_jni");
        TalmeRexUpload.loadLibrary();
    }
}
