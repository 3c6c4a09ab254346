/*
 * OkHttp interceptor that adds signing query parameters to each outgoing request. With a non-empty
 * access key it first appends version, timestamp and accessKey. It then signs every query
 * parameter, these included, with the secret through SignUtil and appends the result as signature.
 */
package com.framework.core.rest;

import android.text.TextUtils;

import com.framework.core.utils.SignUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sign签名验证拦截器
 */

public class SignInterceptor implements Interceptor {

    private String mAccessKey = "";
    private String mSecret = "";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        //设置
        if (!TextUtils.isEmpty(mAccessKey)) {
            request = addParam(request, "version", "2.0");
            request = addParam(request, "timestamp", ""+System.currentTimeMillis());
            request = addParam(request, "accessKey", mAccessKey);
        }

        HttpUrl httpUrl = request.url();
        HashMap<String, Object> map = new HashMap<String, Object>();

        Set<String> nameSet = httpUrl.queryParameterNames();

        // queryParameter returns the first value for a name, so a repeated name is signed with its
        // first value only.
        for(String name : nameSet){
            String value = httpUrl.queryParameter(name);
            map.put(name,value);
        }

        String sign = "";
        try {
            sign = SignUtil.generateSignature(map, mSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //sign 为空不能加入到url中
        if(!TextUtils.isEmpty(sign)) {
            request = addParam(request, "signature", sign);
        }

        return chain.proceed(request);
    }

    private Request addParam(Request request,String key, String value) {
        String urlStr = request.url().toString();
        StringBuilder sb = new StringBuilder(urlStr);
        if(urlStr.contains("?")){
            sb.append("&");
            sb.append(key);
            sb.append("=");
            sb.append(value);
        } else{
            sb.append("?");
            sb.append(key);
            sb.append("=");
            sb.append(value);
        }
        return request.newBuilder().url(sb.toString()).build();
    }

    public String getAccessKey() {
        return mAccessKey;
    }

    public void setAccessKey(String accessKey) {
        mAccessKey = accessKey;
    }

    public String getSecret() {
        return mSecret;
    }

    public void setSecret(String secret) {
        mSecret = secret;
    }
}
