/*
 * Saves the entered username and password to UserDataCenter, then runs the inherited
 * login-and-channel flow, which reads them back from there and reports to a LoginView.
 */
package com.talmerex.arclive.ui.presenter;

import com.talmerex.arclive.app.UserDataCenter;
import com.talmerex.arclive.rest.service.AppService;
import com.talmerex.arclive.ui.view.LoginView;

public class LoginPresenter extends GetChannelPresenter<LoginView> {

  AppService mAppService = mRetrofit.create(AppService.class);

  public void login(String username, String password) {
    UserDataCenter.getInstance().setUsername(username);
    UserDataCenter.getInstance().setPassword(password);
    loginAndGetChannel();
  }

}
