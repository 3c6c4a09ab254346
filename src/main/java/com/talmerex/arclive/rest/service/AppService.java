/*
 * Retrofit interface that sends every call to the single /rest endpoint with the operation named
 * in the action query parameter, returning RxJava Observables of the parsed user or channel beans.
 */
package com.talmerex.arclive.rest.service;

import com.talmerex.arclive.rest.model.ChannelBean;
import com.talmerex.arclive.rest.model.UserInfoBean;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface AppService {

    @POST("/rest")
    Observable<UserInfoBean> login(@Query("action") String action, @Query("account") String account, @Query("password") String password);

    @GET("/rest")
    Observable<List<ChannelBean>> getChannels(@Query("action") String action, @Query("number") int number);

    @GET("/rest")
    Observable<ChannelBean> getChannelById(@Query("action") String action, @Query("id") String id);
}
