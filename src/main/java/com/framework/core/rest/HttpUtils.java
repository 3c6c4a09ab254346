/*
 * Lazily created holder for a single Retrofit client built on OkHttp. init must run before
 * getRetrofitClient or setSignParams: until then the client is null and setSignParams fails on the
 * null interceptor. A new base URL only takes effect if it is set before init, because init reads
 * it when building the client.
 */
package com.framework.core.rest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUtils {

    private Retrofit mRetrofit;
    private static HttpUtils mInstance;
    private OkHttpClient mOkHttpClient;
    private SignInterceptor mSignInterceptor;

    //可以在初始化前设置该变量
    public String mBaseUrl = "http://api.videocloud.example/";//域名

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtils();
        }
        return mInstance;
    }

    /**
     * 设置baseUrl
     *
     * @param baseUrl
     * @return
     */
    public HttpUtils setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
        return this;
    }


    /**
     * Each call builds a new client and a new SignInterceptor, so sign params set earlier are lost
     * and must be set again.
     */
    public void init() {
        Log.d("HttpUtils", "init()");
        final Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        mSignInterceptor = new SignInterceptor();

        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // The sign interceptor is an application interceptor and runs before network interceptors,
        // so the BODY-level logger sees the signed URL.
        mOkHttpClient = clientBuilder.addNetworkInterceptor(httpLoggingInterceptor)
                .addInterceptor(mSignInterceptor)
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxTransformErrorCallAdapterFactory.create())
                .client(mOkHttpClient)
                .build();

        Log.d("HttpUtils", "init() mRetrofit = " + mRetrofit);
    }

    /**
     * 设置签名认证接口参数
     *
     * @param accessKey
     * @param secret
     */
    public void setSignParams(String accessKey, String secret) {
        mSignInterceptor.setAccessKey(accessKey);
        mSignInterceptor.setSecret(secret);
    }

    /**
     * 获取retrofit 客户端
     *
     * @return
     */
    public Retrofit getRetrofitClient() {
        return mRetrofit;
    }

    /**
     * Prints a random integer from 20 to 26: Math.random is below 1.0, so the product is below 7
     * and truncates to 0 through 6.
     */
    public static void main(String[] parms) {
        int a = (int) (Math.random() * 7.0) + 20;
        System.out.println(a);
    }
}
