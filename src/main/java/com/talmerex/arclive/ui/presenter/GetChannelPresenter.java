/*
 * Logs in with the credentials held in UserDataCenter and then fetches every channel, or fetches
 * channels alone, and caches the result in application-wide singletons. The login reply's access
 * key and secret are stored and installed as HttpUtils signing params inside flatMap, before the
 * channel request is subscribed, so that request runs only after a successful login. After a fetch
 * the saved push URL is kept if some channel still uses it, and otherwise it is reset to the
 * channel setting's default. Outcomes reach the GetChannelView on the main thread.
 */
package com.talmerex.arclive.ui.presenter;

import com.talmerex.arclive.app.ChannelData;
import com.talmerex.arclive.app.MyApplication;
import com.talmerex.arclive.app.SettingDataCenter;
import com.talmerex.arclive.app.UserDataCenter;
import com.talmerex.arclive.rest.model.ChannelBean;
import com.talmerex.arclive.rest.model.UserChannel;
import com.talmerex.arclive.rest.model.UserInfoBean;
import com.talmerex.arclive.rest.service.AppService;
import com.talmerex.arclive.ui.view.GetChannelView;
import com.framework.core.bean.RestError;
import com.framework.core.mvp.BasePresenter;
import com.framework.core.mvp.IObserver;
import com.framework.core.rest.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GetChannelPresenter<T extends GetChannelView> extends BasePresenter<T> {

  /**
   * Built from the base presenter's mRetrofit at construction.
   */
  AppService mAppService = mRetrofit.create(AppService.class);

  public void loginAndGetChannel() {
    // Signing params are reset before the login call, whose reply supplies the new key and secret.
    HttpUtils.getInstance().setSignParams("", "");
    final String username = UserDataCenter.getInstance().getUsername();
    final String password = UserDataCenter.getInstance().getPassword();
    Observable<UserInfoBean> login = mAppService.login("login", username, password);
    // Only built here; flatMap returns it after login, so it is not sent unless login succeeds.
    final Observable<List<ChannelBean>> getChannel = mAppService.getChannels("liveGetChannelsByPage", Integer.MAX_VALUE);
    login.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap(new Func1<UserInfoBean, Observable<List<ChannelBean>>>() {
      @Override
      public Observable<List<ChannelBean>> call(UserInfoBean userInfoBean) {
        // The same username and password read above are written back, keeping UserDataCenter in
        // step with the credentials that just worked.
        UserDataCenter.getInstance().setUsername(username);
        UserDataCenter.getInstance().setPassword(password);
        UserDataCenter.getInstance().setAccessKey(userInfoBean.getAccessKey());
        UserDataCenter.getInstance().setSecret(userInfoBean.getAccessSecret());
        HttpUtils.getInstance().setSignParams(userInfoBean.getAccessKey(), userInfoBean.getAccessSecret());
        return getChannel;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new IObserver<List<ChannelBean>>(this, false) {

      @Override
      public boolean onFailed(RestError error) {
        GetChannelPresenter.this.getMvpView().onGetChannelError(error);
        return false;
      }

      @Override
      public void onNext(List<ChannelBean> channelBeans) {
        // Example: if the saved push URL is "u2" and the channels use "u1" and "u2", hasChannel
        // becomes true and the setting stays; with no match it is replaced by the default below.
        MyApplication.sChannelBeans = channelBeans;
        List<UserChannel> list = new ArrayList<>();
        String pushUrl = SettingDataCenter.getInstance().getPushUrl();
        boolean hasChannel = false;
        for (ChannelBean c: channelBeans) {
          list.add(new UserChannel(c.getName(), c.getPushUrl()));
          if (c.getPushUrl().equals(pushUrl)) {
            hasChannel = true;
          }
        }

        // The list goes through UserDataCenter as JSON and is read back to build ChannelData, so
        // the push URL choices mirror what was persisted.
        UserDataCenter.getInstance().setChannelList(new Gson().toJson(list));
        ChannelData channelData = new ChannelData(UserDataCenter.getInstance().getChannelList());
        // Must come before the fallback, which reads its default from this entry.
        SettingDataCenter.getInstance().mMap.put(SettingDataCenter.KEY_PUSH_URL, channelData);
        if (!hasChannel) {
          String defaultPushUrl = SettingDataCenter.getInstance().mMap.get(SettingDataCenter.KEY_PUSH_URL).getDefault();
          SettingDataCenter.getInstance().setPushUrl(defaultPushUrl);
        }
        GetChannelPresenter.this.getMvpView().onGetChannelSuccess();
      }
    });
  }

  public void getChannel() {
    // Skips login and uses whatever signing params HttpUtils already holds; the reply is handled
    // exactly as in loginAndGetChannel.
    Observable<List<ChannelBean>> getChannel = mAppService.getChannels("liveGetChannelsByPage", Integer.MAX_VALUE);
    getChannel.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new IObserver<List<ChannelBean>>(this, false) {
      @Override
      public boolean onFailed(RestError error) {
        GetChannelPresenter.this.getMvpView().onGetChannelError(error);
        return false;
      }

      @Override
      public void onNext(List<ChannelBean> channelBeans) {
        MyApplication.sChannelBeans = channelBeans;
        List<UserChannel> list = new ArrayList<>();
        String pushUrl = SettingDataCenter.getInstance().getPushUrl();
        boolean hasChannel = false;
        for (ChannelBean c: channelBeans) {
          list.add(new UserChannel(c.getName(), c.getPushUrl()));
          if (c.getPushUrl().equals(pushUrl)) {
            hasChannel = true;
          }
        }

        UserDataCenter.getInstance().setChannelList(new Gson().toJson(list));
        ChannelData channelData = new ChannelData(UserDataCenter.getInstance().getChannelList());
        SettingDataCenter.getInstance().mMap.put(SettingDataCenter.KEY_PUSH_URL, channelData);
        if (!hasChannel) {
          String defaultPushUrl = SettingDataCenter.getInstance().mMap.get(SettingDataCenter.KEY_PUSH_URL).getDefault();
          SettingDataCenter.getInstance().setPushUrl(defaultPushUrl);
        }
        GetChannelPresenter.this.getMvpView().onGetChannelSuccess();
      }
    });
  }
}
